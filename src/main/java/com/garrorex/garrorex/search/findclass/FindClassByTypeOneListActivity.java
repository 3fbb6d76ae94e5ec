/*
 * Builds the schedule screen for one class type from intent extras, choosing the coordinate or
 * city form of FindClassByTypeOneListFragment.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassByTypeOneListActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {

		// A missing class defaults to -1 and a missing distance to 10.
		int classID = getIntent().getIntExtra("selectedClass", -1);

		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		int distance = getIntent().getIntExtra("userDistanceSearch", 10);
		String city = getIntent().getStringExtra("citySelection");

		Fragment fragment = null;

		// A longitude of 0 selects the city search even when the latitude is not 0, matching the
		// 0,0 stored by the city factory.
		if (longitude != 0) {
			fragment = FindClassByTypeOneListFragment.newInstance(latitude,
					longitude, classID, distance);
		} else {
			fragment = FindClassByTypeOneListFragment.newInstance(city, classID, distance);
		}

		return fragment;
	}

}
