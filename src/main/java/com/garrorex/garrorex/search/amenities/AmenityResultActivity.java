/*
 * Reads the chosen amenity, coordinates and city from the launching intent and builds the matching
 * AmenityResultFragment, which createFragment returns.
 */
package com.garrorex.garrorex.search.amenities;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AmenityResultActivity extends BaseActivity {
	private String amenitiy, city;
	private double latitude, longitude;

	@Override
	protected Fragment createFragment() {
		amenitiy = getIntent().getStringExtra("selectedAmenity");
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		city = getIntent().getStringExtra("citySelection");
		AmenityResultFragment result;
		// A null city selects the coordinate search; latitude and longitude fall back to 0.0 when
		// their extras are absent.
		if(city==null){
			result = AmenityResultFragment.newInstance(latitude, longitude,
					amenitiy);
		}else{
			result = AmenityResultFragment.newInstance(city,amenitiy);
		}
		return result;
	}
}
