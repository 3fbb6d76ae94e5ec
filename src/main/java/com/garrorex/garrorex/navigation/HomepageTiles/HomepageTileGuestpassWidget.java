/*
 * A homepage tile for guest passes whose destination depends on login state. A tap closes the
 * drawer with a local broadcast and stops if this tile is the active button. A logged-in user is
 * tracked and sent straight to GuestsActivity. A logged-out user goes to FindClubActivity in
 * freepass search mode when AppUtil.CanCreateGuestPass() is true, and to FreePassBarcodeActivity
 * otherwise.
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

import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.lib.AnalyticsLib;

public class HomepageTileGuestpassWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;

    public HomepageTileGuestpassWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileGuestpassWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileGuestpassWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        activity = (FragmentActivity) getContext();
        // Only the logged-in branch reads this target; the logged-out branch builds its own
        // intents.
        activityToStart = GuestsActivity.class;
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.guest_small);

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
        if(!forLayout)
        {

            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            if(isActiveButton){
                return;
            }

            // This path starts at once, with no 300 ms delay even in drawer style, and it is the
            // only path that records analytics.
            if(loggedIn) {
                AnalyticsLib.TrackHome("home", "vipGuestPass", "");
                final Intent goingActivity=new Intent(context,activityToStart);
                context.startActivity(goingActivity);
            }
            else{
                Intent goingActivity = null;
                final Intent finalGoingActivity;
                AppUtil appUtil = new AppUtil();
                // For example, a logged-out user for whom CanCreateGuestPass() returns true gets
                // FindClubActivity with ClubSearchType set to freepass; false gives
                // FreePassBarcodeActivity with no extras.
                if (appUtil.CanCreateGuestPass()) {
                    goingActivity = new Intent(context,FindClubActivity.class);
                    goingActivity.putExtra("ClubSearchType", "freepass");
                }
                else{
                    goingActivity = new Intent(context, FreePassBarcodeActivity.class);
                }
                // goingActivity is reassigned above, so the delayed Runnable needs this final copy
                // to capture the chosen intent.
                finalGoingActivity = goingActivity;
                // In drawer style the start waits 300 ms on the main looper after the close
                // broadcast; other styles start immediately.
                if(style == Style.drawer) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(finalGoingActivity);
                        }
                    }, 300);
                }
                else{
                    context.startActivity(goingActivity);
                }

            }
        }
    }
}
