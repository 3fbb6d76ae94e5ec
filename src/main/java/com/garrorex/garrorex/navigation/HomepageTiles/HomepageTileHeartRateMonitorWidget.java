/*
 * A homepage tile drawn with the about_small image. Its constructors run init, which stores the
 * context, casts it to FragmentActivity, sets AboutActivity as activityToStart and draws the tile
 * with its click listener. A tap on a tile not marked forLayout sends the drawer-close broadcast.
 * processOnClick itself starts no activity.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutActivity;

public class HomepageTileHeartRateMonitorWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;

    public HomepageTileHeartRateMonitorWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileHeartRateMonitorWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileHeartRateMonitorWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileHeartRateMonitorWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The cast requires the view to be created inside a FragmentActivity; any other context
        // throws ClassCastException during construction.
        activity = (FragmentActivity) getContext();
        activityToStart = AboutActivity.class;
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.about_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);
        // The listener is built first and then attached to btnAction; it forwards every tap to
        // processOnClick.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        };
        btnAction.setOnClickListener(listener);
    }

    private void processOnClick()
    {
        // A layout tile returns before the broadcast, so tapping it does nothing.
        if(forLayout){return;}
        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        // Every tap on a tile not marked forLayout sends this broadcast, whether or not the tile
        // is the active button.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if(isActiveButton){
            return;
        }
    }
}
