/*
 * A home-page tile that opens the About screen. Construction stores the context, sets
 * activityToStart to AboutActivity, and draws the tile through the base class helper with the
 * about icon, wiring btnAction to processOnClick. A click does nothing when forLayout is set.
 * Otherwise it broadcasts the drawer close action and, unless this tile is the active button,
 * records a tracking event and starts the activity, with a delay when the tile is in the drawer.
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

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.lib.AnalyticsLib;

public class HomepageTileAboutWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;

	public HomepageTileAboutWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileAboutWidget(Context context, Style style) {
		super(context,style);
		this.style = style;
		init(context, null);
	}

	public HomepageTileAboutWidget(Context context, Style style, HomePageParameter homePageParameter) {
		super(context,style,homePageParameter);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
				
		this.context = context;
		this.activity = (FragmentActivity) getContext();
		// Set before draw() so the click handler has a target when it runs later; the field itself
		// belongs to the base class.
		this.activityToStart = AboutActivity.class;

		draw();
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public HomepageTileAboutWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	private void draw() {
		// The base helper takes the icon resource and returns the view that holds btnAction; the
		// cast and listener below need that id to be present.
		View inflatedView = draw(R.drawable.about_small);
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
			// The close broadcast goes out even for the active button, so tapping the current
			// screen's tile still closes the drawer and any choice dialog listening for this
			// action.
			LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);

			if (!isActiveButton) {
		        AnalyticsLib.TrackHome("home", "about", "");

				final Intent intent = new Intent(context, activityToStart);
				// Only the drawer style waits; any other style launches immediately.
				if (style == HomepageTileWidgetBase.Style.drawer){
					// delay so fragment drawer has time to close
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							context.startActivity(intent);
						}
					}, 300);
				}else{
					context.startActivity(intent);
				}
			}
		}
	}
}
