/*
 * Robolectric tests of the My Profile tile and of booking a studio class. BookClassHost shows
 * BookClassFragment in a plain BaseActivity. bookClass calls launchApp, logs in, calls launchApp
 * again, builds the host and waits for the class list's adapter. The tests then read the class
 * count, reserve the first class to open BookLocationActivity and pick bikes on its
 * LocationChooser through the bike helper. Another test calls the list's next-page listener to
 * page forward by days.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.g2.lib.G2PagedRecyclerView;
import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyProfileWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.uicontrols.LocationChooser;
import com.garrorex.garrorex.uicontrols.LocationChooserItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubStudioTest extends AppTest {

    /** Nothing in the app hosts the deprecated studio class list: a plain screen shows it. */
    public static class BookClassHost extends BaseActivity {
        @Override
        protected Fragment createFragment() {
            // The host's only content is a new BookClassFragment.
            return new BookClassFragment();
        }
    }

    @Test
    public void theMyProfileTileOpensTheProfilePage() {
        launchApp();
        logIn();
        MainActivity main = launchApp();
        // Builds the My Profile widget on the home screen and clicks its action button, which must
        // start MyProfileActivity.
        new HomepageTileMyProfileWidget(main).findViewById(R.id.btnAction).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), intent.getComponent().getClassName());
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        GridView tiles = profile.findViewById(R.id.gvMain);
        // Builds the first cell through the adapter, so no layout is needed; it must be the
        // Membership Card tile.
        View first = tiles.getAdapter().getView(0, null, tiles);
        assertEquals("Membership Card", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aStudioClassOpensTheRoomWhereTheMemberPicksAFreeBike() {
        BookClassHost host = bookClass();
        RecyclerView classes = host.findViewById(R.id.lvClassList);
        // today's classes at the studio (club 918), from the stub's schedule
        assertEquals(classes.getAdapter().getItemCount() + " Classes", ((TextView) host.findViewById(R.id.txtNumOfClasses)).getText().toString());
        // A RecyclerView has no child rows until it is measured and laid out; a 1080 by 4000
        // layout creates the first row for getChildAt(0).
        classes.measure(0, 0);
        classes.layout(0, 0, 1080, 4000);
        View row = classes.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.txtClassName)).getText().toString();
        // The line of class names must begin with the first row's class name and a comma.
        assertTrue(((TextView) host.findViewById(R.id.txtClassNameList)).getText().toString().startsWith(name + ", "));
        row.findViewById(R.id.btnReserve).performClick();
        Intent book = shadowOf(host).getNextStartedActivity();
        assertEquals(BookLocationActivity.class.getName(), book.getComponent().getClassName());

        BookLocationActivity room = Robolectric.buildActivity(BookLocationActivity.class, book).setup().get();
        // Advances the main looper 50 ms so the room's bike items are placed before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        LocationChooser chooser = room.findViewById(R.id.pinch_image_view);
        // Bike 2 starts selected; clicking 3 moves the single selection to it, and clicking taken
        // bike 4 changes nothing.
        assertTrue(bike(chooser, 2).getSelected());
        bike(chooser, 3).performClick();
        assertTrue(bike(chooser, 3).getSelected());
        assertFalse(bike(chooser, 2).getSelected());
        // a taken bike can't be picked
        bike(chooser, 4).performClick();
        assertFalse(bike(chooser, 4).getSelected());
        assertTrue(bike(chooser, 3).getSelected());
    }

    /** Paging the class list a day at a time past the week's last day moves to the second week: Prev shows, Next hides. */
    @Test
    public void pagingADayPastTheFirstWeekShowsPrevAndHidesNext() {
        BookClassHost host = bookClass();
        RecyclerView classes = host.findViewById(R.id.lvClassList);
        // what a swipe up at the end of the list calls
        G2PagedRecyclerView.OnNextPageListener nextPage = ReflectionHelpers.getField(classes, "mOnNextPageListener");
        for (int day = 1; day <= 7; day++) nextPage.onNextPageListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, host.findViewById(R.id.txtNext).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.txtPrev).getVisibility());
    }

    /** The member's book-class screen of the studio, once its class list is there. */
    private static BookClassHost bookClass() {
        launchApp();
        logIn();
        launchApp();
        BookClassHost host = Robolectric.buildActivity(BookClassHost.class).setup().get();
        RecyclerView classes = host.findViewById(R.id.lvClassList);
        // The adapter is set after setup returns, so the helper waits for it before any test reads
        // the list.
        waitFor(() -> classes.getAdapter() != null);
        return host;
    }

    private static LocationChooserItem bike(LocationChooser chooser, int value) {
        // Returns the LocationChooserItem child whose value equals the bike number, skipping other
        // kinds of children; an unknown number fails with an AssertionError.
        for (int i = 0; i < chooser.getChildCount(); i++)
            if (chooser.getChildAt(i) instanceof LocationChooserItem && ((LocationChooserItem) chooser.getChildAt(i)).getValue() == value)
                return (LocationChooserItem) chooser.getChildAt(i);
        throw new AssertionError("no bike " + value);
    }
}
