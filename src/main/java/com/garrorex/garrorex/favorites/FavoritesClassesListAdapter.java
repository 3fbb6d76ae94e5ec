/*
 * Binds a list of favorite classes to sortable rows that show the class name, the club name
 * prefixed with "@", and the class hours. The adapter works on the ArrayList it is given by
 * reference, so removeClass, moveItem and setList change what callers and getView see. Each of
 * these calls notifyDataSetChanged to redraw. The drag grabber in each row is shown only while the
 * inherited _editing flag is set.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.FavoriteClass;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.SortableListViewAdapter;

import java.util.ArrayList;

/**
 * Sortable list adapter for favorite classes.
 */
public class FavoritesClassesListAdapter extends SortableListViewAdapter implements SortableListView.Sortable{

	private LayoutInflater	inflater	= null;
	private ArrayList<FavoriteClass> favorites;
	private int layoutId;
  
	/**
	 * Constructor
	 * Pass all params to super class's version of this constructor
	 *
	 * @param context
	 * @param id
	 * @param items
	 */
	public FavoritesClassesListAdapter(Context context, int id, ArrayList<FavoriteClass> items) {
		super(context, id, items);
		favorites = items;
		layoutId = id;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Out-of-range indexes, including any index on an empty list, return a new blank FavoriteClass
	 * instead of throwing.
	 */
	public FavoriteClass get(int idx) {
		if (idx >= 0 && idx < favorites.size())
			return favorites.get(idx);
		else
			return new FavoriteClass();
	}
	
	/**
	 * Removes only the first row whose club and class ids both match; the break ends the loop
	 * right after remove shifts the later items down. With no match the list is unchanged, but the
	 * view is still notified.
	 */
	public void removeClass(String clubId, String classId) {
		for (int idx = 0; idx < favorites.size(); idx++) {
			if (favorites.get(idx).ClubId.equals(clubId) && favorites.get(idx).ClassId.equals(classId)) {
				favorites.remove(idx);		
				break;
			}
		}

		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Inflates the row layout and fills it with the item's data.
	 */
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;

		// Any exception while binding is swallowed, and the row is returned as far as it was
		// filled.
		try{
			 
			// Try to reuse the view
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}
	
			// Find the label
			TextView name = (TextView) view.findViewById(R.id.txtClassName);
			TextView club = (TextView) view.findViewById(R.id.txtClubName);
			TextView hours = (TextView) view.findViewById(R.id.txtClassTime);
			
			ImageView grabber = (ImageView) view.findViewById(R.id.imageView1);
			
			if (_editing) {
				grabber.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE keeps the grabber's space, so the text stays aligned in and out of
				// edit mode.
				grabber.setVisibility(View.INVISIBLE);
			}
	
			FavoriteClass f = favorites.get(position);
			name.setText(f.ClassName);
			club.setText("@" + f.ClubName);
			hours.setText(f.ClassHours);
	
		}catch(Exception e){
		}
		
		return view;
	}

	@Override
	public void moveItem(int from, int to) {
		// to is an index into the list after removal: moving from 0 to 2 on [A, B, C] first gives
		// [B, C], then [B, C, A].
		FavoriteClass fromLoc = favorites.get(from); 
	    if (to != from){
	        favorites.remove(from); 
	        favorites.add(to, fromLoc);
	    }
	    
	    this.notifyDataSetChanged();
	}
	
	
	public ArrayList<FavoriteClass> getList(){
		return this.favorites;
	}
	
	public void setList(ArrayList<FavoriteClass> clubs){
		this.favorites = clubs;
		this.notifyDataSetChanged();
	}





}
