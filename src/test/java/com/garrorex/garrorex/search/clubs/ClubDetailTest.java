/*
 * Drives a logged-in member from the nearby club list into one club's detail screen under
 * Robolectric, checking each detail tab and the favourite menu action. A fixed GPS fix comes
 * first. The list's first row is then clicked, and the intent it starts is reused to build the
 * detail activity, so the detail screen gets exactly what the list sent. Every view filled later
 * is waited on before it is read. The favourite is checked through the object Util.LoadObject
 * reads back, not through the UI.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Util;
import com.garrorex.app.FavoriteClubs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static com.garrorex.garrorex.search.findclub.FindClubTest.tapGridIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubDetailTest extends AppTest {

    @Test
    public void aClubFromTheListShowsDetailsHoursAndTrainersAndCanBeAFavourite() {
        placePhoneAt(34.05, -118.26);
        Intent i = tapGridIcon(launchApp(), "Find Club");
        // Login happens after the Find Club intent is captured but before FindClubActivity is
        // created, so both the list and the detail screen start in a logged-in state.
        logIn();
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class, i).setup().get();
        ListView list = find.findViewById(R.id.listView);
        // Right after setup the adapter may be absent or empty, and the click below needs at least
        // one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the intent the click fired; that one intent is both
        // checked here and used to build the detail screen.
        Intent detailIntent = shadowOf(find).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class, detailIntent).setup().get();
        assertEquals("Garrorex Downtown LA", detail.getSupportActionBar().getSubtitle().toString());
        ViewPager pager = detail.findViewById(R.id.viewPager_Search);
        // Four pages are expected; index 3, the last one, is the page selected further down for
        // the trainers list.
        assertEquals(4, pager.getAdapter().getCount());

        TextView address = detail.findViewById(R.id.textView_searchClubAddress);
        waitFor(() -> address.getText().length() > 0);
        assertEquals("840 S Flower St", address.getText().toString());
        ExpandableListView amenities = detail.findViewById(R.id.expandableView_SearchClubDetails);
        waitFor(() -> amenities.getExpandableListAdapter() != null);
        assertTrue(amenities.getExpandableListAdapter().getGroupCount() > 0);

        ListView hours = detail.findViewById(R.id.listViewClubHours);
        waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getCount() > 0);
        assertEquals(7, hours.getAdapter().getCount());

        // Selecting the last page and then idling the main looper lets the pager create that page
        // before its trainers ListView is looked up.
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView trainers = detail.findViewById(R.id.listView_trainers);
        waitFor(() -> trainers.getAdapter() != null && trainers.getAdapter().getCount() > 0);
        // getView with a null convertView inflates a fresh row, so the trainer name is read
        // without depending on the list's layout.
        View row = trainers.getAdapter().getView(0, null, trainers);
        assertTrue(((TextView) row.findViewById(R.id.textView_trainerName)).getText().length() > 0);

        // The menu click is verified through the saved FavoriteClubs object, which must hold the
        // club id "101" as a string.
        shadowOf(detail).clickMenuItem(R.id.menu_SearchFavorite);
        FavoriteClubs favourites = (FavoriteClubs) new Util().LoadObject(detail, "FavoriteClubs");
        assertTrue(favourites.containsId("101"));
    }
}
