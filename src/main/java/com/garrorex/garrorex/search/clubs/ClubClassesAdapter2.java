/*
 * Renders a flat list of a club's classes. Each row shows the class's day and start time, its
 * name, and its instructor, reusing the child row layout of the expandable class list. The adapter
 * keeps the list it was given so getClass can return the class behind a clicked position.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubClassesAdapter2 extends ArrayAdapter<AerobicClass> {

	private Context context;

	private ArrayList<AerobicClass> classes;

	public ClubClassesAdapter2(Context context, ArrayList<AerobicClass> classes) {
		super(context,  R.layout.findclass_fragment_clublistdetail, classes); 
		this.context = context;
		this.classes = classes;
	}
	
	public AerobicClass getClass(int position) {
		// Reads the same list the ArrayAdapter was built on, so positions match the rows shown.
		return classes.get(position);
	}

	@Override                                     
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent but without attaching lets the ListView size the row with
			// its own layout parameters.
			v = inflater.inflate(R.layout.search_fragment_clubclasseschild, parent, false);
		} else {
			v = convertView;
		}

		TextView timeTextView = (TextView) v
				.findViewById(R.id.textView_SearchClubDetailTime);
		// For example, a class with day "Monday" and start time "6:30PM" shows "Monday - 6:30PM".
		timeTextView.setText(classes.get(position).getDay() + " - " + classes.get(position).getStartTime());

		TextView classTextView = (TextView) v
				.findViewById(R.id.textView_SearchClubDetailDescription);
		classTextView.setText(classes.get(position).getClassName());
		
		TextView instructor = (TextView) v
				.findViewById(R.id.textView_SearchClubDetailInstructor);
		instructor.setText(classes.get(position).getIntructor());

		return v;
	}

}
