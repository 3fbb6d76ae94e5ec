/*
 * Supplies a new PTReserveStepOneFragment as the fragment this activity hosts.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PTReserveStepOneActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		
		return  new PTReserveStepOneFragment();
	}

}
