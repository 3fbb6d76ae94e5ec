/*
 * Backs a list of amenity names with one row per string, each showing the name as text and an
 * image chosen through Thumbnails from that same name. Callers map a clicked row back to its
 * amenity through getAmenity.
 */
package com.garrorex.garrorex.search.amenities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchAmenitiesAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> amenities;

	public SearchAmenitiesAdapter(Context context, ArrayList<String> amenityList) {
		super(context, R.layout.search_fragment_listchild, amenityList);
		this.context = context;
		this.amenities = amenityList;
	}

	/**
	 * Indexes the same list handed to the ArrayAdapter constructor, so a position matches the row
	 * shown there.
	 */
	public String getAmenity(int position) {
		return amenities.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row from the layout; convertView is not reused.
		View rowView = inflater.inflate(R.layout.search_fragment_listchild,
				parent, false);
		// Cache our TextView and ImageView now and add the text and logo
		TextView description = (TextView) rowView
				.findViewById(R.id.textView_SearchClubDetailChild);
		description.setText(amenities.get(position).toString());
		ImageView childImageView = (ImageView) rowView
				.findViewById(R.id.imageView_SearchClubDetailChild);
		// The amenity string shown as the label is also the key passed to Thumbnails for this
		// row's ImageView.
		Thumbnails.getImage(childImageView, amenities.get(position).toString());
		return rowView;
	}
}
