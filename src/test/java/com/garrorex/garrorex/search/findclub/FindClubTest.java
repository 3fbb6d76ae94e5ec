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

import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindClubTest extends AppTest {

    public static void placePhoneAt(double lat, double lon) {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the grid icon with the label, as a member taps it; returns the intent it starts. */
    public static Intent tapGridIcon(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (t.getText().toString().equals(label)) {
                grid.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError(label + " not on the grid");
    }

    public static List<String> clubNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.textView_SearchDescription);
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
        assertEquals("Garrorex Downtown LA", names.get(0));
        assertTrue(names.toString(), names.contains("Garrorex Pasadena"));
        assertTrue(names.toString(), !names.contains("Garrorex Chicago Loop"));
    }

    @Test
    public void zipSearchListsClubsNearTheZipAndAnUnknownZipShowsTheEmptyMessage() {
        launchApp();
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class).setup().get();
        SearchView search = (SearchView) shadowOf(find).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("60606", true);
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Garrorex Chicago Loop", clubNames(list).get(0));

        search.setQuery("99999", true);
        waitFor(() -> list.getEmptyView() != null && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertTrue(((TextView) list.getEmptyView()).getText().length() > 0);
    }

    @Test
    public void anAmenityFilterKeepsTheNearbyClubsThatHaveIt() {
        placePhoneAt(34.07, -118.30);
        Intent i = tapGridIcon(launchApp(), "Find Club");
        FindClubActivity find = Robolectric.buildActivity(FindClubActivity.class, i).setup().get();
        ListView list = find.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(clubNames(list).contains("Garrorex West LA"));

        shadowOf(find).clickMenuItem(R.id.menu_filter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        for (int n = 0; n < choices.getAdapter().getCount(); n++) {
            if ("Racquetball Courts".equals(String.valueOf(choices.getAdapter().getItem(n)))) {
                shadowOf(choices).performItemClick(n);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView filter = find.findViewById(R.id.textView_filterText);
        waitFor(() -> filter.getVisibility() == View.VISIBLE && !clubNames(list).contains("Garrorex West LA"));
        assertEquals("Filter: Racquetball Courts; ", filter.getText().toString());
        List<String> names = clubNames(list);
        assertEquals("[Garrorex Downtown LA]", names.toString());
    }
}
