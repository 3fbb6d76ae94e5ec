/*
 * Logs a member in, logs out through the settings screen's confirm dialog, and checks that the
 * main grid returns to its logged-out form. A test ContentProvider registered under the calendar
 * authority answers every query with one fixed row, so the settings screen has calendars to read
 * when it opens. Logout is checked in two ways: the loggedIn flag in the default
 * SharedPreferences, and the absence of the My Account grid label.
 */
package com.garrorex.garrorex.settings;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.LoginTest;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogOutTest extends AppTest {

    @Test
    public void logOutFromSettingsShowsTheLoggedOutGridAgain() {
        launchApp();
        // The provider is registered before the settings screen is built, so the screen's queries
        // reach it.
        deviceHasACalendar();
        logIn();
        // A fresh MainActivity built after logIn must show the logged-in grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LoginTest.gridLabels(main).contains("My Account"));
        shadowOf(main).clickMenuItem(R.id.menu_Settings);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Resetting the recorded dialogs makes the latest dialog below the logout confirmation
        // rather than any dialog shown earlier.
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.btnLogOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is read after idling, so the confirmation dialog has been shown.
        assertTrue(LoginTest.latestMessage().contains("log out"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // loggedIn must read false afterwards; the default of false also passes when the key has
        // been removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
        // A new MainActivity is built after logout, and its grid must not include My Account.
        MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(LoginTest.gridLabels(after).contains("My Account"));
    }

    /** The settings screen lists the device's calendars: a device has its calendar provider. */
    public static void deviceHasACalendar() {
        // com.android.calendar is the authority that CalendarContract URIs use.
        Robolectric.setupContentProvider(DeviceCalendars.class, "com.android.calendar");
    }

    public static class DeviceCalendars extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever projection the caller asks for, but the row has four
            // values, so addRow throws unless the projection has exactly four columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, 700, 1, "member@example.com"});
            return c;
        }
        /**
         * Only query returns data; the other operations return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
