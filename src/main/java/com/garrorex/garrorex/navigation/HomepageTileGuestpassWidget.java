/*
 * Shows the guest pass tile, styled from the "guestpass" parameter entry. A tap is routed by login
 * state: logged-in users go to GuestsActivity, while other users either search for a club to get a
 * free pass or go straight to the free pass barcode, depending on AppUtil.CanCreateGuestPass. The
 * constructors all go through init, which reads the login flag and the parameter map before draw
 * builds the views. A login that happens after the tile is created only takes effect once the tile
 * is rebuilt.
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
import com.garrorex.garrorex.freepass.FreePassBarcodeActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileGuestpassWidget extends LinearLayout {

    private Context context;
    boolean loggedIn = false;
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileGuestpassWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyle) {
        // Uses the API 21 four-argument super constructor with no default style resource.
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileGuestpassWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The tile must be hosted in a FragmentActivity, or this cast fails.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();

    }

    private void draw() {
        String key = "guestpass";

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_tile_guestpass, this, true);
        // A missing "guestpass" entry leaves the XML defaults and no click listener.
        HomePageParameter homePageParameter = homePageParameters.get(key);
        if (homePageParameter != null) {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);
            // Color.parseColor throws IllegalArgumentException for a string that is not a
            // recognized color, so every color field must be well formed.
            btnAction.getBackground().setColorFilter(Color.parseColor(homePageParameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView mTVLine1 = view.findViewById(R.id.tvLine1);


            mTVLine1.setText(G2TextLib.formatText(homePageParameter.TextLine1));
            mTVLine1.setTextColor(Color.parseColor(homePageParameter.Text1Color));
            // TextLine2 must be non-null. An empty value leaves tvLine2 as the layout defines it.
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
                    // Uses the login flag captured in init, not the current login state. Only this
                    // logged-in branch records an analytics event.
                    if (loggedIn) {
                        AnalyticsLib.TrackHome("home", "vipGuestPass", "");
                        Intent I = new Intent(context, GuestsActivity.class);
                        context.startActivity(I);
                    } else {
                        AppUtil appUtil = new AppUtil();
                        Intent I;
                        // The choice is made on every tap, so a change in CanCreateGuestPass
                        // between taps changes which screen opens.
                        if (appUtil.CanCreateGuestPass()) {
                            I = new Intent(context, FindClubActivity.class);
                            // Passes "freepass" as the ClubSearchType extra on the
                            // FindClubActivity intent.
                            I.putExtra("ClubSearchType", "freepass");
                        } else {
                            I = new Intent(context, FreePassBarcodeActivity.class);
                        }
                        context.startActivity(I);
                    }
                }
            });
        }
    }


    /**
     * Delegates to the static library getter, and this tile reads only its own key from the map.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

}
