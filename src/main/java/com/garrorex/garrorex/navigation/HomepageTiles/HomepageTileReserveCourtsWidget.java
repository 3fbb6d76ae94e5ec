/*
 * Builds a reservation tile that opens ReserveActivity on its courts tab. Every constructor calls
 * init, which stores the context, sets activityToStart and draws immediately with the about icon
 * through the base draw. Tapping btnAction runs processOnClick. It broadcasts the drawer-close
 * action and, unless this tile is active, starts the activity with the tab and optional data
 * extras.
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

public class HomepageTileReserveCourtsWidget  extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileReserveCourtsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileReserveCourtsWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileReserveCourtsWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileReserveCourtsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileReserveCourtsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileReserveCourtsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        activityToStart = ReserveActivity.class;
        draw();
    }
    /**
     * Inflation is left to the base draw(int); the cast assumes btnAction is a LinearLayout.
     */
    private void draw(){
        View rootView = draw(R.drawable.about_small);

        LinearLayout buttonAction = (LinearLayout) rootView.findViewById(R.id.btnAction);
        buttonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    /**
     * Layout-only tiles return before the drawer-close broadcast.
     */
    private void processOnClick(){
        if (forLayout) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        // When this tile is the active button, the tap stops after closing the drawer.
        if (isActiveButton == false) {
            final Intent i = new Intent(context, activityToStart);
            // Selects ReserveTabs.courts in the opened ReserveActivity.
            i.putExtra("tab", ReserveActivity.ReserveTabs.courts);

            // parameters must be non-null when tapped. Its data is attached as the "data" extra
            // only if it is present.
            if(parameters.data != null)
                i.putExtra("data", parameters.data);

            // Drawer taps start the activity 300 ms later on the main looper; all other styles
            // start it right away.
            if(style == Style.drawer) {
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    public void run(){
                        context.startActivity(i);
                    }
                }, 300L);
            }
            else
                context.startActivity(i);

        }
    }

}
