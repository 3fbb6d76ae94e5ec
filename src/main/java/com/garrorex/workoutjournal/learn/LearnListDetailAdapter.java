/*
 * Turns a flat list of learn entries into a sectioned list by adding a header row each time the
 * category name changes. The rows are built once in the constructor; after that, getCount, getItem
 * and getView all read them by position. Header rows show the section title over a divider in the
 * given color, and item rows show the entry's title.
 */
package com.garrorex.workoutjournal.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnListDetailAdapter extends ArrayAdapter<LearnData> {

	/**
	 * One Key for each row shown, headers included; built once by init, so later changes to items
	 * are not reflected.
	 */
	private ArrayList<Key> rowKeys = new ArrayList<Key>();
	private ArrayList<String> sectionTitles = new ArrayList<String>();
	Context context;
	ArrayList<LearnData> items;
	int headerLayoutId;
	int layoutId;
	LayoutInflater inflater;
	/**
	 * Must be non-null; an empty string selects a gray divider.
	 */
	String _color="";

	public LearnListDetailAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<LearnData> items, String color) {
		super(context, layoutId, items);
		this.items = items;
		this.context = context;
		this.headerLayoutId = headerLayoutId;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_color=color;
		init();
	}

	// Builds the row list: a header row before each new category, followed by its item rows.
	private void init() {
		String title="";
		// Headers come from changes between neighboring items, so the input should be sorted by
		// category. For example, categories A, A, B give the rows header 0, item 0, item 1, header
		// 1, item 2, and sectionTitles becomes A, B. A first item whose categoryName is empty gets
		// no header, because title starts out empty.
		for(int i=0; i < items.size(); i++){
			if (!title.equals(items.get(i).categoryName)){
				title=(items.get(i).categoryName);
				sectionTitles.add(title);
				rowKeys.add(new Key(sectionTitles.size()-1,true));
			}
			
			rowKeys.add(new Key(i,false));
		}
	}

	@Override
	public LearnData getItem(int position) {
		// Returns null for header rows and for positions out of range; callers must check for
		// null.
		if(position >= 0 && position < rowKeys.size()){
			Key key = rowKeys.get(position);
			
			if(key.isHeader)
			    return null;
			
			return items.get(key.id);
		}
		
		return null;
	}

	@Override
	public int getCount(){
	    // Counts header rows as well as items, so it can be larger than items.size().
	    return rowKeys.size();	   
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
		
		View vi=convertView;
		try{
	
			TextView txtTitle=null;
			Key  key = rowKeys.get(position);

	    	if(key.isHeader){
	    		// Header and item rows use different layouts, so a new view is inflated each time
	    		// instead of reusing convertView.
	    		vi = inflater.inflate(headerLayoutId, parent, false);
	    		txtTitle= (TextView) vi.findViewById(R.id.txtTitle);
	    	    txtTitle.setText(sectionTitles.get(key.id));
	    	    
				View viewDivider = vi.findViewById(R.id.viewDivider);
				viewDivider.setVisibility(View.VISIBLE);
				
				if (!_color.isEmpty()){
	            	viewDivider.setBackgroundColor(Color.parseColor(_color));
	            }else{
	            	viewDivider.setBackgroundColor(Color.GRAY);
	            }
				
	    	}else{
	    		// For item rows, key.id indexes items, not sectionTitles.
	    		LearnData item = items.get(key.id);
	    		vi = inflater.inflate(layoutId, parent, false);
		
				txtTitle= (TextView) vi.findViewById(R.id.txtTitle);
		        txtTitle.setText(item.title);
	    	}
			
			return vi;
		
		}catch(Exception ex){
			// On any failure the error is logged and convertView is returned unchanged.
			Log.d("krg", "LearnListDetailAdapter: Error: " + ex.getMessage());
		}
		
		return vi;
	}
	
	/**
	 * Maps a display row to its data: id indexes sectionTitles when isHeader is true, and indexes
	 * items otherwise.
	 */
	private class Key{
	    public int id;
	    public boolean isHeader;

	    public Key(){}
	    
	    public Key(int pos, boolean isHeader){
	        this.id = pos;
	        this.isHeader = isHeader;
	       
	    }
	}

}
