package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.lib.Lib;

import java.util.ArrayList;
import java.util.Date;

public class DownloadNotificationsService extends IntentService {

	public DownloadNotificationsService(String name) {
		super(name);
	}

	public DownloadNotificationsService() {
		super("RefreshServiceHourly");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		process();
	}

	private void process() {

		if (Lib.ConnectionState() != -1) {
			com.garrorex.api.Lib extlib = new com.garrorex.api.Lib();
			
			ArrayList<com.garrorex.api.Notification> notices = extlib.GetPrivateNotifications(this);
			
			if(notices.size() > 0){
				
				String action;
				Notification notice;
				
				NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
				
				NotificationsLib nlib = new NotificationsLib();
				
				long id = 0;
				
				// One creation time is shared by every notice inserted in this batch.
				long createDt = new Date().getTime();
				
				for (com.garrorex.api.Notification n : notices) {
					
					// Upper-casing makes the action codes case-insensitive. Codes other than I, U
					// and D are skipped.
					action =  n.Action.toUpperCase();

					if (action.equals("I")){

						notice =  db.getNotificationById(n.NoticeID);

						if(notice._id == null){
							id = db.insertNotification(n.NoticeID, n.Category,
									n.Title, n.ActionTitle, n.RemindTitle, n.DismissTitle,
									n.Summary, n.Detail, n.ExtraInfo, n.URL,
									n.ReminderPeriod, n.EndDate.getTime(), createDt, n.Icon);
							nlib.PostNotification(n.Title, id);
						}

					} else if (action.equals("U")){

						notice =  db.getNotificationById(n.NoticeID);

						if(notice._id != null){
							// The update keeps the local Viewed flag and the original CreateDt.
							// The notice is posted again only if the update reports success.
							if(db.updateNotification(notice._id, n.Category,
									n.Title, n.ActionTitle, n.RemindTitle, n.DismissTitle,
									n.Summary, n.Detail, n.ExtraInfo, n.URL, notice.Viewed,
									n.ReminderPeriod, n.EndDate.getTime(), notice.CreateDt, n.Icon)){
								nlib.PostNotification(n.Title, notice._id);
							}
						}

					} else if (action.equals("D")){

						id = db.deleteNotificationById(n.NoticeID);

						// A positive result from the delete is passed to RemoveNotification as the
						// id to clear.
						if(id>0){
							nlib.RemoveNotification(id);
						}

					}

				}

				// Sent once, after the whole batch, even if every action was skipped.
				// LocalBroadcastManager delivers it only to receivers registered in this app.
				Intent i = new Intent("com.garrorex.garrorex.newnotices");
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);

			}

		}

	}

}
