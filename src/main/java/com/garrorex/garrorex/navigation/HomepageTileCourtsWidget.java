/*
 * Builds the home-page courts tile. On construction it reads the login state and the shared
 * home-page parameter map, then inflates the tile layout and styles it from the "courts" entry.
 * Border, text and icon colors and the two text lines come from that entry, and tapping the tile
 * logs an analytics event and opens the court reservation screen. It also loads the cached list of
 * upcoming court reservations, drops those whose start time has passed, writes the shorter list
 * back, and shows the remaining count as a badge image. update() clears the tile and draws it
 * again.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomepageTileCourtsWidget extends LinearLayout {

    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;
    FragmentActivity activity;
    private Context context;

    public HomepageTileCourtsWidget(Context context) {
        super(context, null);
        init(context, null);
    }
    public HomepageTileCourtsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The hosting context must be a FragmentActivity; any other context makes this cast throw
        // while the widget is being constructed.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        // Fetched once here; update() redraws from this same map rather than fetching it again.
        homePageParameters = getHomePageParameters();
        draw();
    }
    private void draw(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as a child of this widget, so calling
        // draw twice without clearing first would stack a second copy.
        View view = inflater.inflate(R.layout.homepage_tile_courts, this, true);
        HomePageParameter hpp;
        hpp = homePageParameters.get("courts");
        // With no "courts" entry the layout is still inflated but stays unstyled, with no click
        // handler and no badge.
        if(hpp != null) {
            Util util = new Util();
            FrameLayout layout = view.findViewById(R.id.btnAction);
            Drawable background = layout.getBackground();
            // Each color string must be one Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB"; anything else throws IllegalArgumentException. SRC_IN tints the
            // background with that color inside its existing shape.
            background.setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine = view.findViewById(R.id.tvLine1);
            tvLine.setText(G2TextLib.formatText(hpp.TextLine1));
            tvLine.setTextColor(Color.parseColor(hpp.Text1Color));
            // An empty second line leaves tvLine2 as the layout defines it; TextLine2 must not be
            // null, since length() is called on it.
            if (hpp.TextLine2.length() > 0) {
                tvLine = view.findViewById(R.id.tvLine2);
                tvLine.setText(G2TextLib.formatText(hpp.TextLine2));
                tvLine.setTextColor(Color.parseColor(hpp.Text2Color));
            }
            ((ImageView) view.findViewById(R.id.imgIcon)).setColorFilter(Color.parseColor(hpp.IconColor));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLib.TrackHome("home", "courts", "");
                    Intent i = new Intent(context, CTReservationActivity.class);
                    context.startActivity(i);
                }
            });
            ImageView imgRBCount = view.findViewById(R.id.imgRBCount);
            // The cached list is stored under this key; when it is null nothing is pruned and the
            // badge shows 0.
            ArrayList<UpcomingReservation> upcomingCTReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingCTReservations");
            int ncount = 0;
            if (upcomingCTReservations != null) {
                // drop reservations that have already started and persist the pruned list
                boolean changed_upcoming = false;
                // Removing at i shifts the next item into slot i, so i is stepped back to examine
                // it. For [past, future], i=0 removes past, i becomes -1 then 0, and future is
                // checked at its new index.
                for (int i = 0; i < upcomingCTReservations.size(); i++) {
                    Calendar rightnow = Calendar.getInstance(Locale.getDefault());
                    Date rbDate = com.garrorex.lib.Lib.ConvertStringToDate(upcomingCTReservations.get(i).StartDateTime);
                    // Only strictly later times count as started, so a reservation starting at
                    // exactly this millisecond is kept.
                    if (rightnow.getTimeInMillis() > rbDate.getTime()) {
                        upcomingCTReservations.remove(i);
                        i--;
                        changed_upcoming = true;
                    }
                }
                // The list is saved only when something was removed, so an unchanged cache is not
                // rewritten.
                if (changed_upcoming) {
                    util.SaveObject(context, "upcomingCTReservations", upcomingCTReservations);
                }
                ncount = upcomingCTReservations.size();
            }
            // The count goes in as its decimal string, so two remaining reservations give "2",
            // along with fixed color strings.
            Bitmap image = com.garrorex.lib.Lib.buildNoticeCountImage(context, Integer.toString(ncount), "#FF727272", 1, "#FFFFFFFF", "#FFF28900");
            imgRBCount.setImageBitmap(image);
            imgRBCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * removeAllViews runs first so the inflate in draw does not add a duplicate layout; the
     * parameter map is reused, but the reservation cache is read and pruned again.
     */
    public void update(){
        removeAllViews();
        draw();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters(){
        HashMap<String, HomePageParameter> values = com.garrorex.lib.Lib.getHomePageParameters();
        return values;
    }
}
