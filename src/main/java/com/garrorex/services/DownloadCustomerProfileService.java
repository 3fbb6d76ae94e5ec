package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberPhoto;
import com.garrorex.app.AppUtil;

/**
 * Refreshes the stored customer profile (ServiceLib.getCustomerProfile) of a logged-in user and
 * broadcasts ACTION_DONE once it succeeded. With getPhoto the member photo is fetched again even
 * when the profile call failed.
 */
public class DownloadCustomerProfileService implements Runnable {

	public final static String ACTION_DONE = "com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE";

	boolean highPriority = false;
	boolean getPhoto = false;
	Context context = App.AppContext();

	public DownloadCustomerProfileService() {
	}

	public DownloadCustomerProfileService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	public DownloadCustomerProfileService(boolean highPriority, boolean getPhoto) {
		this.highPriority = highPriority;
		this.getPhoto = getPhoto;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Lib lib = new Lib();
			if (!lib.IsUserLoggedIn(context)) return;

			ApiCallResults result = new ServiceLib().getCustomerProfile(context);
			boolean success = result != null && result.Success;

			// On success ServiceLib has already stored the photo.
			if (!success && getPhoto) {
				MemberPhoto memberPhoto = lib.GetMemberPhoto(context);
				if (memberPhoto != null) new AppUtil().SaveMemberPhoto(memberPhoto.Photo, context);
			}

			if (success) {
				Intent i = new Intent();
				i.setAction(ACTION_DONE);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}
		} catch (Exception error) { }
	}
}
