/*
 * Checks the instructor page opened by id: its profile and schedule; adding the instructor as a
 * favourite, waiting until the saved change queue is empty; a class shown as cancelled through a
 * schedule-change row written into the club database; and adding a class to the phone's calendar
 * as a weekly event. PhoneCalendar records what the app inserts as events so the test can read it
 * back.
 */
package com.garrorex.garrorex.instructor;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.AppTest;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoritesChangeQueue;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

public class InstructorDetailTest extends AppTest {

    /** As the favourite instructors' row click (FavoritesActivity.showInstructor) opens it; that list has no tab in the favourites pager. */
    static Intent page(int id) {
        return new Intent(context(), InstructorDetailActivity.class).putExtra("id", id);
    }

    @Test
    public void anInstructorsPageShowsProfileAndScheduleAndTheFavouriteReachesTheServer() {
        launchApp();
        logIn();
        InstructorDetailActivity page = Robolectric.buildActivity(InstructorDetailActivity.class, page(1)).setup().get();
        assertEquals("Maya R.", ((TextView) page.findViewById(R.id.txtInstructorName)).getText().toString());
        assertEquals("Group Fitness Lead", ((TextView) page.findViewById(R.id.txtInstructorTitle)).getText().toString());
        ListView schedule = page.findViewById(R.id.lvSchedule);
        assertTrue(schedule.getAdapter().getCount() > 0);

        page.findViewById(R.id.imgAddToInstructorFavorite).performClick();
        // The favourite tap confirms at once with a toast.
        assertEquals(page.getString(R.string.favorites_InstructorAdded), ShadowToast.getTextOfLatestToast());
        Util util = new Util();
        // The sync thread rewrites the file while we read it: a read in between finds nothing.
        waitFor(() -> {
            // The queue is saved under fileFavoritesChangeQueue. The test waits for it to load and
            // be empty.
            FavoritesChangeQueue changes = (FavoritesChangeQueue) util.LoadObject(context(), "fileFavoritesChangeQueue");
            return changes != null && changes.queue.isEmpty();
        });
    }

    /** Tomorrow's classes of the instructor are cancelled at the club: their rows read Class Cancelled. */
    @Test
    public void aCancelledClassOfTheInstructorReadsClassCancelled() {
        launchApp();
        logIn();
        ClubDBOpenHelper clubs = ClubDBOpenHelper.getInstance(context());
        clubs.open();
        // For each class of instructor 1 on tomorrow's weekday, writes a cancellation dated
        // tomorrow in local time. SQLite's %w gives Sunday as 0, so adding 1 gives DAY_ID 1 to 7
        // for Sunday to Saturday; if tomorrow is a Wednesday, %w is 3 and DAY_ID is 4. OR REPLACE
        // replaces a row that clashes on a unique key instead of failing.
        clubs.returnDB().execSQL("INSERT OR REPLACE INTO ClassScheduleChange (CLASS_SCHEDULES_ID, CLASS_DATE, IS_CANCELLED)"
                + " SELECT CLASS_SCHEDULES_ID, date('now', 'localtime', '+1 day'), 1 FROM ClassSchedule"
                + " WHERE INSTRUCTOR_ID = ? AND DAY_ID = strftime('%w', 'now', 'localtime', '+1 day') + 1", new Object[]{1});
        InstructorDetailActivity page = Robolectric.buildActivity(InstructorDetailActivity.class, page(1)).setup().get();
        ListView schedule = page.findViewById(R.id.lvSchedule);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < schedule.getAdapter().getCount(); i++)
            shown.add(((TextView) schedule.getAdapter().getView(i, null, schedule).findViewById(R.id.txtSubstitute)).getText().toString());
        assertTrue(shown.toString(), shown.contains("Class Cancelled"));
    }

    /** The phone's calendar, as far as the app writes to it. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Static, so inserts through the provider instance Robolectric creates reach the test. It
         * is kept across tests, so the calendar test clears it first.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Only inserts to /events are recorded. The returned URI ends with the count of events
            // so far.
            if (uri.getPath().equals("/events")) events.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aClassOfTheInstructorGoesIntoThePhonesCalendarEveryWeek() throws Exception {
        launchApp();
        logIn();
        PhoneCalendar.events.clear();
        // Registered under the calendar authority, with WRITE_CALENDAR granted, so the app's
        // calendar writes land here.
        Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        InstructorDetailActivity page = Robolectric.buildActivity(InstructorDetailActivity.class, page(1)).setup().get();
        ListView schedule = page.findViewById(R.id.lvSchedule);
        View row = schedule.getAdapter().getView(0, null, schedule);
        String className = ((TextView) row.findViewById(R.id.txtClassName)).getText().toString();
        Thread.sleep(1100); // the page ignores a tap within a second of showing its schedule
        row.findViewById(R.id.imgAddToCalendar).performClick();

        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The reminder dialog is a DialogFragment tagged ReminderTimeDialog, shown once the looper
        // has run.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ReminderTimeDialog");
        assertEquals(className, ((TextView) dialog.getDialog().findViewById(R.id.txtClassName)).getText().toString());
        // The recurring choice must write exactly one event, titled with the class name and with a
        // weekly rule.
        tap(dialog.getDialog().findViewById(R.id.btnRecurring));
        assertEquals(1, PhoneCalendar.events.size());
        assertEquals(className, PhoneCalendar.events.get(0).getAsString("title"));
        assertTrue(PhoneCalendar.events.get(0).getAsString("rrule").startsWith("FREQ=WEEKLY"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder Set for "));
    }
}
