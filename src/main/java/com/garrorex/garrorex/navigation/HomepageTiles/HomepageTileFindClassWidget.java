/*
 * Builds a home-screen Find Class tile whose click chooses between ReserveActivity, the GPS
 * intermediate screen, the find-class dialog and a location permission prompt. init records the
 * context, casts it to FragmentActivity, stores itself as thisFragment and calls draw, which wires
 * btnAction to processOnClick. When a prompt is raised, this view is the
 * PermissionsPromptInterface callback. OnPermessionPromptResult then continues the flow: dialog
 * when granted, otherwise a class list or the GPS intermediate screen chosen from stored flags.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.search.findclass.FindClassByTypeListActivity;
import com.garrorex.garrorex.search.findclass.FindClassDialog;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.util.PermissionsPromptInterface;

public class HomepageTileFindClassWidget  extends HomepageTileWidgetBase implements PermissionsPromptInterface {
    FragmentActivity activity;

    /**
     * Callback handed to BaseActivity.PromptForPermission; it is set to this in init.
     */
    private PermissionsPromptInterface thisFragment;

    private Context context;
    public HomepageTileFindClassWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, HomepageTileWidgetBase.Style s ) {
        super(context, s);
        style = s;
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, HomepageTileWidgetBase.Style s , HomePageParameter hp) {
        super(context, s, hp);
        init(context, null);
    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);

    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);

    }

    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        this.thisFragment = this;
        draw();
    }


    private void draw()
    {
        View layout = draw(R.drawable.find_class_small);
        LinearLayout rl = (LinearLayout) layout.findViewById(R.id.btnAction);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick()
    {
        // forLayout stops the click even before the drawer close broadcast.
        if (forLayout == true) return;
        Intent i3 = new Intent();
        i3.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i3);
        // For BrandId 5, ReserveActivity opens on its last used tab with parameters.data as the
        // type. The checks below are then skipped.
        if (App.BrandId == 5) {
            Intent intentTrans = new Intent(context, ReserveActivity.class);
            intentTrans.putExtra("tab", ReserveActivity.ReserveTabs.lastused);
            intentTrans.putExtra("type", parameters.data);
            context.startActivity(intentTrans);
            return;
        }

        // isActiveButton is checked only after the brand branch, so an active tile of that brand
        // still opens ReserveActivity.
        if (isActiveButton) return;


        //check if the user is GPS enabled device and has this feature enabled at the device level
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // A GPSTracker is created only to read canGetLocation and is stopped right away. The
        // coarse permission result computed above is used only when location is available.
        GPSTracker gpsTracker;
        gpsTracker = new GPSTracker(context);
        boolean enabled = gpsTracker.canGetLocation();
        gpsTracker.stopUsingGPS();

        //If user has not turned on location at device level
        if (!enabled) {
            //if we have not yet shown the change offline warning then show it
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            // clubGPSPopup defaults to false in the default shared preferences. Until it is stored
            // as true, every click with location off opens the intermediate screen; for example,
            // location off with clubGPSPopup true shows the dialog instead.
            boolean changedOffline = settings.getBoolean("clubGPSPopup", false);
            if (!changedOffline) {
                Intent intent = new Intent(context, FindClassGPSIntermediate.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the intermediate screen out of the back stack
                // once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                return;
            }

            //Otherwise just show the search dialog
            showFindClassDialog();
            return;
        }

        // With location on and coarse permission granted, the dialog opens directly. Otherwise,
        // the context, which must be a BaseActivity for the cast, is asked to prompt for fine
        // location with request code 1. Its answer comes back through OnPermessionPromptResult.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            showFindClassDialog();
            return;
        }

        //we are missing the permissions, so prompt for them
        ((BaseActivity) context).PromptForPermission(thisFragment, Manifest.permission.ACCESS_FINE_LOCATION, true, 1);
    }

    /**
     * Shows FindClassDialog with source set to home; any exception while building or showing it is
     * ignored, and then no dialog appears.
     */
    private void showFindClassDialog() {
        try {
            DialogFragment classPromptFragment = new FindClassDialog();
            Bundle b = new Bundle();
            b.putString("source", "home");
            classPromptFragment.setArguments(b);
            classPromptFragment.show(activity.getSupportFragmentManager(), "Find Class Dialog");
        } catch (Exception ex) {
        }
    }


    /**
     * Granted shows the dialog. When denied, a set DontAskAgain flag opens the class list. A
     * stored FirstPrompt of false with no rationale opens the GPS intermediate screen, and
     * anything else opens the list. requestCode is not read.
     */
    @Override
    public void OnPermessionPromptResult(boolean PermessionOption, int requestCode) {
        if(PermessionOption)
        {
            showFindClassDialog();
        }
        else
        {

            //Has user restricted location ever?
            SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);




            // Flags come from private_preferences in the application context; a DontAskAgain key
            // that was never stored counts as false.
            boolean dontAskAgain = settings.getBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", false);
            if(dontAskAgain) {
                Intent intent = new Intent(context, FindClassByTypeListActivity.class);

                context.startActivity(intent);
                return;
            }

            //If we haven't prompted here before, we show the normal list
            boolean firstPrompt = settings.getBoolean("FirstPrompt_android.permission.ACCESS_FINE_LOCATION", true);

            //whether the system would still show a rationale for the location permission
            boolean promptable = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);

            //if it has been prompted before and no rationale can be shown, we show the GPS intermediate screen
            if(!firstPrompt && !promptable) {
                // The intermediate screen is launched without history, as in processOnClick.
                Intent intent = new Intent(context, FindClassGPSIntermediate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                return;
            }
            // Reached when FirstPrompt is still true or a rationale can still be shown.
            Intent intent = new Intent(context, FindClassByTypeListActivity.class);
            context.startActivity(intent);
        }
    }
}
