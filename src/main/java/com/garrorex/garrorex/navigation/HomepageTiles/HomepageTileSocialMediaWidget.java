/*
 * Builds a tile that opens BuzzActivity from the homepage or the drawer, and records the tap in
 * analytics. The constructors pass their arguments to the base class and call init, which keeps
 * the context, sets the activity to launch and draws the tile. A tap runs processOnClick, which
 * first broadcasts a drawer-close action. It then stops for a layout preview or for the active
 * button; otherwise it tracks the event and starts the activity, 300 ms later in drawer style.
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
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.lib.AnalyticsLib;

public class HomepageTileSocialMediaWidget extends HomepageTileWidgetBase {

    FragmentActivity activity;
    private Context context;

    public HomepageTileSocialMediaWidget(final Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style){
        super(context, style);
        // Assigns style after the base constructor so processOnClick sees the value given here.
        this.style = style;
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(Context context, Style style, HomePageParameter p){
        super(context, style, p);
        init(context, null);
    }

    public HomepageTileSocialMediaWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileSocialMediaWidget(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        // The context has to be a FragmentActivity or this cast throws ClassCastException.
        activity = (FragmentActivity)getContext();

        activityToStart = BuzzActivity.class;
        draw();

    }

    private void draw(){

        // btnAction inside the returned view receives the tap handler, so the drawn layout has to
        // provide that id.
        View myView = draw(R.drawable.social_small);

        LinearLayout btnAction = myView.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });

    }


    private void processOnClick(){
        if (forLayout) //If in layout - return
            return;

        //Send broadcast to close open Drawer
        Intent newIntent = new Intent();
        newIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);

        // A tap on the active button closes the drawer but neither tracks nor launches.
        if(isActiveButton)
            return;

        // Tracking happens only after the preview and active-button returns, so each recorded tap
        // is one that goes on to launch.
        AnalyticsLib.TrackHome("home", "social", "");

        // No extras are added, so BuzzActivity gets a plain launch Intent.
        final Intent launchIntent = new Intent(context, activityToStart);
        // The drawer path waits 300 ms on the main looper before starting; other styles start
        // immediately.
        if(style == Style.drawer){
            //Give Drawer a chance to close before launching
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                              public void run() {
                                  context.startActivity(launchIntent);
                              }
                          }
                    , 300);
        }
        else {
            context.startActivity(launchIntent);
        }

    }

}
