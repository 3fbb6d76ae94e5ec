/*
 * Shows a home-page tile that opens CalendarActivity from its action button. Each constructor
 * passes its arguments to HomepageTileWidgetBase and then runs init, which stores the context,
 * picks the target activity and draws the tile. A click is ignored while forLayout is set.
 * Otherwise it broadcasts the drawer close action and, unless isActiveButton is set, starts the
 * target activity, 300 ms later in the drawer style.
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
import com.garrorex.workoutjournal.calendar.CalendarActivity;

public class HomepageTileWorkoutJournalCalendarWidget extends HomepageTileWidgetBase {

    private Context context;
    FragmentActivity activity;

    public HomepageTileWorkoutJournalCalendarWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWorkoutJournalCalendarWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileWorkoutJournalCalendarWidget(Context context, Style style, HomePageParameter param) {
        super(context, style, param);
        init(context, null);
    }

    public HomepageTileWorkoutJournalCalendarWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalCalendarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileWorkoutJournalCalendarWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // The cast requires the context to be a FragmentActivity; any other Context makes
        // construction throw ClassCastException.
        activity = (FragmentActivity) getContext();

        // Set before draw, so the target class is in place before any click can arrive.
        activityToStart = CalendarActivity.class;
        draw();
    }

    private void draw(){

        View view = draw(R.drawable.home);

        // The view returned by the base draw(int) must hold a LinearLayout with id btnAction, or
        // setOnClickListener fails.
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
        // The close request goes out through LocalBroadcastManager, so only receivers in this
        // process see it, and it is sent even when the tile is active.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (isActiveButton) {
            return;
        }

        // Determine the Activity to start
        final Intent intentStart = new Intent(context, activityToStart);

        // Start the Activity based on the Style
        if (style == Style.drawer) {
            // The drawer style posts the start 300 ms later on the main looper, after the close
            // broadcast has gone out; other styles start it at once.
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
