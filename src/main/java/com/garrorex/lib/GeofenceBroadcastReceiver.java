/*
 * Handles location-service geofence broadcasts. A dwell posts a membership-card notification,
 * rate-limited through SharedPreferences, and records a tracking event; an exit removes that
 * notification, and an enter does nothing. The club is looked up in GeofenceLib's stored targets
 * by the first triggering geofence's request id. The tracking text combines the club id, the entry
 * radius, the triggering location, its accuracy and its distance from the club.
 */
package com.garrorex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.garrorex.app.NotificationsLib;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
	public static int GEOFENCE_MESSAGE_ID = 10000;
	
	public GeofenceBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		GeofenceLib gf = new GeofenceLib(context);
		
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// On an error the event is dropped before any geofence or location is read.
		if (geofencingEvent.hasError()) {
			geofencingEvent.getErrorCode();
			return;
		}

		// Get the transition type.
		int geofenceTransition = geofencingEvent.getGeofenceTransition();

		List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
		
		Location location = geofencingEvent.getTriggeringLocation();

		float accuracy = location.getAccuracy();
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		
		GeofenceSettings targets = gf.getTargets();
		GeofenceTarget target = targets.getTarget(triggeringGeofences.get(0).getRequestId());
		
		float distance = location.distanceTo(target.toLocation());
		
		GeofenceTarget t = gf.getTargets().getTarget(triggeringGeofences.get(0).getRequestId());
		 
		int clubid = t.id;
		
		String trackingDetails = "clubid=" + clubid;
		// A target with id 0 is tracked by its name instead of its id.
		if (t.id == 0)
			trackingDetails = "clubid=" + t.name;
		
    	// Locale.US keeps the decimal separator a dot whatever the device locale, e.g.
    	// ",lat=40.123456,long=-75.654321,accuracy=12,distancefromclub=85.3".
    	String trackingInfo = ",lat=" + String.format(Locale.US, "%.6f", lat) + ",long=" + String.format(Locale.US, "%.6f", lng) + ",accuracy=" + String.format(Locale.US, "%.0f", accuracy) + ",distancefromclub=" + String.format(Locale.US, "%.1f", distance);

		switch (geofenceTransition) {
		case Geofence.GEOFENCE_TRANSITION_DWELL:
			// The notice and tracking event repeat for each triggering geofence, all with the
			// first geofence's club id. postNotice's time check lets at most one notification
			// through per window.
			for (int i=0; i < triggeringGeofences.size(); i++) {
				Geofence geofence = triggeringGeofences.get(i);
				
				postNotice(context, "Tap to open your Membership Card.");
				GeofenceLib insertEvent = new GeofenceLib(context);
				insertEvent.InsertUserTrack(false, "GeoFenceEntryNotificationSent", getTrackingMsg("entry", context, trackingDetails, trackingInfo), clubid);
			} 
			break;
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			for (int i=0; i < triggeringGeofences.size(); i++) {
			}
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			for (int i=0; i < triggeringGeofences.size(); i++) {
				removeNotice(context);
			}
			break;
		}
	}
	
	/**
	 * Picks Radius_Exit or Radius_Entry by transaction name, or 0 for any other name, and places
	 * it between details and info, e.g. "clubid=12,radius=" + radius + info.
	 */
	private String getTrackingMsg(String Trxn, Context context, String details, String info) {
		GeofenceLib gf = new GeofenceLib(context);
		int radius = 0;
		if (Trxn.equals("exit"))
			radius = gf.Radius_Exit;
		if (Trxn.equals("entry"))
			radius = gf.Radius_Entry;
		return details + ",radius=" + radius + info;
	}
	
	private void postNotice(Context context, String msg) {
		
		NotificationsLib notificationsLib = new NotificationsLib();
		GeofenceLib gf = new GeofenceLib(context);
		
		// Send Notification
		Calendar d1 = Calendar.getInstance();
		 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		long unixtime = settings.getLong("LastPostNoticeTime", 0);
		
		// Set variables
		Calendar d2 = d1;
		Calendar lasttime = Calendar.getInstance();
		lasttime.setTimeInMillis(unixtime);
		
		// Save the last day used
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit(); 
        
		
		// Posts only when the stored time is more than Frequency_SendNotification minutes from
		// now; a value of 30 means 1,800,000 ms. A missing key reads as 0, far in the past, so the
		// first notice passes. Math.abs also lets a notice through when the stored time lies far
		// ahead.
		if (Math.abs(lasttime.getTimeInMillis() - d2.getTimeInMillis()) > (gf.Frequency_SendNotification * 60000)) {
			//Set the local time that the notice was posted
			editor.putLong("LastPostNoticeTime", d1.getTimeInMillis());
	        editor.apply();
	        
			notificationsLib.PostNotification(NotificationsLib.Action.QR, "Open Membership Card", msg, GEOFENCE_MESSAGE_ID);
		}
	}
	
	private void removeNotice(Context context) {
		// Uses the same GEOFENCE_MESSAGE_ID as postNotice, so it clears the notification that
		// postNotice posted.
		new NotificationsLib().RemoveNotification(GEOFENCE_MESSAGE_ID);
	}
}
