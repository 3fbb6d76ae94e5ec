package com.garrorex.garrorex.about;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class AboutActivity extends BaseActivity{
	/***********************************
	 * Overridden Methods
	 ***********************************/
	@Override
	protected Fragment createFragment() {
		// The About screen's only content is the fragment returned here.
		return new AboutFragment();
	}
}
