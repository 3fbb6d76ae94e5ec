/*
 * Walks the account screens for both creating and resetting an account: the key-tag screen, the
 * verification screen that asks for the card's first five digits, and the login-details screen.
 * Each screen is built by open from the Intent its predecessor started. step is for buttons that
 * start the next screen at once, and next is for buttons that wait for a background check first.
 * click clears recorded dialogs before tapping, so the latest dialog read afterwards comes from
 * that click.
 */
package com.garrorex.garrorex.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create and reset an account in three steps: key tag, verification detail, login. */
public class AccountCreationTest extends AppTest {

    @Test
    public void createAnAccountInThreeStepsThenLoggedIn() {
        launchApp();
        // Starts from the login screen built by LoginTest.enter; Create starts the key-tag screen.
        Activity ident = step(LoginTest.enter("", "x"), R.id.button_LoginCreate);
        // member 100005 has no login yet; her membership is verified by the card's first five digits
        Activity verify = next(type(ident, R.id.editText_LoginMemberKeyTag, "2100050013"), R.id.button_LoginNextStep);
        assertTrue(((TextView) verify.findViewById(R.id.textView_LoginHeader)).getText().toString().contains("first 5 digits"));
        Activity create = next(type(verify, R.id.editText_LoginVerificaiton, "41000"), R.id.button_LoginNextStep);
        // The last screen's header must read login_creationHeader, the create variant.
        assertEquals(context().getString(R.string.login_creationHeader), ((TextView) create.findViewById(R.id.textView_LoginHeader)).getText().toString());
        fillLogin(create, "mdiaz2026", "Fit#Morgan1", "Fit#Morgan1", "morgan.diaz@example.org");
        create.findViewById(R.id.button_LoginNextStep).performClick();
        // Once the account is made, a dialog shows createpinmessage. By then the member is logged
        // in and her CustomerBasic is saved with ID 100005.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context().getString(R.string.createpinmessage), LoginTest.latestMessage());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
        assertEquals(100005, ((CustomerBasic) new Util().LoadObject(context(), "CustomerBasic")).ID);
    }

    @Test
    public void eachStepShowsTheMessageOfItsRule() {
        launchApp();
        Activity ident = step(LoginTest.enter("", "x"), R.id.button_LoginCreate);
        // An empty key tag is refused with invalid_barcode, and no wait is needed.
        click(ident, R.id.button_LoginNextStep);
        assertEquals(context().getString(R.string.invalid_barcode), LoginTest.latestMessage());
        // A well-formed tag that belongs to no member is refused by the server.
        click(type(ident, R.id.editText_LoginMemberKeyTag, "2100999999"), R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("could not find a membership"));

        Activity verify = next(type(ident, R.id.editText_LoginMemberKeyTag, "2100090041"), R.id.button_LoginNextStep);
        // Four digits break the five-digit rule.
        click(type(verify, R.id.editText_LoginVerificaiton, "4144"), R.id.button_LoginNextStep);
        assertEquals(context().getString(R.string.invalid_fiveDigit), LoginTest.latestMessage());
        // Five wrong digits are refused by the server, and the refusal shows as the general error
        // message.
        click(type(verify, R.id.editText_LoginVerificaiton, "99999"), R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("An error has occurred. Please try again.", LoginTest.latestMessage());

        Activity create = next(type(verify, R.id.editText_LoginVerificaiton, "41444"), R.id.button_LoginNextStep);
        // A three-letter user name, differing passwords and a blank e-mail each add their rule,
        // joined by newlines in the order asserted below.
        fillLogin(create, "abr", "Fit#Avery1", "Fit#Avery2", "");
        click(create, R.id.button_LoginNextStep);
        assertEquals(context().getString(R.string.login_userNameRules) + "\n" + context().getString(R.string.login_email) + "\n"
                + context().getString(R.string.login_passwordSame), LoginTest.latestMessage());
        // the stub refuses a user name another member has
        fillLogin(create, "javery", "Fit#Avery1", "Fit#Avery1", "avery.brooks@example.org");
        click(create, R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("is taken"));
    }

    @Test
    public void resetAnAccountInThreeStepsThenLogInWithTheNewPassword() {
        launchApp();
        // member 100007 first gets a login, as the create steps give it
        MemberAccount riley = new MemberAccount();
        riley.BarcodeID = "2100070027";
        riley.FirstFiveDigit = "41222";
        riley.Username = "rchen2025";
        riley.Password = "Fit#Riley1";
        assertTrue(new Lib().CreateAccount(context(), riley));
        Activity ident = step(LoginTest.enter("", "x"), R.id.button_LoginForgotPwd);
        assertEquals(context().getString(R.string.login_ResetAccount), ((TextView) ident.findViewById(R.id.textView_LoginHeader)).getText().toString());
        Activity verify = next(type(ident, R.id.editText_LoginMemberKeyTag, "2100070027"), R.id.button_LoginNextStep);
        Activity create = next(type(verify, R.id.editText_LoginVerificaiton, "41222"), R.id.button_LoginNextStep);
        assertEquals(context().getString(R.string.login_resetHeader), ((TextView) create.findViewById(R.id.textView_LoginHeader)).getText().toString());
        fillLogin(create, "rchen2026", "Fit#Riley2", "Fit#Riley2", "riley.chen@example.org");
        click(create, R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.createpinmessage), LoginTest.latestMessage());
        assertEquals(100007, ((CustomerBasic) new Util().LoadObject(context(), "CustomerBasic")).ID);
        // After the reset only the new user name and password log in; the old pair is refused.
        assertTrue(new Lib().Login(context(), "rchen2026", "Fit#Riley2"));
        assertFalse(new Lib().Login(context(), "rchen2025", "Fit#Riley1"));
    }

