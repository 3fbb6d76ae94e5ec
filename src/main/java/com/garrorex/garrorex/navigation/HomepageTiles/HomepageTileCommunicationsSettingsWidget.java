/*
 * A homepage tile that targets AboutActivity and draws itself with the small about icon. Every
 * constructor funnels into init, which stores the context, casts getContext() to FragmentActivity,
 * sets the activity to start and builds the view. A tap then only broadcasts the drawer-close
 * action, unless the tile is rendered for layout.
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

public class HomepageTileCommunicationsSettingsWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileCommunicationsSettingsWidget(Context context){
        super(context);
        init(context, null);
    }

    public HomepageTileCommunicationsSettingsWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileCommunicationsSettingsWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileCommunicationsSettingsWidget(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileCommunicationsSettingsWidget(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileCommunicationsSettingsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Runs from every constructor after the superclass is built. The cast requires the tile to be
     * hosted by a FragmentActivity context; any other context throws ClassCastException here.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();

        this.activityToStart = AboutActivity.class;
        draw();
    }

    /**
     * Builds the tile through the base class draw with this icon and wires the btnAction container
     * to processOnClick, so the whole container is the touch target.
     */
    private void draw() {
        View view = this.draw(R.drawable.about_small);

        final LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(v -> {
            processOnClick();
        });
    }

    private void processOnClick() {

        // Tiles built for layout ignore taps entirely, so no broadcast is sent.
        if(forLayout){
            return;
        }

        // The close action goes through LocalBroadcastManager, so only receivers registered inside
        // this app process see it.
        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
