/*
 * Turns payLoad into an integer club ID and downloads that club's scheduled trainer bios. It wraps
 * them with the trimmed ID in a ClubPTSchedule, saves that, and sends ACTION_RESP without extras,
 * so receivers read the saved object. There is no no-argument constructor, so the club ID must
 * always be given.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Runnable form of com.garrorex.app.ReserveScheduleService: payLoad is the club ID whose
 * scheduled trainers are downloaded. The schedule is saved as "Reservation_PTSchedule" and
 * ACTION_RESP is broadcast.
 */
public class ReserveScheduleService implements Runnable {

	public final static String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION_SCHEDULE";

	boolean highPriority = false;
	String payLoad = "";
	Context context = App.AppContext();

	public ReserveScheduleService(boolean highPriority, String payLoad) {
		this.highPriority = highPriority;
		this.payLoad = payLoad;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			// Spaces around the ID are trimmed before parsing, so " 42 " becomes 42. A non-numeric
			// payLoad throws here and ends the run with nothing saved or broadcast.
			ArrayList<TrainerBioWithPhoto> schedule = new Lib().GetScheduledTrainerBiosWithPhoto(context, Integer.valueOf(payLoad.trim()));
			ClubPTSchedule ptSchedule = new ClubPTSchedule();
			ptSchedule.clubID = payLoad.trim();
			ptSchedule.schedule = schedule;
			new Util().SaveObject(context, "Reservation_PTSchedule", ptSchedule);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_RESP);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception error) { }
	}
}
