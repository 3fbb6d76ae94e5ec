/*
 * Sends the user to WorkoutHomeActivity from a home-page tile. init runs at the end of every
 * constructor, saving the context, setting activityToStart and drawing the tile with the small
 * home drawable. The drawn view's btnAction child forwards taps to processOnClick. Subject to the
 * forLayout and isActiveButton checks, processOnClick sends the drawer close broadcast and then
 * starts the activity, either after 300 ms in the drawer style or right away.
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
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;

public class HomepageTileWorkoutJournalWorkoutsWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context, Style style) {
        super(context, style);
        // The base constructor also receives the style; this assignment sets the inherited field
        // again before init runs.
        this.style = style;
        init(context, null);
    }

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context, Style style, HomePageParameter param) {
        super(context, style, param);
        init(context, null);
    }

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalWorkoutsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // A non-FragmentActivity context makes this cast throw ClassCastException.
        activity = (FragmentActivity) getContext();

        activityToStart = WorkoutHomeActivity.class;
        draw();
    }

    private void draw(){

        View view = draw(R.drawable.home_small);

        // If the drawn view has no btnAction child, findViewById returns null and the listener
        // call throws.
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
        // Every non-layout tap sends the close action, whether or not the tile then starts
        // anything.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (isActiveButton) {
            return;
        }

        // Determine the Activity to start
        final Intent intentStart = new Intent(context, activityToStart);

        // Start the Activity based on the Style
        if (style == Style.drawer) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intentStart);
                }
            }, 300);
        } else {
            // Outside the drawer style the activity starts synchronously, inside the click
            // callback.
            context.startActivity(intentStart);
        }
    }
}
