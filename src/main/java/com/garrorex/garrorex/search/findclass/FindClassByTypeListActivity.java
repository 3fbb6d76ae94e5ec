/*
 * Builds either a coordinate-based or a city-based class type list from the launching intent. The
 * search distance defaults to 10.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassByTypeListActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {

		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		int distance = getIntent().getIntExtra("userDistanceSearch", 10);
		String city = getIntent().getStringExtra("citySelection");

		Fragment fragment = null;

		// Only longitude decides the branch. A longitude of exactly 0 counts as no position, so
		// the city extra is used, even if it is null.
		if (longitude != 0) {
			fragment = FindClassByTypeListFragment.newInstance(latitude, longitude, distance);
		} else {
			fragment = FindClassByTypeListFragment.newInstance(city, distance);
		}

		return fragment;
	}

}
