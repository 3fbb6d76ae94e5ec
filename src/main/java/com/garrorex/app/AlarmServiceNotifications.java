/*
 * Runs on an IntentService worker thread: it reads the reminder notifications from the
 * notifications database, posts each one with a "Reminder:" title, and marks that record active.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;

import java.util.ArrayList;

public class AlarmServiceNotifications extends IntentService {

	public AlarmServiceNotifications(String name) {
		super(name);
	}

	public AlarmServiceNotifications() {
		// The system creates the service through this no-argument constructor; the string names
		// the worker thread.
		super("RefreshServiceHourly");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		process();
	}
	
	private void process() {
		NotificationsOpenHelper dbNotice = NotificationsOpenHelper.getInstance(App.AppContext());
		ArrayList<Notification> notices = dbNotice.getReminderNotifications();
		
		if (notices.size()>0)
		{
			NotificationsLib nl = new NotificationsLib();
			for(Notification n: notices) {
				nl.PostNotification("Reminder:" + n.Title, n._id.longValue());
				dbNotice.markAsActive(n._id);
			}	
		}		
	}
}
