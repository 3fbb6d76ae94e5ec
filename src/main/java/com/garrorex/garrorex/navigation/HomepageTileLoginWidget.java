/*
 * Shows the login tile from the homepage_tile_login layout, styled from the "login" parameter
 * entry. A tap opens DigitPinLoginActivity when a PIN is stored, and otherwise opens
 * LoginActivity, but only when WarnIfNoConnection passes. The constructors all run init, which
 * reads the login flag and the parameter map before draw inflates and styles the views. The PIN
 * check runs on each tap, so storing a PIN after the tile is built changes which screen opens.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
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

import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileLoginWidget extends LinearLayout {

    private Context context;
    boolean loggedIn = false;
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileLoginWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyle) {
        // Uses the API 21 four-argument super constructor with 0 for defStyleRes.
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The tile must live in a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();

    }

    private void draw() {
        String key = "login";

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_tile_login, this, true);
        // A missing "login" entry leaves the XML defaults and no click listener.
        HomePageParameter homePageParameter = homePageParameters.get(key);
        if (homePageParameter != null) {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);
            // Every color field must be a string Color.parseColor accepts, such as "#AARRGGBB". A
            // malformed one throws while the tile is being built.
            btnAction.getBackground().setColorFilter(Color.parseColor(homePageParameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView mTVLine1 = view.findViewById(R.id.tvLine1);


            mTVLine1.setText(G2TextLib.formatText(homePageParameter.TextLine1));
            mTVLine1.setTextColor(Color.parseColor(homePageParameter.Text1Color));
            // TextLine2 must not be null. An empty value leaves the second line unstyled.
            if (homePageParameter.TextLine2.length() > 0) {
                TextView tvLine2 = view.findViewById(R.id.tvLine2);
                tvLine2.setText(G2TextLib.formatText(homePageParameter.TextLine2));
                tvLine2.setTextColor(Color.parseColor(homePageParameter.Text2Color));
            }
            ImageView imgIcon = view.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(homePageParameter.IconColor));


            // Button event
            btnAction.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AnalyticsLib.TrackHome("home", "login", "");

                    AppUtil appUtil = new AppUtil();
                    Intent I;
                    // The PIN screen opens without a connection check.
                    if (appUtil.HasPin(context)) {
                        I = new Intent(context, DigitPinLoginActivity.class);
                        context.startActivity(I);
                    } else {

                        // The full login screen opens only when WarnIfNoConnection returns true.
                        // Otherwise the tap ends after the analytics event.
                        if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                            I = new Intent(context, LoginActivity.class);
                            context.startActivity(I);
                        }
                    }
                }
            });
        }
    }


    /**
     * Each tile construction fetches the shared map through the static library getter.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

}
