/*
 * Feeds an expandable list of club amenities. Each Amenities entry is a group, titled by getTitle,
 * and its children are the strings from getListofAmenities. Group rows show the title. Child rows
 * show the amenity text plus an image that Thumbnails.getImage chooses from that same text. Ids
 * are plain positions, and children cannot be selected.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Amenities;
import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubDetailsAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater; 
	/**
	 * The caller's list reference is kept as is, not copied, so later edits to it show up in the
	 * list.
	 */
	private ArrayList<Amenities> amenities;

	public ClubDetailsAdapter(Context context, ArrayList<Amenities> arrlist) {
		amenities = arrlist;
		// Set from the context here, and replaced if setInflater is called later.
		inflater = LayoutInflater.from(context);
	}
	
	protected class ViewHolder{		
		protected int groupPosition;
		protected int childPosition;
		protected Button button;
	}

	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
	}
	  
	@Override
	public int getGroupCount() {
		return amenities.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getListofAmenities must be non-null for this count and for getChildView.
		return amenities.get(groupPosition).getListofAmenities().size(); 
	}
	  
	@Override
	 public Object getGroup(int groupPosition) {
		return amenities.get(groupPosition).getTitle();
	}
	  
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return amenities.get(groupPosition).getListofAmenities().get(childPosition);
	}
	  
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions; hasStableIds reports true on that basis.
		return groupPosition;
	}
	  
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	  
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	  
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {	  	    	
		// A recycled row is reused, and only its title text is rewritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_fragment_listparent, parent,false);
			
		}
		TextView title = (TextView)convertView.findViewById(R.id.textView_SearchClubParent);
		title.setText(amenities.get(groupPosition).getTitle());
		return convertView;
	 }
	  
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				
		ArrayList<String> child = amenities.get(groupPosition).getListofAmenities();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_fragment_listchild, null);
		}
		TextView detail = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailChild);
		detail.setText(child.get(childPosition).toString());
		
		
		ImageView ivTest3 = (ImageView) convertView.findViewById(R.id.imageView_SearchClubDetailChild);		
		// The image is chosen from the amenity text, so a renamed amenity, such as "Squash
		// Courts", looks up a different image.
		Thumbnails.getImage(ivTest3,child.get(childPosition).toString());		
		  	  
		return convertView;
	}
	  
	  @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {	    
		  // Children are not selectable, so taps on amenity rows do nothing.
		  return false;
	  }
}
