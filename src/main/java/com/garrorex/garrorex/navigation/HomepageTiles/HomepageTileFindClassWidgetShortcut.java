/*
 * A homepage tile that, when tapped, closes the navigation drawer with a local broadcast and then
 * opens ReserveActivity. When App.ClubBrandId is 5, it passes only the tile's data as the "type"
 * extra. For any other brand, it reads that data as a category id and looks up a club number in a
 * cached list of customer services. It then opens the classes tab with shortcut and club extras.
 * Every constructor ends in init, which draws the tile and attaches the click handler.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerServicesWithClub;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageTileFindClassWidgetShortcut extends HomepageTileWidgetBase {
    /**
     * Kept so the click handler can build intents and send broadcasts long after construction.
     */
    private Context context;
    FragmentActivity activity;

    public HomepageTileFindClassWidgetShortcut(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileFindClassWidgetShortcut(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileFindClassWidgetShortcut(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileFindClassWidgetShortcut(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The cast requires the view to be created inside a FragmentActivity; any other context
        // throws ClassCastException while the tile is being constructed.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw()
    {
        // draw(int) from the base class returns the tile view, and its btnAction child is the only
        // part that receives the click listener.
        View view = draw(R.drawable.find_class_small);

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
        // A tile marked forLayout ignores taps and sends no broadcast.
        if(forLayout){return;}

        // No active-button check precedes this, so the close broadcast is sent on every non-layout
        // tap, including the brand-5 path.
        Intent intent2 = new Intent();
        intent2.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        if(App.ClubBrandId == 5) {
            Intent goingActivity = new Intent(context, ReserveActivity.class);
            goingActivity.putExtra("type", parameters.data);
            context.startActivity(goingActivity);
            return;
        }

        //Get club number
        Util util = new Util();
        ArrayList<CustomerServicesWithClub> customerServices = (ArrayList<CustomerServicesWithClub>) util.LoadObject(App.AppContext(), "customerServicesByClub");
        // parseInt runs outside the try block, so a non-numeric parameters.data throws from the
        // click handler instead of reaching the catch.
        int catagoryId = Integer.parseInt(parameters.data);
        int clubNumber = 0;
        try{
            // The first matching entry wins. For example, data "12" with entries (UICategoryId 7,
            // ClubNumber 101) then (12, 205) gives clubNumber 205. A category of 0 or less, a null
            // list or no match leaves clubNumber at 0.
            if(catagoryId >0 && customerServices != null) {
                for ( CustomerServicesWithClub cs: customerServices) {
                    if(cs.UICategoryId ==catagoryId){
                        clubNumber = cs.ClubNumber;
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("la", ex.getMessage() );
        }

        Intent goingActivity = new Intent(context, ReserveActivity.class);
        goingActivity.putExtra("type", parameters.data);
        goingActivity.putExtra("shortcut", true);
        // The club number travels as a string, so the default 0 arrives as "0".
        goingActivity.putExtra("ServiceHomeClub", String.valueOf(clubNumber));
        goingActivity.putExtra("tab", ReserveActivity.ReserveTabs.classes);
        context.startActivity(goingActivity);

    }
}
