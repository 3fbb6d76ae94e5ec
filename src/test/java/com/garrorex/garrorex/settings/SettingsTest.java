/*
 * Runs the settings screen end to end. It opens the screen from the main menu, picks a calendar,
 * chooses reminders and a search radius, and saves. Then it checks the saved values through
 * AppUtil and a fresh screen that reads them back. A fake calendar provider is registered before
 * the app starts, so the screen's calendar list comes from it. The second test registers this
 * phone for check-in and saves settings. It then checks that the check-in flag returns after a new
 * login.
 */
package com.garrorex.garrorex.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.AppUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinTermsActivity;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.garrorex.garrorex.membership.MembershipTest.clickGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /** The device's calendar provider, with one Gmail calendar and one local calendar. */
    public static class Calendars extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection and sort order and always returns the same two rows. Each row has
         * four values, so the caller's projection must have four columns or MatrixCursor rejects
         * the row.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{3, 700, 1, "Local"});
            c.addRow(new Object[]{7, 700, 1, "member@gmail.com"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void settingsMenuSavesRemindersAndRadiusThatTheScreensReadBack() {
        // Registered under the calendar authority before any activity starts, so the screen's
        // calendar query reaches this provider.
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        launchApp();
        logIn();
        // Launched again after logIn, so the main menu is built for a signed-in member.
        MainActivity main = launchApp();
        shadowOf(main).clickMenuItem(R.id.menu_Settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        Spinner calendar = settings.findViewById(R.id.selCalendar);
        // The Gmail calendar is preselected even though the local one comes first in the cursor.
        assertEquals("member@gmail.com", calendar.getSelectedItem());
        ((CheckBox) settings.findViewById(R.id.chkClasses)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chkReseverations)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.selReminderTime)).setSelection(3);
        ((SeekBar) settings.findViewById(R.id.seekBar_distance)).setProgress(2);
        // Low slider values do not show as the raw progress: progress 2 reads "5 mi.", while
        // progress 25 reads "25 mi.".
        assertEquals("5 mi.", ((TextView) settings.findViewById(R.id.textView_distance)).getText().toString());
        ((SeekBar) settings.findViewById(R.id.seekBar_distance)).setProgress(25);
        assertEquals("25 mi.", ((TextView) settings.findViewById(R.id.textView_distance)).getText().toString());
        settings.findViewById(R.id.btnSave).performClick();

        // Saving closes the screen.
        assertTrue(settings.isFinishing());
        UserPreferences p = new AppUtil().GetUserPreferences(context());
        assertTrue(p.addReminderForClass);
        // Only the classes and reservations boxes were checked. PT stays off, and the reservations
        // box maps to court reminders.
        assertFalse(p.addReminderForPT);
        assertTrue(p.addReminderForCourt);
        // 7 is the id in the Gmail row, the one the spinner preselected.
        assertEquals(7, p.calendarId);
        assertEquals(30, p.calendarReminderTime);
        assertEquals(25, new AppUtil().GetSearchRadious(context()));

        // Built without an intent, so everything it shows must come from the saved preferences.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chkClasses)).isChecked());
        assertEquals("30 minutes before", ((Spinner) again.findViewById(R.id.selReminderTime)).getSelectedItem());
        assertEquals("25 mi.", ((TextView) again.findViewById(R.id.textView_distance)).getText().toString());
    }

    @Test
    public void thisPhonesCheckInRegistrationOutlastsASettingsSave() {
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        launchApp();
        logIn();
        // The member registers this phone through the grid's Membership Card and its terms.
        CheckinTermsActivity terms = Robolectric.buildActivity(CheckinTermsActivity.class, clickGrid(launchApp(), "Membership Card")).setup().get();
        // Agreeing to the terms starts this phone's registration in the background.
        terms.findViewById(R.id.btnYes).performClick();
        // The terms screen starting its next activity marks the end of the registration.
        waitFor(() -> shadowOf(terms).peekNextStartedActivity() != null);

        MainActivity main = launchApp();
        shadowOf(main).clickMenuItem(R.id.menu_Settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Uses AppTest's tap, unlike the plain performClick in the first test.
        tap(settings.findViewById(R.id.btnSave));

        // Signing in again: the login's profile tells whether the server knows this phone as the member's card.
        SharedPreferences flags = context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // Logging out first lets the next logIn fetch a fresh profile.
        new com.garrorex.api.Lib().Logout(context());
        // The flag is removed, so finding it true afterwards proves the login wrote it again from
        // the server's answer and not from before the save.
        flags.edit().remove("IsCustomerDeviceActiveForQRCode").commit();
        logIn();
        assertTrue(flags.getBoolean("IsCustomerDeviceActiveForQRCode", false));
    }
}