    @Test
    public void theWrongModeSwitchesToTheOtherBothWays() {
        launchApp();
        // javery already has a login: "Create" offers Reset
        Activity ident = step(LoginTest.enter("", "x"), R.id.button_LoginCreate);
        // Create on a tag that already has a login gives wrong_modeCreate, and accepting it starts
        // verification in reset mode.
        click(type(ident, R.id.editText_LoginMemberKeyTag, "2100010047"), R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.wrong_modeCreate), LoginTest.latestMessage());
        assertEquals("reset", switchedMode(ident));

        // member 100008 has none: "Reset" offers Create
        ident = step(LoginTest.enter("", "x"), R.id.button_LoginForgotPwd);
        click(type(ident, R.id.editText_LoginMemberKeyTag, "2100080034"), R.id.button_LoginNextStep);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.wrong_modeReset), LoginTest.latestMessage());
        assertEquals("create", switchedMode(ident));
    }

    @Test
    public void aCheckThatEndsWhileTheScreenIsStoppedLeavesItUsableWhenItComesBack() {
        launchApp();
        Activity ident = step(LoginTest.enter("", "x"), R.id.button_LoginCreate);
        click(type(ident, R.id.editText_LoginMemberKeyTag, "2100090041"), R.id.button_LoginNextStep);
        // Waits for the key-tag check to start the verification screen, then builds that screen
        // from its Intent.
        waitFor(() -> shadowOf(ident).peekNextStartedActivity() != null);
        ActivityController<LoginVerificationActivity> screen = Robolectric.buildActivity(LoginVerificationActivity.class, shadowOf(ident).getNextStartedActivity()).setup();
        Activity verify = type(screen.get(), R.id.editText_LoginVerificaiton, "41444");
        verify.findViewById(R.id.button_LoginNextStep).performClick(); // the check's answer waits for the main looper
        // Pausing and stopping while the check is pending makes its answer arrive while the screen
        // is stopped.
        screen.pause().stop();
        // a stopped activity's window is hidden, as the system does on stop (Robolectric's stop() leaves it shown)
        verify.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        // Back in front, the progress bar must be gone and the field and button enabled again, so
        // the member can retry.
        screen.restart().resume().visible();
        assertEquals(View.GONE, verify.findViewById(R.id.progressBar).getVisibility());
        assertTrue(verify.findViewById(R.id.editText_LoginVerificaiton).isEnabled());
        assertTrue(verify.findViewById(R.id.button_LoginNextStep).isEnabled());
    }

    /**
     * Accepts the wrong-mode dialog and returns the MODE extra of the verification screen it
     * starts.
     */
    private static String switchedMode(Activity ident) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(ident).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(LoginIdentificationFragment.MODE);
    }

    static void fillLogin(Activity create, String username, String password, String confirm, String email) {
        type(create, R.id.editText_LoginUserName, username);
        type(create, R.id.editText_LoginPassword, password);
        type(create, R.id.editText_LoginPasswordConfirm, confirm);
        type(create, R.id.editText_LoginEmail, email);
    }

    static Activity type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        return a;
    }

    static void click(Activity a, int id) {
        // Clears earlier dialogs so that a wait for the latest dialog is met only by one this tap
        // raises.
        ShadowAlertDialog.reset();
        tap(a.findViewById(id));
    }

    /** Clicks the button and opens the screen it starts, by the Intent it built. */
    static Activity step(Activity a, int id) {
        click(a, id);
        return open(shadowOf(a).getNextStartedActivity());
    }

    /** Clicks the button and, once its background call is done, opens the screen it starts. */
    static Activity next(Activity a, int id) {
        click(a, id);
        ShadowActivity s = shadowOf(a);
        // peek leaves the Intent queued, so the get after the wait returns that same Intent.
        waitFor(() -> s.peekNextStartedActivity() != null);
        return open(s.getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent i) {
        try {
            // Loads the class named in the Intent's component, so this opens whichever activity
            // was started. An unknown name fails the test.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
