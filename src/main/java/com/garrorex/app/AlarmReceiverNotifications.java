/*
 * Starts AlarmServiceNotifications on each broadcast it receives, whatever the action, so that
 * reminder processing runs on the service's worker thread.
 */
package com.garrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverNotifications extends BroadcastReceiver{

	public final static String Process = "com.garrorex.app.AlarmReceiverNotifications.Process";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = new Intent(context, AlarmServiceNotifications.class);
		context.startService(startIntent);
	}

}
