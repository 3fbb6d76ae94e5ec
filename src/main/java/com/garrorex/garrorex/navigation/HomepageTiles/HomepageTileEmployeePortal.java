/*
 * Builds a home-screen tile with the account icon that opens WebPageActivity on the employee
 * membership link stored in the club database. init records the context, casts it to
 * FragmentActivity and calls draw, which uses the base-class draw and wires the btnAction click to
 * processOnClick. processOnClick closes the drawer via a local broadcast, checks for a connection,
 * looks up the link and substitutes the saved ClubID before starting the page.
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

public class HomepageTileEmployeePortal extends HomepageTileWidgetBase {
    FragmentActivity activity;

    private Context context;
    public HomepageTileEmployeePortal(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileEmployeePortal(Context context, HomepageTileWidgetBase.Style s ) {
        super(context, s);
        style = s;
        init(context, null);
    }

    public HomepageTileEmployeePortal(Context context, HomepageTileWidgetBase.Style s , HomePageParameter hp) {
        super(context, s, hp);
        init(context, null);
    }

    public HomepageTileEmployeePortal(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTileEmployeePortal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);

    }

    public HomepageTileEmployeePortal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Called by every constructor. No activityToStart is set here, since processOnClick builds its
     * own WebPageActivity intent.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        draw();
    }


    private void draw()
    {
        // The base-class draw inflates the tile for the current style with this drawable;
        // btnAction is cast to LinearLayout, so the inflated layout must use one.
        View layout = draw(R.drawable.myaccount_small);
        LinearLayout rl = (LinearLayout) layout.findViewById(R.id.btnAction);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        if (forLayout == true) return;

        Intent i3 = new Intent();
        i3.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i3);
        // Active buttons stop here, after the drawer close broadcast has already gone out.
        if (isActiveButton ) return;
        AnalyticsLib.TrackHome("home", "employeeportal", "");
            // Nothing further happens when WarnIfNoConnection returns false.
            if (Lib.WarnIfNoConnection()) {
                Intent intent = new Intent(context, WebPageActivity.class);
                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());

                // Only the first EmployeeMembership link is used; with an empty list the click
                // does nothing more.
                ArrayList<MobileAppLink> links = db.GetMobileLinks("EmployeeMembership", "EmployeeMembership");

                if (links.size() > 0) {
                    MobileAppLink link = links.get(0);
                    Util u = new Util();
                    // Loaded through the application context. When no CustomerBasic is stored, the
                    // URL is passed on unchanged, placeholder included.
                    CustomerBasic cb = (CustomerBasic) u.LoadObject(App.AppContext(), "CustomerBasic");
                    // When a CustomerBasic is saved, every {clubid} placeholder is replaced with its
                    // ClubID. For example, club={clubid} with ClubID 123 becomes club=123.
                    String url = link.URL;
                    if (cb != null) url = url.replace("{clubid}", Integer.toString(cb.ClubID));

                    // WebPageActivity receives the address under the extra key url.
                    intent.putExtra("url", url);
                    // The drawer style delays the start by 300 ms on the main looper; other styles
                    // start at once. The Runnable can capture intent because it is never
                    // reassigned.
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
    }
}
