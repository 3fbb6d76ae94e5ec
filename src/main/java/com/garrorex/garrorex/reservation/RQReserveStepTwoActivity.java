/*
 * Reads the club and day that step one put under "selectedClub" and "daySelected", and passes them
 * to RQReserveStepTwoFragment.newInstance for this screen.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.Club;

public class RQReserveStepTwoActivity extends BaseActivity 
{
    @Override
    protected Fragment createFragment() 
    {    	

    	Club club = (Club) getIntent().getSerializableExtra("selectedClub");
    	Day day = (Day) getIntent().getSerializableExtra("daySelected");

        return RQReserveStepTwoFragment.newInstance(club, day);
    }
}
