/*
 * Draws a tile with the about_small icon using the base class's draw and wires its btnAction view
 * to processOnClick. init stores the context and sets activityToStart to AboutActivity before
 * drawing. processOnClick, unless forLayout is set, broadcasts the drawer-close action and then
 * returns; the code shown starts no activity and records no analytics.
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

public class HomepageTileMyMembershipWidget extends HomepageTileWidgetBase {

    private Context context;
    /**
     * Set by casting getContext() in init, which requires a FragmentActivity host.
     */
    FragmentActivity activity;

    public HomepageTileMyMembershipWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMyMembershipWidget(Context context, HomepageTileWidgetBase.Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileMyMembershipWidget(Context context, HomepageTileWidgetBase.Style style, HomePageParameter parameter) {
        super(context, style, parameter);
        init(context, null);
    }

    public HomepageTileMyMembershipWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyMembershipWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyMembershipWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        // Assigned before draw runs so the field is set for as long as the tile exists.
        activityToStart = AboutActivity.class;
        draw();
    }

    private void draw() {
        View myFragmentView = draw(R.drawable.about_small);

        // The base draw's layout must expose btnAction as a LinearLayout, or this cast throws.
        LinearLayout linearLayout = (LinearLayout) myFragmentView.findViewById(R.id.btnAction);

        linearLayout.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        processOnClick();
                    }
                }
        );
    }

    private void processOnClick() {
        // When forLayout is set, the click does nothing at all. Otherwise the drawer-close
        // broadcast below is sent whether or not the button is active.
        if (forLayout) {
            return;
        }
        Intent drawerIntent = new Intent();
        drawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(drawerIntent);
        if (isActiveButton) {
            return;
        }
    }
}
