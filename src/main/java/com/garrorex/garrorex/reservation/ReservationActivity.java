/*
 * Hosts a ReservationFragment, which it hands to BaseActivity through createFragment.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ReservationActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new ReservationFragment();
	}

}
