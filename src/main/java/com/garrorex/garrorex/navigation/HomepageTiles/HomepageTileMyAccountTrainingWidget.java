/*
 * Draws a tile that opens the training tab of the membership screen. init sets activityToStart to
 * MembershipActivity before calling draw. draw gets the inflated view from the base class's draw
 * with the myaccount_small icon and wires its btnAction to processOnClick. A click closes the
 * drawer, records analytics and starts the activity with the tab extra and any parameters data.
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

public class HomepageTileMyAccountTrainingWidget extends HomepageTileWidgetBase {

    private Context context;
    /**
     * Set in init by casting getContext(), so the hosting context must be a FragmentActivity or
     * construction throws ClassCastException.
     */
    FragmentActivity activity;

    public HomepageTileMyAccountTrainingWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMyAccountTrainingWidget(Context context, HomepageTileWidgetBase.Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileMyAccountTrainingWidget(Context context, HomepageTileWidgetBase.Style style, HomePageParameter parameter) {
        super(context, style, parameter);
        init(context, null);
    }

    public HomepageTileMyAccountTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        // Set before draw so processOnClick can build its intent from this class whenever the tile
        // is tapped.
        activityToStart = MembershipActivity.class;
        draw();
    }

    private void draw() {
        View myFragmentView = draw(R.drawable.myaccount_small);

        // The layout produced by the base draw must contain btnAction as a LinearLayout, or this
        // cast fails.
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
        // forLayout suppresses clicks entirely. isActiveButton still lets the drawer-close
        // broadcast go out but stops navigation, so tapping the current screen only closes the
        // drawer.
        if (forLayout) {
            return;
        }
        Intent drawerIntent = new Intent();
        drawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(drawerIntent);
        if (isActiveButton) {
            return;
        }
        AnalyticsLib.TrackHome("home", "myAccount", "");
        final Intent i = new Intent(context, activityToStart);
        // The tab extra selects the training tab; the account tile sends the same key with the
        // account value.
        i.putExtra("tab", MembershipActivity.tabNames.training);
        // parameters.data is read without a null check on parameters, so a clickable tile needs
        // parameters to be set.
        if (parameters.data != null) {
            i.putExtra("data", parameters.data);
        }
        // Drawer items wait 300 ms on the main looper so the button's click animation shows before
        // the new screen opens.
        if (HomepageTileWidgetBase.Style.drawer == style) {
            //delay to view button click animation
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(i);
                }
            }, 300);
        } else {
            context.startActivity(i);
        }
    }
}
