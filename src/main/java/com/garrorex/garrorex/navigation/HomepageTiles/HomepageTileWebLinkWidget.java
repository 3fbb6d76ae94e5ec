/*
 * Shows a home page tile that opens a configured web link. draw builds the tile through the base
 * class with the web icon and routes taps on btnAction to processOnClick. Outside layout mode,
 * each tap first broadcasts a drawer-close request. Then, unless this tile is the active button,
 * it looks up the link by the tile's urlId, checks the connection and opens WebPageActivity with
 * the url. In the drawer style the activity starts after 300 ms.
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
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.WebLink;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;

public class HomepageTileWebLinkWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;


    public HomepageTileWebLinkWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWebLinkWidget(Context context, Style style)
    {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileWebLinkWidget(Context context, Style style, HomePageParameter homepageMessage)
    {
        super(context, style, homepageMessage);
        init(context, null);
    }

    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileWebLinkWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // The context must be a FragmentActivity, or this cast throws during construction.
        this.activity = ((FragmentActivity) getContext());
        draw();

    }

    private void draw()
    {
        // The base class draw gets the web icon and returns the view that holds btnAction; only
        // that child receives the tap listener.
        View view = draw(R.drawable.web_icon);
        LinearLayout action = (LinearLayout)view.findViewById(R.id.btnAction);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        // When forLayout is set, a tap does nothing: no close broadcast is sent and no page is
        // opened.
        if(!forLayout) {

            // Ask the navigation drawer to close.
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            // The drawer close is broadcast even when this tile is the active button; only the
            // navigation is skipped.
            if(isActiveButton) return;

            ClubDBOpenHelper homeDb = ClubDBOpenHelper.getInstance(App.AppContext());
            homeDb.open();
            WebLink web = homeDb.getWebLink(parameters.urlId, App.ClubBrandId, App.VariantId);

            // A tap ends without opening anything if there is no link row, if WarnIfNoConnection
            // returns false, or if the link's url is null.
            if(web == null) return;
            if (!Lib.WarnIfNoConnection()) return;

            if (web.url == null) return;

            final Intent i = new Intent(context, WebPageActivity.class);
            i.putExtra("url", web.url);
            if(style == Style.drawer) {
                // Add a delay in navigation drawer
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        context.startActivity(i);
                    }
                }, 300);
            }
            else {
                context.startActivity(i);
            }



        }
    }
}
