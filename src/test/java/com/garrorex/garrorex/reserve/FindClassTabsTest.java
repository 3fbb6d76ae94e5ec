/*
 * Robolectric tests of the find-class screen, reached the way a member reaches it from the home
 * page. open() launches and logs in, refreshes the profile until the home club and brand are set,
 * taps the landing tile and builds the FindClassActivity that the tap started. One test types
 * postal codes into the location search and checks the clubs listed. The other switches to the
 * second tab, checks a class type and reads the club and class lists that Find hands to
 * ReserveActivity. page() looks up a tab's fragment by its class.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.AppTest;
import com.garrorex.app.Club;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassLandingWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.ServiceUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindClassTabsTest extends AppTest {

    /** The find-class landing tile opens FindClassActivity, as a member taps it on the home page. */
    private static FindClassActivity open() {
        launchApp();
        logIn();
        // The MainActivity from this second launch, made after login, is the one the tile is built
        // on and whose started intents are read.
        MainActivity main = launchApp();
        // the profile refresh sets the member's home club and its brand, which the club search starts from
        ServiceUtil.GetCustomerProfile(true);
        // waitFor polls until both values are in. The search starts from home club 101 of brand 1,
        // so building the activity before then would search from no club.
        waitFor(() -> App.homeClubId == 101 && App.ClubBrandId == 1);
        new HomepageTileFindClassLandingWidget(main).findViewById(R.id.btnAction).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FindClassActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FindClassActivity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment of the given class. If there is none it throws an AssertionError
     * carrying the class's simple name, so the failure names the missing page.
     */
    private static <T extends Fragment> T page(FindClassActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    /** Play services maps can't draw here, so the first search's markers stay unseen; the next search lists the clubs. */
    @Test
    public void byLocationATypedPostalCodeListsTheClubsNearIt() {
        FindClassActivity activity = open();
        EditText search = activity.findViewById(R.id.txtSearch);
        // Each setText is one keystroke of typing. Two full codes are typed, 90017 and then 90064,
        // because only the second search fills the list (see above).
        for (String typed : new String[]{"9", "90", "900", "9001", "90017", "9006", "90064"}) search.setText(typed);
        ListView clubs = activity.findViewById(R.id.lvClub);
        // The two nearby clubs come in the adapter's order, West LA before Downtown LA.
        assertEquals(2, clubs.getAdapter().getCount());
        assertEquals("Garrorex West LA", ((Club) clubs.getAdapter().getItem(0)).getDescription());
        assertEquals("Garrorex Downtown LA", ((Club) clubs.getAdapter().getItem(1)).getDescription());
    }

    @Test
    public void byTypeTheCheckedTypesOpenTheirClassesNearTheHomeClub() {
        FindClassActivity activity = open();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper runs the tab switch's pending work, so the by-type fragment
        // exists before page() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        FindClassByTypeFragment byType = page(activity, FindClassByTypeFragment.class);
        RecyclerView types = byType.getView().findViewById(R.id.listView);
        // The type list gets its adapter some time after the page is shown, so rows can't be read
        // before this.
        waitFor(() -> types.getAdapter() != null);
        Button find = byType.getView().findViewById(R.id.btnFind);
        // Find stays disabled while no type is checked.
        assertFalse(find.isEnabled());
        // A RecyclerView creates no child rows until it is measured and laid out. Laying it out at
        // 1080 by 4000 gives getChildAt(0) a row to click.
        types.measure(0, 0);
        types.layout(0, 0, 1080, 4000);
        ((CheckBox) types.getChildAt(0).findViewById(R.id.chxSelect)).performClick();
        assertTrue(find.isEnabled());
        find.performClick();
        Intent reserve = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // Both extras are quoted, comma-joined id lists. The first row's type is '7', and the
        // clubs near home club 101 come in the order 101, 103, 102.
        assertEquals("'7'", reserve.getStringExtra("selectedClassList"));
        assertEquals("'101','103','102'", reserve.getStringExtra("selectedClubList"));

        ((CheckBox) types.getChildAt(0).findViewById(R.id.chxSelect)).performClick();
        // Unchecking the only checked type disables Find again.
        assertFalse(find.isEnabled());
    }
}
