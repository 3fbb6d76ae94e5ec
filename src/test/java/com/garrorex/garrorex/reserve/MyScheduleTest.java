/*
 * Robolectric tests of the My Schedule screen (MyReservationActivity). Before the screen opens,
 * reservations are booked through the stub server's own calls with Json.LafPost. next() finds a
 * class in the local club database for the coming days. book() books a class, a personal training
 * session and a court, and keeps the class reservation id in a static field so the first test can
 * cancel it when done. open() taps a row's edit button and reports which dialog fragment appeared.
 * The tests find the upcoming and history pages by the fragment tags "f0" and "f1", and rows by
 * the Reservation held in each row's tag.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyScheduleWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyScheduleTest extends AppTest {

    /**
     * The member's login, used both for logIn and for every stub call made as that member.
     */
    private static final String USER = "javery", PASSWORD = "Garrorex#2026";
    /**
     * Static and set only by book(). The first test reads it at its end to cancel the booked
     * class.
     */
    private static int classReservation;

    /** The class's first occurrence on the days after today at the member's club. */
    private static AerobicClass next(String className) {
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // The day string is formatted in UTC, so it does not shift with the machine's time zone.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // d runs from 1 to 6, so today is never searched. With d = 1 the date is now plus
        // 86,400,000 ms, which is tomorrow, at club 101.
        for (int d = 1; d < 7; d++) {
            for (AerobicClass c : ClubDBOpenHelper.getInstance(context()).getClassesByClubIdByDateByCustomerID("101", day.format(new Date(System.currentTimeMillis() + d * 86400000L)))) {
                if (c.getClassName().equals(className)) return c;
            }
        }
        // Callers use the result directly, so the class must be on the schedule within those six
        // days.
        return null;
    }

    /** Books a class, a personal training session and a court for the member through the stub's own calls. */
    private static void book() {
        Json json = new Json();
        AerobicClass c = next("HIIT Circuit");
        // The class reservation id is read from the reply's Value object and kept for the later
        // cancel.
        classReservation = JsonParser.parseString(json.LafPost("{\"ClassSchedulesID\":" + c.classScheduleId() + ",\"ClassTime\":\"" + Lib.formateDateUTCForAPI(c.getStartTm()) + "\",\"ReserveType\":1}", "Private.svc/ReserveClass", USER, PASSWORD))
                .getAsJsonObject().getAsJsonObject("Value").get("ClassReservationID").getAsInt();
        // The first slot the trainer availability returns is the one booked.
        JsonObject slot = JsonParser.parseString(json.LafPost("{\"ClubID\":101,\"DexRowID\":2101}", "Private.svc/GetTrainerAvailability", USER, PASSWORD))
                .getAsJsonObject().getAsJsonArray("Value").get(0).getAsJsonObject();
        // slot.get(...) yields JSON elements whose string form keeps their JSON quoting, so they
        // are spliced into the request as they stand.
        String pt = json.LafPost("{\"ProposedScheduleID\":" + slot.get("ProposedScheduleID") + ",\"StartDateTime\":" + slot.get("StartDateTime") + ",\"Duration\":60,\"ClubID\":101}",
                "Private.svc/CreateTrainingAppointment", USER, PASSWORD);
        // The reply is passed as the assertion message, so a failed booking shows what the stub
        // said.
        assertTrue(pt, pt.contains("\"Success\":true"));
        // Unlike next(), this date uses the default time zone.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // The court is booked for tomorrow at 21:30 for 60 minutes at club 101.
        String court = json.LafPost("{\"AmenityID\":10102,\"ClubID\":101,\"StartDate\":\"" + tomorrow + "T21:30:00\",\"Duration\":60}", "Private.svc/CreateAmenityAppointment_2", USER, PASSWORD);
        assertTrue(court, court.contains("\"Success\":true"));
    }

    /** The home page's My Schedule tile opens the upcoming reservations; each row opens the edit dialog of its kind. */
    @Test
    public void myScheduleListsTheReservationsAndEachOpensItsDialog() {
        launchApp();
        logIn(USER, PASSWORD);
        MainActivity main = launchApp();
        book();

        // The tile's parameters are set by hand rather than loaded. Only the control type and
        // first text line are filled.
        HomePageParameter tile = new HomePageParameter();
        tile.controlType = "myschedule";
        tile.textLine1 = "My Schedule";
        new HomepageTileMyScheduleWidget(main, HomepageTileWidgetBase.Style.homepage, tile).findViewById(R.id.btnAction).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyReservationActivity.class.getName(), next.getComponent().getClassName());
        MyReservationActivity activity = Robolectric.buildActivity(MyReservationActivity.class, next).setup().get();

        MyScheduleFragment upcoming = (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        // The wait ends once all three reservation types booked by book() are in the list, not
        // merely once the list is non-empty.
        waitFor(() -> upcoming.MyScheduleList.stream().map(r -> r.reservationType).distinct().count() == 3);
        // The first tab's title holds two spaces, then the count of upcoming reservations.
        assertEquals("Upcoming  (" + upcoming.MyScheduleList.size() + ")", activity.getReservationsTabs().getTabAt(0).getText().toString());
        RecyclerView list = upcoming.getView().findViewById(R.id.lvMyScheduleList);
        // The list is laid out 20000 tall so that every reservation gets a bound row for open() to
        // scan.
        ReserveClassTest.layout(list, 20000);
        // Reservation type 3 is a class, 1 a training session and 2 a court. Each opens its own
        // edit dialog.
        assertEquals(ReserveClassEditDialog.class, open(activity, list, 3));
        assertEquals(ReservePTEditDialog.class, open(activity, list, 1));
        assertEquals(ReserveCTEditDialog.class, open(activity, list, 2));

        // the history tab lists the member's past classes (seeded)
        activity.getReservationsTabs().getTabAt(1).select();
        waitFor(() -> {
            MyScheduleFragment history = (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
            // The history page only comes into being after a layout pass, so the window is laid
            // out again on each poll until tag "f1" exists.
            if (history == null) ReserveClassTest.layout(activity.getWindow().getDecorView(), 1920);
            return history != null && !history.MyScheduleList.isEmpty();
        });
        // Cancels the class booked in book(), by the id kept in classReservation.
        new Json().LafPost("{\"ClassReservationID\":" + classReservation + "}", "Private.svc/CancelFutureClassReservation", USER, PASSWORD);
    }

    /** A row of the upcoming list tapped where drawn (the whole row is its tap target) opens its edit dialog. */
    @Test
    public void aRowTappedWhereDrawnOpensItsDialog() {
        launchApp();
        logIn(USER, PASSWORD);
        launchApp();
        // Built with no intent, straight into the reservations screen.
        MyReservationActivity activity = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
        MyScheduleFragment upcoming = (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView list = upcoming.getView().findViewById(R.id.lvMyScheduleList);
        // Rows arrive some time after the screen is built.
        waitFor(() -> list.getChildCount() > 0);
        // The tap lands on the class-name text. Because the whole row is the tap target, that
        // alone must open a dialog.
        tap(list.getChildAt(0).findViewById(R.id.txtClassName));
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
    }

    /** Taps the first row of that reservation type; the dialog fragment it opened. */
    private static Class<?> open(MyReservationActivity activity, RecyclerView list, int type) {
        // The fragment count before the tap lets the wait below notice the new dialog fragment.
        int before = activity.getSupportFragmentManager().getFragments().size();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the first row of the requested type is clicked, then the scan stops.
            if (((com.garrorex.app.ReservationsDBOpenHelper.Reservation) row.getTag()).reservationType == type) {
                row.findViewById(R.id.btnEdit).performClick();
                break;
            }
        }
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > before);
        // The most recently added fragment is taken as the dialog the tap opened.
        Fragment dialog = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        ((androidx.fragment.app.DialogFragment) dialog).dismiss();
        // Dismissing and then idling removes the dialog before the next call counts fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog.getClass();
    }

    /** A waitlisted class row opens the waitlist dialog; Yes takes the member off it at the stub and the row goes. */
    @Test
    public void aWaitlistedClassIsLeftFromMySchedule() {
        launchApp();
        logIn(USER, PASSWORD);
        launchApp();
        com.garrorex.api.ClassSchedule reformer = new com.garrorex.api.ClassSchedule();
        reformer.aerobicClass = next("Pilates Reformer");
        reformer.CLASS_SCHEDULES_ID = reformer.aerobicClass.classScheduleId();
        // The same request body is used for both the other account's booking and the member's
        // waitlist request.
        String value = ReserveClassTest.reserveValue(reformer, 2);
        // A second stub account reserves the class before the member asks to join its waitlist.
        // That account cancels its reservation at the end.
        new Json().LafPost(value, "Private.svc/ReserveClass", "tkim", "Garrorex#2027");
        String reply = new Json().LafPost(value, "Private.svc/CreateClassWaitlist", USER, PASSWORD);
        assertTrue(reply, reply.contains("\"Success\":true"));

        MyReservationActivity activity = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
        MyScheduleFragment upcoming = (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        // Waits until the loaded list holds at least one waitlisted reservation.
        waitFor(() -> upcoming.MyScheduleList.stream().anyMatch(r -> r.isWaitlisted == 1));
        RecyclerView list = upcoming.getView().findViewById(R.id.lvMyScheduleList);
        ReserveClassTest.layout(list, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((com.garrorex.app.ReservationsDBOpenHelper.Reservation) list.getChildAt(i).getTag()).isWaitlisted == 1) {
                // The waitlisted row shows the status "Waitlisted" before its edit button is
                // clicked.
                assertEquals("Waitlisted", ((TextView) list.getChildAt(i).findViewById(R.id.tvStatus)).getText().toString());
                list.getChildAt(i).findViewById(R.id.btnEdit).performClick();
                break;
            }
        }
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RemoveFromWaitlistDialog));
        RemoveFromWaitlistDialog dialog = (RemoveFromWaitlistDialog) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RemoveFromWaitlistDialog).findFirst().get();
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the reloaded list holds no waitlisted reservation.
        waitFor(() -> upcoming.MyScheduleList.stream().noneMatch(r -> r.isWaitlisted == 1));
        ReserveClassTest.cancel("tkim", "Garrorex#2027", reformer);
    }
}
