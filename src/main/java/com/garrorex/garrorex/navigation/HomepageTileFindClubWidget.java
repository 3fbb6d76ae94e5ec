/*
 * Builds the home-page find-club tile from the "findclub" entry of the shared home-page parameter
 * map and opens the club search screen when it is tapped. The tap goes straight to
 * FindClubActivity without checking location. The class also implements the permission-prompt
 * callback. An allowed prompt, a saved never-ask-again flag, a first prompt, or a case where a
 * rationale should be shown each open FindClubActivity. Only the remaining case opens the GPS
 * intermediate screen.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.g2.lib.G2TextLib;

import java.util.HashMap;

public class HomepageTileFindClubWidget extends LinearLayout implements PermissionsPromptInterface {
    boolean loggedIn = false;
    HashMap<String, HomePageParameter> homePageParameters;
    FragmentActivity activity;
    private Context context;
    /**
     * Set to this widget in init as the PermissionsPromptInterface reference.
     */
    private PermissionsPromptInterface thisFragment;
    PermissionsPromptInterface thisObj;
    public HomepageTileFindClubWidget(Context context) {
        super(context, null);
        init(context, null);
    }
    public HomepageTileFindClubWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The context must be a FragmentActivity; the callback passes it to
        // shouldShowRequestPermissionRationale.
        activity = (FragmentActivity) getContext();
        thisFragment = this;
        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);
        homePageParameters = getHomePageParameters();
        draw();
    }
    private void draw(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_tile_findclub, this, true);
        HomePageParameter hpp;
        hpp = homePageParameters.get("findclub");
        // With no "findclub" entry the tile stays unstyled and has no click handler.
        if(hpp != null) {
            FrameLayout layout = view.findViewById(R.id.btnAction);
            Drawable background = layout.getBackground();
            // Color strings must parse with Color.parseColor; an invalid value throws
            // IllegalArgumentException.
            background.setColorFilter(Color.parseColor(hpp.BorderColor), PorterDuff.Mode.SRC_IN);
            TextView tvLine = view.findViewById(R.id.tvLine1);
            tvLine.setText(G2TextLib.formatText(hpp.TextLine1));
            tvLine.setTextColor(Color.parseColor(hpp.Text1Color));
            if (hpp.TextLine2.length() > 0) {
                tvLine = view.findViewById(R.id.tvLine2);
                // Unlike line one, line two is set as raw text without going through
                // G2TextLib.formatText.
                tvLine.setText(hpp.TextLine2);
                tvLine.setTextColor(Color.parseColor(hpp.Text2Color));
            }
            ((ImageView) view.findViewById(R.id.imgIcon)).setColorFilter(Color.parseColor(hpp.IconColor));
            // Each tap opens FindClubActivity directly, with no permission check and no analytics
            // event.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent i = new Intent(context,FindClubActivity.class);
                        context.startActivity(i);
                }
            });
        }
    }
    private HashMap<String, HomePageParameter> getHomePageParameters(){
        HashMap<String, HomePageParameter> values = com.garrorex.lib.Lib.getHomePageParameters();
        return values;
    }
    /**
     * The result routing ignores requestId; both the allowed and the declined case can end in
     * FindClubActivity.
     */
    @Override
    public void OnPermessionPromptResult(boolean userAllowed, int requestId){
        if(userAllowed){

            Intent i = new Intent(context,FindClubActivity.class);
            context.startActivity(i);
        }else{
            final SharedPreferences privatePref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            // Read from the "private_preferences" file under a key built from the permission name;
            // when it is true the search opens at once.
            boolean neverAskAgain = privatePref.getBoolean("DontAskAgain_" + android.Manifest.permission.ACCESS_FINE_LOCATION, false);

            if(neverAskAgain){
                Intent i = new Intent(context, FindClubActivity.class);
                context.startActivity(i);
                return;
            }
            // Defaults to true when nothing has been saved for this permission.
            boolean firstPromptForPermission =  privatePref.getBoolean("FirstPrompt_" + android.Manifest.permission.ACCESS_FINE_LOCATION,true);
            boolean showExplaination = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            // neverAskAgain is always false at this point because the true case returned above, so
            // this is first || rationale. When both are false, for example after a later declined
            // prompt with no rationale due, the intermediate screen opens.
            if (firstPromptForPermission || showExplaination || neverAskAgain) {
                Intent i = new Intent(context, FindClubActivity.class);
                context.startActivity(i);
            }else{
                Intent i = new Intent(context, FindClassGPSIntermediate.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the intermediate screen off the back stack after
                // the user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
            }

        }
    }
}
