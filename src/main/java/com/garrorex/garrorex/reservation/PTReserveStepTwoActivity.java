/*
 * Starts step two from the extras that step one sends: the club and either a day or a trainer. The
 * other extra is absent and so null, and all three are passed to
 * PTReserveStepTwoFragment.newInstance.
 */
package com.garrorex.garrorex.reservation;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;

public class PTReserveStepTwoActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		Club club = (Club) getIntent().getSerializableExtra("selectedClub");
		Day day = (Day)getIntent().getSerializableExtra("daySelected");
		TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) getIntent().getSerializableExtra("trainerSelected");
		
		return PTReserveStepTwoFragment.newInstance(club, day, trainer);
	}

}
