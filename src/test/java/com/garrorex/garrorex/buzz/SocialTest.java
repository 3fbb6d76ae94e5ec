/*
 * Robolectric test of the social screen. It opens the screen from the home grid with
 * AboutTest.clickIcon and checks that the list holds eight entries. It then clicks one row and
 * follows the started Intent into BuzzActivityList, whose WebView must load the URL the Intent
 * carried in its buzzSelection extra.
 */
package com.garrorex.garrorex.buzz;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutTest;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends AppTest {

    @Test
    public void socialIconListsNetworksAndOpensThePickedOnesPage() {
        MainActivity main = launchApp();
        Intent next = AboutTest.clickIcon(main, "Social");
        assertEquals(BuzzActivity.class.getName(), next.getComponent().getClassName());
        BuzzActivity social = Robolectric.buildActivity(BuzzActivity.class, next).setup().get();
        ListView list = social.findViewById(R.id.listView_socialMedia);
        assertEquals(8, list.getAdapter().getCount());

        // Position 1 must carry the buzz_URL_Twitter string, which is compared as a resource and
        // not as a literal.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(social).getNextStartedActivity();
        assertEquals(social.getString(R.string.buzz_URL_Twitter), page.getStringExtra("buzzSelection"));
        BuzzActivityList network = Robolectric.buildActivity(BuzzActivityList.class, page).setup().get();
        WebView wv = network.findViewById(R.id.buzz_page);
        // getLastLoadedUrl returns the most recent loadUrl argument, so this proves the page loads
        // the extra it was given.
        assertEquals(social.getString(R.string.buzz_URL_Twitter), shadowOf(wv).getLastLoadedUrl());
    }
}
