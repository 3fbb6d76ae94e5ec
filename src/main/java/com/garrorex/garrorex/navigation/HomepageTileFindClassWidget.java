/*
 * Builds the home-page find-class tile and routes a tap according to location state. init stores
 * this object as the permission callback, loads the shared parameter map and draws the tile from
 * the "findclass" entry. A tap checks whether location can be obtained and whether fine-location
 * permission is granted. With both it opens the find-class dialog. With location on but no
 * permission it asks the hosting BaseActivity to prompt. With location off it either opens the
 * dialog or shows a GPS intermediate screen, depending on a saved preference. The prompt's outcome
 * returns through OnPermessionPromptResult, which opens the dialog when the permission is allowed
 * and otherwise chooses between a class-type list and the intermediate screen.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassByTypeListActivity;
import com.garrorex.garrorex.search.findclass.FindClassDialog;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.g2.lib.G2TextLib;

import java.util.HashMap;

public class HomepageTileFindClassWidget extends LinearLayout implements PermissionsPromptInterface {
    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;
    FragmentActivity activity;
    private Context context;
    /**
     * Holds this widget as a PermissionsPromptInterface so the anonymous click listener can pass
     * it to PromptForPermission; inside the listener, this refers to the listener itself.
     */
    private PermissionsPromptInterface thisFragment;

    public HomepageTileFindClassWidget(Context context) {
        super(context, null);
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
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomepageTileFindClassWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The context must be a FragmentActivity; besides the cast it supplies the fragment
        // manager that showFindClassDialog uses.
        activity = (FragmentActivity) getContext();
        thisFragment = this;
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();
    }
    private void draw(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_tile_findclass, this, true);
        HomePageParameter hpp;
        hpp = homePageParameters.get("findclass");
        // With no "findclass" entry the tile stays unstyled and tapping it does nothing.
        if(hpp != null) {
            FrameLayout layout = view.findViewById(R.id.btnAction);
            Drawable background = layout.getBackground();
            // The color strings must parse with Color.parseColor; an invalid value throws
            // IllegalArgumentException. TextLine2 must be non-null for the length check below.
            background.setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine = view.findViewById(R.id.tvLine1);
            tvLine.setText(G2TextLib.formatText(hpp.TextLine1));
            tvLine.setTextColor(Color.parseColor(hpp.Text1Color));
            if (hpp.TextLine2.length() > 0) {
                tvLine = view.findViewById(R.id.tvLine2);
                tvLine.setText(G2TextLib.formatText(hpp.TextLine2));
                tvLine.setTextColor(Color.parseColor(hpp.Text2Color));
            }
            ((ImageView) view.findViewById(R.id.imgIcon)).setColorFilter(Color.parseColor(hpp.IconColor));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before the GPS state but only consulted when location is available.
                    final int location_permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    // The tracker is created only to read canGetLocation and is stopped right
                    // away, before any dialog or screen opens.
                    GPSTracker gps = new GPSTracker(context);
                    boolean gpsEnabled = gps.canGetLocation();
                    gps.stopUsingGPS();
                    if(gpsEnabled){
                        // Without the permission, the context, which must then be a BaseActivity,
                        // prompts with request id 1 and reports back through
                        // OnPermessionPromptResult on this widget.
                        if(location_permission == PackageManager.PERMISSION_GRANTED){
                            showFindClassDialog();
                        }else{
                            ((BaseActivity)context).PromptForPermission(thisFragment, android.Manifest.permission.ACCESS_FINE_LOCATION,true, 1);
                        }
                    }else{
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // Defaults to false, so until this preference is set to true the
                        // intermediate screen is shown whenever location is unavailable.
                        boolean disableGPSPopup = sp.getBoolean("clubGPSPopup",false);
                        if(disableGPSPopup){
                            showFindClassDialog();
                        }else{
                            Intent i = new Intent(context, FindClassGPSIntermediate.class);
                            // FLAG_ACTIVITY_NO_HISTORY keeps the intermediate screen off the back
                            // stack once the user leaves it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            context.startActivity(i);
                        }
                    }
                }
            });
        }
    }
    /**
     * Shows FindClassDialog with "home" as its "source" argument, through the activity's support
     * fragment manager and under the tag "Find Class Dialog".
     */
    private void showFindClassDialog(){
            String source = "home";
            DialogFragment fragment = new FindClassDialog();
            Bundle args = new Bundle();
            args.putString("source", source);
            fragment.setArguments(args);
            fragment.show(activity.getSupportFragmentManager(), "Find Class Dialog");

    }
    private HashMap<String, HomePageParameter> getHomePageParameters(){
        HashMap<String, HomePageParameter> values = com.garrorex.lib.Lib.getHomePageParameters();
        return values;
    }
    /**
     * Callback for the prompt started on tap; requestId is not consulted, so every result takes
     * the same path.
     */
    @Override
    public void OnPermessionPromptResult(boolean userAllowed, int requestId){
        if(userAllowed){
            showFindClassDialog();

        }else{

                //user declined location access, so fall back to the class type list
                final SharedPreferences privatePref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                // Read from the "private_preferences" file under a key built from the permission
                // name; when it is true the user goes straight to the class-type list.
                boolean neverAskAgain = privatePref.getBoolean("DontAskAgain_" + android.Manifest.permission.ACCESS_FINE_LOCATION, false);

                if(neverAskAgain){
                    Intent i = new Intent(context, FindClassByTypeListActivity.class);
                    context.startActivity(i);
                    return;
                }
                // Defaults to true when no value has been saved for this permission.
                boolean firstPromptForPermission =  privatePref.getBoolean("FirstPrompt_" + android.Manifest.permission.ACCESS_FINE_LOCATION,true);
                boolean showExplaination = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            // The condition is equivalent to firstPromptForPermission || showExplaination. Only
            // when both are false, for example after an earlier prompt with no rationale due, does
            // the user reach the intermediate screen; every other combination opens the class-type
            // list.
            if (!(!firstPromptForPermission && !showExplaination)) {
                Intent i = new Intent(context, FindClassByTypeListActivity.class);
                context.startActivity(i);
            }else{
                    //permission can no longer be prompted for, so send them to the intermediate
                    Intent i = new Intent(context,FindClassGPSIntermediate.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(i);
                }
        }

    }
}
