/*
 * Supplies ReservationPassListFragment to BaseActivity and reads no intent extras itself.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ReservationPassListActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new ReservationPassListFragment();
	}

}
