/*
 * Builds the home page MyZone tile, whose only behavior is its click handler. draw() inflates the
 * layout and attaches a listener that reads the stored customer at tap time. If a customer is
 * stored, it either launches the MyZone app when MyZoneLib reports it installed, or opens the
 * MyZone page for that customer's ID and ClubID. No parameter values are applied to the tile's
 * appearance in this code.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.MyZoneLib;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import java.util.HashMap;

public class HomepageTileMyZoneWidget extends LinearLayout {

    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;
    private Context context;
    boolean loggedIn = false;


    public HomepageTileMyZoneWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }



    /**
     * The context must be stored before draw(), because both the inflater and the click handler
     * use it.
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
        View iv = inflater.inflate(R.layout.homepage_tile_myzone, this, true);

        // The customer is loaded on each tap rather than at construction, so a customer saved
        // after the tile was built is still picked up.
        FrameLayout btnAction = iv.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Util uti = new Util();
                CustomerBasic customer = (CustomerBasic) uti.LoadObject(context, "CustomerBasic");
                // With no stored customer the tap does nothing, since both the app launch and the
                // page need the customer's data.
                if (customer != null) {
                    MyZoneLib myZoneLib = new MyZoneLib();
                    // An installed MyZone app takes precedence; only when it is absent does the
                    // page open with customer.ID and customer.ClubID.
                    if (myZoneLib.MyZoneInstalled(context))
                        myZoneLib.LaunchMyZoneApp(context);
                    else
                        myZoneLib.GoToMyZonePage(context, customer.ID, customer.ClubID);
                }
            }
        });
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
