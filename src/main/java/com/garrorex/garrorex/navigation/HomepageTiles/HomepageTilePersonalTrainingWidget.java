/*
 * Builds a personal-training navigation tile in one of several styles and, when tapped, sends the
 * user on to training booking. Every constructor ends in init, which records the context, sets
 * ReservationActivity as activityToStart and calls draw, so the view is inflated during
 * construction. Later rebuilds happen only through update. draw picks a layout by style. When
 * parameters are present, it either hands setup to the base helpers or fills the tile itself,
 * including a badge that counts upcoming reservations, which it prunes and saves back. The click
 * listener leads to processOnClick, which closes the drawer by local broadcast and then checks
 * membership expiry and training entitlements before starting an activity.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.G2TextLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomepageTilePersonalTrainingWidget  extends HomepageTileWidgetBase {

    /**
     * Context given at construction; used for inflation, reading stored objects, sending
     * broadcasts and starting activities.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTilePersonalTrainingWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalTrainingWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    /**
     * draw reads style and parameters, so init runs only after the super call. The cast requires
     * the hosting context to be a FragmentActivity, otherwise it throws ClassCastException.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        activityToStart = ReservationActivity.class;
        draw();
    }
    /**
     * Inflates with attachToRoot true, so rootView is this tile itself and repeated calls would
     * stack layouts unless the old children are removed first, as update does.
     */
    private void draw(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView;
        // Any style without its own case falls back to the same layout as Style.homepage.
        switch(style){
            case homepage:
                rootView = inflater.inflate(R.layout.homepage_tile_personaltraining, this, true);
                break;
            case card:
                rootView = inflater.inflate(R.layout.homepage_card_item, this, true);
                break;
            case drawer:
                rootView = inflater.inflate(R.layout.drawer_list, this, true);
                break;
            case bottom:
                rootView =  inflater.inflate(R.layout.bottomnav_widget, this, true);
                break;
            case gridButton:
                rootView = inflater.inflate(R.layout.gridbutton_widget, this, true);
                break;
            default:
                rootView = inflater.inflate(R.layout.homepage_tile_personaltraining, this, true);
                break;
        }

        // Without parameters the tile is only inflated: no colours, texts, badge or click listener
        // are applied.
        if(parameters != null) {
            ImagesDBOpenHelper ob = ImagesDBOpenHelper.getInstance(context);
            Bitmap image = null;
            // Icon bytes come from the local image store keyed by parameters.imageId. A null
            // result leaves image null, so the default drawable is used later. The bitmap is
            // decoded here for every style, but only the branch that fills the tile directly uses
            // it.
            byte[] imageBytes = ob.GetImageBinary(parameters.imageId, 1);
            if(imageBytes != null)
                image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            if(style == Style.card) {
                setupCard(rootView);
            }
            else if (style == Style.drawer || style == Style.bottom) {
                setupDrawer(rootView, R.drawable.personal_training_small);
            }
            else if(style == Style.gridButton) {
                setupGridButton(rootView, R.drawable.personal_training_small);
            }
            else{
                // Reached for Style.homepage and any style not handled above; this branch fills
                // the tile directly from parameters.
                Util u = new Util();
                FrameLayout btnAction = (FrameLayout) rootView.findViewById(R.id.btnAction);
                if(style == Style.homepage) {
                    // Only the homepage style tints the button background with the border colour.
                    // Color.parseColor throws IllegalArgumentException on a malformed colour
                    // string.
                    btnAction.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
                }
                TextView text1 = (TextView) rootView.findViewById(R.id.tvLine1);
                text1.setText(G2TextLib.formatText(parameters.textLine1));
                text1.setTextColor(Color.parseColor(parameters.text1Color));
                // The second line is set only when non-empty; otherwise tvLine2 keeps whatever the
                // layout defines.
                if(parameters.textLine2.length() > 0 ) {
                    TextView text2 = (TextView) rootView.findViewById(R.id.tvLine2);
                    text2.setText(G2TextLib.formatText(parameters.textLine2));
                    text2.setTextColor(Color.parseColor(parameters.text2Color));
                }

                this.imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                // The tint is set on the ImageView, so it applies to whichever bitmap or fallback
                // drawable is chosen next.
                this.imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
                if (image != null)
                    this.imgIcon.setImageBitmap(image);
                else
                    this.imgIcon.setImageResource(R.drawable.personal_training_small);

                ImageView view = (ImageView) rootView.findViewById(R.id.imgPTCount);
                // Upcoming reservations are read from the object store under
                // "upcomingReservations"; a missing list leaves the badge count at 0.
                ArrayList<UpcomingReservation> uReservationList = (ArrayList<UpcomingReservation>) u.LoadObject(context, "upcomingReservations");
                int count = 0;
                if (uReservationList != null) {
                    boolean bResave = false;
                    // Drops every reservation whose start time is already past. After remove(i)
                    // the next item shifts into slot i, so i-- makes the loop re-examine that
                    // slot. For example, with [past, future], i=0 removes past, i goes to -1 and
                    // then 0, and future is checked next.
                    for (int i = 0; i < uReservationList.size(); i++) {
                        Calendar c = Calendar.getInstance(Locale.getDefault());
                        Date d = Lib.ConvertStringToDate(uReservationList.get(i).StartDateTime);
                        if (c.getTimeInMillis() > d.getTime()) {
                            uReservationList.remove(i);
                            i--;
                            bResave = true;
                        }
                    }
                    // Writes back only when something was removed, so an unchanged list is not
                    // rewritten.
                    if (bResave)
                        u.SaveObject(context, "upcomingReservations", uReservationList);
                    count = uReservationList.size();
                }

                // The badge is a generated bitmap showing the remaining count, e.g. "2" when one
                // of three stored reservations was pruned as past.
                Bitmap bmp = Lib.buildNoticeCountImage(context, Integer.toString(count), "#FF727272", 1, "#FFFFFFFF", "#FFF28900");
                view.setImageBitmap(bmp);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            View buttonAction = rootView.findViewById(R.id.btnAction);
            // Attached for every style once parameters exist. Exceptions from processOnClick are
            // caught and printed here rather than propagating out of the click handler.
            buttonAction.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        processOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Does nothing for layout-only tiles (forLayout). Otherwise the drawer is told to close first,
     * and navigation follows only when this tile is not the active button.
     */
    private void processOnClick(){
        if (!forLayout) {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            if (!isActiveButton) {
                AppUtil appUtil = new AppUtil();
                Util u = new Util();
                MyZone myZone = (MyZone) u.LoadObject(context, "myzone");
                CustomerBasic basic = (CustomerBasic) u.LoadObject(context, "CustomerBasic");

                // A missing member status counts as not expired, so the tap goes on.
                Boolean isExpired = false;
                MemberStatus status = appUtil.GetMemberStatus(context);
                if (status != null) {
                    isExpired = status.getExpired();
                }

                // An expired membership stops here with an OK-only dialog; no activity is started.
                if (isExpired) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage("Please reactivate your membership to make reservations.");
                    alert.setTitle("Membership Card");
                    alert.create().show();
                } else {
                    // OK, going ahead.
                    AnalyticsLib.TrackHome("home", "pt", "");

                    if (myZone == null)
                        myZone = new MyZone();

                    // Only logged-in users are routed; otherwise the tap ends after the analytics
                    // call.
                    if (loggedIn) {
                        // Either unlimited flag sends the user to the web page at
                        // UnlimitedTrainingURL instead of the reservation screen.
                        if (basic.HasUnlimitedTraining || basic.HasUnlimitedPrivateTraining) {
                            Intent wintent = new Intent(context, WebPageActivity.class);
                            wintent.putExtra("url", basic.UnlimitedTrainingURL);
                            context.startActivity(wintent);
                        } else {
                            final Intent intent1 = new Intent(context, ReservationActivity.class);
                            // From the drawer the start is posted to the main looper 300 ms later,
                            // after the close broadcast sent above; other styles start at once.
                            if (style == Style.drawer) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        context.startActivity(intent1);
                                    }
                                }, 300L);
                            } else
                                context.startActivity(intent1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the current children before redrawing so layouts do not pile up. The redraw
     * recomputes the badge from the stored reservation list, pruning it again.
     */
    public void update(){
        removeAllViews();
        draw();
    }
}
