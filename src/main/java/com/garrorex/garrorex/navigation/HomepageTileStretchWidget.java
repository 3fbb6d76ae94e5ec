/*
 * Builds the stretch tile on the home page from the "stretch" entry of the shared parameter map.
 * On a tap it opens the stretch landing page URL from the stored MyZone object in WebPageActivity.
 * Each constructor goes through init, which caches the context, login state and parameter map,
 * then draws once. The tap goes on only when the connection check returns true and a MyZone object
 * is stored. No analytics event is sent and no customer ID is added to the URL.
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

import java.util.HashMap;

public class HomepageTileStretchWidget extends LinearLayout {
    private Context context;
    /**
     * Cast from getContext in init, so the widget must be created with a FragmentActivity context.
     */
    FragmentActivity activity;

    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileStretchWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    public HomepageTileStretchWidget(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();

        Lib lib = new Lib();
        this.loggedIn = lib.IsUserLoggedIn(context);

        homePageParameters = getHomePageParameters();

        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout attaches to this widget, and the view lookups below search inside it.
        View view = inflater.inflate(R.layout.homepage_tile_stretch, this, true);
        // Without a "stretch" entry, the layout stays unstyled and gets no click listener.
        HomePageParameter parameter = homePageParameters.get("stretch");

        if (parameter != null) {
            FrameLayout btn = (FrameLayout)view.findViewById(R.id.btnAction);
            // Each colour string must be one Color.parseColor accepts, or it throws
            // IllegalArgumentException while the tile is built.
            btn.getBackground().setColorFilter(Color.parseColor(parameter.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView textView = (TextView)view.findViewById(R.id.tvLine1);
            textView.setText(G2TextLib.formatText(parameter.TextLine1));
            textView.setTextColor(Color.parseColor(parameter.Text1Color));

            // TextLine2 must be non-null. When it is empty, the second line keeps its layout
            // defaults.
            if (parameter.TextLine2.length() > 0) {
                textView = (TextView)view.findViewById(R.id.tvLine2);
                textView.setText(G2TextLib.formatText(parameter.TextLine2));
                textView.setTextColor(Color.parseColor(parameter.Text2Color));
            }

            ImageView imgView = (ImageView)view.findViewById(R.id.imgIcon);
            imgView.setColorFilter(Color.parseColor(parameter.IconColor));

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Nothing happens unless this call returns true.
                    if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                        Util util = new Util();
                        MyZone myzone = (MyZone)util.LoadObject(context, "myzone");
                        // When no MyZone is stored, the tap ends quietly and no screen opens.
                        if (myzone == null) {
                            return;
                        }
                        // The stored URL is passed on exactly as stored, without any customer
                        // query parameter.
                        String url = myzone.StretchLandingPageURL;

                        Intent intent = new Intent(context, WebPageActivity.class);
                        // The web page screen receives the URL under the extra key "url".
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
