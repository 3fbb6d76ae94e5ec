/*
 * Builds a home-page tile whose action button leads to PRQWelcomeActivity. Whatever constructor is
 * used, the base class is set up first. init then stores the context, fixes the target class and
 * calls draw, which renders the small home drawable and hooks btnAction to processOnClick. That
 * handler honours the forLayout and isActiveButton flags from the base and uses the style to
 * decide when the activity starts.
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
import com.garrorex.workoutjournal.profile.PRQWelcomeActivity;

public class HomepageTileWorkoutJournalProfileWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileWorkoutJournalProfileWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWorkoutJournalProfileWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileWorkoutJournalProfileWidget(Context context, Style style, HomePageParameter param) {
        super(context, style, param);
        init(context, null);
    }

    public HomepageTileWorkoutJournalProfileWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalProfileWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalProfileWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // Requires a FragmentActivity context; the cast fails with ClassCastException for any
        // other Context, such as an application context.
        activity = (FragmentActivity) getContext();

        activityToStart = PRQWelcomeActivity.class;
        draw();
    }

    private void draw(){

        // draw(int) is the base overload; this no-argument draw passes it the drawable and then
        // wires the returned view.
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
        // A layout-only tile returns before anything else, so neither the close broadcast nor a
        // start happens.
        if (forLayout)
            return;

        Intent intent = new Intent();
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (isActiveButton) {
            return;
        }

        // Determine the Activity to start
        final Intent intentStart = new Intent(context, activityToStart);

        // Start the Activity based on the Style
        if (style == Style.drawer) {
            // Example: in the drawer style a tap sends the close broadcast at once and starts
            // PRQWelcomeActivity 300 ms later; in any other style both happen within the tap.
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
