/*
 * Builds a home-screen tile for court reservations whose look depends on the inherited style and
 * whose click opens CTReservationActivity. Construction runs init, which records the context,
 * casts it to FragmentActivity and calls draw; update clears the children and calls draw again.
 * For the default and grid-button styles, draw reads the saved list of upcoming reservations,
 * drops and re-saves any whose start has passed, and shows the remaining count as a badge. Clicks
 * go through processOnClick, which broadcasts a drawer close and then starts the activity, delayed
 * for the drawer style.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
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
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomepageTileCourtsWidget extends HomepageTileWidgetBase {
    /**
     * Set from getContext() in init; the cast throws ClassCastException unless the view is created
     * inside a FragmentActivity.
     */
    FragmentActivity activity;


    /**
     * Context passed to the constructor, used for inflation, the image database, the saved
     * reservations and starting activities.
     */
    private Context context;
    public HomepageTileCourtsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileCourtsWidget(Context context, HomepageTileWidgetBase.Style s ) {
        super(context, s);
        // Sets the style field before init runs draw, which switches on it.
        style = s;
        init(context, null);
    }

    public HomepageTileCourtsWidget(Context context, HomepageTileWidgetBase.Style s , HomePageParameter hp) {
        super(context, s, hp);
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

    public HomepageTileCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Shared by every constructor; activityToStart is set before draw so that processOnClick opens
     * CTReservationActivity.
     */
    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        activityToStart = CTReservationActivity.class;
        draw();
    }


    private void draw()
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;
        // Picks the layout by style, and any style not listed, including homepage, uses
        // homepage_tile_courts. Each inflate attaches to this view and adds children, which is why
        // update removes all views before redrawing.
        switch (style ) {
            case card:
                layout = li.inflate(R.layout.homepage_card_item, this, true);
                break;
            case drawer:
                layout = li.inflate(R.layout.drawer_list, this, true);
                break;
            case bottom:
                layout = li.inflate(R.layout.bottomnav_widget, this, true);
                break;
            case gridButton:
                layout = li.inflate(R.layout.homepage_tile_courts_button, this, true);
                break;
            default:
                layout = li.inflate(R.layout.homepage_tile_courts, this, true);
                break;
        }

        // Without parameters the layout stays inflated, but nothing is filled in and no click
        // listener is attached below.
        if (parameters ==null)return;

        ImagesDBOpenHelper db = ImagesDBOpenHelper.getInstance(context);
        // Loads the stored icon bytes for parameters.imageId; when none come back, the default
        // racquetball drawable is used further down.
        byte[] bm = db.GetImageBinary(parameters.imageId, 1);
        Bitmap iconImg = null;
        if (bm != null) {
            iconImg = BitmapFactory.decodeByteArray(bm, 0, bm.length);
        }

        // Card, drawer and bottom styles are filled by base-class helpers; only the remaining
        // styles get the text lines, icon and reservation badge below.
        if(style == Style.card) {
            setupCard(layout);
        }
        else if(style == Style.drawer || style==Style.bottom)
        {
            setupDrawer(layout, R.drawable.racquetball_small);
        }
        else {
            Util u = new Util();

            FrameLayout flActionButton = layout.findViewById(R.id.btnAction);
            // Only the homepage style tints the action button background with borderColor;
            // gridButton keeps the background from its own layout.
            if(style == Style.homepage) {
                flActionButton.getBackground().setColorFilter(Color.parseColor(parameters.borderColor), PorterDuff.Mode.SRC_IN);
            }

            TextView tvLine1 = layout.findViewById(R.id.tvLine1);
            tvLine1.setText(G2TextLib.formatText(parameters.textLine1));
            tvLine1.setTextColor(Color.parseColor(parameters.text1Color));


            // An empty textLine2 leaves tvLine2 as inflated; it is hidden further down only when
            // there are no upcoming reservations.
            if(parameters.textLine2.length() > 0) {
                TextView tvLine2 = layout.findViewById(R.id.tvLine2);
                tvLine2.setText(G2TextLib.formatText(parameters.textLine2));
                tvLine2.setTextColor(Color.parseColor(parameters.text2Color));
            }

            imgIcon = layout.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(parameters.iconColor));
            if (iconImg != null) {
                imgIcon.setImageBitmap(iconImg);
            }
            else {
                imgIcon.setImageResource(R.drawable.racquetball_small);
            }


            //Courts
            int upcomingCount = 0;

            ImageView courtCount = layout.findViewById(R.id.imgRBCount);
            // Reads the list saved under upcomingCTReservations; null means nothing was stored,
            // and the count stays 0.
            ArrayList<UpcomingReservation> upReservations = (ArrayList<UpcomingReservation>) u.LoadObject(context, "upcomingCTReservations");
            if (upReservations != null) {
                boolean saveUpComing = false;
                // Drops reservations whose start is already past. After remove(i) the next item
                // shifts into slot i, so i-- makes the loop recheck that slot. For example, starts
                // [past, past, future] lose both past entries and leave a size of 1.
                for (int i = 0; i < upReservations.size(); i++) {
                    Calendar now = Calendar.getInstance(Locale.getDefault());
                    String dt = upReservations.get(i).StartDateTime;
                    Date reserveDate = Lib.ConvertStringToDate(dt);
                    if (now.getTimeInMillis() > reserveDate.getTime()) {
                        upReservations.remove(i);
                        i--;
                        saveUpComing = true;
                    }
                }

                // Writes the list back only when something was dropped, so an unchanged list is
                // not re-saved.
                if (saveUpComing) {
                    u.SaveObject(context, "upcomingCTReservations", upReservations);
                }

                upcomingCount = upReservations.size();
            }
            if (upcomingCount > 0) {
                // Draws the count as a badge image; for example, 2 upcoming reservations give a
                // badge reading "2".
                courtCount.setImageBitmap(Lib.buildNoticeCountImage(context, Integer.toString(upcomingCount), "#FF727272", 1, "#FFFFFFFF", "#FFF28900"));
                courtCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // With no upcoming reservations there is no badge, and tvLine2 is also hidden when
                // textLine2 is empty, so the tile shows only line one.
                courtCount.setVisibility(View.GONE);

                if(parameters.textLine2.length() == 0){
                    TextView tvLine2 = layout.findViewById(R.id.tvLine2);
                    tvLine2.setVisibility(View.GONE);
                }
            }
        }



        // Every style's layout is expected to contain btnAction; the click handler goes on that
        // child rather than on this view.
        View rl = layout.findViewById(R.id.btnAction);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    /**
     * forLayout returns before anything happens. The drawer close broadcast is sent even when
     * isActiveButton then stops the click.
     */
    private void processOnClick()
    {
        if(forLayout==true)return;
        Intent i3 = new Intent();
        i3.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i3);
        if(isActiveButton) return;

        AnalyticsLib.TrackHome("home", "courts", "");
        final Intent intent = new Intent(context, activityToStart);
        // In the drawer style, the start is posted to the main looper 300 ms after the close
        // broadcast; other styles start at once. The intent is final so that the Runnable can
        // capture it.
        if(style != Style.drawer) {
            context.startActivity(intent);
        }else{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, 300);
        }

    }

    /**
     * Rebuilds the tile and re-reads the parameters, the icon and the saved reservations, so any
     * that have expired drop out of the count.
     */
    public void update()
    {
        removeAllViews();
        draw();
    }
}
