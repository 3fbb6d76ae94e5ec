/*
 * Shows the group training tile from the homepage_tile_grouptraining layout, with colors and text
 * taken from the "groupersonaltraining" parameter entry. Tapping it opens the group training
 * landing page, whose URL comes from the cached MyZone object, in WebPageActivity. The
 * constructors all run init, which reads the login state and the parameter map before draw
 * inflates and styles the views. Nothing is loaded until the user taps.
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

public class HomepageTileGroupTrainingWidget extends LinearLayout {

    private Context context;
    boolean loggedIn = false;
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileGroupTrainingWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyle) {
        // Passes 0 as defStyleRes to the API 21 four-argument super constructor.
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileGroupTrainingWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // A context that is not a FragmentActivity makes this cast throw ClassCastException.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();

    }

    private void draw() {
        String key = "groupersonaltraining";

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this widget returns this widget itself, so the lookups below find the
        // inflated children.
        View view = inflater.inflate(R.layout.homepage_tile_grouptraining, this, true);
        // The lookup key is "groupersonaltraining", not a name derived from the class. If the key
        // is missing, the tile shows its XML defaults and is not clickable.
        HomePageParameter homePageParameter = homePageParameters.get(key);
        if (homePageParameter != null) {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);
            // Every color field must be a string Color.parseColor accepts, such as "#FF8800". A
            // malformed value throws while the tile is being built.
            btnAction.getBackground().setColorFilter(Color.parseColor(homePageParameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView mTVLine1 = view.findViewById(R.id.tvLine1);


            mTVLine1.setText(G2TextLib.formatText(homePageParameter.TextLine1));
            mTVLine1.setTextColor(Color.parseColor(homePageParameter.Text1Color));
            // An empty TextLine2 skips the second line entirely, so Text2Color only matters when
            // there is text to show.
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
                    AnalyticsLib.TrackHome("home", "grouptraining", "");
                    Util u = new Util();
                    // Reads the MyZone object cached under the key "myzone". It is null when
                    // nothing has been saved.
                    MyZone myZone = (MyZone) u.LoadObject(context, "myzone");
                    // WarnIfNoConnection is called first, so it runs even when myZone is null. The
                    // page opens only when both checks pass.
                    if (com.garrorex.lib.Lib.WarnIfNoConnection() && myZone != null) {
                        Intent I = new Intent(context, WebPageActivity.class);
                        I.putExtra("url", myZone.GroupTrainingLandingPageURL);
                        context.startActivity(I);
                    }
                }
            });
        }
    }


    /**
     * Fetches the shared parameter map from the static library call each time a tile is
     * constructed.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

}
