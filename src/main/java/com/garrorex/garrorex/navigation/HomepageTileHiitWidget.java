/*
 * Shows the HIIT tile from the homepage_tile_hiit layout, styled from the "hiit" parameter entry.
 * Tapping it opens the HIIT landing page, whose URL is read from the cached MyZone object, in
 * WebPageActivity. Every constructor calls init, which reads the login state and the parameter map
 * before draw inflates the layout and applies text and colors. The MyZone object is loaded only
 * inside the click handler, so each tap reads whatever is cached at that moment.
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
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileHiitWidget extends LinearLayout {
    private Context context;
    boolean loggedIn = false;
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileHiitWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs, int defStyle) {
        // Calls the API 21 super constructor with 0 for defStyleRes.
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileHiitWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Throws ClassCastException when the context is not a FragmentActivity.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();

    }

    private void draw() {
        String key = "hiit";

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this widget the parent, and the returned view is
        // this widget.
        View view = inflater.inflate(R.layout.homepage_tile_hiit, this, true);
        // Without a "hiit" entry, the layout keeps its defaults and tapping does nothing.
        HomePageParameter homePageParameter = homePageParameters.get(key);
        if (homePageParameter != null) {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);
            // Each color field must parse with Color.parseColor, for example "#00AAFF". An invalid
            // string throws during construction.
            btnAction.getBackground().setColorFilter(Color.parseColor(homePageParameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView mTVLine1 = view.findViewById(R.id.tvLine1);


            mTVLine1.setText(G2TextLib.formatText(homePageParameter.TextLine1));
            mTVLine1.setTextColor(Color.parseColor(homePageParameter.Text1Color));
            // TextLine2 must not be null. When it is empty, the second line keeps its XML state.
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
                    AnalyticsLib.TrackHome("home", "hiit", "");
                    Util u = new Util();
                    // The cached MyZone object is stored under the key "myzone".
                    MyZone myZone = (MyZone) u.LoadObject(context, "myzone");
                    // The page opens only when WarnIfNoConnection returns true. The URL is
                    // HIITLandingPageURL, taken as is from the cached object.
                    if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                        Intent I = new Intent(context, WebPageActivity.class);
                        I.putExtra("url", myZone.HIITLandingPageURL);
                        context.startActivity(I);
                    }
                }
            });
        }
    }


    /**
     * Each construction fetches the parameter map through the static library call.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

}
