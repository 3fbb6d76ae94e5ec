/*
 * Builds the add-guest screen, passing the Club stored under the selectedClub intent extra to
 * GuestsAddFragment.newInstance.
 */
package com.garrorex.garrorex.guests;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

public class GuestsAddActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		Club club = (Club) getIntent().getSerializableExtra("selectedClub");
		GuestsAddFragment fragment = GuestsAddFragment.newInstance(club);
		return fragment;
	}
}
