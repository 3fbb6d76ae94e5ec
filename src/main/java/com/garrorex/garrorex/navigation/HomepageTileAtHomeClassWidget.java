/*
 * Builds the home-screen at-home workouts tile. init records the login state and the home page
 * parameters, then draw inflates the layout. When an "athomeworkouts" parameter exists, draw
 * styles the tile and installs a tap handler. The tap reloads the saved MyZone and CustomerBasic
 * objects, logs an analytics event, and opens PTVideoListActivity only for a logged-in customer
 * with training access. Any exception raised in the handler is caught and printed instead of being
 * passed on.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileAtHomeClassWidget extends LinearLayout {
    FragmentActivity activity;
    private Context context;
    /**
     * This is set once in init, so a login or logout after the tile is built does not change what
     * a tap does.
     */
    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileAtHomeClassWidget(Context context) {
        super(context,null);
        this.init(context,null);
    }

    public HomepageTileAtHomeClassWidget(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.init(context,attrs);
    }

    public HomepageTileAtHomeClassWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        this.init(context,attrs);
    }

    private void init(Context context, AttributeSet attributeSet){
        this.context = context;
        // The host must be a FragmentActivity, or this cast throws during construction.
        activity = (FragmentActivity) getContext();
        Lib api_lib = new Lib();

        loggedIn = api_lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        this.draw();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters(){
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_tile_athomeworkouts,this,true);
        // A missing "athomeworkouts" entry leaves the tile unstyled and without a tap handler.
        HomePageParameter parameter = homePageParameters.get("athomeworkouts");

        if (parameter != null) {
            FrameLayout btnAction = (FrameLayout)view.findViewById(R.id.btnAction);
            // Border, text and icon colours come from colour strings in the parameter, and
            // Color.parseColor throws on any string it cannot parse.
            btnAction.getBackground().setColorFilter(Color.parseColor(parameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
            tvLine1.setText(G2TextLib.formatText(parameter.TextLine1));
            tvLine1.setTextColor(Color.parseColor(parameter.Text1Color));

            // The second line is filled in only when TextLine2 has text; otherwise the layout's
            // own content remains.
            if (parameter.TextLine2.length() > 0) {
                TextView tvLine2 = (TextView)view.findViewById(R.id.tvLine2);
                tvLine2.setText(G2TextLib.formatText(parameter.TextLine2));
                tvLine2.setTextColor(Color.parseColor(parameter.Text2Color));
            }

            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(parameter.IconColor));

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        new AppUtil();
                        Util util = new Util();
                        // Both objects are loaded through Util.LoadObject at tap time under the
                        // keys "myzone" and "CustomerBasic", so the check uses whatever was last
                        // saved under those keys.
                        MyZone myZone = (MyZone) util.LoadObject(context, "myzone");
                        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

                        Boolean ptVideosEnabled = false;
                        // A missing MyZone leaves PT videos disabled. Only a flag value of exactly
                        // 1 enables them, so 0 and 2 both count as off.
                        if (myZone != null)
                            ptVideosEnabled = (myZone.IsPTVideosEnabled == 1);

                        // The event is logged before the access check, so taps that open nothing
                        // are still counted.
                        AnalyticsLib.TrackHome("home", "athomeworkouts", "");

                        // Access needs login plus either PT videos enabled together with
                        // HasTraining, or either unlimited flag. For example, a logged-in customer
                        // with IsPTVideosEnabled 0 but HasUnlimitedTraining true gets through,
                        // while one with only HasTraining does not. When loggedIn is false, the
                        // customer fields are never read.
                        if (loggedIn && ((ptVideosEnabled && customerBasic.HasTraining) || customerBasic.HasUnlimitedTraining || customerBasic.HasUnlimitedPrivateTraining)) {

                            Intent intent = new Intent(context, PTVideoListActivity.class);
                            intent.putExtra("CategoryID", 0);
                            intent.putExtra("STUDIOZONEFLAG", false);
                            context.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
