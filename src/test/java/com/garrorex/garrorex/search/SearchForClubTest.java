package com.garrorex.garrorex.search;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The redesigned club searches (a full screen with a map, and the mini picker of the reserve screens). */
public class SearchForClubTest extends AppTest {

    /** A member signed in, with the profile refresh done (it sets the home club and its brand). */
    private static void member() {
        launchApp();
        logIn();
        launchApp();
        ServiceUtil.GetCustomerProfile(true);
        waitFor(() -> App.homeClubId == 101 && App.ClubBrandId == 1);
    }

    /** Types as a member does, one letter at a time. */
    private static void type(EditText box, String text) {
        for (int i = 1; i <= text.length(); i++) {
            box.setText(text.substring(0, i));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static String firstName(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_SearchDescription)).getText().toString();
    }

    /** Play services maps don't draw here, so the map's camera (saved on a pick) is never ready: the list is checked. */
    @Test
    public void theSearchScreenFindsAClubByName() {
        member();
        FindClubRedesignActivity find = Robolectric.buildActivity(FindClubRedesignActivity.class).setup().get();
        type(find.findViewById(R.id.txtSearch), "Pasa");
        ListView list = find.findViewById(R.id.lvClub);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Garrorex Pasadena", firstName(list));
    }

    /** A pick saves the criteria (the map's camera is needed for it, so the test saves them as the pick does). */
    @Test
    public void aSavedNameSearchIsSearchedAgainWhenTheScreenReopens() {
        member();
        SearchForClubFragment.SearchCriteria picked = new SearchForClubFragment.SearchCriteria();
        picked.searchType = SearchForClubFragment.SearchType.csz;
        picked.name = "Pasa";
        picked.clubId = 103;
        picked.brandId = 1;
        new Util().SaveObject(App.AppContext(), "saved_search_criteria_findclub", new SearchForClubFragment.SavedSearchCriteria(picked));
        FindClubRedesignActivity find = Robolectric.buildActivity(FindClubRedesignActivity.class).setup().get();
        SearchForClubFragment search = (SearchForClubFragment) find.getSupportFragmentManager().findFragmentByTag(SearchForClubFragment.class.getName());
        assertEquals("Pasa", ((EditText) find.findViewById(R.id.txtSearch)).getText().toString());
        assertEquals(1, search.searchCriteria.clubs.size());
        assertEquals("Garrorex Pasadena", search.searchCriteria.clubs.get(0).getDescription());
    }

    @Test
    public void theReserveScreensClubPickerFindsAClubByNameAndSetsIt() {
        member();
        Intent intent = new Intent(context(), ReserveActivity.class).putExtra("type", "").putExtra("shortcut", true)
                .putExtra("ServiceHomeClub", "101").putExtra("tab", ReserveActivity.ReserveTabs.classes);
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
        reserve.findViewById(R.id.btnSearch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchForClubMiniFragment picker = null;
        for (Fragment f : reserve.getSupportFragmentManager().getFragments()) if (f instanceof SearchForClubMiniFragment) picker = (SearchForClubMiniFragment) f;
        EditText box = picker.getView().findViewById(R.id.txtSearch);
        box.setText("");
        type(box, "Pasa");
        ListView list = picker.getView().findViewById(R.id.lvClub);
        assertEquals("Garrorex Pasadena", firstName(list));
        list.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Garrorex Pasadena", ((Button) reserve.findViewById(R.id.btnClub)).getText().toString());
    }
}
