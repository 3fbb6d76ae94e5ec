package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;

/**
 * Replaces the stored class reservation passes with the server's list
 * (ServiceLib.getClassReservtions) and broadcasts ACTION_DONE when that succeeded.
 */
public class DownloadClassReservations implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE";

	boolean highPriority = false;
	Context context = App.AppContext();

	public DownloadClassReservations() {
	}

	public DownloadClassReservations(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if (new ServiceLib().getClassReservtions(context)) {
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) { }
	}
}
