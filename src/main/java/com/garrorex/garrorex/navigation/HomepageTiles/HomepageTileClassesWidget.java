/*
 * A home-page tile that opens the class reservation screen. Construction sets
 * ReserveClassCSTActivity as the target and draws the tile through the base helper with the
 * find-class icon, wiring btnAction to processOnClick. A click is ignored when forLayout is set.
 * Otherwise it broadcasts the drawer close action and, unless this is the active button, starts
 * the activity, after 300 ms in drawer style and at once in any other style.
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
import com.garrorex.garrorex.reserve.ReserveClassCSTActivity;

public class HomepageTileClassesWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;

	public HomepageTileClassesWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileClassesWidget(Context context, Style style) {
		super(context,style);
		this.style = style;
		init(context, null);
	}

	public HomepageTileClassesWidget(Context context, Style style, HomePageParameter parameters) {
		super(context,style,parameters);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.activity = (FragmentActivity) getContext();
		// Set before draw() so the click handler, which runs later, has its target in the base
		// class field.
		this.activityToStart = ReserveClassCSTActivity.class;

		draw();
	}

	public HomepageTileClassesWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileClassesWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public HomepageTileClassesWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	private void draw() {
		View inflatedView = draw(R.drawable.find_class_small);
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
			// Sent before the active-button check, so tapping the current screen's tile still
			// closes the drawer.
			LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);

			if (!isActiveButton) {
				// No extras are attached; the target class alone defines the launch.
				final Intent intent = new Intent(context, activityToStart);
				// Only drawer style defers the start; any other style starts immediately.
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
