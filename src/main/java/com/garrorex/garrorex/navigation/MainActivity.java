/*
 * Hosts MainFragment as this screen's only fragment through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.navigation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MainActivity extends BaseActivity  {

	@Override
	protected Fragment createFragment() {
		return new MainFragment();
	}
}
