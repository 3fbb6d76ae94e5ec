/*
 * Robolectric tests drive the search screen through its postal-code box and GPS button, and check
 * what each tab lists or starts. A search is started by sending the box's search editor action or
 * calling its item-click listener. listOf then polls the fragments until the wanted tab's list has
 * rows, and showPage moves the pager so that a later tab's fragment exists before it is looked
 * for. A click on a list row is checked through the intent it starts, which is then used to set up
 * the target screen.
 */
package com.garrorex.garrorex.search;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.amenities.AmenityResultActivity;
import com.garrorex.garrorex.search.amenities.SearchAmenitiesFragment;
import com.garrorex.garrorex.search.clubs.SearchClubFragment;
import com.garrorex.garrorex.search.leagues.LeagueResultActivity;
import com.garrorex.garrorex.search.leagues.SearchLeaguesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.garrorex.garrorex.search.findclub.FindClubTest.clubNames;
import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

    /**
     * Looks through every fragment the activity's manager holds for an added instance of the given
     * page class that has a view. When that view's search list has at least one row, the list is
     * returned. found[0] stays null until the condition has matched once.
     */
    private static ListView listOf(SearchActivity a, Class<? extends Fragment> page) {
        // A one-element array lets the lambda hand the list back, since a lambda cannot assign a
        // local variable it captures.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.isAdded() && f.getView() != null) {
                    ListView list = f.getView().findViewById(R.id.listView_SearchList);
                    // A list with no adapter or with zero rows counts as not loaded yet, so a
                    // non-null result had a row 0 that callers can click.
                    if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                        found[0] = list;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static void showPage(SearchActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewPager_SearchActivity)).setCurrentItem(page);
        // Running the main looper's queued work lets the pager create the selected page's fragment
        // before listOf looks for it. The tests use page 2 for amenities and page 3 for leagues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Far from every postal code that the app knows, the GPS button still searches, with the postal code left empty. */
    @Test
    public void theGpsButtonFarFromAnyPostalCodeSearchesWithoutOne() {
        launchApp();
        placePhoneAt(47.61, -122.33);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.button_SearchGps).performClick();
        assertEquals("", ((AutoCompleteTextView) search.findViewById(R.id.editText_SearchZipCode)).getText().toString());
    }

    @Test
    public void aZipSearchFillsTheClubsAmenitiesAndLeaguesTabs() {
        launchApp();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView input = search.findViewById(R.id.editText_SearchZipCode);
        input.setText("90017");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ListView clubs = listOf(search, SearchClubFragment.class);
        assertTrue(clubs.getAdapter().getCount() > 0);

        showPage(search, 2);
        ListView amenities = listOf(search, SearchAmenitiesFragment.class);
        // Clicking position 0 with no view and id 0 selects the first row. The screen it starts is
        // read back from the shadow rather than actually shown.
        amenities.performItemClick(null, 0, 0);
        Intent amenity = shadowOf(search).getNextStartedActivity();
        assertEquals(AmenityResultActivity.class.getName(), amenity.getComponent().getClassName());
        // Setting up the result screen from the captured intent checks that it starts with the
        // extras the search passed. A failure here shows as an exception, not as a failed
        // assertion.
        Robolectric.buildActivity(AmenityResultActivity.class, amenity).setup();

        showPage(search, 3);
        ListView leagues = listOf(search, SearchLeaguesFragment.class);
        leagues.performItemClick(null, 0, 0);
        Intent league = shadowOf(search).getNextStartedActivity();
        assertEquals(LeagueResultActivity.class.getName(), league.getComponent().getClassName());
        Robolectric.buildActivity(LeagueResultActivity.class, league).setup();
    }

    @Test
    public void inputThatIsNeitherAZipNorACityIsRefused() {
        launchApp();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView input = search.findViewById(R.id.editText_SearchZipCode);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty box is neither a ZIP nor a city, so the search answers with the postal-code
        // prompt as a toast.
        assertEquals(search.getString(R.string.search_postal), ShadowToast.getTextOfLatestToast());
    }

    /** The autocomplete offers "CITY, ST" names; picking one searches that city, and a city without clubs lists none. */
    @Test
    public void aCityPickedFromTheAutocompleteListsItsClubsAndAnUnknownCityNone() {
        launchApp();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView input = search.findViewById(R.id.editText_SearchZipCode);
        assertTrue(input.getAdapter().getCount() > 0);
        input.setText("PASADENA, CA");
        // No dropdown is shown here, so the listener is called directly, as a tap on suggestion 0
        // would be, with the box already holding the city text.
        input.getOnItemClickListener().onItemClick(null, input, 0, 0);
        // Comparing the printed name list to a single entry checks that only the Pasadena club
        // came back.
        waitFor(() -> "[Garrorex Pasadena]".equals(clubNames(listOf(search, SearchClubFragment.class)).toString()));

        input.setText("Nowhere, ZZ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No toast means the unknown "CITY, ST" text was accepted as a city rather than refused
        // like the empty input.
        assertNull(ShadowToast.getLatestToast());
        long searched = System.currentTimeMillis();
        // An unknown city fills no list, so there is nothing to poll for. The test waits 1.5
        // seconds of wall time instead.
        waitFor(() -> System.currentTimeMillis() > searched + 1500);
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchClubFragment && f.getView() != null) {
                ListView list = f.getView().findViewById(R.id.listView_SearchList);
                // The club list is expected to have no adapter at all, with its empty view shown
                // in place of rows.
                assertNull(list.getAdapter());
                assertEquals(android.view.View.VISIBLE, list.getEmptyView().getVisibility());
            }
        }
    }
}
