/*
 * Downloads the list of club closures on a worker thread, saves it to the object store under
 * fileClubClosures, records the download time in the default shared preferences, and sends a local
 * ACTION_DONE broadcast. The highPriority flag sets the thread priority. A null list leaves the
 * saved data and the timestamp unchanged and sends no broadcast, and any exception is swallowed.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ClubClosure;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

public class DownloadClosuresService implements Runnable {
	
	public final static String ACTION_DONE = "com.garrorex.DownloadClosures.intent.RECEIVER_DONE";
	
	boolean highPriority = false;
	Context context = App.AppContext();

	public DownloadClosuresService() {
	}

	public DownloadClosuresService(boolean highPriority) {
		this.highPriority = highPriority;
	}
	
	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try	{
			PreferenceManager.getDefaultSharedPreferences(context).getLong("closures_lastDownloadedString", 0);
			// The time is taken before the request, so the stored value marks when the fetch
			// began.
			Date now = new Date();
			ArrayList<ClubClosure> al = (new Lib()).GetClubClosures();
			if (al != null) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				// Stored as epoch milliseconds.
				editor.putLong("closures_lastDownloadedString", now.getTime());
				editor.apply();
				(new Util()).SaveObject(App.AppContext(), "fileClubClosures", al);
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) { }
	}

	
}
