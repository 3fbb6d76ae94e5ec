/*
 * Builds a home-page tile with the myzone_small icon that hands the saved customer over to the
 * MyZone app. init keeps the context and draws the tile through the base class, wiring btnAction
 * to processOnClick. A tap closes the drawer. When the tile is neither layout-only nor the active
 * button, it loads the saved customer. If MyZone is installed it then asks for a MyZone GUID;
 * otherwise it opens the store page with the customer and club IDs.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.MyZoneLib;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

public class HomepageTileMyZoneWidget extends HomepageTileWidgetBase{
    FragmentActivity activity;
    private Context context;
    MyZoneLib mzLib;

    public HomepageTileMyZoneWidget(Context context) {
        super(context);
        init(context, null);

    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileMyZoneWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public  HomepageTileMyZoneWidget(Context context, Style style){
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public  HomepageTileMyZoneWidget(Context context, Style style, HomePageParameter parms){
        super(context, style,parms);
        init(context, null);
    }

    private void init(Context context, AttributeSet attr) {
        this.context = context;
        // The cast requires the hosting context to be a FragmentActivity, otherwise construction
        // throws ClassCastException.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw(){
        View v = draw(R.drawable.myzone_small);

        LinearLayout btn = (LinearLayout) v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });

    }

    private void processOnClick() {
        if (forLayout) return;
        Intent intent = new Intent(); //Send Broadcast to Close Drawer
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Taps on the active button stop after the drawer-close broadcast.
        if (!isActiveButton) {
            Util util = new Util();
            // The customer comes from the object store under the key CustomerBasic; with no saved
            // customer the tap does nothing beyond closing the drawer.
            CustomerBasic cb = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
            if(cb != null) {
                MyZoneLib myzone = new MyZoneLib();
                // Only the store branch uses the customer's ID and ClubID; the installed branch
                // needs the context alone.
                if(myzone.isMyZoneInstalled(context)) {
                    myzone.requestMyZoneGuid(context);
                } else {
                    myzone.goToAppStoreMyZonePage(context,cb.ID,cb.ClubID);
                }
            }
         }
    }
}
