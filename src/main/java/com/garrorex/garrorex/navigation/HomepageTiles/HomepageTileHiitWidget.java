/*
 * Builds a home-page tile that opens the HIIT landing page in WebPageActivity, using the URL from
 * the saved "myzone" MyZone object. Every constructor passes its arguments to
 * HomepageTileWidgetBase and then calls init, which draws the tile and wires btnAction to
 * processOnClick. A tap sends the drawer-close broadcast first. It then stops for a layout-only
 * tile, the active button, a false connection check or a missing MyZone before starting the page.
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

import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileHiitWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;
    public HomepageTileHiitWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, Style tileType)
    {
        super(context, tileType);
        this.style=tileType;
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, Style tileType, HomePageParameter hpp)
    {
        super(context, tileType, hpp);
        init(context, null);
    }

    public HomepageTileHiitWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHiitWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileHiitWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The cast throws ClassCastException unless the view is created with a FragmentActivity
     * context.
     */
    private void init(Context context, @Nullable AttributeSet attrs){
        this.context = context;
        activity=(FragmentActivity)getContext();
        draw();
    }
    private void draw(){
        // The base draw(int) returns the inflated tile, which must contain a LinearLayout with id
        // btnAction for the cast and listener to work.
        View v = draw(R.drawable.hiit_small);
        LinearLayout btn=(LinearLayout)v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    private void processOnClick(){
        // A tile built only for layout ignores taps completely and does not even close the drawer.
        if(forLayout) return;

        Intent i=new Intent();
        i.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        // The close broadcast goes out before this check, so tapping the already active tile
        // closes the drawer but opens nothing.
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "hiit", "");

        // The object is loaded before the connection check, but a null result is only handled
        // after it. With no connection, the tap ends at that check.
        MyZone mz = (MyZone)new Util().LoadObject(context,"myzone");
        if (Lib.WarnIfNoConnection()==false)
        {
            return;
        }

        if (mz == null) return;
        final Intent myIntent=new Intent(context,WebPageActivity.class);
        myIntent.putExtra("url",mz.HIITLandingPageURL);
        // In drawer style the start is posted to the main looper 300 ms after the close broadcast,
        // and other styles start at once. myIntent is final so the Runnable can capture it.
        if(style== Style.drawer){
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
