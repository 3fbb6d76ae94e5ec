/*
 * Builds a reservation tile that opens ReserveActivity on its classes tab. Construction runs init,
 * which sets activityToStart and draws at once through the base draw with the about icon. The
 * action button then calls processOnClick. That method closes the drawer by local broadcast and,
 * unless this tile is the active button, starts activityToStart with the tab and any tile data as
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

public class HomepageTileReserveClassWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileReserveClassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileReserveClassWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileReserveClassWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileReserveClassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileReserveClassWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileReserveClassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * The base draw(int) inflates the tile; btnAction must be a LinearLayout for the cast here.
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
     * Taps on layout-only tiles are ignored before any broadcast is sent.
     */
    private void processOnClick(){
        if (forLayout) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        // An active tile only closes the drawer and starts nothing.
        if (isActiveButton == false) {
            final Intent i = new Intent(context, activityToStart);
            // The classes tab extra is the only value that sets this tile apart from the courts
            // and PT tiles.
            i.putExtra("tab", ReserveActivity.ReserveTabs.classes);

            // Requires parameters to be set. Its data is forwarded as the "data" extra only when
            // present.
            if(parameters.data != null)
                i.putExtra("data", parameters.data);

            // From the drawer, the start is posted 300 ms later on the main looper; the intent is
            // final so the Runnable can capture it.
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
