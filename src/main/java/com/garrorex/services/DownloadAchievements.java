package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;

/**
 * Downloads the logged-in customer's achievements into the local database
 * (ServiceLib.GetCustomerAchievement) and broadcasts ACTION_DONE when any were stored.
 */
public class DownloadAchievements implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.DownloadAchievements.intent.RECEIVER_DONE";

	boolean highPriority = false;
	Context context = App.AppContext();

	public DownloadAchievements() {
	}

	public DownloadAchievements(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if (!new Lib().IsUserLoggedIn(context)) return;
			// Mode 0 with no date range asks for all of the customer's achievements.
			if (new ServiceLib().GetCustomerAchievement(context, 0, "", "")) {
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) { }
	}
}
