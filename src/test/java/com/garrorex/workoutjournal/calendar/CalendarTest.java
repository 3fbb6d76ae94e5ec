/*
 * Exercises the workout calendar screen. A workout saved for today appears in the day list, and
 * swiping to the next month empties that list. The legend dialog lists its entries, and a workout
 * is added to a PT session from a week ago. tapDay reads the calendar view's cell grid by
 * reflection and sends a down/up touch at the chosen cell's centre, which is how the test selects
 * a day. The PT branch follows the started intents from the calendar to the workout home and
 * summary screens, then checks the open workout stored in the OpenWorkout file.
 */
package com.garrorex.workoutjournal.calendar;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.G2CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTest extends JournalTest {

    /** Taps the calendar's cell for the day, as a finger would. */
    static void tapDay(G2CalendarView calendar, Calendar day) throws Exception {
        // mCells is private, so reflection reads the grid of weeks. Only cells of the displayed
        // month are matched, because days shown from the neighbouring months can have the same day
        // number.
        Field f = G2CalendarView.class.getDeclaredField("mCells");
        f.setAccessible(true);
        for (Cell[] week : (Cell[][]) f.get(calendar))
            for (Cell c : week)
                if (c.isCurrentMonth() && c.getDayOfMonth() == day.get(Calendar.DAY_OF_MONTH)) {
                    Rect r = c.getBound();
                    // Down and up share one timestamp, so the view gets an instant tap rather than
                    // a long press.
                    long t = SystemClock.uptimeMillis();
                    calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
                    calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
                    return;
                }
        // Reached when the displayed month has no cell for that day, for example when the calendar
        // was not paged to the right month first.
        throw new AssertionError("no cell for " + day.getTime());
    }

    @Test
    public void todaysWorkoutLegendAndAWorkoutAddedToAPastPTSession() throws Exception {
        launchApp();
        logIn();
        WorkoutData today = new CreateNewWorkout().create(context());
        today.Name = "Lunch lift";
        WorkoutDataOpenHelper.getInstance(context()).saveWorkout(today, false);
        // Removing the OpenWorkout file makes sure the file loaded at the end is the one written
        // by the PT flow.
        new Util().deleteFile(context(), "OpenWorkout");

        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(context(), CalendarActivity.class)).setup().get();
        ListView day = cal.findViewById(R.id.lvWorkoutList);
        // Today's list holds exactly the one saved workout.
        assertEquals(1, day.getAdapter().getCount());
        assertEquals("Lunch lift", ((WorkoutData) day.getAdapter().getItem(0)).Name);
        cal.onSwipe(1); // the calendar's swipe to the next month
        assertEquals(0, day.getAdapter().getCount());
        // Swiping back returns to the current month before the legend and PT steps.
        cal.onSwipe(-1);

        shadowOf(cal).clickMenuItem(R.id.menu_Legend);
        // The dialog fragment is added by a pending transaction, so the main looper is idled
        // before the fragments are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LegendDialog legend = null;
        for (Fragment f : cal.getSupportFragmentManager().getFragments())
            if (f instanceof LegendDialog) legend = (LegendDialog) f;
        assertNotNull(legend);
        ListView items = legend.getDialog().findViewById(R.id.listview_legend);
        assertEquals(3, items.getAdapter().getCount());

        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        // PT sessions arrive asynchronously. The test waits for one within a day either side of
        // the date a week ago, where 86400000 ms is one day.
        waitFor(() -> WorkoutDataOpenHelper.getInstance(context()).selectPTCalendarsByDate(
                weekAgo.getTimeInMillis() - 86400000L, weekAgo.getTimeInMillis() + 86400000L).size() > 0);
        // When a week ago falls in the previous month, the calendar is paged back first so tapDay
        // can find the cell.
        if (weekAgo.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
            cal.findViewById(R.id.imgPrev).performClick();
        tapDay(cal.findViewById(R.id.ctlCalendar), weekAgo);
        // With a PT day selected, opening the FAB menu must show the new-PT-workout action.
        cal.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, cal.findViewById(R.id.fabNewPTWorkout).getVisibility());
        cal.findViewById(R.id.txtAddWorkoutToPT).performClick();

        // Adding to PT starts WorkoutHomeActivity, which in turn starts the summary. Each hop is
        // built from the intent the previous screen started.
        Intent toHome = shadowOf(cal).getNextStartedActivity();
        assertEquals(WorkoutHomeActivity.class.getName(), toHome.getComponent().getClassName());
        WorkoutHomeActivity home = Robolectric.buildActivity(WorkoutHomeActivity.class, toHome).setup().get();
        Intent toSummary = shadowOf(home).getNextStartedActivity();
        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, toSummary).setup().get();
        // The opened workout must be tied to a PT appointment and must start on that session's
        // day, at hour 7.
        WorkoutData open = (WorkoutData) new Util().LoadObject(context(), "OpenWorkout");
        assertTrue(open.AppointmentId > 0);
        Calendar start = Calendar.getInstance();
        start.setTime(com.garrorex.lib.Lib.getDateFromAPIDate(open.StartDate));
        assertEquals(weekAgo.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
    }
}
