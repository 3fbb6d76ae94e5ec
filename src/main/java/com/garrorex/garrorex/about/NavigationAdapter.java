/*
 * Backs a navigation grid or list with a fixed set of five icon and label entries built in the
 * constructor. The adapter reports their count, returns each entry by position, and binds an
 * entry's thumbnail and label into a recycled or newly inflated row.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.NavigationIcon;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

	/***********************************
	 * Fields
	 ***********************************/
	private ArrayList<NavigationIcon> icons;
	/**
	 * Used only to get the layout inflater in getView.
	 */
	private Context context;

	/***********************************
	 * Constructor
	 ***********************************/
	public NavigationAdapter(Context context) {
		this.context = context;
		// icons stays null until LoadMenu runs, so it must be filled here before any count or view
		// call.
		LoadMenu();
	}

	/***********************************
	 * Overridden Methods
	 ***********************************/
	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public NavigationIcon getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are only stable while the list order stays fixed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		// A given convertView is reused and only rebound, so every field set below must be set for
		// each row to avoid showing stale data.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_navigation, parent, false);
		} else {
			v = convertView;
		}

		ImageView imgView = (ImageView) v
				.findViewById(R.id.imageView_NavigationIcon);
		TextView txtView = (TextView) v
				.findViewById(R.id.textView_NavigationIcon);

		imgView.setImageResource(icons.get(position).getThumb());
		txtView.setText(icons.get(position).getIconLabel());

		return v;
	}

	/***********************************
	 * Private Methods
	 ***********************************/
	private void LoadMenu() {
		// The list order is the display order, and the number given to each NavigationIcon is
		// passed as is with the entry.
		icons = new ArrayList<NavigationIcon>();
		icons.add(new NavigationIcon(2, R.drawable.phone, "Contact Us"));
		icons.add(new NavigationIcon(3, R.drawable.chat, "Share this App"));
		icons.add(new NavigationIcon(4, R.drawable.favorite, "Write a Review"));
		icons.add(new NavigationIcon(5, R.drawable.pass, "Terms & Conditions"));
		icons.add(new NavigationIcon(6, R.drawable.folder_lock, "Privacy Policy"));
	}
}
