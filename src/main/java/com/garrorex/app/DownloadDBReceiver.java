/*
 * Schedules a repeating database refresh when the device finishes booting, and starts
 * DownloadDBService whenever the DB_REFRESH broadcast arrives. The alarm set in the boot branch
 * fires a DB_REFRESH broadcast, and the second branch turns that into a service start.
 */
package com.garrorex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class DownloadDBReceiver extends BroadcastReceiver {

	public static final String DB_REFRESH = "com.garrorex.app.DownloadDBReceiver.DownloadLatestDB";
	
	private static final int REQUEST_CODE = 1000;
	
	
	private AlarmManager alarmManager;


	@Override
	public void onReceive(Context context, Intent intent) {
		
		// This will be called when the device starts up
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the start time
			// passed below must come from elapsedRealtime, not wall-clock time.
			int Time = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			
			// 12 hour interval
	        long length = (1 * (1000 * 60 * 60 * 12)); 
	        	        
			
			// The interval above is 12 × 60 × 60 × 1000 = 43,200,000 ms. setInexactRepeating lets
			// the system shift each firing to batch it with other alarms.
			Intent i = new Intent(DB_REFRESH);
			// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 1000 before
			// this one is made. Recent Android versions require the mutability flag to be stated.
			PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// first trigger now, measured in monotonic time since boot
			alarmManager.setInexactRepeating(Time, SystemClock.elapsedRealtime(), length, pi);
			
		} else if (intent.getAction().equals(DB_REFRESH)){
			
			Intent i = new Intent(context, DownloadDBService.class);
			context.startService(i);
			
		} 
	}
}
