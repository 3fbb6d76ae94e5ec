package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Court reservations screen: the member's upcoming court bookings and the way to book a new one.
 */
public class CTReservationActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new CTReservationFragment();
	}

}
