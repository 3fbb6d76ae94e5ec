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

    /** Picks the day d days from today in the tab's calendar strip. */
    static void pickDay(ReserveActivity activity, int d) {
        View widget = activity.findViewById(R.id.reserveCalendarWidget);
        widget.getViewTreeObserver().dispatchOnDraw();
        RecyclerView days = widget.findViewById(R.id.lvCalendarList);
        days.scrollToPosition(d);
        ReserveClassTest.layout(days, 200);
        days.findViewHolderForAdapterPosition(d).itemView.performClick();
    }

    /** The Personal Training tab opens on the home club's trainers; a 25-minute time two days ahead is booked and the home page opens. */
    @Test
    public void bookPtInThePtTab() {
        ReserveActivity activity = open(ReserveActivity.ReserveTabs.pt, "tkim", "Garrorex#2027");
        pickDay(activity, 2);
        RecyclerView times = activity.findViewById(R.id.lvTimeList);
        waitFor(() -> times.getAdapter() != null && times.getAdapter().getItemCount() > 0);
        ReserveClassTest.layout(times, 5000);
        assertEquals(View.VISIBLE, times.getChildAt(0).findViewById(R.id.btn25Mins).getVisibility());
        times.getChildAt(0).findViewById(R.id.btn25Mins).performClick();
        ReservePTConfirmDialog confirm = (ReservePTConfirmDialog) ReserveClassTest.dialog(activity, ReservePTConfirmDialog.class);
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
        ((ReservePTConfirmDialog) ReserveClassTest.dialog(activity, ReservePTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        time.findViewById(R.id.relativeLayout_reserve25).performClick();
        ((ReservePTConfirmDialog) ReserveClassTest.dialog(activity, ReservePTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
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
        ((ReserveCTConfirmDialog) ReserveClassTest.dialog(activity, ReserveCTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.relativeLayout_reserve60).performClick();
        ((ReserveCTConfirmDialog) ReserveClassTest.dialog(activity, ReserveCTConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        assertTrue(error("Reservation Conflict").contains("already reserved"));
    }

    /** Pickleball tab, as the home page's pickleball banner opens it for club 102: a free hour of court 1 tomorrow is reserved and then reads as the member's. */
    @Test
    public void reservePickleballCourt() {
        launchApp();
        logIn();
        launchApp();
        Intent intent = new Intent(context(), ReserveActivity.class).putExtra("selectedClub", "102")
                .putExtra("tab", ReserveActivity.ReserveTabs.pickleball).putExtra("frombanner", true).putExtra("RESERVE_CLUBID", 102);
        ReserveActivity activity = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
        ReserveClassTest.layout(activity.getWindow().getDecorView(), 1920);
        pickDay(activity, 1);
        android.view.ViewGroup status = activity.findViewById(R.id.lvStatus);
        // tomorrow (Thursday) has the evening's Open Play event on court 1
        waitFor(() -> statusRow(status, "Open Play") != null);
        statusRow(status, "Available").findViewById(R.id.tvStatus1).performClick();
        ((ReservePBConfirmDialog) ReserveClassTest.dialog(activity, ReservePBConfirmDialog.class)).getView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> statusRow(status, "Your Reservation") != null);
        assertEquals("Reservation Made.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the hour booked is one tall row; the rest of the day still follows it, up to the evening's event
        assertTrue(statusRow(status, "Open Play") != null);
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
