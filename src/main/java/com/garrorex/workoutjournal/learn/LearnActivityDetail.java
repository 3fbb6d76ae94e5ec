/*
 * Lists the learn entries of the category picked in LearnActivity, grouped under section headers
 * by LearnListDetailAdapter, with dividers drawn in the color passed in. Tapping an entry opens
 * LearnActivityShowInfo with that entry's text, and the home button closes this screen.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnActivityDetail extends BaseActivityWorkoutJournal {
	ListView lvItems;
	Context context;
	int currentCategoryId=0;
	String color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_detail);
		menuAction="Learn";
		
		context=this;
		
		lvItems = (ListView) findViewById( R.id.lvItems);
		
		Intent i = getIntent();
		// Falls back to 0 if the extra is missing, which loads the top-level data.
		currentCategoryId=i.getIntExtra("categoryId", 0);	
		// LearnActivity always puts this extra, possibly as an empty string, which the adapter
		// turns into a gray divider.
		color=i.getStringExtra("color");	
		
        showData();
	}
	
	private void showData(){
		
		ArrayList<LearnData> list = WorkoutLogDBOpenHelper.getInstance(context).getLearnData(currentCategoryId);
		
		// The adapter inserts a header row before each category, so list positions no longer match
		// indexes in the list.
		LearnListDetailAdapter adapter = 
        		new LearnListDetailAdapter(context,R.layout.learn_list_detail_header, R.layout.learn_list_detail_item, list,color);
		
		ListView lvItems = (ListView) findViewById( R.id.lvItems);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void  onItemClick(AdapterView<?> parent,View v,int position,long id)
            {
                LearnData selectedItem = (LearnData)lvItems.getAdapter().getItem(position);
                // getItem returns null for header rows, so tapping a header does nothing.
                if (selectedItem!=null){
	                Intent i = new Intent( context, LearnActivityShowInfo.class);        	
		    		i.putExtra("text", selectedItem.text);
		    		startActivity(i);
                }
    		}
        });
        lvItems.setAdapter(adapter);
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
          switch (item.getItemId()) {  
          // The up/home button finishes this activity, which returns to the previous screen on the
          // back stack.
          case android.R.id.home:    
               finish();   
               return true;  
          default:  
               return super.onOptionsItemSelected(item);  
          }  
    }
}
