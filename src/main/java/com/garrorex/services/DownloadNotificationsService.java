package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Notification;
import com.garrorex.app.AppUtil;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;

import java.util.ArrayList;
import java.util.Date;

public class DownloadNotificationsService implements Runnable {
	public final static String ACTION_RESP = "com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS";

	boolean highPriority = false;
	Context context = App.AppContext();
	
	public DownloadNotificationsService() {
	}

	public DownloadNotificationsService(boolean highPriority) {
		this.highPriority = highPriority;
	}
	
	@Override
	public void run() {
	    if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    	else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	process();
	}
		
	private void process() {
	    // Stays 0 when offline or when the server returns no messages; otherwise it is the number
	    // of messages fetched, skipped ones included.
	    int changeCt = 0;
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
		// Runs before the connectivity check, so expired rows are purged even when offline.
		db.deleteExpired();

     	// A value of -1 means no connection, so the download is skipped but the broadcast below is
     	// still sent.
     	if (Lib.ConnectionState() != -1) {
	        com.garrorex.api.Lib notices = new com.garrorex.api.Lib();
	        ArrayList<Notification> m = notices.GetAllMessagesByDeviceID(context);
	        if (m.size() > 0) {
	        	UserPreferences up = (new AppUtil()).GetUserPreferences(App.AppContext());
	        	changeCt = m.size();
	        	NotificationsLib nl = new NotificationsLib();
	        	Date then = new Date();
	        	long createDT = then.getTime();
	        	for (Notification n : m) {
	        		// Each message has its own try, so a bad field such as a null Action or
	        		// EndDate is logged and processing moves on to the next message.
	        		try {
	        			if (!n.Category.equals("3"))  {
		        			// Action codes are compared in upper case, so "i", "u" and "d" match
		        			// too.
		        			String action = n.Action.toUpperCase();
		        			if (action.equals("I"))  {
          						createDT = n.CreatedDate.getTime();
	       		        		com.garrorex.app.Notification localNotification = db.getNotification(n.MessageId);
	           		        	// An _id of 0 from getNotification is taken to mean there is no
	           		        	// local row for this MessageId, so the message is inserted.
	           		        	if (localNotification._id == 0) {
	           		        		db.insertNotification(n.MessageId,
	           		        									   n.NoticeID,
	           		        									   n.Category,
	           		        				                       n.Title,
	                               								   n.ActionTitle,
	                               								   n.Action2Title,
	                               								   n.RemindTitle,
	                               								   n.DismissTitle,
	                               								   n.Summary,
	                               								   n.Detail,
	                               								   n.ExtraInfo,
	                               								   n.URL,
	                               								   n.URL2,
	                               								   n.ReminderPeriod,
	                               								   n.EndDate.getTime(),
	                               								   createDT,
	                               								   n.Icon);
	                      
	           		        		// A system notification is posted only for a newly inserted
	           		        		// row, and only when the user accepts push notifications.
	           		        		if (up.acceptPushNotifications) nl.PostNotification(NotificationsLib.Action.Message, n.Title, n.Summary, n.MessageId, false);
	                     
	           		        	} else {
	           		        		// An existing row keeps its local Viewed flag and its original
	           		        		// creation time; only the server's content is refreshed, and
	           		        		// nothing is posted.
	           		        		db.updateNotification(localNotification._id,
	           		        				                       n.Category,
	           		        									   n.Title,
	                               								   n.ActionTitle,
	                               								   n.Action2Title,
	                               								   n.RemindTitle,
	                               								   n.DismissTitle,
	                               								   n.Summary,
	                               								   n.Detail,
	                               								   n.ExtraInfo,
	                               								   n.URL,
	                               								   n.URL2,
	                               								   localNotification.Viewed,
	                               								   n.ReminderPeriod,
	                               								   n.EndDate.getTime(),
	                               								   localNotification.CreateDt,
	                               								   n.Icon);
	           		        	}
	        				} else if (action.equals("U")) {
		       		        	com.garrorex.app.Notification existing = db.getNotification(n.MessageId);
		       		        	if (existing._id == 0) {
	           		        		db.insertNotification(n.MessageId,
    								                       n.NoticeID,
    								                       n.Category,
    								                       n.Title,
    								                       n.ActionTitle,
    								                       n.Action2Title,
    								                       n.RemindTitle,
    								                       n.DismissTitle,
    								                       n.Summary,
    								                       n.Detail,
    								                       n.ExtraInfo,
    								                       n.URL,
    								                       n.URL2,
    								                       n.ReminderPeriod,
    								                       n.EndDate.getTime(), createDT, n.Icon);
		       		        		if (up.acceptPushNotifications) nl.PostNotification(NotificationsLib.Action.Message, n.Title, n.Summary, n.MessageId, false);

		       		        	} else {
	    							boolean processed = false;
		       		        		// Setting Viewed to 0 before the update makes the overwritten
		       		        		// message count as unviewed again.
		       		        		existing.Viewed = 0;
	           		        		processed = db.updateNotification(n.MessageId,
	           		        				                          n.Category,
           								                              n.Title,
           								                              n.ActionTitle,
           								                              n.Action2Title,
           								                              n.RemindTitle,
           								                              n.DismissTitle,
           								                              n.Summary,
           								                              n.Detail,
           								                              n.ExtraInfo,
           								                              n.URL,
           								                              n.URL2,
	                               								  existing.Viewed,
	                               								  n.ReminderPeriod,
           								                              n.EndDate.getTime(),
                              								          existing.CreateDt,
                              								          n.Icon);
		           		        	// The notification is reposted only when the update reports
		           		        	// success.
		           		        	if (processed) {
		           		        		if (up.acceptPushNotifications) nl.PostNotification(NotificationsLib.Action.Message, n.Title, n.Summary, n.MessageId, false);
		           		        	}
		       		        	}

	        				} else if (action.equals("D")) {
	        					boolean processed = false;
	        					// The system notification is removed only when a local row was
	        					// actually deleted.
	        					processed = db.deleteNotification(n.MessageId);
	        					if (processed) nl.RemoveNotification(n.MessageId);
	        				}
		        		}
	        		} catch (Exception ee) {
	        			Log.d("notification", "Error processing notification: " + ee.getMessage());
	        		}
				}
				LAFWidget.update();
	        }

	    }
		// Sent whether or not anything was fetched, so receivers get changeCt 0 when offline or
		// when nothing arrived.
		Intent i = new Intent(); 
	    i.setAction(ACTION_RESP);
	    i.putExtra("changeCt", changeCt);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

	    LAFWidget.update();
	}

	
}
