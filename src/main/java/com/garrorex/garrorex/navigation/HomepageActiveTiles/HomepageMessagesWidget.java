/*
 * Shows active notifications in a home-page list, or a "no messages" text when there are none. The
 * constructor loads the notifications from the notifications database, then inflates the layout
 * and either hides the list or attaches a HomepageMessagesAdapter with a click handler. Tapping a
 * row purges expired notifications, opens the detail screen for that notification and then calls
 * LAFWidget.update.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.g2.lib.G2Repeater;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.notifications.NotificationsAdapter;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageMessagesWidget extends LinearLayout {

	private G2Repeater lvList;

	private TextView txtNoMessages;
	
	HomepageMessagesWidget thisControl;
	String[] data;
	private Context context;
	private int itemNumber;
	FragmentActivity activity;
	
	private NotificationsAdapter adapter;

	ArrayList<Notification> notices = new ArrayList<Notification>();

	public HomepageMessagesWidget(Context context) {
		super(context, null);
		init(context, null);
	}

	public HomepageMessagesWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		init(context, attrs);
	}

	public HomepageMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		thisControl = this;
		this.context = context;
		// The hosting context must be a FragmentActivity; any other context throws
		// ClassCastException here.
		activity = (FragmentActivity) getContext();

		itemNumber = itemNumber;
		Util util = new Util();

		// Must run before draw, which chooses the empty or filled layout from notices.size().
		loadData();

		draw();
	}

	private void draw() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.homepage_messages_widget, this, true);
		txtNoMessages = (TextView)view.findViewById(R.id.txtNoMessages);

		lvList = (G2Repeater) view.findViewById(R.id.lvList);

		if (notices.size() == 0)
		{
			lvList.setVisibility(GONE);
			txtNoMessages.setVisibility(VISIBLE);
		}
		else {
			HomepageMessagesAdapter adapter = new HomepageMessagesAdapter(context, notices);
			lvList.setClickable(true);
			lvList.setAdapter(adapter);
			lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
				@Override
				public void onItemClick(G2Repeater parent, View v, int position, long id) {

					// Reads the id through the adapter's get, which indexes the full notices list
					// at the clicked row.
					long msgId = ((HomepageMessagesAdapter) lvList.getAdapter()).get(position)._id;
					NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context);
					// Expired notifications are deleted before the detail screen opens.
					db.deleteExpired();

					Intent myIntent = new Intent(context, NotificationsGeneralActivity.class);
					// The detail activity receives the notification id as a long under the key
					// "msgId".
					myIntent.putExtra("msgId", msgId);
					context.startActivity(myIntent);

					LAFWidget.update();
				}
			});
		}
	}


	private int loadData() {

		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context);
		// Replaces the field's initial empty list with the database's active notifications.
		notices = db.getActiveNotificationsDesc();
		return notices.size();
	}
	
}
