/*
 * Builds the Studio Zone tile on the home page from the "studiozone" entry of the shared parameter
 * map and colours its button, text lines and icon. Each constructor goes through init, which
 * caches the context, login state and parameter map, then draws once. A tap opens
 * PTVideoListActivity with two fixed extras. It makes no connection check, no login check and no
 * analytics call.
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
import com.garrorex.garrorex.ptvideos.PTVideoListActivity;
import com.g2.lib.G2TextLib;

import java.util.HashMap;

public class HomepageTileStudioZoneWidget extends LinearLayout
{
    private Context context;
    /**
     * Cast from getContext in init, so the widget must be created with a FragmentActivity context
     * or construction throws ClassCastException.
     */
    FragmentActivity activity;

    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileStudioZoneWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    public HomepageTileStudioZoneWidget(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();

        Lib lib = new Lib();
        this.loggedIn = lib.IsUserLoggedIn(context);

        homePageParameters = getHomePageParameters();

        // Drawing runs in the constructor, so the tile is styled before it is attached to a
        // parent.
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added to this widget and the lookups below search
        // inside it.
        View view = inflater.inflate(R.layout.homepage_tile_studiozone, this, true);
        // Without a "studiozone" entry, the layout keeps its defaults and gets no click listener.
        HomePageParameter parameter = homePageParameters.get("studiozone");

        if (parameter != null) {
            FrameLayout btn = (FrameLayout)view.findViewById(R.id.btnAction);
            // Color.parseColor throws IllegalArgumentException for an unparseable string, so each
            // colour field must be valid.
            btn.getBackground().setColorFilter(Color.parseColor(parameter.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView textView = (TextView)view.findViewById(R.id.tvLine1);
            textView.setText(G2TextLib.formatText(parameter.TextLine1));
            textView.setTextColor(Color.parseColor(parameter.Text1Color));

            // TextLine2 must be non-null. When it is empty, the second text view is left unchanged
            // and Text2Color is not parsed.
            if (parameter.TextLine2.length() > 0) {
                textView = (TextView)view.findViewById(R.id.tvLine2);
                textView.setText(G2TextLib.formatText(parameter.TextLine2));
                textView.setTextColor(Color.parseColor(parameter.Text2Color));
            }

            ImageView imgView = (ImageView)view.findViewById(R.id.imgIcon);
            imgView.setColorFilter(Color.parseColor(parameter.IconColor));

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, PTVideoListActivity.class);
                    // Both extras are fixed, so every tap opens the same list. The literal 0 is
                    // stored as an int extra, so the receiving screen must read CategoryID as an
                    // int.
                    intent.putExtra("STUDIOZONEFLAG", true);
                    intent.putExtra("CategoryID", 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
