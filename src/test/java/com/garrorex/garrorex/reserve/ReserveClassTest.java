package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveClassTest extends AppTest {

    static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The row of the first class named so on the days after today (with that button, unless null), its day picked in the calendar header. */
    static View findRow(ReserveActivity activity, String className, String button) {
        View widget = activity.findViewById(R.id.reserveCalendarWidget);
        layout(activity.getWindow().getDecorView(), 1920);
        widget.getViewTreeObserver().dispatchOnDraw();
        RecyclerView days = widget.findViewById(R.id.lvCalendarList);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        for (int d = 1; d < 7; d++) {
            days.scrollToPosition(d);
            layout(days, 200);
            days.findViewHolderForAdapterPosition(d).itemView.performClick();
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            View row = row(list, className);
            if (row != null && (button == null || ((Button) row.findViewById(R.id.btnReserve)).getText().toString().equals(button))) {
                return row;
            }
        }
        return null;
    }

    static View row(RecyclerView list, String className) {
        layout(list, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtClassName)).getText().toString().equals(className)) {
                return row;
            }
        }
        return null;
    }

    static androidx.fragment.app.DialogFragment dialog(ReserveActivity activity, Class<?> type) {
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    @Test
    public void reserveAClass() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        View row = findRow(activity, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        row.findViewById(R.id.btnReserve).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog();
        assertEquals("HIIT Circuit", ((TextView) dialog.findViewById(R.id.tvClass)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        waitFor(() -> "Reserved".equals(((TextView) row(list, "HIIT Circuit").findViewById(R.id.txtStatus)).getText().toString()));
        assertEquals("Cancel", ((Button) row(list, "HIIT Circuit").findViewById(R.id.btnReserve)).getText().toString());
        cancel("javery", "Garrorex#2026", classOf(list, row(list, "HIIT Circuit")));
    }

    /** The Classes tab as drawn: a tap on a day of the strip lists its classes, a tap on a row's Reserve opens the reservation. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDayAndARowsReserveAreTapped() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        RecyclerView days = activity.findViewById(R.id.lvCalendarList);
        days.getViewTreeObserver().dispatchOnDraw(); // the strip fills at its first draw
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        Button reserve = null;
        for (int d = 1; reserve == null && d < 7; d++) {
            tap(days.getChildAt(d));
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            for (int i = 0; reserve == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                Button button = row.findViewById(R.id.btnReserve);
                if (((TextView) row.findViewById(R.id.txtClassName)).getText().toString().equals("HIIT Circuit") && button.isShown() && button.getText().toString().equals("Reserve")) {
                    reserve = button;
                }
            }
        }
        tap(reserve);
        AlertDialog dialog = (AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog();
        assertEquals("HIIT Circuit", ((TextView) dialog.findViewById(R.id.tvClass)).getText().toString());
    }

    /** Another member takes the last place of the next Reformer (5 of 6 taken): the row offers the waitlist, and joining it (Yes tapped twice before the answer comes) puts the member on it once. */
    @Test
    public void fullClassOffersTheWaitlist() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        View row = findRow(activity, "Pilates Reformer", "Reserve");
        assertNotNull(row);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        com.garrorex.api.ClassSchedule c = classOf(list, row);
        String reply = new com.garrorex.lib.Json().LafPost(reserveValue(c, 2), "Private.svc/ReserveClass", "tkim", "Garrorex#2027");
        assertTrue(reply, reply.contains("\"ErrorID\":0"));

        row = findRow(activity, "Pilates Reformer", "Join Waitlist");
        assertNotNull(row);
        row.findViewById(R.id.btnReserve).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity, AddWaitlistDialog.class).getDialog();
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Leave Waitlist".equals(((Button) row(list, "Pilates Reformer").findViewById(R.id.btnReserve)).getText().toString()));
        new com.garrorex.lib.Json().LafPost("{}", "Private.svc/GetClassReservations", "javery", "Garrorex#2026"); // the stub has answered all before
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("a second request went", org.robolectric.shadows.ShadowToast.showedToast("You are already on the waitlist for this class."));

        // and leaving it again: the stub takes the member off, the row offers the waitlist again
        row(list, "Pilates Reformer").findViewById(R.id.btnReserve).performClick();
        AlertDialog leave = (AlertDialog) dialog(activity, RemoveFromWaitlistDialog.class).getDialog();
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Join Waitlist".equals(((Button) row(list, "Pilates Reformer").findViewById(R.id.btnReserve)).getText().toString()));
        assertNotNull(findRow(activity, "Pilates Reformer", "Join Waitlist"));
        cancel("tkim", "Garrorex#2027", c);
    }

    /**
     * The member waits for the full next Reformer and tkim gives up the last place: the stub holds it for the member
     * and the row offers it. The class of that row.
     */
    static com.garrorex.api.ClassSchedule offerASpot(ReserveActivity activity) {
        View row = findRow(activity, "Pilates Reformer", null);
        assertNotNull(row);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        com.garrorex.api.ClassSchedule c = classOf(list, row);
        String value = reserveValue(c, 2);
        com.garrorex.lib.Json json = new com.garrorex.lib.Json();
        json.LafPost(value, "Private.svc/ReserveClass", "tkim", "Garrorex#2027");
        json.LafPost(value, "Private.svc/CreateClassWaitlist", "javery", "Garrorex#2026");
        String reply = json.LafPost("{\"ClassReservationID\":" + reservationId("tkim", "Garrorex#2027", c) + "}", "Private.svc/CancelFutureClassReservation", "tkim", "Garrorex#2027");
        assertTrue(reply, reply.contains("\"Success\":true"));
        assertNotNull(findRow(activity, "Pilates Reformer", "Confirm Spot"));
        return c;
    }

    /** The offered spot (WaitlistConfirmDialog): Yes books it. The member's place is given back at the end. */
    @Test
    public void anOfferedWaitlistSpotIsConfirmed() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        com.garrorex.api.ClassSchedule c = offerASpot(activity);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        row(list, "Pilates Reformer").findViewById(R.id.btnReserve).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity, WaitlistConfirmDialog.class).getDialog();
        assertEquals("Pilates Reformer", ((TextView) dialog.findViewById(R.id.tvClass)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Reserved".equals(((TextView) row(list, "Pilates Reformer").findViewById(R.id.txtStatus)).getText().toString()));
        assertEquals("Thank you. Your reservation has been confirmed.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        cancel("javery", "Garrorex#2026", c);
    }

    /** Declining the offered spot takes the member off the waitlist and frees the place. */
    @Test
    public void anOfferedWaitlistSpotIsDeclined() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        offerASpot(activity);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        row(list, "Pilates Reformer").findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) dialog(activity, WaitlistConfirmDialog.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Open".equals(((TextView) row(list, "Pilates Reformer").findViewById(R.id.txtStatus)).getText().toString()));
        assertEquals("You were removed from waitlist.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A class the member reserved meanwhile (another device): the stale row's Reserve gets the stub's refusal as a toast. */
    @Test
    public void reservingTwiceIsRefused() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        View row = findRow(activity, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        com.garrorex.api.ClassSchedule c = classOf(list, row);
        new com.garrorex.lib.Json().LafPost(reserveValue(c, 1), "Private.svc/ReserveClass", "javery", "Garrorex#2026");
        row.findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "You are already reserved for this HIIT Circuit class.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        cancel("javery", "Garrorex#2026", c);
    }

    /** The class that a row of the class list shows. */
    static com.garrorex.api.ClassSchedule classOf(RecyclerView list, View row) {
        return ((ClassAdapter) list.getAdapter()).getClassList().get(list.getChildAdapterPosition(row));
    }

    /** The request that reserves the class at the stub, behind the app's back, as ReserveClass and CreateClassWaitlist take it. */
    static String reserveValue(com.garrorex.api.ClassSchedule c, int reserveType) {
        return "{\"ClassSchedulesID\":" + c.CLASS_SCHEDULES_ID + ",\"ClassTime\":\"" + com.garrorex.lib.Lib.formateDateUTCForAPI(c.aerobicClass.getStartTm())
                + "\",\"ReserveType\":" + reserveType + "}";
    }

    /** Gives the member's place in the class back, so that the tests after this one find it open. */
    static void cancel(String user, String password, com.garrorex.api.ClassSchedule c) {
        new com.garrorex.lib.Json().LafPost("{\"ClassReservationID\":" + reservationId(user, password, c) + "}", "Private.svc/CancelFutureClassReservation", user, password);
    }

    /** The member's reservation of the class, as GetClassReservations lists it. */
    static int reservationId(String user, String password, com.garrorex.api.ClassSchedule c) {
        String start = com.garrorex.lib.Lib.formateDateUTCForAPI(c.aerobicClass.getStartTm()).substring(0, 16);
        String reply = new com.garrorex.lib.Json().LafPost("{}", "Private.svc/GetClassReservations", user, password);
        for (com.google.gson.JsonElement r : com.google.gson.JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("Value")) {
            if (r.getAsJsonObject().get("ClassSchedulesID").getAsInt() == c.CLASS_SCHEDULES_ID && r.getAsJsonObject().get("ReserveDate").getAsString().startsWith(start)
                    && !r.getAsJsonObject().get("IsWaitList").getAsBoolean()) {
                return r.getAsJsonObject().get("ClassReservationID").getAsInt();
            }
        }
        return 0;
    }

    /** Reserve on the next Cycle 45, a class in a room with a layout: the spot chooser, once its room and spots are drawn. */
    static com.g2.lib.G2LocationChooser openSpotChooser(ReserveActivity activity) {
        View row = findRow(activity, "Cycle 45", "Reserve");
        assertNotNull(row);
        row.findViewById(R.id.btnReserve).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.g2.lib.G2LocationChooserFragment));
        com.g2.lib.G2LocationChooser chooser = activity.findViewById(R.id.pinch_image_view);
        layout(activity.getWindow().getDecorView(), 1920);
        waitFor(() -> chooser.getChildCount() > 0);
        // the spots are placed once the room is laid out
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return chooser;
    }

    /** A class in a room with a layout: the spot chooser opens, a tapped free spot goes to the reservation dialog and is booked. */
    @Test
    public void reserveASpot() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        com.g2.lib.G2LocationChooser chooser = openSpotChooser(activity);
        layout(activity.getWindow().getDecorView(), 1920);
        com.g2.lib.G2LocationChooserItem spot = null;
        for (int i = 0; i < chooser.getChildCount() && spot == null; i++) {
            if (chooser.getChildAt(i) instanceof com.g2.lib.G2LocationChooserItem && ((com.g2.lib.G2LocationChooserItem) chooser.getChildAt(i)).isAvailable()) {
                spot = (com.g2.lib.G2LocationChooserItem) chooser.getChildAt(i);
            }
        }
        assertNotNull(spot);
        float x = (spot.getLeft() + spot.getRight()) / 2f, y = (spot.getTop() + spot.getBottom()) / 2f;
        chooser.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        chooser.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog dialog = (AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog();
        assertEquals(spot.parms.text, ((TextView) dialog.findViewById(R.id.tvReservedSpot)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        waitFor(() -> "Reserved".equals(((TextView) row(list, "Cycle 45").findViewById(R.id.txtStatus)).getText().toString()));
        cancel("javery", "Garrorex#2026", classOf(list, row(list, "Cycle 45")));
    }

    /** The member already holds the same hour's class at another club: the stub's refusal (-4) turns into the swap offer, and Yes swaps. */
    @Test
    public void aConflictingClassOffersTheSwap() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        View row = findRow(activity, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        long start = classOf(list, row).aerobicClass.getStartTm();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        com.garrorex.app.AerobicClass other = com.garrorex.app.ClubDBOpenHelper.getInstance(context())
                .getClassesByClubIdByDateByCustomerID("102", day.format(new java.util.Date(start))).stream().filter(a -> a.getStartTm() == start).findFirst().get();
        String reply = new com.garrorex.lib.Json().LafPost("{\"ClassSchedulesID\":" + other.classScheduleId() + ",\"ClassTime\":\""
                + com.garrorex.lib.Lib.formateDateUTCForAPI(start) + "\",\"ReserveType\":1}", "Private.svc/ReserveClass", "javery", "Garrorex#2026");
        assertTrue(reply, reply.contains("\"ErrorID\":0"));

        row.findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("You are reserved for"));
        AlertDialog swap = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ClassReservationDialog).count());
        assertTrue(shadowOf(swap).getMessage().toString().startsWith("You are reserved for " + other.getClassName() + " at Garrorex West LA"));
        swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Reserved".equals(((TextView) row(list, "HIIT Circuit").findViewById(R.id.txtStatus)).getText().toString()));
        cancel("javery", "Garrorex#2026", classOf(list, row(list, "HIIT Circuit")));
    }

    /**
     * Cancelling a reserved class: outside the club's cancel window (club.db Dynamic ClassCancelWindow) the dialog
     * only asks; once the club widens the window to a week the fee warning shows, and Yes cancels through the stub.
     */
    @Test
    public void cancelAClassWithTheLateCancelWarning() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        bookedAtTheStub(activity);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        View row = findRow(activity, "HIIT Circuit", "Cancel");

        row.findViewById(R.id.btnReserve).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity, ReserveClassEditDialog.class).getDialog();
        assertEquals("Are you sure you want to cancel this booking?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString().trim());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReserveClassEditDialog));

        com.garrorex.app.ClubDBOpenHelper.getInstance(context()).returnDB().execSQL("UPDATE Dynamic SET Value = ? WHERE Name = ?", new Object[] { "10080", "ClassCancelWindow" });
        row.findViewById(R.id.btnReserve).performClick();
        dialog = (AlertDialog) dialog(activity, ReserveClassEditDialog.class).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString().endsWith("Cancelling less than 2 hours before class may result in a no-show fee."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Open".equals(((TextView) row(list, "HIIT Circuit").findViewById(R.id.txtStatus)).getText().toString()));
        assertEquals("Reserve", ((Button) row(list, "HIIT Circuit").findViewById(R.id.btnReserve)).getText().toString());
    }

    /** The member books the next HIIT Circuit at the stub, behind the app's back: its row then offers Cancel. The class. */
    static com.garrorex.api.ClassSchedule bookedAtTheStub(ReserveActivity activity) {
        View row = findRow(activity, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        com.garrorex.api.ClassSchedule c = classOf(list, row);
        new com.garrorex.lib.Json().LafPost(reserveValue(c, 1), "Private.svc/ReserveClass", "javery", "Garrorex#2026");
        assertNotNull(findRow(activity, "HIIT Circuit", "Cancel"));
        return c;
    }

    /** The spot chooser fetches the room again at each resume: the room and its spots then replace those drawn, rather than stack over them. */
    @Test
    public void theSpotChooserDrawsTheRoomOnceAfterAResume() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        com.g2.lib.G2LocationChooser chooser = openSpotChooser(activity);
        int drawn = chooser.getChildCount();
        View room = chooser.getChildAt(0);
        androidx.fragment.app.Fragment spots = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.g2.lib.G2LocationChooserFragment).findFirst().get();
        spots.getParentFragmentManager().beginTransaction().setMaxLifecycle(spots, androidx.lifecycle.Lifecycle.State.STARTED).commitNow();
        spots.getParentFragmentManager().beginTransaction().setMaxLifecycle(spots, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow();
        waitFor(() -> chooser.getChildCount() != drawn || chooser.getChildAt(0) != room); // the room of the second fetch is drawn
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(drawn, chooser.getChildCount());
    }

    /** A finger's press and release on the view, without running the main looper after it. */
    static void press(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** A class cancelled meanwhile (another device): the stale row's Cancel gets the stub's refusal, which the schedule shows as a toast. */
    @Test
    public void cancellingAClassGoneAtTheServerShowsWhy() {
        ReserveActivity activity = ReserveClassesTest.openClasses();
        com.garrorex.api.ClassSchedule c = bookedAtTheStub(activity);
        View row = findRow(activity, "HIIT Circuit", "Cancel");
        cancel("javery", "Garrorex#2026", c);

        row.findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) dialog(activity, ReserveClassEditDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof com.garrorex.app.LafProgressDialog);
        waitFor(() -> !progress.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("That reservation was not found.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        waitFor(() -> "Reserve".equals(((Button) row(list, "HIIT Circuit").findViewById(R.id.btnReserve)).getText().toString())); // the schedule reloaded
    }

    /** The cancel dialog of a booked class, open when the system recreates the activity (as on a rotation), comes back with its reservation. */
    @Test
    public void theCancelDialogOutlivesARecreate() {
        org.robolectric.android.controller.ActivityController<ReserveActivity> controller = ReserveClassesTest.classes();
        ReserveActivity activity = controller.get();
        View row = findRow(activity, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        row.findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) dialog(activity, ClassReservationDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        waitFor(() -> "Cancel".equals(((Button) row(list, "HIIT Circuit").findViewById(R.id.btnReserve)).getText().toString()));
        com.garrorex.api.ClassSchedule c = classOf(list, row(list, "HIIT Circuit"));
        // the app's copy of the member's reservations, which the booking refreshes, has it
        waitFor(() -> com.garrorex.app.ReservationsDBOpenHelper.getInstance(context()).getReservationByReservationID(c.ClassReservationID) != null);
        row(list, "HIIT Circuit").findViewById(R.id.btnReserve).performClick();
        dialog(activity, ReserveClassEditDialog.class);

        controller.recreate();
        AlertDialog dialog = (AlertDialog) dialog(controller.get(), ReserveClassEditDialog.class).getDialog();
        assertEquals("HIIT Circuit", ((TextView) dialog.findViewById(R.id.textView_trainerName)).getText().toString());
        cancel("javery", "Garrorex#2026", c);
    }

    /** The spot chooser that the system recreates fetches the same class's room and spots again. */
    @Test
    public void theSpotChooserOutlivesARecreate() {
        org.robolectric.android.controller.ActivityController<ReserveActivity> controller = ReserveClassesTest.classes();
        int drawn = openSpotChooser(controller.get()).getChildCount();
        controller.recreate();
        com.g2.lib.G2LocationChooser chooser = controller.get().findViewById(R.id.pinch_image_view);
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return chooser.getChildCount() == drawn;
        });
    }
}
