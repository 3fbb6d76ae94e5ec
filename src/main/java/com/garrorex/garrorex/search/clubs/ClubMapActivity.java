package com.garrorex.garrorex.search.clubs;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * Map of one club, passed as "selectedClub", with the member's position in "latitude" and
 * "longitude".
 */
public class ClubMapActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		Club club = (Club) getIntent().getSerializableExtra("selectedClub");
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		return ClubMapFragment.newInstance(club, latitude, longitude);
	}
}
