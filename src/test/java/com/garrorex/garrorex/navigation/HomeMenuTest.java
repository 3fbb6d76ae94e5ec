/*
 * Checks MainActivity's options menu and its first-run welcome dialog. menu builds a fresh
 * RoboMenu and runs the activity's create and prepare panel callbacks on it, so each call reflects
 * the state at that moment. clickMenuItem fires an item, and getNextStartedActivity pops what it
 * started. The tests cover three cases: logged out, where the Login item picks the password or PIN
 * screen; logged in, where Messages appears once a notice is stored; and messages arriving while
 * the home page is open.
 */
package com.garrorex.garrorex.navigation;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;


import com.garrorex.AppTest;
import com.garrorex.app.DigitPin;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.DigitPinLoginActivity2;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMenuTest extends AppTest {

    @Test
    public void loggedOutFirstRunDialogAndLoginMenu() {
        MainActivity main = launchApp();
        // The welcome is posted to the looper, so the looper is idled before reading the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog welcome = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a default of true, this passes only once the negative button has written false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("firstRunDialog", true));

        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_Login).isVisible());
        // Logged out, Settings is absent from the menu, not merely hidden.
        assertNull(menu.findItem(R.id.menu_Settings));
        shadowOf(main).clickMenuItem(R.id.menu_Login);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a PIN object is saved under this key, the same Login item leads to the PIN screen.
        new Util().SaveObject(context(), "4-digitpin", new DigitPin());
        shadowOf(main).clickMenuItem(R.id.menu_Login);
        assertEquals(DigitPinLoginActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The welcome is shown once.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first welcome, so the second activity showed none.
        assertEquals(welcome, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggedInMenuHasSettingsAndTheMessagesItemWhenThereAreMessages() {
        launchApp();
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = menu(main);
        assertFalse(menu.findItem(R.id.menu_Login).isVisible());
        assertFalse(menu.findItem(R.id.menu_notification).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_Settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The expiry argument is now plus 86400000 ms, one day ahead.
        NotificationsOpenHelper.getInstance(context()).insertNotification(900001, "General", "Pool closed", "", "", "Dismiss",
                "The pool is closed Monday", "The pool is closed Monday for cleaning.", "", "", null,
                System.currentTimeMillis() + 86400000L, System.currentTimeMillis(), null);
        // A new menu is built, so the prepare callback runs again against the inserted notice.
        assertTrue(menu(main).findItem(R.id.menu_notification).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_notification);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedMessagesShowTheMessagesIconAndMenuItemOnTheOpenHome() {
        launchApp();
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(hasMessagesIcon(main));
        // HaveNotifications is the activity's field that the menu's Messages item follows.
        assertFalse(main.HaveNotifications);
        Robolectric.buildService(com.garrorex.app.DownloadNotificationsService.class).create().startCommand(0, 1);
        waitFor(() -> hasMessagesIcon(main));
        // The extra 100 ms lets work posted after the grid update run before the field is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The bar's menu is prepared again, and its Messages item shown.
        assertTrue(main.HaveNotifications);
    }

    private static boolean hasMessagesIcon(MainActivity main) {
        android.widget.GridView grid = main.findViewById(R.id.gridView_Navigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each view is made anew from the adapter, so the check reads the adapter's data
            // rather than what is laid out.
            android.widget.TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (label.getText().toString().equals("Messages")) return true;
        }
        return false;
    }

    private static Menu menu(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        // The prepare callback runs after the create callback, in the order the framework uses; no
        // view is passed.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
