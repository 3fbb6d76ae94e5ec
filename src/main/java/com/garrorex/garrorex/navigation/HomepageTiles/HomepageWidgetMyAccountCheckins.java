/*
 * Opens MembershipActivity from a home-page tile, on the tab given by
 * MembershipActivity.tabNames.checkins. Constructors finish by calling init, which stores the
 * context, sets the target class and draws the small my-account drawable with btnAction wired to
 * processOnClick. On a tap the handler does nothing for a layout-only tile and otherwise
 * broadcasts the drawer close action. If the tile is not active, it then records an analytics
 * event, builds the intent with the tab and any parameters.data, and starts it, 300 ms later in
 * the drawer style.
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
import com.garrorex.garrorex.membership.MembershipActivity;
import com.lib.AnalyticsLib;

public class HomepageWidgetMyAccountCheckins extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageWidgetMyAccountCheckins(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageWidgetMyAccountCheckins(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageWidgetMyAccountCheckins(Context context, Style style, HomePageParameter param) {
        super(context, style, param);
        init(context, null);
    }

    public HomepageWidgetMyAccountCheckins(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageWidgetMyAccountCheckins(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageWidgetMyAccountCheckins(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // The cast demands a FragmentActivity context; otherwise construction fails with
        // ClassCastException.
        activity = (FragmentActivity) getContext();

        // Specify the Activity to start when clicked
        activityToStart = MembershipActivity.class;

        draw();
    }

    private void draw(){

        View view = draw(R.drawable.myaccount_small);

        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick(){
        if (forLayout)
            return;

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // The active tile stops after the close broadcast, so neither the analytics event nor the
        // start happens.
        if (isActiveButton) {
            return;
        }

        // Track the click event
        AnalyticsLib.TrackHome("home", "myAccount", "");

        // Specify the Activity to start, and the Tab to display
        final Intent intentStart = new Intent(context, activityToStart);
        // The tab extra is added on every start from this tile, so MembershipActivity always
        // receives the checkins tab value.
        intentStart.putExtra("tab", MembershipActivity.tabNames.checkins);

        // It is possible that other data needs to be passed to the Activity
        if (parameters.data != null) {
            // The data extra is added only when parameters.data is non-null; with null the intent
            // carries just the tab.
            intentStart.putExtra("data", parameters.data);
        }

        // Start the Activity based on the Style
        if (style == Style.drawer) {
            // The delayed runnable captures the final intentStart, so the extras set above go with
            // the start 300 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intentStart);
                }
            }, 300);
        } else {
            context.startActivity(intentStart);
        }
    }
}
