/*
 * Opens one upcoming reservation by reading the serialized reservation from the intent and passing
 * it to ReservationUpcomingFragment.newInstance.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.UpcomingReservation;

public class ReservationUpcomingActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		UpcomingReservation ur = (UpcomingReservation)getIntent().getSerializableExtra("upcomingReservations");
		return ReservationUpcomingFragment.newInstance(ur);
	}

}
