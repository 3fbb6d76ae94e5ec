/*
 * Walks the Find Class flows that start from the main grid's search dialog: near me by ZIP through
 * the map, club list, class list and description; search by class type; and the empty-ZIP message.
 * Two more tests start the city class-type list and the no-location intermediate screen directly.
 * Three private helpers carry most tests. openFindClass taps the grid and returns the dialog of
 * the fragment tagged "Find Class Dialog". next takes the latest intent an activity started,
 * checks its target class and builds that activity. filled returns a list once its adapter has
 * rows. Each screen is built from the intent its predecessor started, so every hop exercises the
 * extras one screen passes to the next.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.garrorex.garrorex.search.findclub.FindClubTest.tapGridIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindClassTest extends AppTest {

    private static Dialog openFindClass(MainActivity main) {
        tapGridIcon(main, "Find Class");
        // DialogFragment.show commits a fragment transaction that runs on the main looper; idling
        // it lets findFragmentByTag see the fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Find Class Dialog");
        assertNotNull(f);
        return f.getDialog();
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // The wait only peeks, so the intent stays queued; the get below consumes it, and the next
        // call to next sees the following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup() runs the lifecycle through resumed and visible, so the new screen has begun
        // loading its lists when it is returned.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static ListView filled(android.app.Activity a, int listId) {
        ListView list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void nearAZipListsClubsThenTheClubsClassesThenADescription() {
        MainActivity main = launchApp();
        Dialog dialog = openFindClass(main);
        ((TextView) dialog.findViewById(R.id.editText_zipcode)).setText("90017");
        // With a ZIP typed, near me starts the map screen first; the club list is reached from the
        // map's menu.
        dialog.findViewById(R.id.textView_nearme).performClick();

        FindClassMapActivity map = next(main, FindClassMapActivity.class);
        shadowOf(map).clickMenuItem(R.id.menu_findCLassClubList);
        FindClassClubListActivity clubs = next(map, FindClassClubListActivity.class);
        ListView clubList = filled(clubs, R.id.listView_findclass);
        clubList.performItemClick(null, 0, 0);

        FindClassByClubIDActivity byClub = next(clubs, FindClassByClubIDActivity.class);
        ListView classes = filled(byClub, R.id.listView_findclass);
        classes.performItemClick(null, 0, 0);
        FindClassDescriptionActivity description = next(byClub, FindClassDescriptionActivity.class);
        assertNotNull(description);
    }

    /** The ZIP is typed as a keyboard does, into the field the dialog shows without a location. */
    @Test
    public void byClassTypeListsTypesThenTheSessionsOfOne() {
        MainActivity main = launchApp();
        Dialog dialog = openFindClass(main);
        TextView zip = dialog.findViewById(R.id.editText_zipcode);
        tap(zip);
        // An InputConnection from onCreateInputConnection edits the field as a soft keyboard does:
        // first select all existing text, then commit the replacement over it.
        InputConnection keyboard = zip.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(0, zip.length());
        keyboard.commitText("60606", 1);
        // Confirms the commit replaced the text rather than appending to it.
        assertEquals("60606", zip.getText().toString());
        tap(dialog.findViewById(R.id.textView_ByClassType));

        FindClassByTypeListActivity types = next(main, FindClassByTypeListActivity.class);
        ListView typeList = filled(types, R.id.listView_SearchList);
        typeList.performItemClick(null, 0, 0);
        FindClassByTypeOneListActivity one = next(types, FindClassByTypeOneListActivity.class);
        ListView sessions = filled(one, R.id.listView_findclass);
        assertTrue(sessions.getAdapter().getCount() > 0);
    }

    /** A city instead of coordinates lists the class types of that city's clubs. */
    @Test
    public void byClassTypeForACityListsTheTypesOfItsClubs() {
        launchApp();
        Intent i = new Intent(context(), FindClassByTypeListActivity.class).putExtra("citySelection", "Chicago, IL");
        // No assertion follows; the check is the filled condition, a non-null adapter with at
        // least one class type for the city.
        filled(Robolectric.buildActivity(FindClassByTypeListActivity.class, i).setup().get(), R.id.listView_SearchList);
    }

    @Test
    public void anEmptyZipWithoutALocationAsksForAPostalCode() {
        MainActivity main = launchApp();
        Dialog dialog = openFindClass(main);
        ((TextView) dialog.findViewById(R.id.editText_zipcode)).setText("");
        dialog.findViewById(R.id.textView_nearme).performClick();
        // The toast is compared with the string resource rather than a literal, so the check
        // follows whatever text the resource holds.
        assertEquals(main.getString(R.string.search_postal), ShadowToast.getTextOfLatestToast());
    }

    /** Shown when the location permission was refused for good: continuing goes on to the club search for classes. */
    @Test
    public void withoutLocationTheIntermediateScreenContinuesToTheClubSearch() {
        launchApp();
        Intent i = new Intent(context(), FindClassGPSIntermediate.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        FindClassGPSIntermediate screen = Robolectric.buildActivity(FindClassGPSIntermediate.class, i).setup().get();
        tap(screen.findViewById(R.id.clubGPSContinue));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.garrorex.garrorex.search.findclub.FindClubActivity.class.getName(), next.getComponent().getClassName());
        // The started club search must carry ClubSearchType set to "findclass".
        assertEquals("findclass", next.getStringExtra("ClubSearchType"));
    }
}
