/*
 * A homepage tile that opens the club finder on tap and also serves as the callback for a
 * location-permission prompt. A tap closes the drawer with a local broadcast and stops if this
 * tile is the active button. Otherwise it starts activityToStart, 300 ms later in drawer style.
 * OnPermessionPromptResult starts the same activity when permission is granted. On refusal it
 * picks FindClubActivity or the GPS intermediate screen from saved prompt flags and the platform
 * rationale check.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;

public class HomepageTileFindClubWidget extends HomepageTileWidgetBase implements PermissionsPromptInterface {
    /**
     * Holds this same instance under the prompt interface type; it is assigned in init.
     */
    private PermissionsPromptInterface thisFragment;
    PermissionsPromptInterface thisObj;
    FragmentActivity activity;

    public HomepageTileFindClubWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageTileFindClubWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileFindClubWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        // The cast requires a FragmentActivity context; the permission callback later passes this
        // activity to the rationale check.
        activity = (FragmentActivity) getContext();
        thisFragment = this;
        // Both the tap path and the granted-permission path start whichever class is stored here,
        // so changing it changes both.
        activityToStart = FindClubRedesignActivity.class;
        draw();
    }

    private void draw()
    {
        View view = draw(R.drawable.find_club_small);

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
        if(!forLayout)
        {
            Intent intent = new Intent();
            intent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // The close broadcast has already gone out at this point, so tapping the active tile
            // still closes the drawer but opens nothing.
            if(isActiveButton){
                return;
            }

            final Intent goingActivity=new Intent(context, activityToStart);

            // In drawer style the start is posted 300 ms later on the main looper, after the close
            // broadcast sent above; every other style starts immediately.
            if(style == Style.drawer) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(goingActivity);
                    }
                }, 300);
            }
            else{
                context.startActivity(goingActivity);
            }
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean isSucceed, int resource) {


            if (isSucceed) {
                final Intent goingActivity = new Intent(context, activityToStart);
                context.startActivity(goingActivity);
            } else {
                // Without location permission: open the club finder without GPS, unless the user
                // was already prompted before and no rationale is to be shown; then open the GPS intermediate screen.
                SharedPreferences setting = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                boolean isDontAskAgain = setting.getBoolean("DontAskAgain_android.permission.ACCESS_FINE_LOCATION", false);
                if (isDontAskAgain){
                    Intent intent = new Intent(context, FindClubActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // FirstPrompt defaults to true when nothing has been saved, so a user with no
                // stored flag lands on FindClubActivity.
                boolean isFirstTime = setting.getBoolean("FirstPrompt_android.permission.ACCESS_FINE_LOCATION", true);
                boolean isShouldshowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                // The GPS intermediate screen opens only when FirstPrompt is false and the
                // platform reports no rationale to show, e.g. false and false. Every other
                // combination opens FindClubActivity. isDontAskAgain is always false here, because
                // the true case returned above.
                if(!( isFirstTime
                    || (isShouldshowRationale)
                    || isDontAskAgain
                )){

                    Intent intent = new Intent(context, FindClassGPSIntermediate.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the intermediate screen off the back stack
                    // once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, FindClubActivity.class);
                    context.startActivity(intent);
                }

            }
    }

}
