/*
 * Robolectric tests of three prototype screens, each run with a member signed in through
 * `AppTest`'s `launchApp` and `logIn`. The first test finds the favorite-trainer fragment inside
 * `ReservePTActivity` and reads its labels once its schedule adapter is set. The second checks
 * that the search button on `FindClassRedesign` shows the club search fragment. The third checks
 * that `WebPageActivity2` loads its url with the stored member's encrypted ID appended.
 */
package com.garrorex.garrorex.prototypes;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.garrorex.AppTest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchForClubFragment;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrototypesTest extends AppTest {

    @Test
    public void theFavoritesTabShowsTheStudioTrainersOpenTimes() {
        launchApp();
        logIn();
        launchApp();
        ReservePTActivity pt = Robolectric.buildActivity(ReservePTActivity.class).setup().get();
        // The last matching fragment wins. If there is none, `favorites` stays null and the next
        // line throws, which fails the test.
        TrainingBookByFavoriteTrainerFragment favorites = null;
        for (Fragment f : pt.getSupportFragmentManager().getFragments())
            if (f instanceof TrainingBookByFavoriteTrainerFragment) favorites = (TrainingBookByFavoriteTrainerFragment) f;
        View page = favorites.getView();
        ExpandableListView times = page.findViewById(R.id.expandableListView_scheduleList);
        // The adapter may not be set when `setup()` returns, so the asserts below wait until the
        // schedule has been bound.
        waitFor(() -> times.getExpandableListAdapter() != null);
        // the studio's trainer, and the days with her open times
        assertEquals("Hana Ikeda", ((TextView) page.findViewById(R.id.tvTrainer)).getText().toString());
        assertEquals("Garrorex Studio Denver", ((TextView) page.findViewById(R.id.tvClub)).getText().toString());
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.linearLayout_trainerList)).getChildCount());
        assertTrue(times.getExpandableListAdapter().getGroupCount() > 0);
        // Builds the first time of the first day straight from the adapter, so the group doesn't
        // need to be expanded or drawn.
        View slot = times.getExpandableListAdapter().getChildView(0, 0, false, null, times);
        // Accepts a 12-hour time such as "9:00 AM" or "12:30 PM": one or two hour digits, two
        // minute digits, then AM or PM.
        assertTrue(((TextView) slot.findViewById(R.id.textView_time)).getText().toString().matches("\\d{1,2}:\\d\\d [AP]M"));
    }

    @Test
    public void searchOpensTheClubSearchOverTheRedesignedFindClass() {
        launchApp();
        logIn();
        FindClassRedesign find = Robolectric.buildActivity(FindClassRedesign.class).setup().get();
        find.findViewById(R.id.btnSearch).performClick();
        // Runs the work the click posted to the main looper, such as the fragment transaction,
        // before the asserts read the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find.findViewById(R.id.clubSearchFragment).getVisibility());
        assertTrue(find.getSupportFragmentManager().findFragmentById(R.id.clubSearchFragment) instanceof SearchForClubFragment);
    }

    @Test
    public void theWebPageCarriesTheMembersId() {
        launchApp();
        logIn();
        // The url has no query of its own, so the expected value appends the ID with a leading
        // '?'.
        String url = server.baseUrl() + "/appconfig";
        WebPageActivity2 web = Robolectric.buildActivity(WebPageActivity2.class, new Intent(context(), WebPageActivity2.class).putExtra("url", url)).setup().get();
        // The expected ID is read from the same stored `CustomerBasic` object, kept under the key
        // "CustomerBasic", that `logIn` left behind.
        String id = ((CustomerBasic) new Util().LoadObject(context(), "CustomerBasic")).EncryptedID;
        assertEquals(url + "?CustId=" + id, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
