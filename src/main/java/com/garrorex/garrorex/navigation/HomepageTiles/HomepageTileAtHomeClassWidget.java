/*
 * A home-page tile that opens the at-home workout video list, gated on login and a zone setting.
 * Construction sets PTVideoListActivity as the target and draws the tile with its icon, wiring
 * btnAction to processOnClick. A click is ignored when forLayout is set. Otherwise it broadcasts
 * the drawer close action and, unless this is the active button, loads the saved zone, records a
 * tracking event, and starts the list only when the user is logged in and video access is enabled.
 * In drawer style that start is delayed.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileAtHomeClassWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;
	
	public HomepageTileAtHomeClassWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileAtHomeClassWidget(Context context, Style style) {
		super(context,style);
		this.style = style;
		init(context, null);
	}

	public HomepageTileAtHomeClassWidget(Context context, Style style, HomePageParameter homePageParameter) {
		super(context,style,homePageParameter);
		init(context, null);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.activity = (FragmentActivity) getContext();
		// Read later by processOnClick to build the launch intent.
		this.activityToStart = PTVideoListActivity.class;

		draw();
		
	}
	
	public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileAtHomeClassWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}
	
	private void draw() {
		View inflatedView = draw(R.drawable.athome_workouts_small);
		LinearLayout ll = (LinearLayout)inflatedView.findViewById(R.id.btnAction);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processOnClick();
			}
		});
	}
	
	private void processOnClick()
	{
		if (!forLayout) {
			Intent iClose = new Intent();
			iClose.setAction("com.garrorex.drawer.action.CLOSE");
			LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);

			if (!isActiveButton) {

				try {
					new AppUtil();
					Util u = new Util();
					// Both objects are read back by key through Util.LoadObject and cast. A stored
					// object of another type throws ClassCastException, which the catch below
					// prints and drops, so the click ends with nothing started.
					MyZone myzone = (MyZone) u.LoadObject(context, "myzone");
					CustomerBasic customerBasic = (CustomerBasic) u.LoadObject(context, "CustomerBasic");
					// Defaults to false, so a missing myzone object blocks the launch. Only
					// IsPTVideosEnabled equal to 1 enables it; for example, 0 or 2 leave it false.
					Boolean isPTVideosEnabled = false;
					if (myzone != null)
						isPTVideosEnabled = (myzone.IsPTVideosEnabled == 1);

			        // Tracking is recorded for every non-active click that reaches this point,
			        // even when the check below then stops the launch.
			        AnalyticsLib.TrackHome("home", "athomeworkouts", "");

					// only run if current customer is logged in
					if (loggedIn && isPTVideosEnabled) {
						// loggedIn is inherited from the base class. The extras pass CategoryID 0
						// and STUDIOZONEFLAG false to PTVideoListActivity.
						final Intent activityIntent = new Intent(context, activityToStart);
						activityIntent.putExtra("CategoryID", 0);
						activityIntent.putExtra("STUDIOZONEFLAG", false);

						// Only drawer style waits 300 ms; any other style launches at once.
						if (style == HomepageTileWidgetBase.Style.drawer) {
							// delay so fragment drawer has time to close
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									context.startActivity(activityIntent);
								}
							}, 300);
						} else {
							context.startActivity(activityIntent);
						}
					}

				} catch (Exception e) {
					// Any failure in loading, tracking or starting is printed and swallowed, so a
					// tap that fails shows no error to the user.
					e.printStackTrace();
				}
			}
		}
	}

}
