/*
 * Loads the notifications from getActiveNotificationsDesc into a NotificationsAdapter on a
 * SwipableListView. Tapping a row opens the detail screen with that row's id. A swipe with
 * direction 2 removes the notification from the database, from the adapter's list and from the
 * system notification manager. The fragment is retained, but the list is re-queried each time the
 * view is created.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.App;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SwipableListView;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

	private NotificationsAdapter adapter;
	private SwipableListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across activity recreation.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notifications_fragment, container,
				false);
		NotificationsOpenHelper db = NotificationsOpenHelper
				.getInstance(getActivity());
		ArrayList<Notification> notices = db.getActiveNotificationsDesc();
		adapter = new NotificationsAdapter(getActivity(), notices);

		listView = (SwipableListView) v.findViewById(R.id.lvNotices);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int idx,
					long id) {
				// Looks up the record by adapter position rather than the id argument. An
				// out-of-range position gives a blank Notification.
				long msgId = adapter.get(idx)._id;
				Intent i = new Intent(getActivity(),
						NotificationsGeneralActivity.class);
				i.putExtra("msgId", msgId);
				startActivity(i);

			}
		});
		
		listView.setSwipeListener(new SwipableListView.SwipeListener(){

			@Override
			public void swipe(int item, int direction) {
				// Only direction 2 acts; every other swipe direction is ignored.
				if(direction == 2){
					// Remove the notification
					long msgId = adapter.get(item)._id;
					NotificationsOpenHelper db = NotificationsOpenHelper
							.getInstance(getActivity());
					// Removal happens in three places so the stored data, the visible list and the
					// status bar stay consistent.
					db.deleteNotification(msgId);
					((NotificationsAdapter)listView.getAdapter()).Remove(msgId);
					
					NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel((int) msgId);
				
				}
				
			}
			
		});
		listView.StartEdit();

		return v;

	}

}
