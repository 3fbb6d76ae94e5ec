/*
 * Builds the home-screen "about" tile. Every constructor runs init, which records the login state
 * and the home page parameters and then draws. Drawing inflates the tile layout into this view.
 * Only when a parameter keyed "about" exists does it apply that parameter's border, text and icon
 * colours and add a tap handler that logs an analytics event and opens AboutActivity. The hosting
 * context has to be a FragmentActivity because init casts it.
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

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileAboutWidget extends LinearLayout {
    FragmentActivity activity;
    private Context context;
    boolean loggedIn = false;
    /**
     * Tile settings keyed by tile name; this class reads only the "about" entry.
     */
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileAboutWidget(Context context) {
        super(context,null);
        this.init(context,null);
    }

    public HomepageTileAboutWidget(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.init(context,attrs);
    }

    public HomepageTileAboutWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        this.init(context,attrs);
    }

    public HomepageTileAboutWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context,attrs);
    }

    private void init(Context context, AttributeSet attributeSet){
        this.context = context;
        // The cast uses the view's own context, so any other host type throws ClassCastException
        // here, during construction.
        activity = (FragmentActivity) getContext();
        Lib api_lib = new Lib();
        loggedIn = api_lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        // draw runs last because it reads homePageParameters, which is set just above.
        this.draw();
    }

    private HashMap<String, HomePageParameter> getHomePageParameters(){
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated layout becomes this tile's child and the returned
        // view is the tile itself, so findViewById searches the new children.
        View view = inflater.inflate(R.layout.homepage_tile_about,this,true);
        HomePageParameter parameter = homePageParameters.get("about");

        // With no "about" entry the layout stays as inflated, keeping its default look and getting
        // no click handler.
        if (parameter != null) {
            FrameLayout btnAction = (FrameLayout) view.findViewById(R.id.btnAction);
            // Color.parseColor throws IllegalArgumentException for any string it cannot parse, and
            // that aborts construction.
            btnAction.getBackground().setColorFilter(Color.parseColor(parameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
            tvLine1.setText(G2TextLib.formatText(parameter.TextLine1));
            tvLine1.setTextColor(Color.parseColor(parameter.Text1Color));

            // When TextLine2 has no text, tvLine2 keeps whatever the layout defines.
            if (parameter.TextLine2.length() > 0) {
                TextView tvLine2 = (TextView) view.findViewById(R.id.tvLine2);
                tvLine2.setText(G2TextLib.formatText(parameter.TextLine2));
                tvLine2.setTextColor(Color.parseColor(parameter.Text2Color));
            }

            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            imgIcon.setColorFilter(Color.parseColor(parameter.IconColor));

            // The listener uses the context field, so the About screen starts from the same
            // activity that built the tile.
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLib.TrackHome("home", "about", "");

                    Intent aboutIntent = new Intent(context, AboutActivity.class);
                    context.startActivity(aboutIntent);
                }
            });
        }
    }
}
