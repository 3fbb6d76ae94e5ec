/*
 * A homepage tile that opens the gift-card purchase page in WebPageActivity. On tap it reads the
 * purchase URL stored under the key URL-PurchaseGiftCard in ClubDBOpenHelper. It appends the
 * cached customer's EncryptedID as CustId when a customer is stored and the user is logged in,
 * then starts the page. Unlike the other tiles here, it sends the drawer-close broadcast only in
 * drawer style, just before the delayed start.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class HomepageTileGiftCardWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;

    public HomepageTileGiftCardWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileGiftCardWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileGiftCardWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileGiftCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.gift_card_small);

        LinearLayout btnAction = view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        // Both guards return before the analytics event, so a layout tile and the active tile are
        // neither tracked nor able to send a close broadcast.
        if(forLayout){return;}
        if(isActiveButton){
            return;
        }

        AnalyticsLib.TrackHome("menu", "buyGiftCard", "");

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        // The URL is looked up on every tap rather than cached in the widget.
        final String url = clubDBOpenHelper.GetURL("URL-PurchaseGiftCard");

        Util util = new Util();
        // The code treats a null result as no stored customer and falls back to the plain URL.
        final CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

        final Intent goingActivity=new Intent(context, WebPageActivity.class);
        final Intent finalGoingActivity = goingActivity;
        final String finalUrl = url;
        // The id is appended only when a customer is stored and loggedIn is true; any other case
        // sends the URL unchanged.
        if(customerBasic != null && loggedIn) {
            if (customerBasic != null) {
                String customerid = customerBasic.EncryptedID;
                // A "?" after the first character means a query string exists, so the id is joined
                // with "&". For example, "buy?a=1" becomes "buy?a=1&CustId=" plus the id, and
                // "buy" becomes "buy?CustId=" plus the id.
                if (finalUrl.indexOf("?") > 0) {
                    goingActivity.putExtra("url", finalUrl + "&CustId=" + customerid);
                } else {
                    goingActivity.putExtra("url", finalUrl + "?CustId=" + customerid);
                }
            }
        }
        else {
            goingActivity.putExtra("url", finalUrl);
        }

        // The close broadcast and the 300 ms delay come together here; in other styles the page
        // opens at once and no close broadcast is sent.
        if(style == Style.drawer) {
            Intent intent2 = new Intent();
            intent2.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(finalGoingActivity);
                }
            }, 300);
        }
        else {
            context.startActivity(goingActivity);
        }
    }
}
