/*
 * Starts the single-club class schedule, handing the "selectedClub" intent extra to
 * FindClassByClubIDFragment as its club ID.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassByClubIDActivity extends BaseActivity {
	@Override
	protected Fragment createFragment() {
		String clubID = getIntent().getStringExtra("selectedClub");
		return FindClassByClubIDFragment.newInstance(clubID);
	}

}
