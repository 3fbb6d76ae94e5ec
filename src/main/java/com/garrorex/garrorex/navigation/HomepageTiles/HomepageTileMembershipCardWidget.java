/*
 * Builds the membership-card tile, which either opens check-in or asks the user to register the
 * device. init stores the context, casts getContext() to FragmentActivity, sets activityToStart to
 * CheckinActivity and draws the tile, whose btnAction calls processOnClick. The tap reads device
 * state from the "private_preferences" SharedPreferences, the saved CustomerBasic and
 * AppUtil.GetCheckinValues(). From these it chooses one of three paths: open check-in, pass a
 * reason code to PromptToRegisterDevice, or do nothing. PromptToRegisterDevice shows
 * RegisterDeviceDialogFragment through the activity's support FragmentManager, so the activity
 * field must be valid.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomepageTileMembershipCardWidget extends HomepageTileWidgetBase {
    private Context context;
    FragmentActivity activity;
    public HomepageTileMembershipCardWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style tileType)
    {
        super(context, tileType);
        this.style=tileType;
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style tileType, HomePageParameter hpp)
    {
        super(context, tileType, hpp);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCardWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileMembershipCardWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        this.context = context;
        // Fails with ClassCastException unless the context is a FragmentActivity, and
        // PromptToRegisterDevice needs this activity for its FragmentManager.
        activity=(FragmentActivity)getContext();
        activityToStart = CheckinActivity.class;
        draw();
    }
    private void draw(){
        View v = draw(R.drawable.qr_small);
        LinearLayout btn=(LinearLayout)v.findViewById(R.id.btnAction);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }
    private void processOnClick(){
        // Layout-only tiles ignore taps before any preference is read.
        if(forLayout) return;

        // Any exception is caught below, including a date that fails to parse. The tap then shows
        // the registration dialog with reason 2.
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            // The flags default to false and 0 when never written, which leads to the connection
            // check and reason 4 below.
            boolean isDeviceActive=prefs.getBoolean("IsCustomerDeviceActiveForQRCode",false);

            int isCustomerQRActive=prefs.getInt("IsCustomerQRActive", 0);
            String writeDateString=prefs.getString("QRDeviceActivationDate","");

            AnalyticsLib.TrackHome("home", "memberCard", "");
            AppUtil au=new AppUtil();
            CustomerBasic cb = (CustomerBasic) new Util().LoadObject(context,"CustomerBasic");
            CheckinValues2 cv=au.GetCheckinValues();
            // Without a saved CustomerBasic the tap ends silently after logging the analytics
            // event, with no drawer close and no dialog.
            if (cb==null) return;

            // An active device takes priority over the QR flag: the method returns inside this
            // block whatever isCustomerQRActive holds.
            if (isDeviceActive==true)
            {
                if (cv.SecretKey.length() == 0)  // not set up
                {
                    PromptToRegisterDevice(2);
                    return;
                }
                else {
                    // Here the close broadcast is sent only in drawer style, and isActiveButton is
                    // not checked on this path. Check-in then starts 300 ms later on the main
                    // looper, or at once in other styles.
                    if(style== Style.drawer){
                        Intent i=new Intent();
                        i.setAction("com.garrorex.drawer.action.CLOSE");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                Intent myIntent=new Intent(context,activityToStart);
                                context.startActivity(myIntent);
                            }
                        }, 300);

                    }else {
                        Intent myIntent=new Intent(context,activityToStart);
                        context.startActivity(myIntent);
                    }
                }

                return;
            }

            // The QR flag is set but the device is not active, so the age of the stored activation
            // date picks the reason.
            if (isCustomerQRActive>0)
            {
                Lib lib=new Lib();
                SimpleDateFormat format =  new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US);
                Date installDate=format.parse(writeDateString);

                Date now=new Date();
                long diff = now.getTime() - installDate.getTime();
                // Whole days by integer division of milliseconds by 86,400,000. For example, 31
                // days and 5 hours gives 31, which exceeds 30 and leads to reason 2, while exactly
                // 30 days gives 30 and leads to reason 3.
                int daysSinceSetup=(int) (diff / (24 * 60 * 60 * 1000));

                if (daysSinceSetup>30)  // force to reset
                {
                    PromptToRegisterDevice(2);
                    return;
                }

                PromptToRegisterDevice(3);
                return;


            }

            // not active so prompt to enable
            if (Lib.WarnIfNoConnection()==false)
            {
                return;
            }
            PromptToRegisterDevice(4);  // not qr active
        }
        catch (Exception ex)
        {
            Log.e("MembershipCardTile", "Check-in state could not be read", ex);
            PromptToRegisterDevice(2);
        }
    }

    /**
     * Shows the registration dialog with the given reason code. In drawer style it first closes
     * the drawer.
     */
    private void PromptToRegisterDevice(int reason)
    {
        if(style== Style.drawer){
            Intent i=new Intent();
            i.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

        // The drawer close above happens even for the active button, but the dialog does not.
        if(isActiveButton) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment regDialog=RegisterDeviceDialogFragment.newInstance(reason, true);
        // The dialog receives this tile's context directly through its context field before it is
        // shown.
        regDialog.context=context;
        regDialog.show(fm, null);
    }

}
