/*
 * Robolectric tests of the reservation screens against the stub server. `openFromGrid` signs in,
 * taps Reserve on the home grid, and opens `ReservationActivity`. It then runs that screen's
 * `ReserveIntentService` through `SendingService`, then idles the main looper so the broadcasts
 * fill the screen. Controllers created here go into `opened`, and `leaveScreens` takes each
 * through pause, stop and destroy after every test, so stale receivers can't catch the next test's
 * broadcasts. The wizard tests book a slot and then book it again, reading the refusal through
 * `errorMessage()`. Other tests cover an expired member, cancelling PT, changing and cancelling a
 * court, and the courts tile.
 */
package com.garrorex.garrorex.reservation;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReserveIntentService;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReservationTest extends AppTest {

    /** The service as a device runs it: a device copies each broadcast Intent when it is sent, Robolectric doesn't. */
    public static class SendingService extends ReserveIntentService {
        @Override
        public void sendBroadcast(Intent intent) {
            // The copy carries the action, data and extras, so a later change to the original
            // Intent doesn't alter what was already sent.
            super.sendBroadcast(new Intent(intent));
        }
    }

    /**
     * Static and shared by all tests in the class; `leaveScreens` empties it after each one.
     */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** The member leaves the screens a test opened, as on a device (their receivers are unregistered on pause). */
    @org.junit.After
    public void leaveScreens() {
        // Pause, stop, then destroy, in lifecycle order, so each screen's receivers are
        // unregistered on pause as on a device.
        for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause().stop().destroy();
        // Cleared so the next test doesn't tear down controllers that are already destroyed.
        opened.clear();
    }

    /** An expired member's Reserve icon shows the reactivation message instead of the reservation screen. */
    @Test
    public void expiredMemberIsToldToReactivate() {
        launchApp();
        logIn("mbell", "Expired#2025");
        MainActivity main = launchApp();
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        // Item views are built from the adapter, not taken from the drawn grid; each item labelled
        // "Reserve" is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.textView_NavigationIcon)).getText().toString().equals("Reserve"))
                grid.performItemClick(item, i, i);
        }
        // For the expired member no screen was started, only the alert.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("Please reactivate your membership to make reservations.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The home grid's Reserve icon opens the reservation screen; its service fills sessions left and the upcoming list. */
    static ReservationActivity openFromGrid() {
        return openFromGrid("javery", "Garrorex#2026");
    }

    static ReservationActivity openFromGrid(String username, String password) {
        launchApp();
        logIn(username, password);
        MainActivity main = launchApp();
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        // `reserve` stays -1 when no label matches, which the assert reports as "no Reserve icon";
        // when several match, the last one is kept.
        int reserve = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (label.getText().toString().equals("Reserve")) reserve = i;
        }
        assertTrue("no Reserve icon", reserve >= 0);
        grid.performItemClick(grid.getAdapter().getView(reserve, null, grid), reserve, reserve);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept in `opened` so `leaveScreens` can pause it and unregister its
        // receivers.
        org.robolectric.android.controller.ActivityController<ReservationActivity> controller = Robolectric.buildActivity(ReservationActivity.class, next).setup();
        opened.add(controller);
        ReservationActivity activity = controller.get();
        Intent service = shadowOf(activity).getNextStartedService();
        // Stops at the end of the queue. If the service was never started, `service` is null and
        // the assert below throws.
        while (service != null && !service.getComponent().getClassName().equals(ReserveIntentService.class.getName()))
            service = shadowOf(activity).getNextStartedService();
        assertEquals(ReserveIntentService.class.getName(), service.getComponent().getClassName());
        // `handleIntent` runs the service's work on the test thread, through `SendingService`, so
        // each broadcast is a separate copy.
        Robolectric.buildIntentService(SendingService.class, service).create().handleIntent();
        // Delivers the queued broadcasts to the activity's receivers, which fill the sessions
        // count and the upcoming list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void reserveIconShowsSessionsLeftAndUpcoming() {
        ReservationActivity activity = openFromGrid();
        // The sessions-left label holds only digits.
        assertTrue(((TextView) activity.findViewById(R.id.textView_sessions50)).getText().toString().matches("\\d+"));
        ListView list = activity.findViewById(R.id.listView_reservations);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /** Reserve PT → by date (tapped as drawn): the day's slots come from the stub; booking a 50-minute slot goes back to the reservation screen, booking it again shows the stub's refusal. */
    @Test
    public void bookPtByDateInTheWizardThenTheSameSlotIsRefused() {
        ReservationActivity reservation = openFromGrid();
        reservation.findViewById(R.id.button_reservePT).performClick();
        Intent next = shadowOf(reservation).getNextStartedActivity();
        assertEquals(PTReserveStepOneActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<PTReserveStepOneActivity> stepOneController = Robolectric.buildActivity(PTReserveStepOneActivity.class, next).setup();
        opened.add(stepOneController);
        PTReserveStepOneActivity stepOne = stepOneController.get();
        tap(stepOne.findViewById(R.id.linearLayout_date));
        android.app.AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // the list starts tomorrow
        shadowOf(days).clickOnItem(com.garrorex.garrorex.reserve.ReservePtCourtsTest.ptDay() - 1);
        next = shadowOf(stepOne).getNextStartedActivity();
        assertEquals(PTReserveStepTwoActivity.class.getName(), next.getComponent().getClassName());

        PTReserveStepTwoActivity stepTwo = Robolectric.buildActivity(PTReserveStepTwoActivity.class, next).setup().get();
        ListView slots = stepTwo.findViewById(R.id.listView_scheduleList);
        // The day's slots arrive asynchronously, so this waits for the first drawn row.
        waitFor(() -> slots.getChildCount() > 0);
        View row = slots.getChildAt(0);
        // Taps the first slot's 50-minute option and confirms the dialog.
        tap(row.findViewById(R.id.relativeLayout_reserve50));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The booking reply arrives asynchronously; a started activity shows it has been handled.
        waitFor(() -> shadowOf(stepTwo).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(stepTwo).getNextStartedActivity().getComponent().getClassName());

        // The same row view is tapped again, asking for the slot that was just booked.
        tap(row.findViewById(R.id.relativeLayout_reserve50));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String message = errorMessage();
        // or, when other tests' sessions already fill javery's week, the weekly limit
        assertTrue(message, message.contains("no longer") || message.contains("already have") || message.contains("weekly limit"));
    }

    /** Reserve PT → a trainer's tile (the schedule service lists the club's trainers) → Select Trainer: the trainer's open times, tapped as drawn; booking a 25-minute one goes back to the reservation screen. */
    @Test
    public void bookPtByTrainerInTheWizard() {
        // tkim: no weekly limit, so the booking doesn't depend on the other tests' sessions
        ReservationActivity reservation = openFromGrid("tkim", "Garrorex#2027");
        reservation.findViewById(R.id.button_reservePT).performClick();
        Intent next = shadowOf(reservation).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<PTReserveStepOneActivity> stepOneController = Robolectric.buildActivity(PTReserveStepOneActivity.class, next).setup();
        opened.add(stepOneController);
        PTReserveStepOneActivity stepOne = stepOneController.get();
        // Pops started services until the schedule service. There is no null check, so a missing
        // service throws.
        Intent service = shadowOf(stepOne).getNextStartedService();
        while (!service.getComponent().getClassName().equals(com.garrorex.app.ReserveScheduleService.class.getName()))
            service = shadowOf(stepOne).getNextStartedService();
        Robolectric.buildIntentService(com.garrorex.app.ReserveScheduleService.class, service).create().handleIntent();
        // Idling delivers the schedule broadcast that adds the trainer tiles.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.LinearLayout trainers = stepOne.findViewById(R.id.linearLayout_trainerList);
        assertTrue(trainers.getChildCount() > 0);
        // Taps the first trainer tile, then confirms the dialog it opens.
        tap(trainers.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        next = shadowOf(stepOne).getNextStartedActivity();
        assertEquals(PTReserveStepTwoActivity.class.getName(), next.getComponent().getClassName());

        PTReserveStepTwoActivity stepTwo = Robolectric.buildActivity(PTReserveStepTwoActivity.class, next).setup().get();
        android.widget.ExpandableListView days = stepTwo.findViewById(R.id.expandableListView_scheduleList);
        // Waits for the day headers, then taps the first one to expand it.
        waitFor(() -> days.getChildCount() > 0);
        tap(days.getChildAt(0));
        // the day's first time, below its header
        tap(days.getChildAt(1).findViewById(R.id.relativeLayout_reserve25));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(stepTwo).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(stepTwo).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reserve a court → club and day (tapped as drawn): the stub's free courts list; booking 60 minutes goes back to the reservation screen, the same time again shows the stub's conflict. */
    @Test
    public void bookCourtInTheWizardThenTheSameTimeIsRefused() {
        ReservationActivity reservation = openFromGrid();
        reservation.findViewById(R.id.button_reserveCourt).performClick();
        Intent next = shadowOf(reservation).getNextStartedActivity();
        assertEquals(RQReserveStepOneActivity.class.getName(), next.getComponent().getClassName());
        RQReserveStepOneActivity stepOne = Robolectric.buildActivity(RQReserveStepOneActivity.class, next).setup().get();
        tap(stepOne.findViewById(R.id.linearLayout_club));
        Intent clubPicker = shadowOf(stepOne).getNextStartedActivity();
        assertEquals(ClubSoloActivity.class.getName(), clubPicker.getComponent().getClassName());
        // Reads club 101 from the local club database, opening it before the query and closing it
        // after.
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(context());
        db.initializeDatabase(context().getFilesDir().getPath());
        db.open();
        Club club = db.getClubByClubID("101");
        db.close();
        // Hands the club back as the club picker's result, so `ClubSoloActivity` itself is never
        // driven.
        shadowOf(stepOne).receiveResult(clubPicker, android.app.Activity.RESULT_OK, new Intent().putExtra("selectedClub", club));
        tap(stepOne.findViewById(R.id.linearLayout_date));
        // Picks the third entry of the day list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        next = shadowOf(stepOne).getNextStartedActivity();
        assertEquals(RQReserveStepTwoActivity.class.getName(), next.getComponent().getClassName());

        RQReserveStepTwoActivity stepTwo = Robolectric.buildActivity(RQReserveStepTwoActivity.class, next).setup().get();
        ListView slots = stepTwo.findViewById(R.id.listView_scheduleList);
        waitFor(() -> slots.getChildCount() > 0);
        View row = slots.getChildAt(0);
        // Taps the first free court's 60-minute option and confirms the dialog.
        tap(row.findViewById(R.id.relativeLayout_reserve60));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(stepTwo).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(stepTwo).getNextStartedActivity().getComponent().getClassName());

        tap(row.findViewById(R.id.relativeLayout_reserve60));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Booking the same court and time again is refused with the stub's conflict.
        assertTrue(errorMessage().contains("already reserved"));
    }

    static String errorMessage() {
        // Polls until the newest dialog is a showing `AlertDialog` titled "Reservation Error".
        // `String.valueOf` turns a missing title into "null", so it doesn't match.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Reservation Error".equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** An upcoming personal training session opened from the list and cancelled after the confirmation. */
    @Test
    public void cancelUpcomingPt() {
        ReservationActivity reservation = openFromGrid();
        ListView list = reservation.findViewById(R.id.listView_reservations);
        int pt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.garrorex.app.UpcomingReservation) list.getAdapter().getItem(i)).TypeID == 1 && pt < 0) pt = i;
        assertTrue(pt >= 0);
        list.performItemClick(list.getAdapter().getView(pt, null, list), pt, pt);
        Intent next = shadowOf(reservation).getNextStartedActivity();
        assertEquals(ReservationUpcomingActivity.class.getName(), next.getComponent().getClassName());
        ReservationUpcomingActivity upcoming = Robolectric.buildActivity(ReservationUpcomingActivity.class, next).setup().get();
        upcoming.findViewById(R.id.button_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Toasts are cleared before the cancel is confirmed, so any toast seen afterwards comes
        // from the confirmation.
        org.robolectric.shadows.ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel finishes asynchronously; the reservation screen being started marks its end.
        waitFor(() -> shadowOf(upcoming).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(upcoming).getNextStartedActivity().getComponent().getClassName());
    }

    /** An upcoming court opened from the reservation screen: Change Court lists the free courts (ChangeCourtDialog) and moves it; Cancel, confirmed, deletes it at the stub. */
    @Test
    public void changeThenCancelUpcomingCourt() {
        launchApp();
        // An ISO local date-time five days ahead at 21:00, so the booking is always in the future.
        String start = java.time.LocalDate.now().plusDays(5) + "T21:00:00";
        // Books amenity 10103 at club 101 for 60 minutes directly at the stub, as the same member
        // `openFromGrid` signs in, so the booking shows in that member's upcoming list.
        String booked = new com.garrorex.lib.Json().LafPost("{\"AmenityID\":10103,\"ClubID\":101,\"StartDate\":\"" + start + "\",\"Duration\":60}", "Private.svc/CreateAmenityAppointment_2", "javery", "Garrorex#2026");
        assertTrue(booked, booked.contains("\"Success\":true"));
        // The new booking's ID is read from `Value.AmenititesAppointmentID` in the reply, spelled
        // as the reply spells it.
        int id = com.google.gson.JsonParser.parseString(booked).getAsJsonObject().getAsJsonObject("Value").get("AmenititesAppointmentID").getAsInt();
        ReservationActivity reservation = openFromGrid();
        ListView list = reservation.findViewById(R.id.listView_reservations);
        int court = -1;
        // `court` stays -1 when the booking isn't listed, and the item click below then uses
        // position -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.garrorex.app.UpcomingReservation) list.getAdapter().getItem(i)).AppointmentID == id) court = i;
        list.performItemClick(list.getAdapter().getView(court, null, list), court, court);
        Intent next = shadowOf(reservation).getNextStartedActivity();
        ReservationUpcomingActivity upcoming = Robolectric.buildActivity(ReservationUpcomingActivity.class, next).setup().get();

        upcoming.findViewById(R.id.button_changeCourt).performClick();
        // Waits for the `ChangeCourtDialog` fragment, whose `AlertDialog` is then the latest one
        // shown.
        waitFor(() -> upcoming.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChangeCourtDialog));
        android.app.AlertDialog courts = ShadowAlertDialog.getLatestAlertDialog();
        // The first free court's label is kept so the moved booking can be compared with it.
        String to = courts.getListView().getAdapter().getItem(0).toString();
        shadowOf(courts).clickOnItem(0);
        waitFor(() -> shadowOf(upcoming).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(upcoming).getNextStartedActivity().getComponent().getClassName());
        // The booking fetched again from the stub names the chosen court as its
        // `AmenityDescription`.
        assertTrue(com.garrorex.garrorex.reserve.ReservePtCourtsTest.upcomingCourt(id).contains("\"AmenityDescription\":\"" + to + "\""));

        upcoming.findViewById(R.id.button_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(upcoming).peekNextStartedActivity() != null);
        // After the confirmed cancel, the stub returns an empty string for this booking's ID.
        assertEquals("", com.garrorex.garrorex.reserve.ReservePtCourtsTest.upcomingCourt(id));
    }

    /** The courts tile's screen lists the member's upcoming court bookings from the stub. */
    @Test
    public void courtsTileListsUpcomingCourts() {
        launchApp();
        logIn();
        launchApp();
        // Opened straight from an intent, not from the home grid; the controller goes into
        // `opened` for teardown.
        org.robolectric.android.controller.ActivityController<CTReservationActivity> controller =
                Robolectric.buildActivity(CTReservationActivity.class, new Intent(context(), CTReservationActivity.class)).setup();
        opened.add(controller);
        ListView list = controller.get().findViewById(R.id.listView_reservations);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first upcoming item has TypeID 2, whereas `cancelUpcomingPt` looks for personal
        // training under TypeID 1.
        assertEquals(2, ((com.garrorex.app.UpcomingReservation) list.getAdapter().getItem(0)).TypeID);
    }
}
