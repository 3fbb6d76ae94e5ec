/*
 * Opens each map screen the club search can reach and checks that it stays open and wires its
 * navigation, without asserting anything about map drawing. One FindClubActivity at a fixed
 * location feeds both routes. Its map menu item leads to FindClubMapActivity. Its first list row
 * leads to the club detail, whose address row opens ClubMapActivity, whose directions menu in turn
 * starts a maps URI. SearchClubMapActivity is started directly with latitude and longitude extras.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.widget.ListView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchClubMapActivity;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.search.findclub.FindClubMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static com.garrorex.garrorex.search.findclub.FindClubTest.tapGridIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Play services maps can't draw here: the map screens open and their own code runs. */
public class MapScreensTest extends AppTest {

    @Test
    public void theClubListsMapAClubsMapWithDirectionsAndTheSearchMapOpen() {
        placePhoneAt(34.05, -118.26);
        Intent i = tapGridIcon(launchApp(), "Find Club");
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class, i).setup().get();
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The map menu item is clicked only after the list has rows.
        shadowOf(find).clickMenuItem(R.id.menu_map);
        Intent mapIntent = shadowOf(find).getNextStartedActivity();
        assertEquals(FindClubMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        FindClubMapActivity map = Robolectric.buildActivity(FindClubMapActivity.class, mapIntent).setup().get();
        // isFinishing being false shows the activity got through setup without closing itself.
        assertFalse(map.isFinishing());
        assertNotNull(map.findViewById(R.id.textView_redo));

        // The list is clicked after the map intent has already been consumed, so the next started
        // intent read below is the detail one.
        list.performItemClick(null, 0, 0);
        ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.relativeLayout_SearchAddress).performClick();
        Intent clubMapIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClubMapActivity.class.getName(), clubMapIntent.getComponent().getClassName());
        ClubMapActivity clubMap = Robolectric.buildActivity(ClubMapActivity.class, clubMapIntent).setup().get();
        shadowOf(clubMap).clickMenuItem(R.id.menu_SearchDirections);
        Intent directions = shadowOf(clubMap).getNextStartedActivity();
        // The destination in the directions URI is the club's coordinates, which differ from the
        // phone position placed at the start.
        assertEquals("http://maps.google.com/maps?f=d&daddr=34.0468,-118.2611", directions.getDataString());

        // Latitude and longitude are passed as double extras under the keys latitude and
        // longitude.
        Intent search = new Intent(context(), SearchClubMapActivity.class).putExtra("latitude", 34.05).putExtra("longitude", -118.26);
        SearchClubMapActivity searchMap = Robolectric.buildActivity(SearchClubMapActivity.class, search).setup().get();
        assertFalse(searchMap.isFinishing());
    }
}
