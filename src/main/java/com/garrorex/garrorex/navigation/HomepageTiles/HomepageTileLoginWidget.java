/*
 * Builds the home-page login tile, which picks between PIN login and full login. init keeps the
 * context, casts getContext() to FragmentActivity and draws the tile, whose btnAction layout calls
 * processOnClick. A tap sends the drawer-close broadcast, then stops for a layout-only tile or the
 * active button. When AppUtil reports a stored PIN, DigitPinLoginActivity opens at once. Otherwise
 * a passed connection check leads to LoginActivity.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.DigitPinLoginActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

public class HomepageTileLoginWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;
    public HomepageTileLoginWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, Style tileType)
    {
        super(context, tileType);
        this.style=tileType;
        init(context, null);
    }

    public HomepageTileLoginWidget(Context context, Style tileType, HomePageParameter hpp)
    {
        super(context, tileType, hpp);
        init(context, null);
    }

    public HomepageTileLoginWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileLoginWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        this.context = context;
        // Throws ClassCastException when the view's context is not a FragmentActivity.
        activity=(FragmentActivity)getContext();
        draw();
    }
    private void draw(){
        // The base draw(int) supplies the tile view, and its btnAction must be a LinearLayout.
        View v = draw(R.drawable.ic_menu_login);
        LinearLayout btn=(LinearLayout)v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    private void processOnClick(){
        // For a layout-only tile the tap is ignored before any broadcast.
        if(forLayout) return;

        Intent iClose=new Intent();
        iClose.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(iClose);
        // The drawer is already closing at this point, so the active tile only closes it.
        if(isActiveButton) return;
        AnalyticsLib.TrackHome("home", "login", "");
        boolean hasPin= new AppUtil().HasPin(context);
        // The PIN path needs no connection check and no delay, even in drawer style, so it starts
        // immediately.
        if (hasPin==true)
        {
            final Intent myIntentLogin = new Intent(context, DigitPinLoginActivity.class);
            context.startActivity(myIntentLogin);

        }
        else {
            // Only the full login path depends on the connection check, and a false result ends
            // the tap without opening anything.
            if (Lib.WarnIfNoConnection()==false)
            {
                return;
            }

            final Intent myIntent = new Intent(context, LoginActivity.class);
            // Drawer taps post the LoginActivity start to the main looper with a 300 ms delay
            // after the close broadcast, and other styles start it directly.
            if(style==Style.drawer){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        context.startActivity(myIntent);
                    }
                }, 300);

            }else {
                context.startActivity(myIntent);
            }

        }
    }

}
