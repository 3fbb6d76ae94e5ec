package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReservePtCourtsTest extends AppTest {

    /** The members give their pickleball places back (waitlists first), so other tests see javery's schedule as seeded. */
    @org.junit.After
    public void giveBackPickleball() {
        for (String[] member : new String[][] { { "javery", "Garrorex#2026" }, { "tkim", "Garrorex#2027" } }) {
            com.garrorex.lib.Json json = new com.garrorex.lib.Json();
            String all = json.LafPost("null", "Private.svc/GetAmenityAppointmentsUpcoming", member[0], member[1]);
            if (all == null || !all.contains("\"Success\":true")) continue;
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(all).getAsJsonObject().getAsJsonArray("Value")) {
                com.google.gson.JsonObject a = e.getAsJsonObject();
                if (a.get("AmenityType").getAsInt() != 40) continue;
                if (a.get("WaitlistID").getAsInt() > 0)
                    json.LafPost(a.get("WaitlistID").toString(), "Private.svc/Pickleball_Waitlist_Cancel", member[0], member[1]);
                else
                    json.LafPost("{\"AmenititesAppointmentID\":" + a.get("AmenititesAppointmentID") + "}", "Private.svc/DeleteAmenityAppointment", member[0], member[1]);
            }
        }
    }

    /** ReserveActivity as the home page's reserve tiles start it, on the given tab. */
    static ReserveActivity open(ReserveActivity.ReserveTabs tab) {
        return open(tab, "javery", "Garrorex#2026");
    }

    /** tkim has no weekly limit on personal training, so the PT tests don't depend on others' bookings. */
    static ReserveActivity open(ReserveActivity.ReserveTabs tab, String username, String password) {
        launchApp();
        logIn(username, password);
        launchApp();
        Intent intent = new Intent(context(), ReserveActivity.class).putExtra("tab", tab);
        ReserveActivity activity = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
        ReserveClassTest.layout(activity.getWindow().getDecorView(), 1920);
        return activity;
    }

    /** ReserveActivity as the home page's pickleball banner opens it: club 102's Pickleball tab. */
    static ReserveActivity pickleballBanner() {
        return pickleballBannerController().get();
    }

    static org.robolectric.android.controller.ActivityController<ReserveActivity> pickleballBannerController() {
        Intent intent = new Intent(context(), ReserveActivity.class).putExtra("selectedClub", "102")
                .putExtra("tab", ReserveActivity.ReserveTabs.pickleball).putExtra("frombanner", true).putExtra("RESERVE_CLUBID", 102);
        return Robolectric.buildActivity(ReserveActivity.class, intent).setup();
    }

    /** Picks the day d days from today in the tab's calendar strip. */
    static void pickDay(ReserveActivity activity, int d) {
        View widget = activity.findViewById(R.id.reserveCalendarWidget);
        widget.getViewTreeObserver().dispatchOnDraw();
        RecyclerView days = widget.findViewById(R.id.lvCalendarList);
        days.scrollToPosition(d);
        ReserveClassTest.layout(days, 200);
        days.findViewHolderForAdapterPosition(d).itemView.performClick();
    }

    /** The Personal Training tab opens on the home club's trainers; a 25-minute time two or more days ahead is booked and the home page opens. */
    @Test
    public void bookPtInThePtTab() {
        ReserveActivity activity = open(ReserveActivity.ReserveTabs.pt, "tkim", "Garrorex#2027");
        pickDay(activity, ptDay());
        RecyclerView times = activity.findViewById(R.id.lvTimeList);
        waitFor(() -> times.getAdapter() != null && times.getAdapter().getItemCount() > 0);
        ReserveClassTest.layout(times, 5000);
        assertEquals(View.VISIBLE, times.getChildAt(0).findViewById(R.id.btn25Mins).getVisibility());
        times.getChildAt(0).findViewById(R.id.btn25Mins).performClick();
        ReservePTConfirmDialog confirm = (ReservePTConfirmDialog) dialog(activity, ReservePTConfirmDialog.class);
        confirm.getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** By trainer: a trainer's tile opens the profile (PTReserveDialogFragment), Select Trainer lists their times; the first is booked for 25 minutes, and booking it again shows the stub's refusal. */
    @Test
    public void bookPtByTrainerInThePtTabThenTheSameTimeIsRefused() {
        ReserveActivity activity = open(ReserveActivity.ReserveTabs.pt, "tkim", "Garrorex#2027");
        android.view.ViewGroup trainers = activity.findViewById(R.id.llTrainerList);
        activity.findViewById(R.id.btnByTrainer).performClick();
        waitFor(() -> trainers.getChildCount() > 0);
        trainers.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.ExpandableListView days = activity.findViewById(R.id.lvTrainerScheduleList);
        waitFor(() -> days.getExpandableListAdapter() != null);
        View time = days.getExpandableListAdapter().getChildView(0, 0, false, null, days);
        assertEquals(View.VISIBLE, time.findViewById(R.id.relativeLayout_reserve25).getVisibility());
        time.findViewById(R.id.relativeLayout_reserve25).performClick();
        View confirm = ((ReservePTConfirmDialog) dialog(activity, ReservePTConfirmDialog.class)).getView();
        assertEquals("25 min", ((android.widget.TextView) confirm.findViewById(R.id.tvConfirmDuration)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        time.findViewById(R.id.relativeLayout_reserve25).performClick();
        ((ReservePTConfirmDialog) dialog(activity, ReservePTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        assertTrue(error("Reservation Error").contains("no longer available"));
    }

    /** Courts tab: the home club's free courts two days ahead; 60 minutes booked opens the home page, the same time again shows the stub's conflict. */
    @Test
    public void bookCourtInTheCourtsTabThenTheSameTimeConflicts() {
        ReserveActivity activity = open(ReserveActivity.ReserveTabs.courts);
        pickDay(activity, 2);
        android.widget.ListView slots = activity.findViewById(R.id.listView_scheduleList);
        String day = new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0 && ((com.garrorex.garrorex.reservation.RQDateSchedule) slots.getAdapter().getItem(0)).date.equals(day));
        View row = slots.getAdapter().getView(0, null, slots);
        row.findViewById(R.id.relativeLayout_reserve60).performClick();
        ((ReserveCTConfirmDialog) dialog(activity, ReserveCTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.relativeLayout_reserve60).performClick();
        ((ReserveCTConfirmDialog) dialog(activity, ReserveCTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        assertTrue(error("Reservation Conflict").contains("already reserved"));
    }

    /** Pickleball tab, as the home page's pickleball banner opens it for club 102: a free hour of court 1 on an Open Play day is reserved and then reads as the member's. */
    @Test
    public void reservePickleballCourt() {
        launchApp();
        logIn();
        launchApp();
        ReserveActivity activity = pickleballBanner();
        android.view.ViewGroup status = tapAFreeTimeOnAnOpenPlayDay(activity);
        ((ReservePBConfirmDialog) dialog(activity, ReservePBConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> statusRow(status, "Your Reservation") != null);
        assertEquals("Reservation Made.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the hour booked is one tall row; the rest of the day still follows it, up to the evening's event
        assertTrue(statusRow(status, "Open Play") != null);
    }

    /**
     * Picks the next Tuesday or Thursday, whose evening has the Open Play event on court 1, and taps its first free time once
     * that day's schedule shows (today's, loaded first, may show Open Play too): the booking's confirmation opens. The status column.
     */
    static android.view.ViewGroup tapAFreeTimeOnAnOpenPlayDay(ReserveActivity activity) {
        ReserveClassTest.layout(activity.getWindow().getDecorView(), 1920);
        int day = daysTo("18:00", java.time.DayOfWeek.TUESDAY, java.time.DayOfWeek.THURSDAY);
        pickDay(activity, day);
        android.view.ViewGroup status = activity.findViewById(R.id.lvStatus);
        waitFor(() -> showsDay(status, day) && statusRow(status, "Open Play") != null);
        statusRow(status, "Available").findViewById(R.id.tvStatus1).performClick();
        return status;
    }

    /** The court booking's confirmation, open when the system recreates the activity (as on a rotation), comes back with its time. */
    @Test
    public void thePickleballConfirmationOutlivesARecreate() {
        launchApp();
        logIn();
        launchApp();
        org.robolectric.android.controller.ActivityController<ReserveActivity> controller = pickleballBannerController();
        ReserveActivity activity = controller.get();
        tapAFreeTimeOnAnOpenPlayDay(activity);
        String time = ((android.widget.TextView) dialog(activity, ReservePBConfirmDialog.class).getView().findViewById(R.id.tvConfirmTime)).getText().toString();

        controller.recreate();
        assertEquals(time, ((android.widget.TextView) dialog(controller.get(), ReservePBConfirmDialog.class).getView().findViewById(R.id.tvConfirmTime)).getText().toString());
    }

    /** The pickleball tab as drawn: a tapped day and second court show that court's times, and a tap on a free one opens the booking. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickleballCourtAndTimeAreTapped() {
        launchApp();
        logIn();
        launchApp();
        ReserveActivity activity = pickleballBanner();
        RecyclerView courts = activity.findViewById(R.id.lvCourtList);
        android.view.ViewGroup status = activity.findViewById(R.id.lvStatus);
        waitFor(() -> courts.getChildCount() > 1);
        RecyclerView days = activity.findViewById(R.id.lvCalendarList);
        days.getViewTreeObserver().dispatchOnDraw(); // the strip fills at its first draw
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tap(days.getChildAt(1));
        View progress = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReservePBFragment).findFirst().get().getView().findViewById(R.id.progressBar);
        waitFor(() -> !progress.isShown()); // tomorrow's schedule is in
        tap(courts.getChildAt(1).findViewById(R.id.llSearchBox));
        waitFor(() -> ((android.widget.TextView) courts.getChildAt(1).findViewById(R.id.tvLine1)).getCurrentTextColor() == android.graphics.Color.BLACK
                && statusRow(status, "Available") != null);
        tap(statusRow(status, "Available").findViewById(R.id.tvStatus1));
        assertTrue(((android.widget.TextView) dialog(activity, ReservePBConfirmDialog.class).getView().findViewById(R.id.tvConfirmTime)).getText().length() > 0);
    }

    /** My Schedule's court row opens ReserveCTEditDialog: Change Court lists the free courts (ReserveCTChangeCourt) and moves the booking; Cancel, confirmed, deletes it at the stub. */
    @Test
    public void changeThenCancelACourtFromMySchedule() {
        launchApp();
        logIn();
        launchApp();
        // a court booked late four days ahead, where the other tests don't book
        java.util.Date day = new java.util.Date(System.currentTimeMillis() + 4 * 86400000L);
        java.util.ArrayList<com.garrorex.garrorex.reservation.CourtAvaibility> free = new com.garrorex.api.Lib().GetAmenityAvailability(context(), day, 1, 101);
        com.garrorex.garrorex.reservation.CourtAvaibility late = free.stream().filter(c -> c.MinsAvailable >= 60).reduce((a, b) -> b).get();
        com.garrorex.api.ApiCallResults booked = new com.garrorex.api.Lib().CreateAmenityAppointment(context(), late.AmenitiesID, late.DateAndTime, 60, 101, "");
        int id = ((com.garrorex.api.UpcomingAmenityAppointment) new com.garrorex.lib.Json().ToObject((String) booked.Data, com.garrorex.api.UpcomingAmenityAppointment.class)).AmenititesAppointmentID;

        MyReservationActivity activity = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
        MyScheduleFragment upcoming = (MyScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        waitFor(() -> upcoming.MyScheduleList.stream().anyMatch(r -> r.reservationId == id));
        editCourt(activity, upcoming, id).findViewById(R.id.button_changeCourt).performClick();
        ReserveCTChangeCourt courts = (ReserveCTChangeCourt) dialog(activity, ReserveCTChangeCourt.class);
        String to = ((android.app.AlertDialog) courts.getDialog()).getListView().getAdapter().getItem(0).toString();
        shadowOf((android.app.AlertDialog) courts.getDialog()).clickOnItem(0);
        waitFor(() -> upcomingCourt(id).contains("\"AmenityDescription\":\"" + to + "\""));

        // the row shows the new court (its name, or after the next sync the part after its number)
        waitFor(() -> upcoming.MyScheduleList.stream().anyMatch(r -> r.reservationId == id && r.courtName != null && to.endsWith(r.courtName)));
        editCourt(activity, upcoming, id).findViewById(R.id.button_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> upcomingCourt(id).isEmpty());
    }

    /** Opens the edit dialog of the court reservation with this id from My Schedule's list. */
    static View editCourt(MyReservationActivity activity, MyScheduleFragment upcoming, int id) {
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        fm.getFragments().stream().filter(f -> f instanceof ReserveCTEditDialog).forEach(f -> ((ReserveCTEditDialog) f).dismissAllowingStateLoss());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = upcoming.getView().findViewById(R.id.lvMyScheduleList);
        ReserveClassTest.layout(list, 20000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((com.garrorex.app.ReservationsDBOpenHelper.Reservation) list.getChildAt(i).getTag()).reservationId == id)
                list.getChildAt(i).findViewById(R.id.btnEdit).performClick();
        return dialog(activity, ReserveCTEditDialog.class).getView();
    }

    static androidx.fragment.app.DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The stub's record of the member's upcoming court reservation with this id, or "". */
    public static String upcomingCourt(int id) {
        String all = new com.garrorex.lib.Json().LafPost("null", "Private.svc/GetAmenityAppointmentsUpcoming", "javery", "Garrorex#2026");
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(all).getAsJsonObject().getAsJsonArray("Value"))
            if (e.getAsJsonObject().get("AmenititesAppointmentID").getAsInt() == id) return e.toString();
        return "";
    }

    /** The Saturday Beginner Clinic on court 2 is full once tkim takes its last place (3 of 4 are seeded): the member joins its waitlist from the event dialog. */
    @Test
    public void joinAFullPickleballEventsWaitlist() {
        launchApp();
        logIn();
        launchApp();
        int days = daysTo("09:00", java.time.DayOfWeek.SATURDAY);
        String clinic = java.time.LocalDate.now().plusDays(days) + "T09:00:00";
        String schedule = new com.garrorex.lib.Json().LafPost("{\"ClubID\":102,\"AvailabilityDate\":\"" + clinic + "\"}", "Private.svc/GetPBCourtAvalibility", "tkim", "Garrorex#2027");
        int event = 0;
        for (com.google.gson.JsonElement court : com.google.gson.JsonParser.parseString(schedule).getAsJsonObject().getAsJsonObject("Value").getAsJsonArray("courts"))
            for (com.google.gson.JsonElement slot : court.getAsJsonObject().getAsJsonArray("courtSchedules"))
                if (slot.getAsJsonObject().get("eventName").getAsString().equals("Beginner Clinic")) event = slot.getAsJsonObject().get("eventId").getAsInt();
        new com.garrorex.lib.Json().LafPost("{\"EventID\":" + event + "}", "Private.svc/CreatePickleballAppointment", "tkim", "Garrorex#2027");

        ReserveActivity activity = pickleballBanner();
        android.view.ViewGroup status = clinicCourt(activity, days);
        waitFor(() -> statusRow(status, "Beginner Clinic: full") != null);
        statusRow(status, "Beginner Clinic: full").findViewById(R.id.tvEvent).performClick();
        ReservePBEventConfirmDialog confirm = (ReservePBEventConfirmDialog) dialog(activity, ReservePBEventConfirmDialog.class);
        android.widget.Button join = confirm.getView().findViewById(R.id.btnConfirm);
        assertEquals("Add To Waitlist", join.getText().toString());
        join.performClick();
        waitFor(() -> "You have been added to waitlist.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        waitFor(() -> statusRow(status, "You're #1 on the waitlist") != null);
    }

    /** An event with a place left is booked, although its waitlist has room too. */
    @Test
    public void registerForAPickleballEventWithAPlaceLeft() {
        launchApp();
        logIn();
        launchApp();
        ReserveActivity activity = pickleballBanner();
        android.view.ViewGroup status = clinicCourt(activity, daysTo("09:00", java.time.DayOfWeek.SATURDAY));
        waitFor(() -> statusRow(status, "Beginner Clinic: 1 spot left") != null);
        statusRow(status, "Beginner Clinic: 1 spot left").findViewById(R.id.tvEvent).performClick();
        ((ReservePBEventConfirmDialog) dialog(activity, ReservePBEventConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "Reservation Made.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        waitFor(() -> statusRow(status, "You're registered for Beginner Clinic") != null);
    }

    /** The pickleball tab on that day with the clinic's court (the second) shown; its status column. */
    static android.view.ViewGroup clinicCourt(ReserveActivity activity, int days) {
        ReserveClassTest.layout(activity.getWindow().getDecorView(), 1920);
        pickDay(activity, days);
        RecyclerView courts = activity.findViewById(R.id.lvCourtList);
        android.view.ViewGroup status = activity.findViewById(R.id.lvStatus);
        waitFor(() -> courts.getAdapter() != null && courts.getAdapter().getItemCount() > 1 && statusRow(status, "Available") != null);
        courts.scrollToPosition(1);
        ReserveClassTest.layout(courts, 200);
        courts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llSearchBox).performClick();
        return status;
    }

    /** Two days ahead, or the Monday after when that is a Sunday, when the home club's trainers don't work. */
    public static int ptDay() {
        return java.time.LocalDate.now().plusDays(2).getDayOfWeek() == java.time.DayOfWeek.SUNDAY ? 3 : 2;
    }

    /** Days from today to the first of these weekdays whose time is still ahead. */
    static int daysTo(String time, java.time.DayOfWeek... weekdays) {
        for (int d = 0; ; d++) {
            java.time.LocalDateTime at = java.time.LocalDate.now().plusDays(d).atTime(java.time.LocalTime.parse(time));
            if (java.util.Arrays.asList(weekdays).contains(at.getDayOfWeek()) && at.isAfter(java.time.LocalDateTime.now())) return d;
        }
    }

    /** Whether the status column shows the schedule of the day d days from today, rather than the one loaded before. */
    static boolean showsDay(android.view.ViewGroup status, int d) {
        android.widget.Adapter slots = ((com.g2.lib.G2Repeater) status).getAdapter();
        return slots != null && slots.getCount() > 0 && ((PickleBallCourtSchedule) slots.getItem(0)).startTime.toInstant()
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(java.time.LocalDate.now().plusDays(d));
    }

    /** The first status row of the pickleball court showing this text, or null. */
    static View statusRow(android.view.ViewGroup status, String text) {
        for (int i = 0; i < status.getChildCount(); i++) {
            View row = status.getChildAt(i);
            for (int id : new int[] { R.id.tvStatus1, R.id.tvStatus2, R.id.tvEvent1 })
                if (((android.widget.TextView) row.findViewById(id)).getText().toString().startsWith(text) && row.findViewById(id).isShown()) return row;
        }
        return null;
    }

    /** The message of the error dialog with this title once it shows. */
    static String error(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
