/*
 * Handles incoming cloud messages on a worker thread. onHandleIntent reads the message extras, and
 * for a "notice" message PostNotification shows a toast and posts a notification with a brand
 * title. Tapping it opens the notifications screen with the action, id and text as extras. After
 * the type checks, completeWakefulIntent releases the wake lock held for this intent, whatever the
 * message type.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import com.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lafitnesslib.R;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	Context context;
	NotificationCompat.Builder builder;
	
	public GcmIntentService() {
		super("GcmIntentService");

		String brandName;
		// A BrandId of 1 or 2 picks a named brand; any other value falls back to the generic name.
		switch (App.BrandId) {
		case 1: brandName = "LA Fitness"; break;
		case 2: brandName = "City Sports"; break;
		default: brandName = "Fitness International"; break;
		}
		Toast.makeText(App.AppContext(),"New " + brandName + " Notification", Toast.LENGTH_SHORT).show();
		
		// The application context is kept for the toast in PostNotification.
		context = App.AppContext();
	      
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	      // The getMessageType() intent parameter must be the intent you received
	      // in your BroadcastReceiver.
	      String messageType = gcm.getMessageType(intent);
	      // Only non-empty bundles of the plain message type are read; other GCM types go straight
	      // to releasing the wake lock.
	      if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	          // The messagetype and action extras must be present, since toLowerCase is called on
	          // them directly; lower-casing lets "Notice" and "NOTICE" both match.
	          String messagetype = extras.getString("messagetype").toLowerCase();
	          String data = extras.getString("data");
	          String action = extras.getString("action").toLowerCase();
	          String id = extras.getString("id");
	          if (messagetype.equals("notice")) {
	        	  PostNotification(data, action, id);
	          }
	          if (messagetype.equals("refresh")) {
	        	  if (data.equals("clubdb")) {
	        	  
	        	  } 
	          }
	      }
	      GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void PostNotification(String msg, String action, String msgId) {
        Toast.makeText(context, "Received: " + msg, Toast.LENGTH_SHORT).show();

        // Get a reference to the Notification Manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(this, NotificationsActivity.class);
		i.putExtra("action", action);
		i.putExtra("msgId", msgId);
		i.putExtra("msg", msg);
		// The message id is the request code, so each notification id has its own
		// PendingIntent carrying its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(msgId), i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg);


		switch (App.BrandId) {
		case 1: mBuilder.setContentTitle("LA Fitness Notification"); break;
		case 2: mBuilder.setContentTitle("City Sports Notification"); break;
		default: mBuilder.setContentTitle("Fitness International Notification"); break;
		}


		mBuilder.setContentIntent(contentIntent);

		// msgId must parse as an int, for example "17". It is also the request code, so a later
		// notice with the same id replaces this one on screen.
		int id = Integer.parseInt(msgId);
		// Builds the notification and issues it.
		notificationManager.notify(id, mBuilder.build());
	}	
	
}
