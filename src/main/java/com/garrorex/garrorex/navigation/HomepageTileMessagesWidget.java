/*
 * Builds the home page messages tile, switching its styling and icon by whether any notifications
 * are stored. draw() reads the total notification count, chooses the "messagesyes" or "messages"
 * parameter, applies colors and text, and shows either a generated count badge or the plain
 * message icon. Tapping opens NotificationsActivity whatever the parameters hold. update()
 * rebuilds the tile so a new count is shown.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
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

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

/**
 * Extends LinearLayout directly and is redrawn in place through update().
 */
public class HomepageTileMessagesWidget extends LinearLayout {

    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;
    private Context context;
    boolean loggedIn = false;

    public HomepageTileMessagesWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        Lib l = new Lib();
        loggedIn = l.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View iv = inflater.inflate(R.layout.homepage_tile_messages, this, true);

        // This is the total stored count from NotificationsOpenHelper, not the unread count, and
        // it drives both the parameter choice and the badge.
        int messagesCount = checkNotifications();

        FrameLayout btnMessages = iv.findViewById(R.id.btnAction);
        ImageView imgMsgCount = iv.findViewById(R.id.imgMsgCount);
        ImageView imgMsg0 = iv.findViewById(R.id.imgMsg0);
        ImageView imgMsg1 = iv.findViewById(R.id.imgMsg1);
        HomePageParameter param;
        // Example: a count of 3 selects "messagesyes" and a badge reading "3"; a count of 0
        // selects "messages" and shows no badge.
        if (messagesCount > 0)
            param = homePageParameters.get("messagesyes");
        else
            param = homePageParameters.get("messages");
        if (param != null) {
            btnMessages.getBackground().setColorFilter(Color.parseColor(param.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView tvMessagesLine1 = iv.findViewById(R.id.tvLine1);
            tvMessagesLine1.setText(G2TextLib.formatText(param.TextLine1));
            tvMessagesLine1.setTextColor(Color.parseColor(param.Text1Color));

            if (param.TextLine2.length() > 0) {
                TextView tvMessagesLine2 = iv.findViewById(R.id.tvLine2);
                tvMessagesLine2.setText(G2TextLib.formatText(param.TextLine2));
                tvMessagesLine2.setTextColor(Color.parseColor(param.Text2Color));
            }
            if (messagesCount > 0) {
                // The count is rendered as text into a bitmap colored with the parameter's
                // IconColor, plus a fixed white color argument.
                Bitmap badge = com.garrorex.lib.Lib.buildNoticeCountImage(context, Integer.toString(messagesCount), param.IconColor, 1, "#FFFFFFFF", param.IconColor);
                imgMsgCount.setImageBitmap(badge);
                imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgMsgCount.setVisibility(View.VISIBLE);
                // INVISIBLE keeps imgMsg0's space so the layout does not shift, while GONE drops
                // imgMsg1 from the layout altogether.
                imgMsg0.setVisibility(View.INVISIBLE);
                imgMsg1.setVisibility(View.GONE);
            } else {
                imgMsgCount.setVisibility(View.INVISIBLE);
                imgMsg0.setVisibility(View.VISIBLE);
                imgMsg1.setVisibility(View.INVISIBLE);
            }
        }

        // Set outside the parameter check, so the tile opens notifications even when neither
        // messages parameter exists.
        btnMessages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnalyticsLib.TrackHome("home", "messages", "");
                Intent notificationsIntent = new Intent(context, NotificationsActivity.class);
                context.startActivity(notificationsIntent);
            }
        });
    }

    /**
     * removeAllViews() must come first, since draw() inflates with attachToRoot true and would
     * otherwise stack a second copy. The count is re-read, but the parameter map kept from init()
     * is reused.
     */
    public void update() {
        removeAllViews();
        draw();
    }

    private int checkUnreadNotifications() {
        NotificationsOpenHelper notifier = NotificationsOpenHelper.getInstance(App.AppContext());
        return notifier.getUnreadNotificationCount();
    }

    private int checkNotifications() {
        NotificationsOpenHelper notifier = NotificationsOpenHelper.getInstance(App.AppContext());
        return notifier.getNotificationCount();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
