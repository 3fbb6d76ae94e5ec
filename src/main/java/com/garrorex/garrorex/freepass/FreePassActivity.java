package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

/**
 * It is here as a means to grab the Club object before passing it to the FreePassFragment
 *
 */
public class FreePassActivity extends BaseActivity {

	/**
	 * Stays null when the intent has no "selectedClub" extra, and null is then passed to the
	 * fragment unchanged.
	 */
	private Club club;

	@Override
	protected Fragment createFragment() {
		club = (Club) getIntent().getSerializableExtra("selectedClub");
        FreePassFragment fragment = FreePassFragment.newInstance(club);
		return fragment;
	}
}
