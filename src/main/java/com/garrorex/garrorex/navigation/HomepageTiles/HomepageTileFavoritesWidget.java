/*
 * Builds a home-screen tile with the favorite icon that opens FavoritesActivity. Clicks on the
 * btnAction child go through processOnClick, which honours forLayout and isActiveButton and delays
 * the start for the drawer style. Touches that reach this view itself are handled by onTouchEvent,
 * which starts FavoritesActivity on release.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.lib.AnalyticsLib;

public class HomepageTileFavoritesWidget extends HomepageTileWidgetBase {

    FragmentActivity activity;

    private Context context;
    public HomepageTileFavoritesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileFavoritesWidget(Context context, HomepageTileWidgetBase.Style s ) {
        super(context, s);
        style = s;
        init(context, null);
    }

    public HomepageTileFavoritesWidget(Context context, HomepageTileWidgetBase.Style s , HomePageParameter hp) {
        super(context, s, hp);
        init(context, null);
    }

    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);

    }

    public HomepageTileFavoritesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Sets activityToStart to FavoritesActivity for processOnClick; onTouchEvent names the class
     * directly instead.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        activityToStart = FavoritesActivity.class;
        draw();
    }


    /**
     * Returning true on ACTION_DOWN makes Android keep delivering the gesture, so the matching
     * ACTION_UP arrives here. On ACTION_UP the activity starts without the forLayout,
     * isActiveButton or drawer-close steps of processOnClick, and any exception from starting it
     * is printed and swallowed. Other actions return the superclass result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if(action == MotionEvent.ACTION_DOWN)
        {
            super.onTouchEvent(ev);
            return true;
        }
        else if(action == MotionEvent.ACTION_UP)
        {
            try {
                AnalyticsLib.TrackHome("home", "favorites", "");
                Intent intent = new Intent(context, FavoritesActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onTouchEvent(ev);

            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void draw()
    {
        // The base-class draw inflates the tile for the current style; its btnAction must be a
        // LinearLayout for the assignment below.
        View layout = draw(R.drawable.favorite_on);
        LinearLayout rl = layout.findViewById(R.id.btnAction);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        if(forLayout==true)return;
        Intent i3 = new Intent();
        i3.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i3);
        // The drawer close broadcast above is sent even when an active button stops here.
        if(isActiveButton) return;

            AnalyticsLib.TrackHome("home", "favorites", "");
            final Intent intent = new Intent(context, activityToStart);
            // The drawer style posts the start 300 ms later on the main looper; every other style
            // starts the activity at once.
            if (style != Style.drawer) {
                context.startActivity(intent);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 300);
            }

    }
}
