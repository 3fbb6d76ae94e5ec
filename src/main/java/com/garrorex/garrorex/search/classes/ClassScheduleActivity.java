/*
 * Opens ClassScheduleFragment for the class id in the launching intent. It uses the city-based
 * factory when a citySelection extra exists and the coordinate-based one otherwise. Missing class
 * id, latitude or longitude extras default to 0.
 */
package com.garrorex.garrorex.search.classes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ClassScheduleActivity extends BaseActivity 
{
	private int classID;
	private double latitude;
	private double longitude;
	private String city;
		
	@Override
	protected Fragment createFragment() 
	{
		classID = getIntent().getIntExtra("selectedClass", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		city = getIntent().getStringExtra("citySelection");
		
		ClassScheduleFragment fragment;
		
		if (city == null)
		{fragment = ClassScheduleFragment.newInstance(classID, latitude, longitude);}
		else
		{fragment = ClassScheduleFragment.newInstance(classID, city);}
		
	    return fragment;
	}
}
