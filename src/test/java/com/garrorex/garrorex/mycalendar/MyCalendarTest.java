/*
 * Tests for the workout calendar: month navigation, adding a class from the schedule of the club
 * last checked in at, scanning a club's QR code, choosing among several classes, and refusing
 * another brand's code. openCalendar logs in, runs the calendar sync in-process through runSync
 * and waits until the local database holds event types. Each addition is checked by waiting for
 * WorkoutCalendar_AllToUpload to be empty for the customer, then opening a fresh
 * MyCalendarHomeActivity and reading the day's rows through lineTexts and lastRowNamed. scan
 * encodes a QR code with ZXing into a bitmap and hands it to the scanner fragment, taking the
 * place of the camera.
 */
package com.garrorex.garrorex.mycalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadWorkoutCalendarService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensavia.barcodereader.G2ScanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCalendarTest extends AppTest {

    /** Runs the calendar sync the screen started last, as the system would. */
    private static void runSync(Activity from) {
        Intent sync = null;
        // The whole service queue is drained and the last sync request kept, so no earlier request
        // is left for the next call to find.
        for (Intent next = shadowOf(from).getNextStartedService(); next != null; next = shadowOf(from).getNextStartedService())
            if (next.getComponent().getClassName().equals(DownloadWorkoutCalendarService.class.getName())) sync = next;
        // The service is started with no flags and start ID 1.
        Robolectric.buildService(DownloadWorkoutCalendarService.class, sync).create().startCommand(0, 1);
    }

    private static int customerId() {
        // Only usable after logIn, because it reads the cached CustomerBasic.
        return ((CustomerBasic) new Util().LoadObject(context(), "CustomerBasic")).ID;
    }

    private static MyCalendarHomeActivity openCalendar() {
        launchApp();
        logIn();
        // launchApp runs again after logIn, so the calendar opens in the logged-in state.
        launchApp();
        MyCalendarHomeActivity home = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        runSync(home);
        // The wait ends once the database returns a non-null event type for ID 4.
        waitFor(() -> WorkoutCalendarDBOpenHelper.getInstance(context()).WorkoutCalendar_EventTypeGetByTypeID(4) != null);
        return home;
    }

    private static String[] lineTexts(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) row.findViewById(R.id.textViewWorkoutName)).getText().toString(),
                ((TextView) row.findViewById(R.id.textViewWorkoutLocation)).getText().toString()};
    }

    /** Today's list, earliest first: the newest workout of that name. */
    private static int lastRowNamed(ListView list, String name) {
        int found = -1;
        // A later match overwrites an earlier one, so the last row with the name wins; rows A,
        // Club Visit, Club Visit give 2, and a name with no match gives -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (lineTexts(list, i)[0].equals(name)) found = i;
        return found;
    }

    @Test
    public void theMonthArrowsAndADayAreTappedOnTheCalendar() {
        MyCalendarHomeActivity home = openCalendar();
        com.rensavia.calendarview.G2CalendarView month = home.findViewById(R.id.calendar);
        tap(home.findViewById(R.id.imgPrev));
        // The header must show the calendar's current date formatted as month name and year.
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(month.getDate()), ((TextView) home.findViewById(R.id.txtMonthYear)).getText().toString());
        ListView day = home.findViewById(R.id.listview_workouts);
        Object before = day.getAdapter();
        tap(month);
        // Tapping the month view must install a new adapter on the day list, which is checked by
        // identity.
        assertTrue(day.getAdapter() != before);
    }

    @Test
    public void anAttendedClassFromTheLastCheckinClubsScheduleIsAddedToTheCalendar() {
        MyCalendarHomeActivity home = openCalendar();
        // the member's check-ins, as the membership screen downloads them: the latest is at Downtown LA
        Robolectric.buildService(CustomerInfoIntentService.class, new Intent().putExtra("StartIntent", "MembershipCheckins")).create().startCommand(0, 1);
        // The scan flow reads the stored check-ins, so the test waits until they are saved.
        waitFor(() -> new Util().LoadObject(context(), "MembershipCheckins") != null);

        // without the camera allowed, adding first asks for it
        shadowOf(home).clickMenuItem(R.id.menu_mycal_scan);
        shadowOf(Looper.getMainLooper()).idle();
        // Without camera permission, the scan item sends the system permission request and also
        // adds the tagged PermissionsPromptFragment.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PermissionsPrompt") instanceof PermissionsPromptFragment);

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home).clickMenuItem(R.id.menu_mycal_scan);
        // Once the camera is granted, the same menu item opens the class finder, built from the
        // intent it started.
        MyCalendarFindClassActivity find = Robolectric.buildActivity(MyCalendarFindClassActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Garrorex Downtown LA", ((TextView) find.findViewById(R.id.textview_clubname)).getText().toString());
        ListView classes = find.findViewById(R.id.listView_findclass);
        View first = classes.getAdapter().getView(0, null, classes);
        // The first class's name is read before the click, so it can be matched in the
        // confirmation text and later in the day's list.
        String className = ((TextView) first.findViewById(R.id.textView_club)).getText().toString();
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Would you like to add " + className + " ("));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting returns to the calendar home, and the upload runs through the sync started
        // from the finder.
        assertEquals(MyCalendarHomeActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        runSync(find);
        waitFor(() -> WorkoutCalendarDBOpenHelper.getInstance(context()).WorkoutCalendar_AllToUpload(customerId()).isEmpty());

        MyCalendarHomeActivity calendar = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        ListView today = calendar.findViewById(R.id.listview_workouts);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < today.getAdapter().getCount(); i++) names.add(lineTexts(today, i)[0]);
        assertTrue(names.contains(className));
    }

    /** The camera is a device: the scanner gets a frame showing the club's QR code. */
    private static FragmentActivity scan(String code) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ScanEventFragment.newInstance()).commitNow();
        // Idling lets ScanEventFragment attach its scanner in scanFrame before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        G2ScanFragment scanner = (G2ScanFragment) host.getSupportFragmentManager().findFragmentById(R.id.scanFrame);
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Set QR modules become opaque black pixels and the rest opaque white, across the 300 by
        // 300 frame.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) frame.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        scanner.decode(frame);
        // Idling runs what the decode posted, such as the confirmation alert or a toast.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void aScannedClubVisitIsAddedAndItsNotesAreSent() throws Exception {
        openCalendar();
        FragmentActivity host = scan("GRX|101|4");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation must name Club Visit with its time in parentheses, at the club the code
        // identifies.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Would you like to add Club Visit ("));
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith(") at Garrorex Downtown LA to your calendar?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runSync(host);
        WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(context());
        waitFor(() -> db.WorkoutCalendar_AllToUpload(customerId()).isEmpty());

        MyCalendarHomeActivity calendar = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get();
        ListView today = calendar.findViewById(R.id.listview_workouts);
        // The newest Club Visit is used, because earlier tests in the same run can leave other
        // visits on the day.
        int visit = lastRowNamed(today, "Club Visit");
        today.performItemClick(today.getAdapter().getView(visit, null, today), visit, 0);
        // The notes dialog is an AppCompat dialog, so it is read through ShadowDialog; its first
        // custom child is the text input.
        androidx.appcompat.app.AlertDialog notes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Notes", ((TextView) notes.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        EditText input = (EditText) ((ViewGroup) notes.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText("Stretching after the swim");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runSync(calendar);
        // Saving the notes queues them for upload, and the test waits until that queue is empty
        // for the customer.
        waitFor(() -> db.WorkoutCalendar_UploadNotes(customerId()).isEmpty());

        // Saving also starts a new calendar screen, which is built from that intent to show the
        // reloaded row.
        MyCalendarHomeActivity reloaded = Robolectric.buildActivity(MyCalendarHomeActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        ListView again = reloaded.findViewById(R.id.listview_workouts);
        // The location line must show the club name, then the note on its own line.
        assertEquals("Garrorex Downtown LA\nStretching after the swim", lineTexts(again, lastRowNamed(again, "Club Visit"))[1]);
    }

    @Test
    public void ofSeveralClassesAtTheScannedClubTheMemberPicksOne() {
        openCalendar();
        // a class QR code lists the club's classes around the scan; here the whole day's, as the scan builds the list
        ArrayList<WorkoutItem> around = ClubDBOpenHelper.getInstance(context()).MyCal_GetAvailableClassesToScan("101", 24 * 60, 1);
        // The class list goes to the screen as its MyCalendar_WORKOUTLIST extra.
        Intent intent = new Intent(context(), ScanWorkoutListActivity.class).putExtra("MyCalendar_WORKOUTLIST", around);
        ScanWorkoutListActivity pick = Robolectric.buildActivity(ScanWorkoutListActivity.class, intent).setup().get();
        pick.findViewById(R.id.btn_yes).performClick();
        // Yes with nothing selected shows a toast and starts nothing.
        assertEquals("please select one", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pick).getNextStartedActivity());

        ListView list = pick.findViewById(R.id.listviewWorkoutList);
        // Selecting position 1 picks the second class, whose description must then appear on the
        // calendar.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pick.findViewById(R.id.btn_yes).performClick();
        assertEquals(MyCalendarHomeActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        runSync(pick);
        waitFor(() -> WorkoutCalendarDBOpenHelper.getInstance(context()).WorkoutCalendar_AllToUpload(customerId()).isEmpty());
        ListView today = Robolectric.buildActivity(MyCalendarHomeActivity.class).setup().get().findViewById(R.id.listview_workouts);
        assertTrue(lastRowNamed(today, around.get(1).EventDescription) >= 0);
    }

    @Test
    public void anotherBrandsQrCodeIsRefused() throws Exception {
        openCalendar();
        // The code differs from the accepted one only in its first field. It must be refused with
        // a toast, send the member back to the calendar and queue nothing.
        FragmentActivity host = scan("XYZ|101|4");
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        assertEquals(MyCalendarHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WorkoutCalendarDBOpenHelper.getInstance(context()).WorkoutCalendar_AllToUpload(customerId()).isEmpty());
    }
}
