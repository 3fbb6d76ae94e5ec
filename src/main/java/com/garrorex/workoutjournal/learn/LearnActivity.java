/*
 * Shows the top-level list of learn categories read from the database. Tapping a row opens
 * LearnActivityDetail and passes it the row's categoryId and a divider color. The color matches
 * the one LearnListAdapter uses for that row's parent category.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnActivity extends BaseActivityWorkoutJournal {
	ListView lvItems;
	Context context;
	/**
	 * Stays 0, which both the database query and LearnListAdapter take as the top level.
	 */
	int currentCategoryId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);
		context=this;
		menuAction="Learn";
		lvItems = (ListView) findViewById( R.id.lvItems);
        showData();
	}
	
	private void showData(){
		// The same categoryId goes to the adapter, so it knows whether to draw parent headers.
		ArrayList<LearnData> list = WorkoutLogDBOpenHelper.getInstance(context).getLearnData(currentCategoryId);
		LearnListAdapter adapter = new LearnListAdapter(context, R.layout.learn_list_item,list, currentCategoryId);
		ListView lvItems = (ListView) findViewById( R.id.lvItems);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void  onItemClick(AdapterView<?> parent,View v,int position,long id)
            {
            	try{
	                // LearnListAdapter.getItem indexes its list directly, so position maps
	                // one-to-one to a LearnData row.
	                LearnData selectedItem = (LearnData)lvItems.getAdapter().getItem(position);
	                String color="";
	                
	                // The color is chosen only at the top level and only for parent categories 18
	                // and 19; any other parent sends an empty string. For example, a row whose
	                // ParentcategoryId is 19 sends "#FF3396FF".
	                if (currentCategoryId==0){
		                if (selectedItem.ParentcategoryId==18){
		                	color="#FFD61EB6";
		                }else if (selectedItem.ParentcategoryId==19){
		                	color="#FF3396FF";
		                }
	                }
	                
	                Intent i = new Intent( context, LearnActivityDetail.class);        	
		    		i.putExtra("categoryId", selectedItem.categoryId);
		    		i.putExtra("color", color);
		    		startActivity(i);
            	}catch(Exception ex){
                	Log.d("la",ex.getMessage());
                }
    		}
        });
        lvItems.setAdapter(adapter);
	}
	
}
