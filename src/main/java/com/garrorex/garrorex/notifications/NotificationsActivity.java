/*
 * Shows the notification list screen. On create, it deletes expired notifications from the
 * database and passes each deleted id to NotificationsLib.RemoveNotification. When launched with a
 * "msgId" extra, it cancels that id in the system notification manager and opens the detail screen
 * for the same id. The list content comes from the fragment returned by createFragment.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity {

	long msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
		NotificationsLib nlib = new NotificationsLib();

		// Delete any expired notifications
		ArrayList<Integer> itemsDeleted = db.deleteExpired();
		for(Integer msgId:itemsDeleted){
			// A failure for one id is swallowed, so the remaining expired ids are still removed.
			try{
				nlib.RemoveNotification(msgId);  // Remove them from the Notification list
			}catch(Exception ex){}
		}

		Intent intent = getIntent();
		// Any exception here, such as a null extras bundle, is swallowed, and the activity simply
		// shows the list.
		try {
			if (intent.hasExtra("msgId")) {
				msgId = intent.getExtras().getLong("msgId");
				ClearNotification(msgId);
				Intent i = new Intent(NotificationsActivity.this,
						NotificationsGeneralActivity.class);
				i.putExtra("msgId", msgId);
				startActivity(i);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected Fragment createFragment() {
		return new NotificationsFragment();
	}
	
	private void ClearNotification(long msgId){
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel takes an int, so the long id is cut to its low 32 bits. It only matches a
		// notification posted with that same int id.
		notificationManager.cancel((int)msgId);
	}

}
