/*
 * Downloads one club's photo into the ClubPhotos folder under the app's files directory and sends
 * a local ACTION_DONE broadcast when the download reports success. Club ids can be given as
 * strings or as ints, and ints are turned into decimal strings. The highPriority flag sets the
 * thread priority, and errors are swallowed.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.lib.Util;

import java.io.File;

public class DownloadClubPhotoService implements Runnable {
	
	public final static String ACTION_DONE = "com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE";
	
	boolean highPriority = false;
	String clubId = "";
	Context context = App.AppContext();
	
	public DownloadClubPhotoService(String clubId) {
		this.clubId = clubId;
	}
	
	public DownloadClubPhotoService(int iClubId) {
		this.clubId = Integer.toString(iClubId);
	}

	public DownloadClubPhotoService(boolean highPriority, String clubId) {
		this.highPriority = highPriority;
		this.clubId = clubId;
	}
	
	public DownloadClubPhotoService(boolean highPriority, int iClubId) {
		this.highPriority = highPriority;
		this.clubId = Integer.toString(iClubId);
	}
	
	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Context context = App.AppContext();

		// A null, empty or "0" id means there is no club, so nothing is fetched.
		if (clubId == null || clubId.length() == 0 || clubId.equals("0"))  return;
		
		String fileName = clubId + ".jpg";
		// The default form is base + id + "/1.jpg", so id 42 gives base + "42/1.jpg"; for the one
		// base host checked below, the flat form base + "42.jpg" is used instead.
		String uri = App.URL_ClubPicture  + clubId  + "/1.jpg";
		if (App.URL_ClubPicture.contains("https://www.gymchain.example/")) uri = App.URL_ClubPicture + fileName;
		Util util = new Util();
		try {
			String appPath = context.getFilesDir().getPath() + "/ClubPhotos";
			File fClubPhotos = new File(appPath);
			// mkdir creates only the last folder, which is enough because getFilesDir already
			// exists.
			if (!fClubPhotos.exists()) fClubPhotos.mkdir();

			String result = util.DownloadFile(uri, context, "ClubPhotos/" + fileName);
			// An empty result string counts as success; any other text skips the broadcast.
			if (result.equals("")) {
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception e) {
		}
	}

}
