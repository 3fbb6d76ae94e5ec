/*
 * Posts, cancels and clears this app's system notifications. Each PostNotification wraps an intent
 * in an immutable PendingIntent and shows a big-text notification whose id comes from msgId, so
 * RemoveNotification with the same msgId cancels it. The simpler form always opens the
 * notifications screen under a brand title. The Action form opens either the check-in screen or
 * the notifications screen and uses the caller's title.
 */
package com.garrorex.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import com.App;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lafitnesslib.R;

public class NotificationsLib {

	/**
	 * What a tap on the notification opens: Message the message list with its msgId, QR the
	 * membership card (check-in) page.
	 */
	public enum Action {
		Message,
		QR
	}

	/**
	 * Used as is by the no-argument constructor; the other constructor swaps in the given
	 * context's application context.
	 */
	private Context _context = App.AppContext();

	public NotificationsLib() {
	}

	public NotificationsLib(Context context) {
		_context = context.getApplicationContext();
	}

	public void ClearNotifications() {
		NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, from either form.
		notificationManager.cancelAll();
	}

	public void PostNotification(String msg, long msgId) {
		PostNotification(msg, msgId, false);
	}

	public void PostNotification(String msg, long msgId, boolean showToast) {

		// Get a reference to the Notification Manager
		NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = new Intent(_context, NotificationsActivity.class);
		i.putExtra("msgId", msgId);
		// The action makes each msgId's intent distinct, for example msgId 42 gives
		// "<package>_42". With request code 0 and no update flag, a matching intent would reuse
		// the earlier PendingIntent and its old msgId extra.
		i.setAction(App.AppContext().getPackageName() + "_" + Long.toString(msgId));
		// Starting an activity from a context that is not an activity needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, i, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(_context)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg);

		String brandName;
		switch (App.BrandId) {
		case 1: brandName = "LA Fitness Notification"; break;
		case 2: brandName = "City Sports Notification"; break;
		default: brandName = "Fitness International Notification"; break;
		}
		mBuilder.setContentTitle(brandName);

		// The cast keeps the low 32 bits, so 4294967297 becomes id 1, the same slot as msgId 1.
		notificationManager.notify((int)msgId, mBuilder.build());

		if (showToast)
			Toast.makeText(_context,"New Messages from  " + brandName, Toast.LENGTH_SHORT).show();
	}

	public void PostNotification(Action action, String title, String msg, long msgId) {
		PostNotification(action, title, msg, msgId, false);
	}

	/**
	 * Posts a notification with its own title; the notification id is msgId cast to int, as in
	 * the other form.
	 */
	public void PostNotification(Action action, String title, String msg, long msgId, boolean showToast) {
		NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i;
		if (action == Action.QR) {
			i = new Intent(_context, com.garrorex.garrorex.checkin.CheckinActivity.class);
		} else {
			i = new Intent(_context, NotificationsActivity.class);
			i.putExtra("msgId", msgId);
		}
		// The action name is part of the intent action, so QR and Message notifications with the
		// same msgId get separate PendingIntents. They still share one notification id, so the
		// later one replaces the earlier on screen.
		i.setAction(App.AppContext().getPackageName() + "_" + action.name() + "_" + Long.toString(msgId));
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, i, PendingIntent.FLAG_IMMUTABLE);

		// Unlike the simpler form, setAutoCancel makes a tap also dismiss this notification.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(_context)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentTitle(title)
		.setContentText(msg);

		notificationManager.notify((int)msgId, mBuilder.build());

		if (showToast)
			Toast.makeText(_context, title, Toast.LENGTH_SHORT).show();
	}

	public void RemoveNotification(long msgId) {
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel((int)msgId);	
	}
}
