/*
 * Builds the home page NCFIT tile from the "ncfit" home page parameter and opens a configured web
 * page in WebPageActivity when tapped. draw() applies the parameter's colors and text and attaches
 * the click handler, which records analytics, requires a connection and looks up the first
 * "MemberService"/"NCFIT" mobile link. The link's {clubid} placeholder is filled from the stored
 * customer before the URL is passed as the "url" extra. Without the parameter the tile is inflated
 * but inert.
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
import com.garrorex.app.MobileAppLink;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.g2.lib.G2TextLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.HashMap;

public class HomepageTileNcFit extends LinearLayout {

    FragmentActivity activity;
    HashMap<String, HomePageParameter> homePageParameters;
    private Context context;
    boolean loggedIn = false;

    public HomepageTileNcFit(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageTileNcFit(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileNcFit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileNcFit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * The context and parameter map must be stored before draw() reads them.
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
        View iv = inflater.inflate(R.layout.homepage_tile_ncfit, this, true);

        HomePageParameter param = homePageParameters.get("ncfit");

        if (param != null) {
            FrameLayout btnNCFit = iv.findViewById(R.id.btnAction);
            // BorderColor, Text1Color and IconColor are parsed unchecked, so the "ncfit" entry
            // must provide valid color strings for each of them.
            btnNCFit.getBackground().setColorFilter(Color.parseColor(param.BorderColor), PorterDuff.Mode.SRC_IN);

            TextView tvNCFitLine1 = iv.findViewById(R.id.tvLine1);
            tvNCFitLine1.setText(G2TextLib.formatText(param.TextLine1));
            tvNCFitLine1.setTextColor(Color.parseColor(param.Text1Color));

            // The second text line is applied only when TextLine2 is non-empty.
            if (param.TextLine2.length() > 0) {
                TextView tvNCFitLine2 = iv.findViewById(R.id.tvLine2);
                tvNCFitLine2.setText(G2TextLib.formatText(param.TextLine2));
                tvNCFitLine2.setTextColor(Color.parseColor(param.Text2Color));
            }

            ImageView imgNCFitIcon = iv.findViewById(R.id.imgIcon);
            imgNCFitIcon.setColorFilter(Color.parseColor(param.IconColor));

            btnNCFit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    AnalyticsLib.TrackHome("home", "ncfit", "");

                    // Without a connection the tap stops here, after analytics has already been
                    // recorded.
                    boolean connected = com.garrorex.lib.Lib.WarnIfNoConnection();
                    if (!connected)
                        return;

                    Intent openWebPage = new Intent(context, WebPageActivity.class);
                    // The intent is created up front but started only if at least one link is
                    // found.
                    ArrayList<MobileAppLink> mobileAppLinks = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLinks("MemberService", "NCFIT");
                    // An empty link list means the tap opens nothing; when several links exist,
                    // only the first one is used.
                    if (mobileAppLinks.size() > 0) {

                        String website = mobileAppLinks.get(0).URL;
                        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
                        // String.replace substitutes every occurrence. For example,
                        // "page?club={clubid}" with ClubID 42 becomes "page?club=42"; with no
                        // stored customer the placeholder is passed on unchanged.
                        if (customer != null)
                            website = website.replace("{clubid}", Integer.toString(customer.ClubID));
                        openWebPage.putExtra("url", website);
                        context.startActivity(openWebPage);
                    }
                }
            });
        }
    }

    private HashMap<String, HomePageParameter> getHomePageParameters() {
        return com.garrorex.lib.Lib.getHomePageParameters();
    }
}
