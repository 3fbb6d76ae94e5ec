/*
 * A "Home" entry for the navigation drawer. Construction inflates the drawer_list row into this
 * widget, sets the home icon and the label, and attaches a click handler to the row's btnAction
 * container. A click broadcasts the drawer close action and then, after a short delay, restarts
 * MainActivity as the root of a fresh task. This class inflates its own layout instead of calling
 * the base class icon helper. It has no forLayout or isActiveButton checks, so every click
 * navigates.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

public class DrawerItemHomePageWidget extends HomepageTileWidgetBase {
	private Context context;
	FragmentActivity activity;
	/**
	 * Target of every click; processOnClick builds its intent from this field rather than the base
	 * class's activityToStart.
	 */
	Class launchClass = MainActivity.class; 

	public DrawerItemHomePageWidget(Context context) {
		super(context);
		init(context, null);
	}

	public DrawerItemHomePageWidget(Context context, Style style) {
		super(context,style);
		
		this.style = style;
		init(context, null);
	}

	public DrawerItemHomePageWidget(Context context, Style style, HomePageParameter homePageParameter) {
		super(context,style,homePageParameter);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// The cast requires the widget to be created with a FragmentActivity as its context; any
		// other context throws ClassCastException during construction.
		this.activity = (FragmentActivity) getContext();

		// Every constructor funnels into init, so the row is inflated and clickable as soon as any
		// constructor returns.
		draw();
	}

	public DrawerItemHomePageWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public DrawerItemHomePageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, 0);
		init(context, attrs);
	}

	public DrawerItemHomePageWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	private void draw() {
		// With attachToRoot true, inflate adds drawer_list as a child of this widget and returns
		// this widget, so the lookups below search the newly added children.
		View inflatedView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list, this, true);
		TextView txtName = (TextView)inflatedView.findViewById(R.id.txtName);
		ImageView imgIcon = (ImageView)inflatedView.findViewById(R.id.imgIcon);
		imgIcon.setImageResource(R.drawable.home_small);
		
		txtName.setText( "Home");
		// The listener goes on the btnAction container, not on the text or icon, so taps are
		// caught wherever that container covers the row.
		LinearLayout ll = (LinearLayout)inflatedView.findViewById(R.id.btnAction);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processOnClick();
			}
		});
	}

	private void processOnClick()
	{
		Intent iClose = new Intent();
		iClose.setAction("com.garrorex.drawer.action.CLOSE");
		LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);	// closes current drawer fragment

		final Intent activityIntent = new Intent(context, launchClass);
		// CLEAR_TASK only takes effect together with NEW_TASK; with both, the existing task is
		// emptied before MainActivity starts, so Back does not return to earlier screens.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// delay so fragment drawer has time to close
		Handler handler = new Handler(Looper.getMainLooper());
		// The intent is final so the Runnable can capture it; 300 ms passes between the close
		// broadcast and the launch.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				context.startActivity(activityIntent);
			}
		}, 300);
	}
}
