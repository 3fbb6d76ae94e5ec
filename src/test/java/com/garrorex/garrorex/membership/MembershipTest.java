/*
 * Tests for the membership screens: the account profile, receipts, check-ins, training history and
 * editing the member record. Robolectric only records the services an activity starts, so
 * runServices runs each recorded CustomerInfoIntentService request in-process and idles the main
 * looper before screens are read. texts and rows flatten view trees into one string, with every
 * TextView's text followed by '|', so row contents can be checked with contains or a regular
 * expression. clickGrid and openTab reach a screen the way a member would, or with a chosen tab.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MembershipTest extends AppTest {

    /** Clicks the home grid's icon with this label; returns the intent it starts, if any. */
    public static Intent clickGrid(MainActivity main, String label) {
        // Each cell is built fresh, and the click is made with the cell and position the grid
        // would report.
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.textView_NavigationIcon)).getText().toString().equals(label)) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                // Returns the intent the click started, consuming it from the queue, or null if
                // the click started nothing.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // No icon matching the label fails the test at once, rather than returning null.
        throw new AssertionError("no icon " + label);
    }

    /** Runs the CustomerInfoIntentService requests the activity started, as Android would. */
    static void runServices(Activity activity) {
        Intent service;
        // Every recorded service is taken off the queue, but only CustomerInfoIntentService
        // requests are run; others are dropped. Each request runs to completion on the test
        // thread.
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(CustomerInfoIntentService.class.getName()))
                Robolectric.buildIntentService(CustomerInfoIntentService.class, service).create().handleIntent();
        }
        // Idling delivers whatever the services posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Depth-first order, so a row with a name and a date yields name|date|. Buttons and edit
        // texts are TextViews too, so their text is included.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Rows are joined with nothing between them beyond each text's trailing '|'.
        for (int k = 0; k < list.getAdapter().getCount(); k++) sb.append(texts(list.getAdapter().getView(k, null, list)));
        return sb.toString();
    }

    static MembershipActivity openTab(MembershipActivity.tabNames tab) {
        // The tab enum goes in the tab extra, and the screen's services are run before it is
        // returned.
        MembershipActivity a = Robolectric.buildActivity(MembershipActivity.class,
                new Intent(context(), MembershipActivity.class).putExtra("tab", tab)).setup().get();
        runServices(a);
        return a;
    }

    @Test
    public void myAccountShowsProfileAndReceipts() {
        launchApp();
        logIn();
        // launchApp runs a second time after logIn, so the grid is built in its logged-in state.
        Intent i = clickGrid(launchApp(), "My Account");
        MembershipActivity account = Robolectric.buildActivity(MembershipActivity.class, i).setup().get();
        runServices(account);
        View profile = account.getSupportFragmentManager().findFragmentById(R.id.frameLayout_Membership).getView();
        ExpandableListView list = profile.findViewById(R.id.expandableList_MembershipProfile);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        // The profile fragment in frameLayout_Membership must list groups and show the exact
        // barcode line.
        assertEquals("Barcode ID: 2100010047", ((TextView) profile.findViewById(R.id.textView_barcode)).getText().toString());

        MembershipActivity receipts = openTab(MembershipActivity.tabNames.receipts);
        ListView rl = receipts.findViewById(R.id.listView_MembershipList);
        // A receipt row's texts must appear as description, then date, each followed by '|'.
        assertTrue(rows(rl), rows(rl).contains("Monthly Dues|12-01-2026|"));
        rl.performItemClick(rl.getAdapter().getView(0, null, rl), 0, 0);
        // Clicking the first row must add a MembershipReceiptDialogFragment, whose alert title
        // starts with that row's description.
        waitFor(() -> receipts.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MembershipReceiptDialogFragment));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Monthly Dues"));
        String receipt = receipts.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MembershipReceiptDialogFragment)
                .findFirst().get().getArguments().getString(MembershipReceiptDialogFragment.MESSAGE);
        assertTrue(receipt, receipt.startsWith("Garrorex Fitness<br>Receipt #"));
        // The whole receipt is shown as HTML; as a data URL it would end at the '#'.
        android.webkit.WebView page = (android.webkit.WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The WebView must receive the whole MESSAGE argument through loadDataWithBaseURL,
        // compared in full.
        assertEquals(receipt, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void checkinsShowTheMonthAndTheChartAndTrainingItsHistory() {
        launchApp();
        logIn();
        MembershipActivity checkins = openTab(MembershipActivity.tabNames.checkins);
        TextView days = checkins.findViewById(R.id.textView_checkin);
        // The count must be at least one with no leading zero, out of 30.
        waitFor(() -> days.getText().toString().matches("Days checked-in during the last 30 days: [1-9]\\d*/30"));
        ListView cl = checkins.findViewById(R.id.listView_MembershipProfile);
        // The whole joined rows string must match: a weekday, month name and day, a year starting
        // 20, a 12-hour time, then '|' and a club name.
        assertTrue(rows(cl), rows(cl).matches("\\w+day, \\w+ \\d+, 20\\d\\d \\d+:\\d\\d[AP]M\\|Garrorex .*"));
        ViewGroup back = checkins.findViewById(R.id.linearLayout_cardBack);
        // The chart must be the last child of the card's back.
        assertTrue(back.getChildAt(back.getChildCount() - 1) instanceof GraphicalView);

        MembershipActivity training = openTab(MembershipActivity.tabNames.training);
        ListView tl = training.findViewById(R.id.listView_MembershipList);
        assertTrue(rows(tl), rows(tl).contains("Alex Moreno"));
    }

    @Test
    public void checkinHistoryCountsTheLast30DaysFromTheServersHistory() {
        launchApp();
        logIn();
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        CheckinHistoryFragment history = new CheckinHistoryFragment();
        // The fragment is placed with commitNow so its view exists before the ratio is read.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_Membership, history).commitNow();
        TextView ratio = history.getView().findViewById(R.id.textViewRatioMonth);
        waitFor(() -> ratio.getText().toString().matches("[1-9]\\d*/30"));
        String stored = new com.google.gson.Gson().toJson(new com.garrorex.lib.Util().LoadObject(context(), "MembershipCheckins"));
        // The stored check-ins, serialized with Gson, must carry DateStr as two digits, two digits
        // and a year starting 20, then a 12-hour time with seconds and AM or PM.
        assertTrue(stored, stored.matches(".*\"DateStr\":\"\\d\\d/\\d\\d/20\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M\".*"));
    }

    @Test
    public void editMemberInfoRefusesAnEmptyCityThenSaves() {
        launchApp();
        logIn();
        MembershipActivity account = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        runServices(account);
        shadowOf(account).clickMenuItem(R.id.menu_MembershipEdit);
        // The editor is started for a result, so its intent is taken from the for-result queue.
        Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
        MembershipEditActivity editor = Robolectric.buildActivity(MembershipEditActivity.class, edit).setup().get();
        EditText city = editor.findViewById(R.id.editText_MembershipCity);
        // The record is loaded after the editor opens, so the test waits for a filled city before
        // changing fields.
        waitFor(() -> city.getText().length() > 0);

        city.setText("");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        shadowOf(Looper.getMainLooper()).idle();
        // The empty-city check runs on the save itself, so an idle is enough before reading its
        // message.
        assertEquals("Please enter a valid city.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        city.setText("Santa Monica");
        ((EditText) editor.findViewById(R.id.editText_MembershipAddress)).setText("1200 Ocean Ave");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        // A good save finishes the editor with updated set to true, and the stored AccountProfile
        // must then contain the new address.
        waitFor(editor::isFinishing);
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("updated", false));
        String profile = new com.google.gson.Gson().toJson(new com.garrorex.lib.Util().LoadObject(context(), "AccountProfile"));
        assertTrue(profile, profile.contains("1200 Ocean Ave"));
    }

    /** The stub refuses a record without a phone, which the app's own checks let through: the editor says why and unlocks the fields. */
    @Test
    public void editMemberInfoShowsWhyTheSaveWasRefused() {
        launchApp();
        logIn();
        MembershipEditActivity editor = Robolectric.buildActivity(MembershipEditActivity.class).setup().get();
        EditText city = editor.findViewById(R.id.editText_MembershipCity);
        waitFor(() -> city.getText().length() > 0);
        // All three phone fields are cleared, so the record has no phone at all.
        for (int phone : new int[] { R.id.editText_MembershipHome, R.id.editText_MembershipCell, R.id.editText_MembershipWork })
            ((EditText) editor.findViewById(phone)).setText("");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        // The test waits for the city field to become enabled again, which marks the end of the
        // refused save.
        waitFor(city::isEnabled);
        assertEquals("Please enter at least one phone number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
    }

    /** The member's record cannot be loaded: the editor stops its spinner and says so. */
    @Test
    public void editMemberInfoSaysSoWhenTheRecordCannotBeLoaded() {
        launchApp();
        logIn();
        String api = com.App.URL_API;
        // URL_API is static, so the base is pointed at a path the server does not serve. The
        // finally block restores it so later tests reach the real one.
        com.App.URL_API = server.baseUrl() + "/unserved/";
        try {
            MembershipEditActivity editor = Robolectric.buildActivity(MembershipEditActivity.class).setup().get();
            // The hidden spinner marks the end of the failed load, and only then is the message
            // checked.
            waitFor(() -> editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Unable to load your account information. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
        } finally {
            com.App.URL_API = api;
        }
    }
}
