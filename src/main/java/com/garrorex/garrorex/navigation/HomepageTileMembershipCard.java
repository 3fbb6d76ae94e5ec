/*
 * Builds the member-card entry that opens QR check-in, either as a home page tile or as a drawer
 * row, styled from the "qrcode" home page parameter. Construction reads the login state and the
 * parameters, then draw() inflates the layout the flag selects, applies text and colors, and
 * routes clicks to processOnClick(). On a click, saved preferences, the stored customer and the
 * check-in values decide between opening CheckinActivity and showing RegisterDeviceDialogFragment
 * in mode 2, 3 or 4. In drawer mode a close-drawer local broadcast goes out before either screen
 * appears.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomepageTileMembershipCard extends HomepageTileWidget {

    /**
     * Filled by casting getContext(), so the widget must be created with a FragmentActivity
     * context or the cast throws; PromptToRegisterDevice needs it for the support fragment
     * manager.
     */
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;
    private Context context;
    boolean loggedIn = false;
    /**
     * True selects the drawer row layout and the close-drawer broadcasts; only the boolean
     * constructor sets it, so every other constructor builds the home page tile.
     */
    boolean forDwawer;

    public HomepageTileMembershipCard(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileMembershipCard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The flag is assigned after super() but before init(), so draw() already sees drawer mode
     * when it picks the layout.
     */
    public HomepageTileMembershipCard(Context context, boolean forDwawer) {
        super(context, null);
        this.forDwawer = forDwawer;
        init(context, null);
    }


    /**
     * Order matters: context and parameters must be stored before draw(), which uses the context
     * for the inflater and reads the parameter map.
     */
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
        View iv;
        // Both layouts are inflated with attachToRoot true, so iv is this view and each
        // findViewById searches the freshly inflated children.
        if (forDwawer) {
            iv = inflater.inflate(R.layout.drawer_list, this, true);
        } else {
            iv = inflater.inflate(R.layout.homepage_tile_membershipcard, this, true);
        }


        // Without a "qrcode" entry the layout stays inflated but gets no text, colors or click
        // listener, so it does nothing when tapped.
        HomePageParameter param = homePageParameters.get("qrcode");
        if (param != null) {
            if (forDwawer) {
                TextView txtName = iv.findViewById(R.id.txtName);
                ImageView imgIcon = iv.findViewById(R.id.imgIcon);

                int resId = R.drawable.qr_small;
                imgIcon.setImageResource(resId);
                // In the drawer branch each color is optional: a null or blank value leaves the
                // layout's own color in place.
                if (param.IconColor != null && param.IconColor.trim().length() > 0)
                    imgIcon.setColorFilter(Color.parseColor(param.IconColor));

                // Example: TextLine1 "Member" and TextLine2 "Card" give "Member Card"; a null or
                // blank TextLine2 shows "Member" alone.
                if (param.TextLine2 == null || param.TextLine2.trim().length() == 0)
                    txtName.setText(G2TextLib.formatText(param.TextLine1));
                else
                    txtName.setText(G2TextLib.formatText(param.TextLine1 + " " + param.TextLine2));

                if (param.Text1Color != null && param.Text1Color.trim().length() > 0)
                    txtName.setTextColor(Color.parseColor(param.Text1Color));

                LinearLayout btnAction = iv.findViewById(R.id.btnAction);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        processOnClick();
                    }
                });


            } else {
                // The tile branch parses BorderColor, Text1Color and IconColor without blank
                // checks, so the "qrcode" entry must carry a color string that Color.parseColor
                // accepts for each of them.
                FrameLayout btnMembershipCard = iv.findViewById(R.id.btnAction);
                // SRC_IN keeps the background drawable's shape and alpha while replacing its color
                // with the border color.
                btnMembershipCard.getBackground().setColorFilter(Color.parseColor(param.BorderColor), PorterDuff.Mode.SRC_IN);

                TextView tvMembershipLine1 = iv.findViewById(R.id.tvLine1);
                tvMembershipLine1.setText(G2TextLib.formatText(param.TextLine1));
                tvMembershipLine1.setTextColor(Color.parseColor(param.Text1Color));

                // The second line is filled only when TextLine2 is non-empty; otherwise tvLine2
                // keeps whatever the layout defines.
                if (param.TextLine2.length() > 0) {
                    TextView tvMembershipLine2 = iv.findViewById(R.id.tvLine2);
                    tvMembershipLine2.setText(param.TextLine2);
                    tvMembershipLine2.setTextColor(Color.parseColor(param.Text2Color));
                }

                ImageView imgMembershipMembershipCardIcon = iv.findViewById(R.id.imgIcon);
                imgMembershipMembershipCardIcon.setColorFilter(Color.parseColor(param.IconColor));

                btnMembershipCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        processOnClick();
                    }
                });
            }
        }
    }

    /**
     * Nothing happens without a stored customer. An active device with a non-empty secret key
     * opens check-in; an active device without one prompts mode 2. An inactive device with the
     * server flag above 0 prompts mode 2 or 3 by activation age, and otherwise mode 4 is prompted
     * when a connection is present. Any exception thrown along the way ends the click with nothing
     * shown.
     */
    private void processOnClick() {
        try {

            // Absent keys read as false, 0 and "" respectively.
            SharedPreferences pPrefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            boolean deviceIsActive = pPrefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            int isQRActiveOnServer = pPrefs.getInt("IsCustomerQRActive", 0);
            String qrDeviceActivationDate = pPrefs.getString("QRDeviceActivationDate", "");

            // Tracked before any check, so a click counts even when no screen or dialog follows.
            AnalyticsLib.TrackHome("home", "memberCard", "");

            AppUtil appUtil = new AppUtil();
            Util uti = new Util();
            CustomerBasic customer = (CustomerBasic) uti.LoadObject(context, "CustomerBasic");
            CheckinValues2 cv = appUtil.GetCheckinValues();

            if (customer != null) {
                if (deviceIsActive) {
                    if (cv.SecretKey.length() > 0) {
                        if (forDwawer) {

                            Intent myIntent = new Intent();
                            myIntent.setAction("com.garrorex.drawer.action.CLOSE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);

                            // give the drawer time to close before opening the check-in screen
                            Handler handler = new Handler();
                            // new Handler() binds to the looper of the thread running the click,
                            // so the delayed start runs back on that same thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent checkinIntent = new Intent(context, CheckinActivity.class);
                                    context.startActivity(checkinIntent);
                                }
                            }, 300);

                        } else {
                            Intent checkinIntent = new Intent(context, CheckinActivity.class);
                            context.startActivity(checkinIntent);
                        }
                    } else {
                        PromptToRegisterDevice(2);
                    }
                } else if (isQRActiveOnServer > 0) {
                    com.garrorex.lib.Lib l = new com.garrorex.lib.Lib();
                    Date correctDate;
                    // The stored activation date string is parsed with exactly this pattern in the
                    // US locale.
                    correctDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US).parse(qrDeviceActivationDate);
                    Date cd = new Date();
                    // Example: an activation 31 days and 5 hours ago gives 31 after the integer
                    // division by 86,400,000 ms and prompts mode 2; 30 days and 23 hours truncates
                    // to 30 and prompts mode 3.
                    long diff = cd.getTime() - correctDate.getTime();
                    long numOfDays = diff / (1000 * 60 * 60 * 24);

                    // Strictly greater than 30, so a difference of exactly 30 whole days still
                    // gets mode 3.
                    if (numOfDays > 30)
                        PromptToRegisterDevice(2);
                    else
                        PromptToRegisterDevice(3);
                } else {
                    // Mode 4 is shown only when this returns true; on false the click ends without
                    // a dialog.
                    boolean connected = com.garrorex.lib.Lib.WarnIfNoConnection();
                    if (connected)
                        PromptToRegisterDevice(4);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the check-in path, the drawer is told to close with no delay before the dialog is
     * shown. The fragment's context field is assigned before show() so the dialog has it from the
     * start.
     */
    private void PromptToRegisterDevice(int mode) {
        if (forDwawer) {
            Intent myIntent = new Intent();
            myIntent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment registerDeviceDialogFragment = RegisterDeviceDialogFragment.newInstance(mode, true);
        registerDeviceDialogFragment.context = context;
        registerDeviceDialogFragment.show(fm, null);

    }

    /**
     * Fetched on every construction, so each new tile reflects the shared parameter map at that
     * moment.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }


}
