/*
 * Covers the class description screen reached from one club's class list. A private helper builds
 * the by-club class list for club "101", waits for rows, taps the first and returns the started
 * intent; both tests create the description activity from it. The first test logs in, checks the
 * shown fields, and checks that tapping the favourite icon stores one class. The second does not
 * log in; it opens the schedule expander and checks that picking another session replaces the time
 * shown.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindClassDescriptionTest extends AppTest {

    /** Club 101's classes as Find Class lists them: the first one tapped opens this screen. */
    private static Intent firstClassOfClub101() {
        // The club id travels as a String extra named selectedClub.
        Intent byClub = new Intent(context(), FindClassByClubIDActivity.class).putExtra("selectedClub", "101");
        FindClassByClubIDActivity classes = Robolectric.buildActivity(FindClassByClubIDActivity.class, byClub).setup().get();
        ListView list = classes.findViewById(R.id.listView_findclass);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The intent is returned without checking its target; the first test asserts the component
        // itself.
        return shadowOf(classes).getNextStartedActivity();
    }

    @Test
    public void aClassOfAClubShowsItsDescriptionAndAMemberMakesItAFavourite() {
        launchApp();
        logIn();
        Intent i = firstClassOfClub101();
        assertEquals(FindClassDescriptionActivity.class.getName(), i.getComponent().getClassName());

        FindClassDescriptionActivity d = Robolectric.buildActivity(FindClassDescriptionActivity.class, i).setup().get();
        assertTrue(((TextView) d.findViewById(R.id.tvClassName)).getText().length() > 0);
        assertEquals("Garrorex Downtown LA", ((TextView) d.findViewById(R.id.tvClassLocation)).getText().toString());
        // Only the "Instructor - " prefix is fixed, because the name after it depends on the class
        // listed first.
        assertTrue(((TextView) d.findViewById(R.id.tvInstructor)).getText().toString().startsWith("Instructor - "));

        View favourite = d.findViewById(R.id.imgAddToClassFavorite);
        // The favourite icon must be visible for the logged-in member before it is tapped.
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        assertEquals("Successfully added it to favorites.", ShadowToast.getTextOfLatestToast());
        FavoriteClasses saved = (FavoriteClasses) new Util().LoadObject(d, "FavoriteClasses");
        // A single tap must leave exactly one entry in the saved FavoriteClasses list.
        assertEquals(1, saved.list().size());
    }

    /** The expander shows the club's other sessions of the class; a tapped session becomes the one shown. */
    @Test
    public void aSessionTappedInTheScheduleBecomesTheClassShown() {
        launchApp();
        FindClassDescriptionActivity d = Robolectric.buildActivity(FindClassDescriptionActivity.class, firstClassOfClub101()).setup().get();
        TextView time = d.findViewById(R.id.tvClassTime);
        // The time is captured before the schedule opens, so the change can be compared
        // afterwards.
        String first = time.getText().toString();

        tap(d.findViewById(R.id.imgShowSchedule));
        ListView schedule = d.findViewById(R.id.ListView_schedule);
        // getChildAt(1) is the second laid-out row, so the schedule must have at least two rows on
        // screen.
        tap(schedule.getChildAt(1));
        // After a session is picked, the schedule list is gone and the time view is shown again
        // with different text.
        assertEquals(View.GONE, schedule.getVisibility());
        assertTrue(time.isShown());
        assertTrue(first + " then " + time.getText(), !first.equals(time.getText().toString()));
    }
}
