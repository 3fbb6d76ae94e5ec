/*
 * Builds a tile that opens ReserveActivity on its last-used tab, for the homepage or the drawer.
 * Each constructor passes its arguments to the base class and then calls init. init keeps the
 * context, picks the activity to launch and draws the tile from a drawable with a click handler. A
 * tap runs processOnClick, which broadcasts a drawer-close action. Unless the tile is a layout
 * preview or the active button, it then starts the activity, after a delay in drawer style.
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

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.ReserveActivity;

public class HomepageTileReserveWidget extends HomepageTileWidgetBase {

    FragmentActivity activity;
    private Context context;

    public HomepageTileReserveWidget(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Sets style here as well as passing it up, so processOnClick compares against the value given
     * to this constructor.
     */
    public HomepageTileReserveWidget(Context context, Style style){
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileReserveWidget(Context context, Style style, HomePageParameter p){
        super(context, style, p);
        init(context, null);
    }

    public HomepageTileReserveWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileReserveWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileReserveWidget(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException during construction.
        activity = (FragmentActivity)getContext();

        // processOnClick builds its launch Intent from this class when the tile is tapped.
        activityToStart = ReserveActivity.class;
        draw();

    }

    private void draw(){


        // The view returned by the inherited draw overload has to contain R.id.btnAction, because
        // the click handler is attached to that child.
        View myView = draw(R.drawable.about_small);

        LinearLayout btnAction = myView.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });

    }


    private void processOnClick(){
        if (forLayout) //If in layout - return
            return;

        //Send broadcast to close open Drawer
        Intent newIntent = new Intent();
        // The close broadcast goes out before the active-button check, so tapping the tile for the
        // current screen still closes the drawer.
        newIntent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);

        if(isActiveButton)
            return;

        final Intent launchIntent = new Intent(context, activityToStart);
        // ReserveActivity is asked to open on its last-used tab; the homepage data is forwarded
        // only when it is not null.
        launchIntent.putExtra("tab", ReserveActivity.ReserveTabs.lastused);
        if(parameters.data != null)
            launchIntent.putExtra("data", parameters.data);

        // In drawer style the start is posted to the main looper 300 ms later; every other style
        // starts the activity at once.
        if(style == Style.drawer){
            //Give Drawer a chance to close before launching
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                             public void run() {
                                 context.startActivity(launchIntent);
                             }
                         }
                    , 300);
        }
        else {
            context.startActivity(launchIntent);
        }
    }

}
