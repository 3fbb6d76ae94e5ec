/*
 * A homepage tile that opens GalleryActivity on tap. The click closes the drawer with a local
 * broadcast and returns if this tile is the active button. Otherwise it records a home/gallery
 * analytics event and starts the activity, waiting 300 ms first in drawer style. Exceptions thrown
 * during that sequence are caught and logged at debug level.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.lib.AnalyticsLib;

public class HomepageTileGalleryWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;

    public HomepageTileGalleryWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileGalleryWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileGalleryWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGalleryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        activity = (FragmentActivity) getContext();
        // The inherited target that processOnClick launches.
        activityToStart = GalleryActivity.class;
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.gallery_small);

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
        // A layout tile returns before the try block, so it sends no broadcast.
        if(forLayout){return;}

        try{

            Intent intent2 = new Intent();
            intent2.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

            // Returning after the broadcast means the active tile closes the drawer but records no
            // analytics and does not navigate.
            if(isActiveButton){
                return;
            }

            AnalyticsLib.TrackHome("home", "gallery", "");

            final Intent goingActivity=new Intent(context, activityToStart);
            // In drawer style the start waits 300 ms on the main looper after the close broadcast;
            // other styles start at once.
            if(style == Style.drawer) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(goingActivity);
                    }
                }, 300);
            }
            else{
                context.startActivity(goingActivity);
            }
        }
        catch(Exception ex)
        {
            // The delayed Runnable runs after this method has returned, so an exception from its
            // startActivity is not caught here.
            Log.d("lai", ex.getMessage());
        }
    }
}
