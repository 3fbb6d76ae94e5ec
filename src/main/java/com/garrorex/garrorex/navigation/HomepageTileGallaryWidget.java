/*
 * Builds the home-page gallery tile. On construction it reads the login state and the shared
 * home-page parameter map, inflates the tile layout and styles it from the "gallery" entry. That
 * entry supplies the border, text and icon colors and one or two text lines. Tapping the tile logs
 * an analytics event and opens the gallery screen. The tile is drawn once, from init.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.g2.lib.G2TextLib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileGallaryWidget extends LinearLayout {

        boolean loggedIn = false;
        HashMap<String, HomePageParameter> homePageParameters;
        FragmentActivity activity;
        private Context context;

    public HomepageTileGallaryWidget(Context context) {
        super(context, null);
        init(context, null);

    }
    public HomepageTileGallaryWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageTileGallaryWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomepageTileGallaryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The hosting context must be a FragmentActivity; any other context makes this cast throw
        // during construction.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();
    }
    private void draw(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added under this widget, so the lookups below
        // search the new children.
        View view = inflater.inflate(R.layout.homepage_tile_gallery, this, true);
        HomePageParameter hpp;
        hpp = homePageParameters.get("gallery");
        // With no "gallery" entry the layout stays unstyled and tapping it does nothing.
        if(hpp != null) {
            FrameLayout layout = view.findViewById(R.id.btnAction);
            Drawable background = layout.getBackground();
            // The color strings must parse with Color.parseColor, for example "#RRGGBB"; a bad
            // value throws IllegalArgumentException. SRC_IN recolors the background inside its own
            // shape.
            background.setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine = view.findViewById(R.id.tvLine1);
            tvLine.setText(G2TextLib.formatText(hpp.TextLine1));
            tvLine.setTextColor(Color.parseColor(hpp.Text1Color));
            // An empty second line leaves tvLine2 as the layout defines it; TextLine2 must be
            // non-null, since length() is called on it.
            if (hpp.TextLine2.length() > 0) {
                tvLine = view.findViewById(R.id.tvLine2);
                tvLine.setText(G2TextLib.formatText(hpp.TextLine2));
                tvLine.setTextColor(Color.parseColor(hpp.Text2Color));
            }
            ((ImageView) view.findViewById(R.id.imgIcon)).setColorFilter(Color.parseColor(hpp.IconColor));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged on every tap, before GalleryActivity is started from the
                    // widget's context.
                    AnalyticsLib.TrackHome("home", "gallery", "");
                    Intent i = new Intent(context, GalleryActivity.class);
                    context.startActivity(i);

                }
            });
        }
    }
    private HashMap<String, HomePageParameter> getHomePageParameters(){
        HashMap<String, HomePageParameter> values = com.garrorex.lib.Lib.getHomePageParameters();
        return values;
    }
}
