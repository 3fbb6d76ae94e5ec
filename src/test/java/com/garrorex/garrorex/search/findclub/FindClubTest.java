/*
 * Tests the club search screen and provides the shared helpers that the other club and class tests
 * import. placePhoneAt grants location permissions and plants a last known GPS fix in the shadow
 * LocationManager. tapGridIcon finds a main-grid cell by its label and returns the intent the
 * click starts. clubNames reads the description text of each row. pickNearestClub plays the club
 * list as if started for a result and hands that result back to the caller. The tests cover
 * near-me ordering, ZIP search and its empty state, the amenity filter and its survival across
 * pause and resume, a city suggestion, and returning a chosen club to the trainer booking screen.
 */
package com.garrorex.garrorex.search.findclub;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.database.CursorWrapper;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.garrorex.app.Club;
import com.garrorex.garrorex.prototypes.ReservePTActivity;
import com.garrorex.garrorex.prototypes.TrainingBookByClubFragment;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindClubTest extends AppTest {

    /**
     * Call this before building any activity that reads location; it sets only a last known GPS
     * location and sends no location updates.
     */
    public static void placePhoneAt(double lat, double lon) {
        Application app = (Application) context();
        // Both fine and coarse permissions are granted, so a check for either one passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The GPS provider is both enabled and given a fix, so isProviderEnabled and
        // getLastKnownLocation for GPS both report a usable position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the grid icon with the label, as a member taps it; returns the intent it starts. */
    public static Intent tapGridIcon(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        // Each cell is inflated with getView instead of being read from the laid-out grid, so
        // cells that would be off screen are still checked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (t.getText().toString().equals(label)) {
                // The first cell whose label matches is clicked, with the index used as both
                // position and id; later cells with the same label are ignored.
                grid.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // A label missing from the grid fails the test with this message.
        throw new AssertionError(label + " not on the grid");
    }

    public static List<String> clubNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.textView_SearchDescription);
            // Rows without the description view are skipped rather than failing, so the returned
            // list can be shorter than the adapter count.
            if (t != null) names.add(t.getText().toString());
        }
        return names;
    }

    @Test
    public void nearMeListsTheNearbyClubsNearestFirst() {
        placePhoneAt(34.05, -118.26);
        Intent i = tapGridIcon(launchApp(), "Find Club");
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class, i).setup().get();
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> names = clubNames(list);
        // Nearest first: the first row must be the club closest to the fix placed above.
        assertEquals("Garrorex Downtown LA", names.get(0));
        assertTrue(names.toString(), names.contains("Garrorex Pasadena"));
        // A club in another city must be absent, which shows the list is limited by distance and
        // not only sorted.
        assertTrue(names.toString(), !names.contains("Garrorex Chicago Loop"));
        // With results listed and no filter set, none of the empty message, empty-filter message
        // or filter label may be shown.
        for (int id : new int[] { R.id.textView_emptySearch, R.id.textView_emptyFilter, R.id.textView_filterText })
            assertTrue(!find.findViewById(id).isShown());
    }

    @Test
    public void zipSearchListsClubsNearTheZipAndAnUnknownZipShowsTheEmptyMessage() {
        launchApp();
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class).setup().get();
        // The SearchView is the options menu item's action view, so the menu must already exist,
        // which setup() provides.
        SearchView search = (SearchView) shadowOf(find).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // setQuery with submit true fires the query-submit listener as a typed search would.
        search.setQuery("60606", true);
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Garrorex Chicago Loop", clubNames(list).get(0));

        search.setQuery("99999", true);
        // An unknown ZIP must leave the adapter with zero rows and an empty view attached to the
        // list.
        waitFor(() -> list.getEmptyView() != null && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertTrue(((TextView) list.getEmptyView()).getText().length() > 0);
    }

    @Test
    public void anAmenityFilterKeepsTheNearbyClubsThatHaveIt() {
        // This fix must put the club checked below into the unfiltered nearby list.
        placePhoneAt(34.07, -118.30);
        Intent i = tapGridIcon(launchApp(), "Find Club");
        ActivityController<FindClubActivity> controller = Robolectric.buildActivity(FindClubActivity.class, i).setup();
        FindClubActivity find = controller.get();
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(clubNames(list).contains("Garrorex West LA"));

        shadowOf(find).clickMenuItem(R.id.menu_filter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        for (int n = 0; n < choices.getAdapter().getCount(); n++) {
            // The amenity is found by its text rather than its position, and clicked through the
            // shadow so the dialog's checked state changes as a tap would change it.
            if ("Racquetball Courts".equals(String.valueOf(choices.getAdapter().getItem(n)))) {
                shadowOf(choices).performItemClick(n);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView filter = find.findViewById(R.id.textView_filterText);
        // Both conditions are waited on together, because the filter label and the shrunken list
        // appear only after the dialog's positive button is handled.
        waitFor(() -> filter.getVisibility() == View.VISIBLE && !clubNames(list).contains("Garrorex West LA"));
        // The label adds "; " after each chosen amenity, so a single choice still ends with the
        // separator.
        assertEquals("Filter: Racquetball Courts; ", filter.getText().toString());
        List<String> names = clubNames(list);
        // Comparing the whole list as a string proves that exactly one club is left.
        assertEquals("[Garrorex Downtown LA]", names.toString());

        // Coming back to the screen keeps the full result as the base, so clearing brings it back.
        controller.pause().resume();
        shadowOf(find).clickMenuItem(R.id.menu_filter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The neutral button clears the filter; the wait then requires the club that was filtered
        // out to be listed again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> clubNames(list).contains("Garrorex West LA"));
    }

    /**
     * The SearchView's suggestions come from the searchable config's provider; Robolectric's SearchManager
     * reads no searchable config, so the test hands the SearchView the provider's cursor as a device does.
     */
    @Test
    public void aCitySuggestionListsTheClubsOfThatCity() {
        launchApp();
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class).setup().get();
        SearchView search = (SearchView) shadowOf(find).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The path segment search_suggest_query is the one SearchManager uses for suggestion
        // queries, and the typed text follows it.
        Uri suggest = Uri.parse("content://com.garrorex.garrorex.android.app.SearchProviders.CS/search_suggest_query/pasa");
        CursorWrapper cities = new CursorWrapper(context().getContentResolver().query(suggest, null, " ?", new String[] { "pasa" }, null));
        // suggest_text_1 is the standard suggestion text column, mapped here to text1 of a simple
        // list row.
        search.setSuggestionsAdapter(new SimpleCursorAdapter(find, android.R.layout.simple_list_item_1, cities,
                new String[] { "suggest_text_1" }, new int[] { android.R.id.text1 }, 0));
        AutoCompleteTextView text = search.findViewById(R.id.search_src_text);
        // Row 0 of the suggestions is chosen through the field's own item-click listener, the same
        // path a tap on the first suggestion takes.
        text.getOnItemClickListener().onItemClick(null, text, 0, 0);
        assertEquals("PASADENA, CA", text.getText().toString());
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Only the single club in that city may be listed.
        assertEquals("[Garrorex Pasadena]", clubNames(list).toString());
    }

    /** Opens the club list as the caller started it for a result and taps the nearest club; the caller gets the result. */
    public static void pickNearestClub(Activity caller, Intent pick) {
        // Fails early if the caller started something other than the club list.
        assertEquals(FindClubActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<FindClubActivity> started = Robolectric.buildActivity(FindClubActivity.class, pick);
        // The caller is set on the shadow before setup, so it is already known while the lifecycle
        // runs.
        shadowOf(started.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
        FindClubActivity find = started.setup().get();
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertTrue(find.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // receiveResult matches pick against the caller's recorded start-for-result to find its
        // request code, then calls the caller's onActivityResult with the list's result intent.
        shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, shadowOf(find).getResultIntent());
    }

    /** The trainer booking's club picker starts the club list for a result; the chosen club comes back to it. */
    @Test
    public void startedForAResultTheChosenClubGoesBackToTheCaller() {
        // This fix must make the club named in the last assertion the nearest one, because
        // pickNearestClub taps the first row.
        placePhoneAt(34.14, -118.15);
        launchApp();
        ReservePTActivity pt = Robolectric.buildActivity(ReservePTActivity.class).setup().get();
        TrainingBookByClubFragment byClub = null;
        // The booking fragment is found by type among the attached fragments; if none is attached,
        // byClub stays null and the next line throws.
        for (Fragment f : pt.getSupportFragmentManager().getFragments()) if (f instanceof TrainingBookByClubFragment) byClub = (TrainingBookByClubFragment) f;
        Button select = byClub.getView().findViewById(R.id.btnSelectClub);
        select.performClick();
        // getNextStartedActivityForResult also carries a request code, but only its intent is
        // passed on.
        pickNearestClub(pt, shadowOf(pt).getNextStartedActivityForResult().intent);
        // startsWith lets the button show more text after the club name.
        assertTrue(select.getText().toString(), select.getText().toString().startsWith("Garrorex Pasadena"));
    }
}
