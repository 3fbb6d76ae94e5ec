/*
 * Starts LearnActivity when the tile's btnAction button is tapped. Construction always ends in
 * init, which saves the context, sets activityToStart and renders the small home drawable through
 * the base draw(int). The tap handler asks the drawer to close by local broadcast, then launches
 * the activity. It does nothing at all for a layout-only tile, and it skips the launch for the
 * active button.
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
import com.garrorex.workoutjournal.learn.LearnActivity;

public class HomepageTileWorkoutJournalLearnWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileWorkoutJournalLearnWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWorkoutJournalLearnWidget(Context context, Style style) {
        super(context, style);
        // Style is written again after the base constructor; processOnClick reads it at click time
        // to choose between a delayed and an immediate start.
        this.style = style;
        init(context, null);
    }

    public HomepageTileWorkoutJournalLearnWidget(Context context, Style style, HomePageParameter param) {
        super(context, style, param);
        init(context, null);
    }

    public HomepageTileWorkoutJournalLearnWidget(Context context, AttributeSet attrs) {
        // The two-argument form passes 0 as defStyle to the base; the three-argument form also
        // passes 0 as defStyleRes.
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalLearnWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalLearnWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // Throws ClassCastException unless the widget was created with a FragmentActivity context.
        activity = (FragmentActivity) getContext();

        activityToStart = LearnActivity.class;
        draw();
    }

    private void draw(){

        View view = draw(R.drawable.home_small);

        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick(){
        if (forLayout)
            return;

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // An active tile stops here: the close broadcast above has already been sent, but no
        // activity is started.
        if (isActiveButton) {
            return;
        }

        // Determine the Activity to start
        final Intent intentStart = new Intent(context, activityToStart);

        // Start the Activity based on the Style
        if (style == Style.drawer) {
            // With Style.drawer the start waits 300 ms on the main looper instead of running
            // inside the click.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intentStart);
                }
            }, 300);
        } else {
            context.startActivity(intentStart);
        }
    }
}
