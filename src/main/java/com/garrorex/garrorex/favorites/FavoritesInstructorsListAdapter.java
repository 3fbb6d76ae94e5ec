/*
 * Shows favorite instructors by name in a sortable list that can be reordered by drag and pruned
 * by id. The adapter edits the ArrayList handed to it in place, so changes from removeClub and
 * moveItem show up in getList and in the caller's list. setList swaps in another list. The grabber
 * image is visible only while the inherited _editing flag is set.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.FavoriteInstructor;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.SortableListViewAdapter;

import java.util.ArrayList;

/**
 * Sortable list adapter for favorite instructors.
 */
public class FavoritesInstructorsListAdapter extends SortableListViewAdapter implements SortableListView.Sortable{

	private LayoutInflater	inflater	= null;
	private ArrayList<FavoriteInstructor> favorites;
	private int layoutId;
  
	/**
	 * Constructor
	 * Pass all params to super class's version of this constructor
	 *
	 * @param context
	 * @param id
	 * @param items
	 */
	public FavoritesInstructorsListAdapter(Context context, int id, ArrayList<FavoriteInstructor> items) {
		super(context, id, items);
		favorites = items;
		layoutId = id;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Outside the list's bounds this returns a fresh FavoriteInstructor rather than failing.
	 */
	public FavoriteInstructor get(int idx) {
		if (idx >= 0 && idx < favorites.size())
			return favorites.get(idx);
		else
			return new FavoriteInstructor();
	}
	
	/**
	 * Compares id with each InstructorId and deletes the first match only. It notifies the view
	 * whether or not a match was found.
	 */
	public void removeClub(String id) {
		for (int idx = 0; idx < favorites.size(); idx++) {
			if (favorites.get(idx).InstructorId.equals(id)) {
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

		try{
			 
			// Try to reuse the view
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}
	
			// Find the label
			TextView name = (TextView) view.findViewById(R.id.txtInstructorName);
			
			ImageView grabber = (ImageView) view.findViewById(R.id.imageView1);
			
			if (_editing) {
				grabber.setVisibility(View.VISIBLE);
			}
			else {
				grabber.setVisibility(View.INVISIBLE);
			}
	
			// A position past the end of the list throws here and is swallowed, leaving the row
			// unbound.
			FavoriteInstructor f = favorites.get(position);
			name.setText(f.InstructorName);
	
		}catch(Exception e){
		}
		
		return view;
	}

	@Override
	public void moveItem(int from, int to) {
		// from must be a valid index, or get throws before anything changes; after removal, to may
		// range from 0 to the old size minus one.
		FavoriteInstructor fromLoc = favorites.get(from); 
	    if (to != from){
	        favorites.remove(from); 
	        favorites.add(to, fromLoc);
	    }
	    
	    this.notifyDataSetChanged();
	}
	
	
	public ArrayList<FavoriteInstructor> getList(){
		return this.favorites;
	}
	
	public void setList(ArrayList<FavoriteInstructor> clubs){
		this.favorites = clubs;
		this.notifyDataSetChanged();
	}





}
