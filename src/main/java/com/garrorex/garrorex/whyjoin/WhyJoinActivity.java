/*
 * Hosts WhyJoinFragment as this screen's content through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.whyjoin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class WhyJoinActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new WhyJoinFragment();
	}
}
