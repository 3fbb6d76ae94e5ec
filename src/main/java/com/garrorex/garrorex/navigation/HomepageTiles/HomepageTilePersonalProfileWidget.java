/*
 * Builds the personal-profile tile on the home page. It shows a greeting with the saved customer's
 * first name and a messages button whose icon reflects how many notifications are stored. draw
 * inflates the layout into this view and reads the notification count. It then picks the plain or
 * alternate message settings through getMessageParameter, which fills messageParameters, and uses
 * them to set the icons' image, tint and count badge. update clears the children and redraws,
 * refreshing the count. Tapping the messages button closes the drawer and, unless the tile is
 * layout-only or active, opens NotificationsActivity.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.reserve.MySchduleAdapter;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTilePersonalProfileWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    private Context context;
    private MySchduleAdapter.OnItemClickListener onClickListener;
    FrameLayout btnMessages;
    Button btnModify;
    TextView tvNameAndLocation;
    ReservationsDBOpenHelper.Reservation reservation;
    /**
     * Filled by getMessageParameter during draw and read right after; when it stays null the
     * message icons keep their layout look.
     */
    HomePageParameter messageParameters=null;

    public HomepageTilePersonalProfileWidget(Context context) {
        super(context);
        init(context, null);

    }

    public HomepageTilePersonalProfileWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTilePersonalProfileWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTilePersonalProfileWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageTilePersonalProfileWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTilePersonalProfileWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    private void init(Context context, AttributeSet attr) {
        this.context = context;
        // The cast requires the hosting context to be a FragmentActivity, otherwise construction
        // throws ClassCastException.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Every style, card included, inflates the same layout; switching on a null enum throws
        // NullPointerException, so style must be set before draw runs.
        switch (style) {
            case card:
             default:
                // With attachToRoot true the layout's views become children of this tile, which is
                // why update must remove them before drawing again.
                v = inflater.inflate(R.layout.homepage_tile_personalprofile, this, true);
                break;
        }

        btnMessages = (FrameLayout) v.findViewById(R.id.btnMessages);
        // The messages button is optional in the layout; without it no click handler is attached.
        if (btnMessages != null) {
            btnMessages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    processMessagesOnClick();
                }
            });
        }

        btnModify = (Button) v.findViewById(R.id.btnModify);

        Util util = new Util();
        // A saved CustomerBasic is required here: a null result makes the FirstName read below
        // throw NullPointerException.
        CustomerBasic customer = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText("Welcome " + customer.FirstName + ",");

        tvNameAndLocation = (TextView) v.findViewById(R.id.tvResNameAndLocation);

        int count = checkNotifications();

        ImageView imgMsgCount = (ImageView) v.findViewById(R.id.imgMsgCount);
        ImageView imgMsg0 = (ImageView) v.findViewById(R.id.imgMsg0);
        ImageView imgMsg1 = (ImageView) v.findViewById(R.id.imgMsg1);

        // A non-zero count asks for the alternate message settings (isAlternate 1), zero for the
        // plain ones; e.g. 3 stored notifications select the alternate settings and later a badge
        // reading 3.
        if (count > 0) {
            getMessageParameter("messages",1);
        } else {
            getMessageParameter("messages",0);
        }
        if (messageParameters != null) {
            // Image bytes for the settings' imageId; null or undecodable bytes leave bmp null, so
            // the icons keep their layout images.
            byte[] test = ImagesDBOpenHelper.getInstance(context).GetImageBinary(messageParameters.imageId, 1);
            Bitmap bmp = null;
            if (test != null) {
                bmp = BitmapFactory.decodeByteArray(test, 0, test.length);
            }
            // With notifications the badge and imgMsg1 are shown and imgMsg0 hidden; with none
            // only imgMsg0 shows. INVISIBLE keeps each view's space, so the layout does not shift
            // between states.
            if (count > 0) {
                Bitmap countBmp = null;
                // The badge bitmap is built from the count as text, coloured with the settings'
                // iconColor and white.
                countBmp = Lib.buildNoticeCountImage(context,Integer.toString(count),messageParameters.iconColor,1,"#FFFFFFFF",messageParameters.iconColor);
                imgMsgCount.setImageBitmap(countBmp);
                imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgMsgCount.setVisibility(VISIBLE);
                imgMsg0.setVisibility(INVISIBLE);
                imgMsg1.setVisibility(VISIBLE);
            } else {
                imgMsgCount.setVisibility(INVISIBLE);
                imgMsg0.setVisibility(VISIBLE);
                imgMsg1.setVisibility(INVISIBLE);
            }

            // A null iconColor skips tinting; Color.parseColor throws IllegalArgumentException for
            // a colour string it cannot parse.
            if (messageParameters.iconColor != null) {
                imgMsg0.setColorFilter(Color.parseColor(messageParameters.iconColor));
                imgMsg1.setColorFilter(Color.parseColor(messageParameters.iconColor));
            }
            // Both icon states get the same image and tint, so only their visibility tells them
            // apart.
            if (bmp != null) {
                imgMsg0.setImageBitmap(bmp);
                imgMsg1.setImageBitmap(bmp);
            }
        }
    }

    private void processMessagesOnClick() {
        // Layout-only tiles ignore taps, so no broadcast is sent.
        if (forLayout) return;
        Intent intent = new Intent(); //Send Broadcast to Close Drawer
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // When this tile is the active button only the drawer closes; nothing is logged or
        // launched.
        if (!isActiveButton) {
            AnalyticsLib.TrackHome("home","messages","");
            final Intent startIntent = new Intent(context, NotificationsActivity.class);
            // In the drawer the launch is posted 300 ms later on the main thread, after the close
            // requested above; card tiles launch at once.
            if (style == Style.drawer) {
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

   /**
    * Rebuilds the tile from current data; removing the children first keeps the inflated layout
    * from being added a second time.
    */
   public void update() {
            removeAllViews();
            draw();

      }

    /**
     * Counts stored notifications through the application context; draw uses the result both to
     * pick the settings and to label the badge.
     */
    private int checkNotifications() {
        NotificationsOpenHelper notificationsDb = NotificationsOpenHelper.getInstance(App.AppContext());
        return notificationsDb.getNotificationCount();
    }

    /**
     * Stores the looked-up settings in messageParameters instead of returning them, so draw reads
     * the field right after the call. The query also uses this tile's parameters.sectionId and
     * parameters.alternate, so parameters must be non-null.
     */
    public void getMessageParameter(String sectionId, int isAlternate) {
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        lib.IsUserLoggedIn(App.AppContext());
        ClubDBOpenHelper openHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        // The helper is opened before the query and is not closed here.
        openHelper.open();
        messageParameters = openHelper.getHomePageParameter(sectionId,parameters.sectionId,App.ClubBrandId,App.VariantId,0,parameters.alternate,isAlternate);
    }

}
