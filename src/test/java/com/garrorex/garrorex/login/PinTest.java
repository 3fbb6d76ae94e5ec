/*
 * Tests for the four-digit PIN: creating it after login, signing in with it, a wrong PIN, the
 * ten-try lock-out, forgetting it, and the manage screens. keyIn taps keypad buttons by digit and
 * returns whatever screen was started. signIn also waits when the sign-in finishes later. savePin
 * writes a DigitPin under 4-digitpin through Util, skipping the creation screens, so a test can
 * start with a known PIN. Most checks read that stored object, AppUtil.HasPin, the loggedIn
 * preference or the next started activity. AccountCreationTest supplies open, type, click and
 * step.
 */
package com.garrorex.garrorex.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garrorex.garrorex.login.AccountCreationTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 4-digit PIN: created after login, used to sign in, wrong PIN, lock-out, forgot, manage. */
public class PinTest extends AppTest {

    @Test
    public void createAPinAfterLoginThenSignInWithItFromTheHomeMenu() {
        launchApp();
        Activity login = LoginTest.enter("javery", "Garrorex#2026");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the PIN offer posts its work, so the looper is idled before the started
        // creation screen is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity step1 = open(shadowOf(login).getNextStartedActivity());
        // The first four digits open the confirmation step. The same four digits there go straight
        // to MainActivity, with no extra tap.
        Activity step2 = open(keyIn(step1, "1357"));
        Intent home = keyIn(step2, "1357");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1357", ((DigitPin) new Util().LoadObject(context(), "4-digitpin")).DigitPin);
        // The stored PIN keeps the ID of the customer who was logged in, 100001 after this login.
        assertEquals(100001, ((DigitPin) new Util().LoadObject(context(), "4-digitpin")).CustomerID);

        new Lib().Logout(context());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After logout, with a PIN stored, the Login menu item must open the PIN login,
        // DigitPinLoginActivity2, instead of the password screen.
        shadowOf(main).clickMenuItem(R.id.menu_Login);
        Activity pinLogin = open(shadowOf(main).getNextStartedActivity());
        assertEquals(DigitPinLoginActivity2.class, pinLogin.getClass());
        assertEquals(MainActivity.class.getName(), signIn(pinLogin, "1357").getComponent().getClassName());
        assertTrue(loggedIn());
    }

    @Test
    public void aPinThatDoesNotMatchItsConfirmationIsNotSaved() {
        launchApp();
        Activity step1 = Robolectric.buildActivity(DigitPinCreateActivityStep1.class).setup().get();
        Activity step2 = open(keyIn(step1, "7890"));
        // A mismatched confirmation starts nothing, so keyIn returns null.
        assertNull(keyIn(step2, "2222"));
        assertEquals(context().getString(R.string.pinnotmatchprompt), status(step2));
        // The status line gives the reason, and no PIN is stored.
        assertFalse(new AppUtil().HasPin(context()));
    }

    @Test
    public void aWrongPinIsRefusedTenWrongOnesLockTheTileLoginAndForgotPinLogsOut() {
        launchApp();
        savePin("4321");
        Activity pinLogin = Robolectric.buildActivity(DigitPinLoginActivity2.class).setup().get();
        // 0000 does not match the saved 4321, so the status line must say Wrong PIN and the member
        // stays logged out.
        keyIn(pinLogin, "0000");
        assertEquals("Wrong PIN.", status(pinLogin));
        assertFalse(loggedIn());

        Activity tile = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        Button signIn = tile.findViewById(R.id.button_digitpinlogin);
        // Exactly ten wrong PINs are submitted on the older tile screen. That must raise the
        // lock-out message and disable its sign-in button.
        for (int i = 0; i < 10; i++) {
            AccountCreationTest.type(tile, R.id.editText_digitpinlogin, "9999");
            AccountCreationTest.click(tile, R.id.button_digitpinlogin);
        }
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("more than 10 times"));
        assertFalse(signIn.isEnabled());

