/*
 * Fetches the trainers scheduled at the club given in the selectedClub extra and stores them, with
 * the club ID, as a ClubPTSchedule under Reservation_PTSchedule. It then broadcasts
 * RESERVATION_SCHEDULE. ReserveIntentService reads that saved object to find trainer photos
 * without a network call.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ReserveScheduleService extends IntentService {
	private Lib lib = new Lib();
	private Util util = new Util();
	public ReserveScheduleService(){
		super("ReserveScheduleService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Club club = (Club) intent.getSerializableExtra("selectedClub");
		ArrayList<TrainerBioWithPhoto> schedule =	lib.GetScheduledTrainerBiosWithPhoto(this, Integer.valueOf(club.getClubId()));
		ClubPTSchedule ptSchedule = new ClubPTSchedule();
		ptSchedule.clubID = club.getClubId();
		ptSchedule.schedule = schedule;
		// One key holds the schedule, so each run overwrites the previous club's schedule.
		util.SaveObject(this, "Reservation_PTSchedule", ptSchedule);
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.garrorex.garrorex.intent.RESERVATION_SCHEDULE");
    	sendBroadcast(broadcastIntent);
		
	}
	
}
