package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Video list of one category ("CategoryID", 0 for all), or of the studio zone when "STUDIOZONEFLAG" is set.
 */
public class PTVideoListActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new PTVideoListFragment();
	}
}
