/*
 * Sets up and handles a twice-daily background refresh for a logged-in user. After boot it arms an
 * inexact repeating alarm that broadcasts TIME_DIFF_REFRESH, and on that broadcast it starts
 * RefreshService. Both paths do nothing when no user is logged in.
 */
package com.garrorex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;

public class AlarmReceiver extends BroadcastReceiver{

	private AlarmManager _alarmManager;
	public final static String TIME_DIFF_REFRESH = "com.garrorex.app.AlarmReceiver.TimeRefersh";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isUserLoggedIn = new Lib().IsUserLoggedIn(App.AppContext());
		if (!isUserLoggedIn)
			return;
		
		if( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			_alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
	        int alarmType = AlarmManager.ELAPSED_REALTIME;

	        long timeOrLengthOfWait = AlarmManager.INTERVAL_HALF_DAY;
	        
	        Intent intentToFire = new Intent(TIME_DIFF_REFRESH);
	        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code
	        // and action, so repeated boots re-arm one alarm.
	        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        // The first alarm fires half a day after boot, then repeats about every half day.
	        _alarmManager.setInexactRepeating(alarmType,
	                timeOrLengthOfWait,
	                timeOrLengthOfWait,
	                alarmIntent);
		}
		else if (intent.getAction().equals(TIME_DIFF_REFRESH))
		{
			Intent startIntent = new Intent(context, RefreshService.class);
			context.startService(startIntent);			
		}
	}
}
