/*
 * Starts DownloadNotificationsService for any broadcast it receives. The incoming action,
 * including Process, is never checked.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadNotificationsReceiver extends BroadcastReceiver {

	public static final String Process = "com.garrorex.app.DownloadNotificationsReceiver.Process";

	public DownloadNotificationsReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent i = new Intent(context, DownloadNotificationsService.class);
		context.startService(i);

	}

}
