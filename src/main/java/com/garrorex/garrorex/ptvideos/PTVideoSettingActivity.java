/*
 * Supplies PTVideoSettingFragment to BaseActivity through createFragment and adds nothing else.
 */
package com.garrorex.garrorex.ptvideos;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Manages the downloaded videos.
 */
public class PTVideoSettingActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new PTVideoSettingFragment();
	}
}
