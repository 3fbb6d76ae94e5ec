/*
 * Reads the search location from the launching intent and hosts a map fragment for it. The
 * fragment gets a city search when "citySelection" is present, and otherwise gets coordinates that
 * default to 0.
 */
package com.garrorex.garrorex.search;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

import java.util.ArrayList;

public class SearchClubMapActivity extends BaseActivity {
	
	private double latitude;
	private double longitude;
	private String city;
	private ArrayList<Club> clubs;
	private String source="";
	
	@Override
	protected Fragment createFragment() {
		this.latitude = getIntent().getDoubleExtra("latitude",0);
		this.longitude = getIntent().getDoubleExtra("longitude",0);
		this.city = getIntent().getStringExtra("citySelection");
		this.source = getIntent().getStringExtra("clubsearch_source");
		return city==null ? SearchClubMapFragment.newInstance(latitude, longitude, source) : SearchClubMapFragment.newInstance(city, source);
	}
	
}
