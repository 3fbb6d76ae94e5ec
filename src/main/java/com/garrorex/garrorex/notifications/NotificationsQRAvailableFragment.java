/*
 * Presents a notification, found by the host intent's "msgId" extra, as a yes/no/later choice. Yes
 * opens the check-in terms screen. No passes the id to markAsProcessed and reopens the list. Later
 * sets a reminder only when the record offers exactly one reminder time, and reopens the list in
 * every case. The video frame and the play button start out invisible.
 */
package com.garrorex.garrorex.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.checkin.CheckinTermsActivity;
import com.garrorex.lafitnesslib.R;

public class NotificationsQRAvailableFragment extends Fragment {

	long msgId;
	Notification notice;

	private TextView tvTitle;
	private TextView tvMsg;
	private Button btnYes;
	private Button btnNo;
	private Button btnLater;
	private Button btnPlay;
	private FrameLayout playVideo;
	private ImageView thumbnail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Intent intent = getActivity().getIntent();
		// Like the detail screen, this requires extras on the host intent; if they are absent,
		// this line throws.
		msgId = intent.getExtras().getLong("msgId");
		NotificationsOpenHelper db = NotificationsOpenHelper
				.getInstance(getActivity());
		notice = db.getNotification(msgId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notifications_qr_available_fragment,
				container, false);

		tvTitle = (TextView) v.findViewById(R.id.txtTitle);
		tvTitle.setText(notice.Title);

		tvMsg = (TextView) v.findViewById(R.id.txtMsg);
		tvMsg.setText(notice.Detail);

		playVideo = (FrameLayout) v.findViewById(R.id.frame_PlayVideo);
		thumbnail = (ImageView) v.findViewById(R.id.imageView_SearchClassVideo);

		btnYes = (Button) v.findViewById(R.id.btnYes);
		btnNo = (Button) v.findViewById(R.id.btnNo);
		btnLater = (Button) v.findViewById(R.id.btnLater);
		btnPlay = (Button) v.findViewById(R.id.btnWatchVideo);

		// INVISIBLE rather than GONE, so the frame still takes up layout space; the same applies
		// to the play button below.
		playVideo.setVisibility(View.INVISIBLE);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int density = metrics.densityDpi;
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE
				&& density < DisplayMetrics.DENSITY_XHIGH) {
		}
		
		btnPlay.setVisibility(View.INVISIBLE);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Yes leaves the stored record unchanged and only opens the terms screen.
				Intent i = new Intent(getActivity(), CheckinTermsActivity.class);
				startActivity(i);
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NotificationsOpenHelper db = NotificationsOpenHelper
						.getInstance(getActivity());
				// No updates the record through markAsProcessed rather than deleting it.
				db.markAsProcessed(msgId);
				Intent i = new Intent(getActivity(), NotificationsActivity.class);
				startActivity(i);
			}
		});

		btnLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
				int[] reminderOptions = db.getReminderTimeOptions(msgId);
				// With zero or several options nothing is stored. With options {4}, setReminder
				// receives 4.
				if (reminderOptions.length == 1) {
					db.setReminder(msgId, reminderOptions[0], false);
				}

				Intent i = new Intent(getActivity(), NotificationsActivity.class);
				startActivity(i);
			}
			
		});

		return v;

	}

}
