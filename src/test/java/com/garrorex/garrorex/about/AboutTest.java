/*
 * Robolectric tests drive the About and Contact Us screens through the app's own UI. launchApp
 * from AppTest opens the home screen, clickIcon clicks a grid cell by its label, and the Intent
 * that click starts is used to build the next activity. The About test checks the version and
 * database-date labels, then clicks list rows by position and checks the Intent or service each
 * starts. It ends by running DownloadDBService by hand and waiting for its toast. The Contact Us
 * tests enter a postal code or an empty city, then check the phone shown, the dial and e-mail
 * intents, and the toast for a too-short code.
 */
package com.garrorex.garrorex.about;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.DownloadDBService;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTest {

    /** Clicks the home grid's icon with this label and answers the screen it starts. */
    public static Intent clickIcon(MainActivity main, String label) {
        // Builds a fresh row view for each adapter position instead of reading the grid's
        // children, so this works before the grid is laid out; the first position whose label
        // matches exactly is the one clicked.
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (text.getText().toString().equals(label)) {
                // performItemClick goes through the grid's item-click listener, which starts the
                // screen; getNextStartedActivity takes that Intent off the shadow's queue, so a
                // later call returns the next one.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached when no label matches, including an empty adapter, so a renamed icon fails here
        // with its label instead of later on a null Intent.
        throw new AssertionError("no icon " + label);
    }

    @Test
    public void aboutShowsVersionAndDatabaseDateAndItsLinksOpen() {
        MainActivity main = launchApp();
        Intent next = clickIcon(main, "About");
        // Passing the click's Intent gives the About screen the same extras the app would; setup
        // runs create, start and resume.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        assertTrue(((TextView) about.findViewById(R.id.textView_AboutVersion)).getText().toString().startsWith("Version: "));
        String dbDate = ((TextView) about.findViewById(R.id.textView_AboutData)).getText().toString();
        // Only checks that the database-date label is non-empty; the text itself is the assertion
        // message, so a failure shows what was there.
        assertTrue(dbDate, dbDate.length() > 0);

        ListView list = about.findViewById(R.id.listView_About);
        // Rows are clicked by position with a null view, so this depends on the list order: 3
        // privacy policy, 4 terms, 1 a chooser, 2 a view intent, 5 the database download.
        list.performItemClick(null, 3, 3);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 4, 4);
        assertEquals(TermsAndContitionsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        list.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        list.performItemClick(null, 5, 5);
        // Other services may have been started earlier, so the loop keeps taking started services
        // until it reaches the download service.
        Intent service = shadowOf(about).getNextStartedService();
        while (!service.getComponent().getClassName().equals(DownloadDBService.class.getName()))
            service = shadowOf(about).getNextStartedService();
        assertEquals(DownloadDBService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services itself, so the test creates the service and
        // calls onStartCommand with the captured Intent, then polls for the toast it shows.
        DownloadDBService s = Robolectric.buildService(DownloadDBService.class, service).create().get();
        s.onStartCommand(service, 0, 1);
        waitFor(() -> "Database updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactUsFindsTheNearestClubsPhoneAndRefusesABadPostalCode() {
        launchApp();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        AutoCompleteTextView input = contact.findViewById(R.id.editText_SearchZipCode);
        TextView phone = contact.findViewById(R.id.txtPhone);

        input.setText("90017");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // If the lookup has not finished within waitFor's time, the catch asserts again, so the
        // failure reports the phone text actually on screen instead of a bare timeout.
        try { waitFor(() -> "(213) 555-0101".equals(phone.getText().toString())); }
        catch (AssertionError e) { assertEquals("(213) 555-0101", phone.getText().toString()); }

        // Tapping the phone text must start a dial Intent whose data is "tel:" followed by the
        // shown number.
        tap(phone);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(213) 555-0101", dial.getData().toString());

        tap(contact.findViewById(R.id.txtEmail));
        Intent email = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String to = send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
        // The address is only checked for shape: non-space characters, one @, then a dot before a
        // lowercase ending.
        assertTrue(to, to.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+"));

        // A four-digit code is refused without a search, and the search_postal string appears as a
        // toast.
        input.setText("9001");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(contact.getString(R.string.search_postal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsWithAnEmptyCityShowsACanadianClubsPhone() {
        launchApp();
        // no saved search, so the screen does not look one up as it opens
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("userInputString", "").commit();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // the search input hands over an empty city through the activity's listener
        contact.onNewSearchRequest("", 0);
        String phone = ((TextView) contact.findViewById(R.id.txtPhone)).getText().toString();
        // Either of two numbers is accepted, because the test does not pin which Canadian club an
        // empty city resolves to.
        assertTrue(phone, phone.equals("(416) 555-0501") || phone.equals("(416) 555-0502"));
    }
}
