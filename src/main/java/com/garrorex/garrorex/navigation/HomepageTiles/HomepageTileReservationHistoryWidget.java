/*
 * Builds a tile, drawn with the about icon, whose tap only broadcasts the drawer-close action.
 * init sets activityToStart to AboutActivity and draws at once. draw delegates inflation to the
 * base draw and attaches processOnClick to btnAction. processOnClick itself starts no activity.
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

public class HomepageTileReservationHistoryWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileReservationHistoryWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileReservationHistoryWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileReservationHistoryWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileReservationHistoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileReservationHistoryWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileReservationHistoryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        // Stored on the base field; processOnClick in this class does not read it.
        activityToStart = AboutActivity.class;
        draw();
    }
    /**
     * The base draw(int) inflates the tile; the cast requires btnAction to be a LinearLayout.
     */
    private void draw(){
        View rootView = draw(R.drawable.about_small);

        LinearLayout buttonAction = (LinearLayout) rootView.findViewById(R.id.btnAction);
        buttonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    /**
     * Layout-only tiles ignore taps. Otherwise the only effect is the local broadcast asking the
     * drawer to close, whatever isActiveButton holds.
     */
    private void processOnClick(){
        if (forLayout) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

}
