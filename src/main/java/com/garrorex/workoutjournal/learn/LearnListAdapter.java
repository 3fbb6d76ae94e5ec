/*
 * Builds one row per learn category for LearnActivity. At the top level each row also shows its
 * parent category name and a divider colored by the parent.
 */
package com.garrorex.workoutjournal.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnListAdapter extends ArrayAdapter<LearnData>{
	Context context;
	ArrayList<LearnData> items;
	int layoutId;
	/**
	 * 0 means top level; only then are the parent header and colored divider shown.
	 */
	int categoryId;
	
	public LearnListAdapter(Context context, int layoutId, ArrayList<LearnData> items, int categoryId) {
		super(context, layoutId, items);
		this.items = items;
		this.context = context;
		this.categoryId=categoryId;
		this.layoutId = layoutId;
	}



	@Override
	public LearnData getItem(int index) {
		return items.get(index);
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// A new view is inflated on every call and convertView is not reused.
		View vi = inf.inflate(layoutId, parent, false);

		LearnData item = items.get(position);

		TextView txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
		TextView txtHeader = (TextView) vi.findViewById(R.id.txtHeader);
		View viewDivider = vi.findViewById(R.id.viewDivider);
		
		txtTitle.setText(item.categoryName);

		// When categoryId is not 0, the header and divider keep whatever visibility the layout
		// gives them.
		if (categoryId==0){
			txtHeader.setVisibility(View.VISIBLE);
			txtHeader.setText(item.ParentcategoryName);
			viewDivider.setVisibility(View.VISIBLE);
            // These colors match the ones LearnActivity passes on for parents 18 and 19; any other
            // parent is drawn gray.
            if (item.ParentcategoryId==18){
            	viewDivider.setBackgroundColor(Color.parseColor("#FFD61EB6"));
            }else if (item.ParentcategoryId==19){
            	viewDivider.setBackgroundColor(Color.parseColor("#FF3396FF"));
            }else{
            	viewDivider.setBackgroundColor(Color.GRAY);
            }
		}
		
		return vi;

	}

}
