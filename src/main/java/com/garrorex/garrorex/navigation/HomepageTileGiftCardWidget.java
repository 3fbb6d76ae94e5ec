/*
 * Builds one home page tile from the homepage_tile_studiozone layout and styles it from the
 * "studiozone" entry of the home page parameter map. Tapping it opens the gift card purchase page
 * in WebPageActivity. Every constructor runs init, which stores the context, reads the login state
 * once and fetches the parameter map before calling draw, so draw can rely on those fields being
 * set. Because the login flag is read only at construction, the click handler uses the login state
 * from when the tile was built.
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

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class HomepageTileGiftCardWidget extends LinearLayout {

    private Context context;
    boolean loggedIn = false;
    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;

    public HomepageTileGiftCardWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyle) {
        // The four-argument LinearLayout super constructor exists only from API 21, and passing 0
        // means no default style resource is applied.
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The tile must be created with a FragmentActivity as its context, otherwise this cast
        // throws ClassCastException.
        activity = (FragmentActivity) getContext();
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();

    }

    private void draw() {
        String key = "studiozone";

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout is added as a child of this LinearLayout and
        // the returned view is this widget, so the later findViewById calls search the tile's own
        // subtree.
        View view = inflater.inflate(R.layout.homepage_tile_studiozone, this, true);
        HomePageParameter homePageParameter = homePageParameters.get(key);
        // If there is no "studiozone" entry, the layout keeps its XML defaults and the button gets
        // no click listener, so tapping does nothing.
        if (homePageParameter != null) {
            FrameLayout btnAction = view.findViewById(R.id.btnAction);
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on any other string. SRC_IN recolors the background while
            // keeping its alpha shape.
            btnAction.getBackground().setColorFilter(Color.parseColor(homePageParameter.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView mTVLine1 = view.findViewById(R.id.tvLine1);


            mTVLine1.setText(G2TextLib.formatText(homePageParameter.TextLine1));
            mTVLine1.setTextColor(Color.parseColor(homePageParameter.Text1Color));
            // TextLine2 must not be null. When it is empty, tvLine2 keeps its layout text and
            // Text2Color is not applied.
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
                    AnalyticsLib.TrackHome("menu", "buyGiftCard", "");
                    ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
                    String url = clubDBOpenHelper.GetURL("URL-PurchaseGiftCard");
                    Util util = new Util();
                    // Returns null when no CustomerBasic is cached. In that case only the
                    // analytics event fires and no page opens.
                    CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

                    if (customerBasic != null) {
                        Intent I = new Intent(context, WebPageActivity.class);
                        // A logged-out user gets the configured URL unchanged, with no customer id
                        // appended.
                        if (loggedIn) {
                            if (customerBasic != null) {
                                if (url.indexOf("?") > 0) {
                                    url += "&CustId=" + customerBasic.EncryptedID;
                                } else {
                                    url += "?CustId=" + customerBasic.EncryptedID;
                                }
                            }
                        }

                        I.putExtra("url", url);
                        context.startActivity(I);
                    }
                }
            });
        }
    }


    /**
     * Each tile class calls this same static getter and reads only its own key from the result.
     */
    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }

}
