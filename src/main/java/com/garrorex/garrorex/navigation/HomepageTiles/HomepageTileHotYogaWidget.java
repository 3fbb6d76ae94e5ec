/*
 * Builds a home-page tile that opens the hot-yoga landing page in WebPageActivity, with the URL
 * taken from the saved "myzone" MyZone object. Each constructor defers to HomepageTileWidgetBase
 * and then runs init, which keeps the context, casts getContext() to FragmentActivity and draws
 * the tile. Its btnAction layout calls processOnClick. A tap closes the drawer through a local
 * broadcast, then returns early for a layout-only tile, the active button, a failed connection
 * check or a null MyZone.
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

public class HomepageTileHotYogaWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;
    public HomepageTileHotYogaWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style tileType)
    {
        super(context, tileType);
        this.style=tileType;
        init(context, null);
    }

    public HomepageTileHotYogaWidget(Context context, Style tileType, HomePageParameter hpp)
    {
        super(context, tileType, hpp);
        init(context, null);
    }

    public HomepageTileHotYogaWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHotYogaWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileHotYogaWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        this.context = context;
        // getContext() must be a FragmentActivity or this cast throws ClassCastException.
        activity=(FragmentActivity)getContext();
        draw();
    }
    private void draw(){
        // btnAction must exist in the view returned by the base draw(int) and be a LinearLayout,
        // or the cast or the listener call fails.
        View v = draw(R.drawable.hotyoga_small);
        LinearLayout btn=(LinearLayout)v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    private void processOnClick(){
        // A layout-only tile reacts to nothing, not even by closing the drawer.
        if(forLayout) return;

        Intent i=new Intent();
        i.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        // Because the close broadcast is sent first, tapping the active tile still closes the
        // drawer.
        if(isActiveButton) return;
        AnalyticsLib.TrackHome("home", "hotYoga", "");
        // Loaded before the connection check, but checked for null only after it, so a missing
        // connection ends the tap first.
        MyZone mz = (MyZone)new Util().LoadObject(context,"myzone");
        if (Lib.WarnIfNoConnection()==false)
        {
            return;
        }

        if (mz == null) return;
        final Intent myIntent=new Intent(context,WebPageActivity.class);
        // The page shown depends entirely on HotYogaLandingPageURL in the stored object.
        myIntent.putExtra("url",mz.HotYogaLandingPageURL);
        // In drawer style the activity starts 300 ms after the close broadcast via the main
        // looper, and in other styles it starts at once.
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
