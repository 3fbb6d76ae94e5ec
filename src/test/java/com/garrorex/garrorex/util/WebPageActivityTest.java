/*
 * Drives the in-app web page screen. It checks the URL it loads for members and for guests and
 * whether the toolbar is shown. It also checks how its WebViewClient handles phone, mail and
 * intent links, and how its permission prompt behaves. open builds the intent with the "url" and
 * "showHeader" extras the activity reads. The page's own client is called with a hand-made request
 * that stands for a user tap. The permission tests go through PromptForPermission and the
 * PermissionsPromptFragment it adds. The main looper is idled between steps so that fragment
 * transactions and posted work have run before each check.
 */
package com.garrorex.garrorex.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageActivityTest extends AppTest {

    /** A link the page's user taps. */
    private static WebResourceRequest link(String url) {
        // Reports a main-frame GET with a user gesture and no redirect, as a tapped link would.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private WebPageActivity open(String url) {
        return open(url, false);
    }

    private WebPageActivity open(String url, boolean showHeader) {
        Intent i = new Intent(context(), WebPageActivity.class);
        i.putExtra("url", url);
        i.putExtra("showHeader", showHeader);
        return Robolectric.buildActivity(WebPageActivity.class, i).setup().get();
    }

    @Test
    public void pageLoadsWithTheMembersIdAndHandsPhoneAndMailLinksOn() {
        launchApp();
        logIn();
        // Reads the same cached member the page uses, so the expected CustId matches whatever
        // EncryptedID the login stored.
        CustomerBasic member = (CustomerBasic) new Util().LoadObject(context(), "CustomerBasic");
        WebPageActivity page = open("https://www.example.com/classes?club=101", true);
        WebView wv = page.findViewById(R.id.webview);
        assertEquals("https://www.example.com/classes?club=101&CustId=" + member.EncryptedID + "&tr=n",
                shadowOf(wv).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar).getVisibility());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        // true means the WebView does not load the link itself. A dial intent is started instead.
        assertTrue(client.shouldOverrideUrlLoading(wv, link(("tel:2135550101"))));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(client.shouldOverrideUrlLoading(wv, link(("mailto:help@garrorex.com"))));
        assertEquals("mailto:help@garrorex.com", shadowOf(page).getNextStartedActivity().getDataString());
        // An intent link with browser_fallback_url is handled by URL-decoding the fallback and
        // loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(wv, link((
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fwww.example.com%2Fapp;end"))));
        assertEquals("https://www.example.com/app", shadowOf(wv).getLastLoadedUrl());
        // Without a fallback the link is still claimed, and the WebView stays on the previous
        // page.
        assertTrue(client.shouldOverrideUrlLoading(wv, link("intent://scan/#Intent;scheme=zxing;end")));
        assertEquals("https://www.example.com/app", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void guestsPageHasNoMemberId() {
        WebPageActivity page = open("https://www.example.com/about");
        assertEquals("https://www.example.com/about?tr=n", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void permissionDeniedAtOnceTwiceLeadsToTheSystemSettingsPage() {
        WebPageActivity page = open("https://www.example.com/about");
        List<String> results = new ArrayList<>();
        // The callback records each answer as "granted:id", so any call can be checked afterwards.
        page.PromptForPermission((granted, id) -> results.add(granted + ":" + id), Manifest.permission.CAMERA, false, 9);
        // Lets the prompt fragment's transaction commit before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PermissionsPromptFragment prompt = (PermissionsPromptFragment) page.getSupportFragmentManager().findFragmentByTag("PermissionsPrompt");
        // The Yes button is hidden while the system request is pending.
        assertFalse(prompt.getView().findViewById(R.id.btnYes).isShown());
        // A denial delivered straight to the fragment stands for the system dialog's answer.
        prompt.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        TextView title = prompt.getView().findViewById(R.id.txtTitle);
        // The failure message is the title itself, so an empty title shows up in the report.
        assertTrue(title.getText().toString(), title.getText().length() > 0);
        // The denial is remembered per permission under "DontAskAgain_" plus the permission name.
        assertTrue(context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE)
                .getBoolean("DontAskAgain_" + Manifest.permission.CAMERA, false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After that denial, Yes leads to the app's page in system settings instead of asking
        // again.
        tap(prompt.getView().findViewById(R.id.btnYes));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The prompt removes itself once it hands off to the settings page.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("PermissionsPrompt"));
        // The default here is true, so reading false proves the prompt recorded that the first
        // prompt has been used.
        assertFalse(context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE)
                .getBoolean("FirstPrompt_" + Manifest.permission.CAMERA, true));
    }

    @Test
    public void noAnswersTheCallerDeclined() {
        WebPageActivity page = open("https://www.example.com/about");
        List<String> results = new ArrayList<>();
        page.PromptForPermission((granted, id) -> results.add(granted + ":" + id), Manifest.permission.CAMERA, true, 5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PermissionsPromptFragment prompt = (PermissionsPromptFragment) page.getSupportFragmentManager().findFragmentByTag("PermissionsPrompt");
        prompt.getView().findViewById(R.id.btnNo).performClick();
        // No calls back exactly once, with false and the caller's id 5.
        assertEquals("[false:5]", results.toString());
    }

    /** The video screen started without a video can still be left. */
    @Test
    public void theVideoScreenWithoutAVideoCanBeLeft() {
        // Runs the whole lifecycle without an intent. Any exception fails the test.
        Robolectric.buildActivity(YouTubePlayerActivity.class).setup().pause().stop().destroy();
    }
}
