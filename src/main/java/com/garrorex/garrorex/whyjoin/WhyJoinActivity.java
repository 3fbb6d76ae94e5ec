package com.garrorex.garrorex.whyjoin;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class WhyJoinActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new WhyJoinFragment();
	}
}
