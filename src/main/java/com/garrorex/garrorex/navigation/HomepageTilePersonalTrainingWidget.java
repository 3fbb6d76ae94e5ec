/*
 * Builds the personal training tile on the home page from the "pt2" entry of the shared home-page
 * parameter map. It colours the tile's button, text lines and icon, and draws a badge with the
 * number of upcoming reservations. Each constructor calls init, which caches the context, reads
 * the login state once, fetches the parameter map and then calls draw. A tap shows a reactivation
 * dialog when the stored member status says the membership has expired. Otherwise it records an
 * analytics event and, for a logged-in user, opens the reservation screen. update clears the tile
 * and redraws it with the same cached map and login state.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomepageTilePersonalTrainingWidget extends LinearLayout {
    /**
     * Kept by init and used by draw and the click handler to inflate the layout, load stored
     * objects and start activities.
     */
    private Context context;
    /**
     * Cast from getContext in init, so the widget must be created with a FragmentActivity context
     * or construction throws ClassCastException.
     */
    FragmentActivity activity;

    /**
     * Read once in init and not refreshed by draw or update, so the click handler keeps the login
     * state from when the widget was built.
     */
    boolean loggedIn = false;
    /**
     * Fetched once in init and reused by every later draw, including those from update.
     */
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTilePersonalTrainingWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();

        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);

        homePageParameters = getHomePageParameters();

        // Drawing runs inside the constructor, so the tile is filled before it is attached to any
        // parent.
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added to this widget and inflate returns this
        // widget, so the lookups below search inside the tile.
        View view = inflater.inflate(R.layout.homepage_tile_personaltraining, this, true);

        // Without a "pt2" entry, the inflated layout keeps its defaults and gets no click listener
        // or badge.
        HomePageParameter parameter = homePageParameters.get("pt2");

        if (parameter != null) {
            Util util = new Util();

            FrameLayout btn = (FrameLayout)view.findViewById(R.id.btnAction);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each colour field must be a form such as "#RRGGBB" or "#AARRGGBB".
            btn.getBackground().setColorFilter(Color.parseColor(parameter.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView textView = (TextView)view.findViewById(R.id.tvLine1);
            textView.setText(G2TextLib.formatText(parameter.TextLine1));
            textView.setTextColor(Color.parseColor(parameter.Text1Color));

            // TextLine2 must be non-null. When it is empty, the second text view keeps its layout
            // defaults and Text2Color is never parsed.
            if (parameter.TextLine2.length() > 0) {
                textView = (TextView)view.findViewById(R.id.tvLine2);
                textView.setText(G2TextLib.formatText(parameter.TextLine2));
                textView.setTextColor(Color.parseColor(parameter.Text2Color));
            }

            ImageView imgView = (ImageView)view.findViewById(R.id.imgIcon);
            imgView.setColorFilter(Color.parseColor(parameter.IconColor));

            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception from loading stored objects, building the dialog or starting
                    // the activity is caught and printed, so a tap never crashes the tile and
                    // simply does nothing more.
                    try {
                        AppUtil appUtil = new AppUtil();
                        Util util = new Util();
                        MyZone myzone = (MyZone) util.LoadObject(context, "myzone");
                        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

                        Boolean ptVideosEnabled = false;

                        if (myzone != null) {
                            ptVideosEnabled = (myzone.IsPTVideosEnabled ==1);
                        }

                        // When no status is stored, the membership counts as not expired and the
                        // tap goes on to the reservation path.
                        MemberStatus status = appUtil.GetMemberStatus(context);
                        boolean isMembershipExpired = false;

                        if (status != null) {
                            isMembershipExpired = status.getExpired();
                        }

                        // An expired membership stops the tap here: only the dialog appears, its
                        // OK button just dismisses it, and no analytics event is sent.
                        if(isMembershipExpired){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage("Please reactivate your membership to make reservations.");

                            builder.setTitle("Membership Card");
                            AlertDialog dialog = builder.create();

                            dialog.show();
                        }else{
                            AnalyticsLib.TrackHome("home", "pt", "");

                        if (myzone == null) {
                            myzone = new MyZone();
                        }

                        // Uses the login state captured in init. A logged-out user gets the
                        // analytics event but no new screen.
                        if (loggedIn) {
                            Intent intent=new Intent(context, ReservationActivity.class);
                            context.startActivity(intent);
                        }
                       }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            ImageView imgPTCount = (ImageView)view.findViewById(R.id.imgPTCount);
            // Cached list of upcoming reservations. When none is stored, the badge shows 0.
            ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");
            int upcomingReservationCount = 0;
            if(upcomingReservations!=null) {
                // Drop reservations whose start time has already passed
                boolean reservationweekdatepasssed=false;
                // Removing an item shifts the later items left, so index is stepped back to
                // re-check the item now at that position. Example: with [past, past, future],
                // index 0 is removed twice in a row, one item remains and the count is 1.
                for (int index = 0; index < upcomingReservations.size(); index++) {
                    // The current time is read again for each item and compared with that item's
                    // parsed start time.
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    Date startDatetime = com.garrorex.lib.Lib.ConvertStringToDate(upcomingReservations.get(index).StartDateTime);
                    if (c.getTimeInMillis() > startDatetime.getTime()) {
                        upcomingReservations.remove(index);
                        index--;
                        reservationweekdatepasssed=true;

                    }
                }
                // The list is written back only when an item was dropped, so the next load starts
                // from the pruned list.
                if(reservationweekdatepasssed){
                    util.SaveObject(context, "upcomingReservations", upcomingReservations);
                }
                upcomingReservationCount = upcomingReservations.size();
            }
            // For example, two remaining reservations give the text "2", which is drawn into the
            // badge bitmap.
            String text = Integer.toString(upcomingReservationCount);
            Bitmap b = com.garrorex.lib.Lib.buildNoticeCountImage(context, text, "#FF727272", 1, "#FFFFFFFF", "#FFF28900");
            imgPTCount.setImageBitmap(b);
            imgPTCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Removes the inflated children and inflates again, so a changed reservation list shows in the
     * badge. The parameters and login state are not reloaded.
     */
    public void update() {
        removeAllViews();
        draw();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
