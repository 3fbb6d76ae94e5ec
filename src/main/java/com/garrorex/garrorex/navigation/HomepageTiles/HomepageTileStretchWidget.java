/*
 * Builds a tile that opens a web page whose address comes from a stored MyZone object. The
 * constructors call the base class and then init, which keeps the context and draws the tile with
 * a click handler. Unlike the other tiles, init never sets activityToStart, because the handler
 * always launches WebPageActivity. A tap broadcasts a drawer-close action, then loads the stored
 * MyZone and launches its landing-page URL. This happens only if the tile is not a preview or the
 * active button and Lib.WarnIfNoConnection returns true.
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

import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

public class HomepageTileStretchWidget extends HomepageTileWidgetBase {

    FragmentActivity activity;
    private Context context;

    public HomepageTileStretchWidget(final Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style){
        super(context, style);
        // style is assigned here after the base constructor so the drawer check in processOnClick
        // uses this value.
        this.style = style;
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, Style style, HomePageParameter p){
        super(context, style, p);
        init(context, null);
    }

    public HomepageTileStretchWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        // The cast requires a FragmentActivity context and throws ClassCastException otherwise.
        activity = (FragmentActivity)getContext();

        draw();

    }

    private void draw(){


        // The R.id.btnAction child of the drawn view is the one element that receives the tap
        // handler.
        View myView = draw(R.drawable.amen_stretch);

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

        // The drawer is closed before this check, so the active button still closes it without
        // opening anything.
        if(!isActiveButton) {
            // The page opens only when this call returns true; on false the click ends after the
            // close broadcast.
            if(Lib.WarnIfNoConnection()) {

                Util util = new Util();
                // Reads the object saved under the key "myzone"; if none is found, the click ends
                // with the drawer closed and no page opened.
                MyZone myzone = (MyZone) util.LoadObject(context, "myzone");
                if (myzone == null) return;
                String urlToOpen = myzone.StretchLandingPageURL;

                final Intent launchIntent = new Intent(context, WebPageActivity.class);
                // WebPageActivity receives the stored landing-page address under the "url" extra.
                launchIntent.putExtra("url", urlToOpen);
                // In drawer style the start is posted to the main looper 300 ms later; other
                // styles start at once.
                if (style == Style.drawer) {
                    //Give Drawer a chance to close before launching
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                                      public void run() {
                                          context.startActivity(launchIntent);
                                      }
                                  }
                            , 300);
                } else {
                    context.startActivity(launchIntent);
                }

            }
        }
    }

}
