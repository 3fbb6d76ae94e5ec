package com.garrorex.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.garrorex.api.Lib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stores the offset between the device clock and the server clock, in seconds (positive when the
 * device is ahead), as "ServerTimeDiff" in private_preferences and in App.serverTimeDiff.
 */
public class GetTimeDifferenceService implements Runnable {

	boolean highPriority = false;
	Context context = App.AppContext();

	public GetTimeDifferenceService() {
	}

	public GetTimeDifferenceService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Without a connection the previous offset stays in place.
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			String time = new Lib().ServerTime(context);
			if (time == null || time.length() == 0) return;
			Date serverTime = com.garrorex.lib.Lib.ConvertStringToDate2(time);
			if (serverTime == null) return;

			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long diff = (now.getTimeInMillis() - serverTime.getTime()) / 1000;

			SharedPreferences prefs = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
			prefs.edit().putLong("ServerTimeDiff", diff).apply();
			App.serverTimeDiff = (int) diff;
		} catch (Exception error) { }
	}
}
