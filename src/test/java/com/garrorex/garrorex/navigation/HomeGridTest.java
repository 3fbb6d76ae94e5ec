/*
 * Exercises MainActivity's navigation grid: which labels it shows logged out, logged in and for an
 * expired member, and what each tap starts or shows instead. click finds a label's position
 * through gridLabels (shared with StartUpActivityTest), builds that position's view from the
 * adapter and fires performItemClick. opened then pops the next started intent and returns its
 * class name. The default zone set before each test is put back after it, so nothing leaks into
 * other tests.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;


import com.garrorex.AppTest;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.buzz.BuzzActivity;
import com.garrorex.garrorex.checkin.CheckinTermsActivity;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.garrorex.gallery.GalleryActivity;
import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.garrorex.membership.MembershipActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import static com.garrorex.garrorex.navigation.StartUpActivityTest.gridLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeGridTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();

    // The grid reads a member's "no expiry" date (1900-01-01) in the clubs' Pacific time.
    @Before
    public void clubsTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void loggedOutIconsOpenTheirScreensOrExplain() {
        MainActivity main = launchApp();
        assertEquals(Arrays.asList("Membership Card", "Find Club", "Find Class", "Guest Pass", "Gallery", "Social", "About"),
                gridLabels(main));

        click(main, "Membership Card");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock the convenience of checking into the club with your mobile device. Activate your Mobile Membership ID today by logging into the App.",
                shadowOf(alert).getMessage().toString());
        // The logged-out card tap only shows the alert; no intent is queued.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(FindClubActivity.class.getName(), opened(main, "Find Club"));
        // Logged out, Guest Pass leads to the club finder as well.
        assertEquals(FindClubActivity.class.getName(), opened(main, "Guest Pass"));
        assertEquals(GalleryActivity.class.getName(), opened(main, "Gallery"));
        assertEquals(BuzzActivity.class.getName(), opened(main, "Social"));
        assertEquals(AboutActivity.class.getName(), opened(main, "About"));

        click(main, "Find Class");
        // Idling the main looper lets the fragment transaction commit before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Find Class Dialog"));

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the Social tap is refused with a toast instead of starting an
        // activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, "Social");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInIconsOpenTheMemberScreensAndNewMessagesReloadTheGrid() {
        MainActivity main = launchApp();
        logIn();
        // A fresh activity is built after logIn so its grid is made from the logged-in state; the
        // earlier instance is discarded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Membership Card", "Find Club", "Find Class", "Favorites", "Reserve", "My Account", "Guests",
                "Social", "About", "My Zone"), gridLabels(main));

        assertEquals(CheckinTermsActivity.class.getName(), opened(main, "Membership Card"));
        assertEquals(FindClubActivity.class.getName(), opened(main, "Find Club"));
        assertEquals(FavoritesActivity.class.getName(), opened(main, "Favorites"));
        assertEquals(ReservationActivity.class.getName(), opened(main, "Reserve"));
        assertEquals(MembershipActivity.class.getName(), opened(main, "My Account"));
        assertEquals(GuestsActivity.class.getName(), opened(main, "Guests"));
        click(main, "My Zone");
        Intent myZone = shadowOf(main).getNextStartedActivity();
        // This tap starts a view intent on the store page, so only its data string is checked.
        assertEquals("market://details?id=com.myzonemoves.MYZONE", myZone.getDataString());

        // The member's messages arrive; the service's newnotices broadcast adds the Messages icon.
        Robolectric.buildService(DownloadNotificationsService.class, new Intent()).create().startCommand(0, 1);
        // An effectively final copy for the lambda, since main was reassigned above.
        MainActivity shown = main;
        waitFor(() -> gridLabels(shown).contains("Messages"));
        assertEquals(NotificationsActivity.class.getName(), opened(main, "Messages"));
    }

    @Test
    public void expiredMemberGetsAnAlertOnReserve() {
        launchApp();
        // A second account is used; the alert below shows the app treats it as expired.
        logIn("mbell", "Expired#2025");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Reserve");
        assertEquals("Please reactivate your membership to make reservations.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert takes the place of navigation: nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void click(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        int position = gridLabels(main).indexOf(label);
        // The view passed is a new one from getView, not a laid-out child, so only the grid's
        // item-click listener is exercised. position serves as both position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String opened(MainActivity main, String label) {
        click(main, label);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns null when the tap started nothing, so a wrong tile fails the equals instead of
        // throwing a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }
}
