/*
 * Lists classes by name, one row per AerobicClass, and lets callers fetch the class at a position.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClassesAdapter extends ArrayAdapter<AerobicClass>{

	private Context context;
	private ArrayList<AerobicClass> classes;
	
	public SearchClassesAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.search_fragment_listclass, classes);
		this.context = context;
		this.classes = classes;
	}
	
	/**
	 * Looks up a position in the same list the base adapter shows. Because it takes an int, it
	 * overloads Object.getClass rather than overriding it.
	 */
	public AerobicClass getClass(int position) {
		return this.classes.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call without reusing convertView, and only the class name
		// is filled in.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.search_fragment_listchild,
				parent, false);

		TextView description = (TextView) rowView
				.findViewById(R.id.textView_SearchClubDetailChild);
		description.setText(this.classes.get(position).getClassName());
		
		return rowView;
	}

	
}
