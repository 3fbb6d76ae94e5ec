/*
 * Shows the about screen by returning a new AboutFragment from BaseActivity's createFragment
 * factory method.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AboutActivity extends BaseActivity{
	/***********************************
	 * Overridden Methods
	 ***********************************/
	@Override
	protected Fragment createFragment() {
		return new AboutFragment();
	}
}
