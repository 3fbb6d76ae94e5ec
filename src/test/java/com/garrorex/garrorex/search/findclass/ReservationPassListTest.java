/*
 * Tests the list of reserved class passes, using a reservation made through the API layer first.
 * reserveAClass reads a schedule id from the app's club.db file and sends a reservation request.
 * passList logs in, reserves, starts the class reservation download and waits until
 * ReservationPasses has entries before building the list activity. One test cancels the first pass
 * through its confirm dialog and waits for the pass count to drop by one. The other taps a pass
 * row and expects the class description screen to be started.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.api.ReservationClassRequest;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;
import com.garrorex.services.ServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReservationPassListTest extends AppTest {

    /** Reserves the member's next noon class at West LA two to six days ahead, as the reserve screen would. */
    private static void reserveAClass() {
        // The database is opened read-only from the app's files directory, since the test only
        // queries it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(context().getFilesDir(), "club.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        LocalDate day = LocalDate.now().plusDays(2);
        while (day.getDayOfWeek().getValue() % 2 == 0 || day.getDayOfWeek().getValue() == 7) day = day.plusDays(1); // Mon, Wed, Fri
        // Converts ISO numbering (Monday 1 through Sunday 7) with value % 7 + 1, so Monday becomes
        // 2, Wednesday 4, Friday 6, and Sunday would become 1.
        int dayId = day.getDayOfWeek().getValue() % 7 + 1;
        Cursor c = db.rawQuery("SELECT CLASS_SCHEDULES_ID FROM ClassSchedule WHERE CLUB_ID = 102 AND CLASSES_ID = 6 AND DAY_ID = ?",
                new String[] { String.valueOf(dayId) });
        // The reads below assume at least one schedule row matches the club, class and day.
        c.moveToFirst();
        ReservationClassRequest r = new ReservationClassRequest();
        r.ClassSchedulesID = c.getInt(0);
        // LocalDate prints as year-month-day, so the time string is that date followed by a space
        // and 12:00:00.
        r.ClassTime = day + " 12:00:00";
        r.ReserveType = 1;
        c.close();
        db.close();
        // Only Success on the reply is checked; nothing else from it is used.
        assertTrue(new com.garrorex.api.Lib().ReserveClass(context(), r).Success);
    }

    /** The member's reserved class, once downloaded, in the pass list. */
    private static ReservationPassListActivity passList() {
        launchApp();
        logIn();
        reserveAClass();
        // The download is started with true, then the local ReservationPasses store must report
        // entries before the list activity is built, so the list has a pass to show.
        ServiceUtil.DownloadClassReservations(true);
        waitFor(() -> new ReservationPasses().size() > 0);
        return Robolectric.buildActivity(ReservationPassListActivity.class).setup().get();
    }

    @Test
    public void theUpcomingClassPassIsListedAndCancelled() {
        ReservationPassListActivity list = passList();
        ListView passes = list.findViewById(R.id.listViewPasses);
        assertTrue(passes.getAdapter().getCount() > 0);
        // The count is taken before cancelling so the wait can require exactly one fewer pass.
        int before = new ReservationPasses().size();
        TextView cancel = passes.getAdapter().getView(0, null, passes).findViewById(R.id.txtCancel);
        assertEquals("Cancel Reservation", cancel.getText().toString());
        cancel.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the cancellation; the count then has to fall to before - 1.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new ReservationPasses().size() == before - 1);
    }

    @Test
    public void aTappedPassOpensItsClassDescription() {
        ReservationPassListActivity list = passList();
        ListView passes = list.findViewById(R.id.listViewPasses);
        // Idling the looper for 100 ms lets the ListView lay out its rows; getChildAt only returns
        // views that have been laid out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tap(passes.getChildAt(0).findViewById(R.id.linearlayout1));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(FindClassDescriptionActivity.class.getName(), open.getComponent().getClassName());
    }
}
