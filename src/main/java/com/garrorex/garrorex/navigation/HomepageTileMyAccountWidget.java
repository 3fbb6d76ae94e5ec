/*
 * Builds the home page "my account" tile from the "myaccount" home page parameter. init() stores
 * the context and loads the parameters, then draw() inflates the layout, colors the border, text
 * and icon, and makes the tile open MembershipActivity after an analytics event. When the
 * parameter is missing the tile is inflated but left unstyled and without a click handler.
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
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.membership.MembershipActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileMyAccountWidget extends LinearLayout {

    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;
    private Context context;
    boolean loggedIn = false;



    public HomepageTileMyAccountWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyAccountWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    /**
     * The context and parameter map have to be in place before draw(), which reads both.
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
        View iv = inflater.inflate(R.layout.homepage_tile_myaccount, this, true);

        // Without a "myaccount" entry the tile stays inert, because the listener is only attached
        // inside this block.
        HomePageParameter param = homePageParameters.get("myaccount");
        if (param != null) {
            FrameLayout btnMyAccount = iv.findViewById(R.id.btnAction);
            // BorderColor, Text1Color and IconColor are parsed without blank checks, so the entry
            // must supply a valid color string for each of them.
            btnMyAccount.getBackground().setColorFilter(Color.parseColor(param.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView tvMemberServicesLine1 = iv.findViewById(R.id.tvLine1);
            tvMemberServicesLine1.setText(G2TextLib.formatText(param.TextLine1));
            tvMemberServicesLine1.setTextColor(Color.parseColor(param.Text1Color));

            if (param.TextLine2.length() > 0) {
                TextView tvMemberServicesLine2 = iv.findViewById(R.id.tvLine2);
                tvMemberServicesLine2.setText(G2TextLib.formatText(param.TextLine2));
                tvMemberServicesLine2.setTextColor(Color.parseColor(param.Text2Color));
            }

            ImageView imgIconMemberServices = iv.findViewById(R.id.imgIcon);
            imgIconMemberServices.setColorFilter(Color.parseColor(param.IconColor));

            btnMyAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The analytics event is recorded before the activity starts, on every tap.
                    AnalyticsLib.TrackHome("home", "myAccount", "");

                    Intent membershipIntent = new Intent(context, MembershipActivity.class);
                    context.startActivity(membershipIntent);
                }
            });
        }
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
