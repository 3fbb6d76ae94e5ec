/*
 * Shows one notification's title and detail. The record is found by the "msgId" extra on the host
 * activity's intent, and that id's status-bar entry is cancelled when the fragment is created. The
 * action button appears only for a non-blank URL: YouTube links containing "v=" open the
 * standalone player, and other links open the web-link activity with the same id. The dismiss
 * button appears only for a non-blank dismiss title; it deletes the record and reopens the list.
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
import android.widget.Button;
import android.widget.TextView;

import com.App;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

public class NotificationsGeneralFragment extends Fragment {

	long msgId;
	Notification notice;

	TextView tvTitle;
	TextView tvMsg;
	Button btnAction;
	Button btnDismiss;
	Button btnLater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Intent intent = getActivity().getIntent();
		// Requires the host intent to carry extras; if getExtras() returns null, this line throws.
		msgId = intent.getExtras().getLong("msgId");
		NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel((int) msgId);
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
		notice = db.getNotification(msgId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notifications_general_fragment,
				container, false);

		TextView tvTitle = (TextView) v.findViewById(R.id.txtTitle);
		tvTitle.setText(notice.Title);

		TextView tvMsg = (TextView) v.findViewById(R.id.txtMsg);
		tvMsg.setText(notice.Detail);

		btnAction = (Button) v.findViewById(R.id.btnAction);
		btnDismiss = (Button) v.findViewById(R.id.btnDismiss);
		btnLater = (Button) v.findViewById(R.id.btnLater);

		if (notice.URL == null || notice.URL.trim().length() == 0) {
			// No url. Hide action button.
			btnAction.setVisibility(View.GONE);

		} else {
			btnAction.setText(notice.ActionTitle);
			btnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (Lib.WarnIfNoConnection()) {

						NotificationsOpenHelper db = NotificationsOpenHelper
								.getInstance(getActivity());
						// Re-reads the record at click time instead of using the notice field
						// loaded in onCreate.
						Notification notice = db.getNotification(msgId);
						// indexOf > 0 requires "youtube.com" to appear after the first character,
						// case-insensitively.
						if (notice.URL.toLowerCase().indexOf("youtube.com") > 0) {
							// Launch Youtube Video
							String v = notice.URL;
							int idx = v.indexOf("v=");
							if(idx > 0){
								// Example: for "...watch?v=abc123&t=10", the text after "v=" is
								// "abc123&t=10", and cutting at "&" leaves "abc123". Without "&"
								// the cut is at "?", and with neither the rest of the string is
								// kept.
								v = v.substring(idx + 2);
								idx = v.indexOf("&");
								if(idx == -1){
									idx = v.indexOf("?");
								}
								if(idx > 0){
									v = v.substring(0,idx);
								}
								
								// The player API key comes from string resources.
								Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey), v);
								startActivity(intent);	
							}else{
								// Cannot determine Youtube video.  Launch in a web control
								Intent i = new Intent(getActivity(), NotificationsGeneralWebLinkActivity.class);
								i.putExtra("msgId", msgId);
								startActivity(i);
							}
						} else {
							Intent i = new Intent(getActivity(), NotificationsGeneralWebLinkActivity.class);
							i.putExtra("msgId", msgId);
							startActivity(i);
						}
					}
				}
			});
		}

		if (notice.DismissTitle == null
				|| notice.DismissTitle.trim().length() == 0) {
			// No Dismiss button
			btnDismiss.setVisibility(View.GONE);
		} else {
			btnDismiss.setText(notice.DismissTitle);
			btnDismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					NotificationsOpenHelper db = NotificationsOpenHelper
							.getInstance(getActivity());
					// Unlike a swipe on the list, this does not cancel a system notification,
					// because onCreate has already cancelled it.
					db.deleteNotification(msgId);

					// Return to the Notification Activity
					Intent i = new Intent(getActivity(),
							NotificationsActivity.class);
					startActivity(i);
				}
			});
		}
		// The later button is hidden in every case on this screen.
		btnLater.setVisibility(View.GONE);
		return v;

	}
}
