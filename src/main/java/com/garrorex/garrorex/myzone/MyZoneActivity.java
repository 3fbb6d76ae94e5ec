package com.garrorex.garrorex.myzone;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Supplies a new MyZoneFragment through BaseActivity's createFragment hook.
 */
public class MyZoneActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new MyZoneFragment();
	}

}
