/*
 * Starts the class map fragment with the coordinates and distance from the intent. Absent extras
 * give 0 coordinates and a distance of 10.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassMapActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		int distance = getIntent().getIntExtra("userDistanceSearch", 10);
		return FindClassMapFragment.newInstance(latitude, longitude, distance);
	}

}