        // The member is marked logged in first, so the check below proves that Forgot PIN logged
        // them out.
        new Lib().SetLoggedInFlag(context(), true);
        AccountCreationTest.click(pinLogin, R.id.btnForgotPin);
        assertTrue(LoginTest.latestMessage().contains("You will be logged out"));
        // Confirming the forgot-PIN warning posts its work. After idling, the PIN is gone, the
        // flag is false and LoginActivity has been started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AppUtil().HasPin(context()));
        assertFalse(loggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(pinLogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okOnTheLockoutAfterTenWrongPinsDeletesThePinAndOpensTheLogin() {
        launchApp();
        savePin("4321");
        Activity tile = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            AccountCreationTest.type(tile, R.id.editText_digitpinlogin, "9999");
            AccountCreationTest.click(tile, R.id.button_digitpinlogin);
        }
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("more than 10 times"));
        // Pressing OK on the lock-out alone must delete the PIN and open the password login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AppUtil().HasPin(context()));
        assertEquals(LoginActivity.class.getName(), shadowOf(tile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managePinFromSettingsAsksForThePinThenResetsOrDeletesIt() {
        launchApp();
        com.garrorex.garrorex.settings.LogOutTest.deviceHasACalendar();
        logIn();
        savePin("2468");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_Settings);
        Activity settings = open(shadowOf(main).getNextStartedActivity());
        // With a PIN saved, the settings button reads Manage PIN, and tapping it goes through the
        // PIN login before anything is changed.
        assertEquals("Manage PIN", ((Button) settings.findViewById(R.id.btnManagepin)).getText().toString());
        Activity pinLogin = AccountCreationTest.step(settings, R.id.btnManagepin);
        while (shadowOf(pinLogin).getNextStartedActivity() != null) ; // the login's own return home, run by the tap's second
        // Only the correct PIN leads on to DigitPinManageActivity2.
        Activity manage = open(signIn(pinLogin, "2468"));
        assertEquals(DigitPinManageActivity2.class, manage.getClass());

        AccountCreationTest.click(manage, R.id.btnResetPin);
        // Reset starts the creation flow again. Delete removes the stored PIN and returns to
        // MainActivity, and both are checked on the same manage screen.
        assertEquals(DigitPinCreateActivityStep1.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        AccountCreationTest.click(manage, R.id.btnDeletePin);
        assertFalse(new AppUtil().HasPin(context()));
        assertEquals(MainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderManageScreenChangesThePinOnceTheCurrentOneIsGiven() {
        launchApp();
        savePin("2468");
        Activity manage = Robolectric.buildActivity(DigitPinManageActivity.class).setup().get();
        // The current PIN must be given and Reset tapped before the new PIN and its confirmation
        // are saved.
        AccountCreationTest.type(manage, R.id.editText_digitpin, "2468");
        AccountCreationTest.click(manage, R.id.button_digitpinReset);
        AccountCreationTest.type(manage, R.id.editText_digitpinNew, "9753");
        AccountCreationTest.type(manage, R.id.editText_digitpinConfirm, "9753");
        AccountCreationTest.click(manage, R.id.button_digitpinsave);
        assertEquals("9753", ((DigitPin) new Util().LoadObject(context(), "4-digitpin")).DigitPin);
        assertEquals(MainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCreationOfferIsPutOffOrTakenUp() {
        // No launchApp is needed here. Both buttons are tapped on one instance, each checked by
        // the screen it starts.
        Activity offer = Robolectric.buildActivity(DigitpinCreationOptionActivity.class).setup().get();
        AccountCreationTest.click(offer, R.id.btndigitpinLater);
        // Later records the reminder preference before going home.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("digitpincreationreminderlater", false));
        assertEquals(MainActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        AccountCreationTest.click(offer, R.id.btndigitpinYes);
        assertEquals(DigitPinCreateActivityStep1.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    private static void savePin(String pin) {
        // CustomerID is left at its default, because these tests read back only the digits.
        DigitPin p = new DigitPin();
        p.DigitPin = pin;
        new Util().SaveObject(context(), "4-digitpin", p);
    }

    /** Taps the keypad's digits where they are drawn; answers the screen the last one starts, if any. */
    static Intent keyIn(Activity a, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            // Each character's distance from '0' picks its button; for example, '7' - '0' is 7,
            // which selects button7. Anything but a digit falls outside the array.
            tap(a.findViewById(keys[c - '0']));
        }
        // Taking the next started activity also removes it from the queue, so each call sees only
        // newer starts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Keys the PIN in on the PIN login; answers the screen it opens once its sign-in call is done. */
    private static Intent signIn(Activity pinLogin, String pin) {
        Intent next = keyIn(pinLogin, pin);
        ShadowActivity s = shadowOf(pinLogin);
        // If the last tap started nothing, sign-in finished later. The test waits until something
        // is queued, using peek so the later get still returns it.
        if (next == null) waitFor(() -> s.peekNextStartedActivity() != null);
        return next != null ? next : s.getNextStartedActivity();
    }

    private static String status(Activity a) {
        // The status line under the keypad is where these screens show refusals such as a mismatch
        // or a wrong PIN.
        return ((TextView) a.findViewById(R.id.statusMessage)).getText().toString();
    }

    private static boolean loggedIn() {
        // Reads the same preference the login screens set.
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false);
    }
}
