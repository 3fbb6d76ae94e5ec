/*
 * Robolectric tests for the password login on LoginActivity, plus helpers that other tests reuse.
 * enter fills the form and taps Login on a fresh activity, latestMessage reads the newest alert's
 * text, and gridLabels lists the home grid's labels in adapter order. Results are checked through
 * the PIN-offer alert, the CustomerBasic cached by Util, the loggedIn preference and the grid of a
 * new MainActivity.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void logInCachesTheProfileOffersAPinAndShowsTheLoggedInGrid() {
        launchApp();
        LoginActivity login = enter("javery", "Garrorex#2026");
        // A good login ends on the PIN offer, so the test waits for an alert before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context().getString(R.string.createpinmessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        CustomerBasic cb = (CustomerBasic) new Util().LoadObject(context(), "CustomerBasic");
        assertNotNull(cb);
        // 100001 is the customer ID the cached profile must carry for this account.
        assertEquals(100001, cb.ID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A MainActivity built after the login must show the logged-in grid, which includes My
        // Account.
        assertTrue(gridLabels(main).contains("My Account"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() {
        launchApp();
        enter("", "");
        // There is no wait here, so the empty-field check must show its alert on the tap itself.
        // Both field prompts appear in one message, username first, joined by a newline.
        assertEquals(context().getString(R.string.login_userName) + "\n" + context().getString(R.string.login_password), latestMessage());

        enter("javery", "not-the-password");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(latestMessage(), latestMessage().toLowerCase().contains("password"));
        // A wrong password must mention the password in any letter case and leave the loggedIn
        // preference false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
    }

    static LoginActivity enter(String username, String password) {
        // The reset drops earlier alerts, so latestMessage afterwards reports only this attempt.
        ShadowAlertDialog.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText(username);
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText(password);
        tap(login.findViewById(R.id.button_Login));
        return login;
    }

    public static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown since the last reset. A caller that passes the
        // result as an assertion message then prints null.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The labels of the home grid's icons, as the member reads them. */
    public static List<String> gridLabels(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh by passing a null convertView, and its label is read from
            // textView_NavigationIcon.
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            labels.add(label.getText().toString());
        }
        return labels;
    }
}
