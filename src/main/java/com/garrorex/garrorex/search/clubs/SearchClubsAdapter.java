/*
 * Renders Club objects as list rows with description, address and distance, and hides the distance
 * when getDistance returns -1. getClub and getView index the same list that was given to
 * ArrayAdapter. Each getView call inflates a new row and does not reuse convertView.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClubsAdapter extends ArrayAdapter<Club> {
	private Context context;
	
	/**
	 * Same list object that was passed to super, so getClub positions match the rows the adapter
	 * reports.
	 */
	private ArrayList<Club> clubs;
	public SearchClubsAdapter(Context context, ArrayList<Club> clubs){
		super(context, R.layout.search_fragment_listdetail, clubs);
		this.context = context;
		this.clubs = clubs;
	}
	
	public Club getClub(int position){
		return clubs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup group){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because each row is new, the GONE set below never carries over to another club.
		View rowView = inflater.inflate(R.layout.search_fragment_listdetail, group, false);

		TextView description = (TextView)rowView.findViewById(R.id.textView_SearchDescription);
		TextView address = (TextView)rowView.findViewById(R.id.textView_SearchAddress);
		TextView distance = (TextView)rowView.findViewById(R.id.textView_SearchDistance);
		
		description.setText(clubs.get(position).getDescription());
		address.setText(clubs.get(position).getAddress());
		// -1 removes the distance view from the layout entirely, since GONE takes up no space.
		if(clubs.get(position).getDistance() == -1){
			//hide distance
			distance.setVisibility(View.GONE);
		}
		else{
			distance.setText(clubs.get(position).getDistanceText());
		}
		return rowView;
	}
}
