package com.garrorex.garrorex.reservation;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * Hosts RQReserveStepOneFragment through BaseActivity.createFragment.
 */
public class RQReserveStepOneActivity extends BaseActivity 
{	
		
	@Override
	protected Fragment createFragment() 
	{	
		return new RQReserveStepOneFragment();
	}	
}
