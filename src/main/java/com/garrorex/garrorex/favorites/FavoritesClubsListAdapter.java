/*
 * Feeds favorite clubs into a sortable list, one row each showing the club name, phone and hours.
 * It holds the ArrayList passed to it, so removeClub, moveItem and setList edit that data and then
 * call notifyDataSetChanged. Rows show the grabber handle only while the inherited _editing flag
 * is on.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.FavoriteClub;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SortableListView;
import com.garrorex.lib.SortableListViewAdapter;

import java.util.ArrayList;

/**
 * Sortable list adapter for favorite clubs.
 */
public class FavoritesClubsListAdapter extends SortableListViewAdapter implements SortableListView.Sortable{

	private LayoutInflater	inflater	= null;
	private ArrayList<FavoriteClub> favorites;
	private int layoutId;
  
	/**
	 * Constructor
	 * Pass all params to super class's version of this constructor
	 *
	 * @param context
	 * @param id
	 * @param items
	 */
	public FavoritesClubsListAdapter(Context context, int id, ArrayList<FavoriteClub> items) {
		super(context, id, items);
		favorites = items;
		layoutId = id;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Indexes outside 0 to size minus one yield an empty FavoriteClub, so a bad position never
	 * throws here.
	 */
	public FavoriteClub get(int idx) {
		if (idx >= 0 && idx < favorites.size())
			return favorites.get(idx);
		else
			return new FavoriteClub();
	}
	
	/**
	 * Matches on ClubId and removes at most one entry; breaking right after remove avoids acting
	 * on the item that shifts into the freed index.
	 */
	public void removeClub(String id) {
		for (int idx = 0; idx < favorites.size(); idx++) {
			if (favorites.get(idx).ClubId.equals(id)) {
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

		// Exceptions during binding are dropped, and a reused view that fails partway may keep
		// text from its previous item.
		try{
			 
			// Try to reuse the view
			if (view == null) {
				view = inflater.inflate(layoutId, parent, false);
			}
	
			// Find the label
			TextView name = (TextView) view.findViewById(R.id.txtClubName);
			TextView phone = (TextView) view.findViewById(R.id.txtClubPhone);
			TextView hours = (TextView) view.findViewById(R.id.txtClubHours);
			
			ImageView grabber = (ImageView) view.findViewById(R.id.imageView1);
			
			if (_editing) {
				grabber.setVisibility(View.VISIBLE);
			}
			else {
				grabber.setVisibility(View.INVISIBLE);
			}
	
			FavoriteClub f = favorites.get(position);
			name.setText(f.ClubName);
			phone.setText(f.ClubPhone);
			hours.setText(f.ClubHours);
	
		}catch(Exception e){
		}
		
		return view;
	}

	@Override
	public void moveItem(int from, int to) {
		// Moving from 2 to 0 on [A, B, C] removes C and inserts it first, giving [C, A, B]; equal
		// indexes only trigger a redraw.
		FavoriteClub fromLoc = favorites.get(from); 
	    if (to != from){
	        favorites.remove(from); 
	        favorites.add(to, fromLoc);
	    }
	    
	    this.notifyDataSetChanged();
	}
	
	
	public ArrayList<FavoriteClub> getList(){
		return this.favorites;
	}
	
	/**
	 * Replaces the list that get, getView and moveItem use; after this, the old list is no longer
	 * edited by this adapter.
	 */
	public void setList(ArrayList<FavoriteClub> clubs){
		this.favorites = clubs;
		this.notifyDataSetChanged();
	}





}
