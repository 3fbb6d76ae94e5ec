/*
 * Binds training history entries to list rows, with club and trainer as the title and the
 * formatted start time as the date; rows are read by position from its own history field.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.TrainingHistory;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class MembershipTrainingAdapter extends ArrayAdapter<TrainingHistory>{
	private ArrayList<TrainingHistory> history;

	public MembershipTrainingAdapter(Context context,
			ArrayList<TrainingHistory> items) {
		super(context, 0, items);
		history = items;
	}
	
	/**
	 * Reads the adapter's own list, so an out-of-range position throws like any list index.
	 */
	public TrainingHistory getCheckin(int position){
		return history.get(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		// A fresh row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.membership_fragment_listdetail,
				parent, false);
		
		TextView title = (TextView) rowView.findViewById(R.id.textView_MembershipReceipts_Title);
		TextView date = (TextView) rowView.findViewById(R.id.textView_MembershipReceipts_Date);
		
		// Example: club "Downtown" with trainer "Sam" shows "Downtown - Sam".
		title.setText(history.get(position).Club.Description + " - " + history.get(position).Trainer.Name);
		date.setText(Lib.FormatDateString(history.get(position).StartDateTime));
		
		return rowView;
		
	}
	
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces only the list that getView and getCheckin read; the row count still comes from the
	 * list given to the constructor, so the new list needs the same length.
	 */
	public void setList(ArrayList<TrainingHistory> items){
		history = items;
	}

}
