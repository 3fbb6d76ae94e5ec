/*
 * Robolectric tests for signing a member in without typing a password. One path is a browsable
 * link to AutoLoginActivity that carries a customerid; the member confirms the first five card
 * digits and then creates a login. The other path is a token handed to AutoCreateAccountActivity.
 * Each test starts with launchApp and checks its results in the latest alert dialog, the default
 * shared preferences and the objects Util and Lib store. Typing and clicking use
 * AccountCreationTest's helpers, and messages are read through LoginTest.latestMessage.
 */
package com.garrorex.garrorex.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garrorex.garrorex.login.AccountCreationTest.click;
import static com.garrorex.garrorex.login.AccountCreationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto login from a member's link carrying customerid, and from a QR login token. */
public class AutoLoginTest extends AppTest {

    @Test
    public void aLinkWithTheCustomerIdLeadsThroughVerificationToANewLogin() {
        launchApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garrorex://autologin?customerid=gxF1q9Lm"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the package manager with the browsable category a browser
        // link carries. This checks that the manifest sends this scheme and host to
        // AutoLoginActivity, instead of the test naming the class itself.
        ResolveInfo handler = context().getPackageManager().resolveActivity(link, 0);
        assertEquals(AutoLoginActivity.class.getName(), handler.activityInfo.name);

        // Making the intent explicit keeps its action, category and data URI, so the activity
        // reads the same customerid a real link would deliver.
        link.setClassName(context(), handler.activityInfo.name);
        Activity auto = Robolectric.buildActivity(AutoLoginActivity.class, link).setup().get();
        TextView prompt = auto.findViewById(R.id.textView_Last4Digit);
        // The last-four prompt is shown only after the customerid has been looked up, so the test
        // waits on its visibility. Its text is the assertion message, so a failure shows what was
        // displayed.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertTrue(prompt.getText().toString(), prompt.getText().toString().endsWith("ends with 2037"));

        // Correct first digits reveal the create-login section, with the member's e-mail already
        // filled in as the username.
        type(auto, R.id.editText_First5Digits, "41111");
        click(auto, R.id.button_LoginNextStep);
        assertEquals(View.VISIBLE, auto.findViewById(R.id.linearlayout_CreateLogin).getVisibility());
        assertEquals("casey.lopez@example.org", ((EditText) auto.findViewById(R.id.editText_LoginUserName)).getText().toString());
        type(auto, R.id.editText_LoginPassword, "Fit#Casey9");
        type(auto, R.id.editText_LoginPasswordConfirm, "Fit#Casey9");
        click(auto, R.id.button_LoginCreate);
        // Creating the login ends on the PIN offer, which is the alert compared next.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context().getString(R.string.createpinmessage), LoginTest.latestMessage());
        // Success is checked three ways: the loggedIn preference, the CustomerBasic cached for
        // customer 100006, and the user Lib saved.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
        assertEquals(100006, ((CustomerBasic) new Util().LoadObject(context(), "CustomerBasic")).ID);
        assertEquals("casey.lopez@example.org", new Lib().GetUser(context()).Username);
    }

    @Test
    public void anUnknownLinkAndWrongDigitsShowTheirMessages() {
        launchApp();
        // Clearing the recorded dialogs makes sure the message read below comes from this link,
        // not from anything launchApp showed.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AutoLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("garrorex://autologin?customerid=nobody"))).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("link is not valid"));

        // A known customerid paired with non-matching digits must get the exact refusal text, not
        // the invalid-link message.
        Activity auto = Robolectric.buildActivity(AutoLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("garrorex://autologin?customerid=gxF4q9Lm"))).setup().get();
        waitFor(() -> auto.findViewById(R.id.textView_Last4Digit).getVisibility() == View.VISIBLE);
        type(auto, R.id.editText_First5Digits, "12345");
        click(auto, R.id.button_LoginNextStep);
        assertEquals("Incorrect first five digits.", LoginTest.latestMessage());
    }

    @Test
    public void aQrTokenCreatesTheLoginAndOpensTheMembershipCardOnlyOnce() {
        launchApp();
        FragmentActivity host = qrScreen("QRL-2M8P-51ZC-PNATAR");
        ShadowActivity s = shadowOf(host);
        waitFor(() -> s.peekNextStartedActivity() != null);
        // The first use of the token opens CheckinActivity. The saved username and password must
        // then pass a real Lib.Login, whose message explains any failure.
        assertEquals(CheckinActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        MemberAccount saved = new Lib().GetUser(context());
        assertEquals("pnatarajan", saved.Username);
        Lib lib = new Lib();
        boolean signedIn = lib.Login(context(), saved.Username, saved.Password);
        assertTrue(lib.getMessage(), signedIn);

        ShadowAlertDialog.reset();
        // A second use of the same token must be refused; the reset leaves the refusal as the only
        // non-progress alert that can end the wait.
        qrScreen("QRL-2M8P-51ZC-PNATAR");
        // the progress dialog shows first; the refusal replaces it
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LafProgressDialog));
        assertTrue(LoginTest.latestMessage(), LoginTest.latestMessage().contains("already been used"));
    }

    /**
     * Idling the main looper lets the activity's posted work run before the caller inspects what
     * it started.
     */
    private static FragmentActivity qrScreen(String token) {
        Intent i = new Intent().putExtra("token", token);
        FragmentActivity host = Robolectric.buildActivity(AutoCreateAccountActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
