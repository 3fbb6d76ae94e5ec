/*
 * A home-page tile that opens MyAchievementActivity. Construction sets the target activity, forces
 * the style to none when the tile has no parameters, and draws the tile through the base helper,
 * wiring btnAction to processOnClick. A click is ignored when forLayout is set. Otherwise it
 * broadcasts the drawer close action and, unless this is the active button, starts the activity
 * with the tile's data attached, delaying the start in drawer style.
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
import com.garrorex.garrorex.achievement.MyAchievementActivity;

public class HomepageTileAchievementWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;


	public HomepageTileAchievementWidget(Context context ) {
		super(context);
		init(context, null);
	}

	public HomepageTileAchievementWidget(Context context, Style style) {
		super(context,style);
		this.style = style;
		init(context, null);
	}

	public HomepageTileAchievementWidget(Context context, Style style, HomePageParameter parameters) {
		super(context,style,parameters);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.activity = (FragmentActivity) getContext();
		// Stored in the base class field and read by processOnClick on each click.
		this.activityToStart = MyAchievementActivity.class;
		// A null parameters forces the style to none, overriding any style set earlier, including
		// drawer. Such a tile always takes the immediate-launch branch and never the drawer delay.
		if (this.parameters == null){
			style = Style.none;
		}
		draw();
	}

	public HomepageTileAchievementWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public HomepageTileAchievementWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public HomepageTileAchievementWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	private void draw() {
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
			// Sent before the active-button check, so even a tap on the current screen's tile
			// closes the drawer.
			LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);

			if (!isActiveButton) {
				// The click path reads parameters.data only when parameters is set.
				final Intent intent = new Intent(context, activityToStart);
				// add the tile data to the intent
				if (parameters != null) {
					// The tile's data reaches MyAchievementActivity under the "data" key; a tile
					// without parameters starts the activity with no such extra.
					intent.putExtra("data", parameters.data);
				}

				// Drawer style defers the start by 300 ms; none and every other style start at
				// once.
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
