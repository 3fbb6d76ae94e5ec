/*
 * Supplies a new RQReserveStepOneFragment through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class RQReserveStepOneActivity extends BaseActivity 
{	
		
	@Override
	protected Fragment createFragment() 
	{	
		return new RQReserveStepOneFragment();
	}	
}
