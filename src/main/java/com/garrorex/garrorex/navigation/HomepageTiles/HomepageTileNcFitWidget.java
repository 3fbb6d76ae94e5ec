/*
 * Builds a home-page tile with the ncfit_small icon that opens the club's NCFIT member-service
 * link inside WebPageActivity. init keeps the context and draws through the base class, hooking
 * btnAction to processOnClick. A tap closes the drawer. For a tile that is neither layout-only nor
 * active, it then logs the tap and checks connectivity. Next it looks up the first NCFIT link in
 * the club database, fills in the club ID and starts the web page, delayed 300 ms when in the
 * drawer.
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

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.MobileAppLink;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class HomepageTileNcFitWidget extends HomepageTileWidgetBase{
    FragmentActivity activity;
    private Context context;

    public HomepageTileNcFitWidget(Context context) {
        super(context);
        init(context, null);

    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileNcFitWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public  HomepageTileNcFitWidget(Context context, Style style){
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public  HomepageTileNcFitWidget(Context context, Style style, HomePageParameter parms){
        super(context, style,parms);
        init(context, null);
    }

    private void init(Context context, AttributeSet attr) {
        this.context = context;
        // The cast requires the hosting context to be a FragmentActivity, otherwise construction
        // throws ClassCastException.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw(){
        View v = draw(R.drawable.ncfit_small);

        LinearLayout btn = (LinearLayout) v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        if (forLayout) return;

        Intent intent = new Intent(); //Send Broadcast to Close Drawer
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (!isActiveButton) {
            AnalyticsLib.TrackHome("home","ncfit","");
            // The analytics event is logged before the connection check, so offline taps are still
            // counted; WarnIfNoConnection returning false ends the tap here.
            if (!Lib.WarnIfNoConnection()) {
                return;
            }

            final Intent startIntent = new Intent(context, WebPageActivity.class);
            // Links are read through the application context rather than the widget's; an empty
            // list means no page is opened.
            ArrayList<MobileAppLink> links = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLinks("MemberService","NCFIT");
            if(links.size() > 0) {
                // Only the first matching link is used, however many the query returns.
                String url = links.get(0).URL;
                Util util = new Util();
                CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                // String.replace swaps every {clubid} for the saved club ID, e.g. club 42 turns
                // ...?club={clubid} into ...?club=42. With no saved customer the placeholder stays
                // in the URL.
                if (cb != null) url = url.replace("{clubid}",Integer.toString(cb.ClubID));
                // WebPageActivity receives the page address under the extra key url.
                startIntent.putExtra("url",url);
                if (style == Style.drawer) {
                    // Drawer tiles wait 300 ms on the main looper so the launch follows the close
                    // requested above; card tiles start at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(startIntent);
                        }
                    }, 300L);
                } else {
                    context.startActivity(startIntent);

                }
            }
        }
    }
}
