/*
 * Builds the home-page tile that returns the user to MainActivity as a fresh task. init stores the
 * context, casts getContext() to FragmentActivity, sets activityToStart and draws the tile, whose
 * btnAction layout calls processOnClick. A tap broadcasts the drawer-close action, then does
 * nothing more for a layout-only tile or the active button. Otherwise it logs the tap and starts
 * activityToStart.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.lib.AnalyticsLib;

public class HomepageTileHomeWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;
    public HomepageTileHomeWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHomeWidget(Context context, Style tileType)
    {
        super(context, tileType);
        this.style=tileType;
        init(context, null);
    }

    public HomepageTileHomeWidget(Context context, Style tileType, HomePageParameter hpp)
    {
        super(context, tileType, hpp);
        init(context, null);
    }

    public HomepageTileHomeWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHomeWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileHomeWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        this.context = context;
        // Fails with ClassCastException if the context is not a FragmentActivity.
        activity=(FragmentActivity)getContext();
        // activityToStart is set before draw so it holds the target by the time any tap can
        // arrive.
        activityToStart = MainActivity.class;
        draw();
    }
    private void draw(){
        View v = draw(R.drawable.home);
        LinearLayout btn=(LinearLayout)v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    private void processOnClick(){
        // Layout-only tiles skip everything below, including the close broadcast.
        if(forLayout) return;

        Intent iClose=new Intent();
        iClose.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);
        // The drawer has already been told to close, so the active tile only closes the drawer.
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "home", "");
        final Intent myIntent = new Intent(context, activityToStart);
        // With NEW_TASK, CLEAR_TASK clears the current task before MainActivity starts, leaving it
        // as the root. CLEAR_TOP also drops any activities stacked above an existing instance.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Drawer taps wait 300 ms on the main looper after the close broadcast before starting,
        // and other styles start immediately.
        if(style==Style.drawer){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                @Override
                public void run(){
                    context.startActivity(myIntent);
                }
            }, 300);

        }else {
            context.startActivity(myIntent);
        }
    }

}
