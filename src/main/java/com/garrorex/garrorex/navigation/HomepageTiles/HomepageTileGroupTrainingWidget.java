/*
 * A homepage tile that opens the group training landing page in WebPageActivity. A tap closes the
 * drawer with a local broadcast and stops if this tile is the active button. It then loads the
 * cached MyZone object. When Lib.WarnIfNoConnection() returns true, it records an analytics event
 * and opens the page URL taken from MyZone, 300 ms later in drawer style.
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

import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileGroupTrainingWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;

    public HomepageTileGroupTrainingWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileGroupTrainingWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileGroupTrainingWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.amen_group_training);

        LinearLayout btnAction = view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        if(forLayout){return;}

        Intent intent2 = new Intent();
        intent2.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        if(isActiveButton){
            return;
        }

        Util util = new Util();
        // MyZone is read from the Util object store before the connection check, on every tap that
        // passes the active-tile guard.
        final MyZone myZone = (MyZone) util.LoadObject(context, "myzone");
        // Nothing past this point runs unless the call returns true.
        if (Lib.WarnIfNoConnection()) {
            // The event is recorded before the null check, so a tap with no stored MyZone is still
            // tracked but opens nothing.
            AnalyticsLib.TrackHome("home", "grouptraining", "");
            if (myZone == null) return;
            final Intent goingActivity=new Intent(context,WebPageActivity.class);
            goingActivity.putExtra("url", myZone.GroupTrainingLandingPageURL);

            // In drawer style the start waits 300 ms on the main looper after the close broadcast
            // sent earlier; other styles start immediately.
            if(style == Style.drawer) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(goingActivity);
                    }
                }, 300);
            }
            else{
                context.startActivity(goingActivity);
            }
        }
    }
}
