/*
 * Builds a Pilates navigation tile that, when tapped, opens the Pilates landing page in
 * WebPageActivity with the customer's encrypted id appended. init casts the context to a
 * FragmentActivity and calls draw. draw delegates inflation to the base draw with the Pilates
 * drawable and wires the action button to processOnClick. processOnClick closes the drawer by
 * broadcast, records an analytics event, then builds the URL from the stored MyZone and
 * CustomerBasic objects.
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

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTilePilatesWidget  extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTilePilatesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTilePilatesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }
    /**
     * Relies on the base draw(int) returning a view whose btnAction is a LinearLayout; any other
     * view type there fails the cast.
     */
    private void draw(){
        View rootView = draw(R.drawable.amen_pilates);

        LinearLayout buttonAction = (LinearLayout) rootView.findViewById(R.id.btnAction);
        buttonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    /**
     * Layout-only tiles ignore taps. The active button still broadcasts the drawer close but
     * neither tracks nor navigates.
     */
    private void processOnClick(){
        if (!forLayout) {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            if (!isActiveButton) {
                AnalyticsLib.TrackHome("home", "pilates", "");
                // Make sure we've got a connection!
                if (Lib.WarnIfNoConnection()) {
                    Util u = new Util();
                    MyZone myZone = (MyZone) u.LoadObject(context, "myzone");
                    CustomerBasic basic = (CustomerBasic) u.LoadObject(context, "CustomerBasic");

                    // Both stored objects are needed for the URL, so if either is missing the tap
                    // ends without starting anything.
                    if (basic == null || myZone == null)
                        return;

                    String url = myZone.PilatesLandingPageURL;

                    // Appends CustId as the first query parameter or as an extra one. For example,
                    // "page?x=1" becomes "page?x=1&CustId=<id>", while "page" becomes
                    // "page?CustId=<id>".
                    if (url.indexOf("?") > 0)
                        url = url + "&CustId=" + basic.EncryptedID;
                    else
                        url = url + "?CustId=" + basic.EncryptedID;


                    final Intent intent1 = new Intent(context, WebPageActivity.class);
                    intent1.putExtra("url", url);
                    // Drawer tiles delay the start by 300 ms on the main looper; other styles
                    // start immediately.
                    if(style == Style.drawer) {
                        Handler handler=new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                context.startActivity(intent1);
                            }
                        }, 300L);
                    }
                    else
                        context.startActivity(intent1);
                }
            }
        }
    }

}
