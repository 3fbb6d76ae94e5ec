/*
 * Robolectric test of the achievements screen for a logged-in member. It waits for the summary
 * grid and exactly three category rows to fill, then scrolls to the last row and checks that it
 * lies inside the window. It then builds the screen twice more: the congratulations dialog must be
 * on the first or second screen and never on the third.
 */
package com.garrorex.garrorex.achievement;

import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyAchievementTest extends AppTest {

    /**
     * Searches the activity's fragment manager for a CongratsDialogFragment; null means that
     * screen did not show one.
     */
    private static DialogFragment congrats(MyAchievementActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CongratsDialogFragment) return (DialogFragment) f;
        return null;
    }

    @Test
    public void summaryGridCategoriesAndTheCongratulationsOnce() {
        launchApp();
        logIn();
        MyAchievementActivity first = Robolectric.buildActivity(MyAchievementActivity.class).setup().get();
        GridView summary = first.findViewById(R.id.gvSummary);
        waitFor(() -> summary.getAdapter() != null && summary.getAdapter().getCount() > 0);
        LinearLayout categories = first.findViewById(R.id.llCategoryList);
        // Category rows appear through posted work, so each poll idles the main looper before
        // counting the children.
        waitFor(() -> { shadowIdle(); return categories.getChildCount() == 3; });
        // the summary on the screen, and the last group scrolled to
        assertTrue(summary.getChildAt(0).isShown() && summary.getChildAt(0).getHeight() > 0);
        android.view.View last = categories.getChildAt(2);
        ((android.widget.ScrollView) categories.getParent().getParent()).scrollTo(0, last.getTop());
        shadowIdle();
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.getHeight() > 0 && at[1] < first.getWindow().getDecorView().getHeight());

        MyAchievementActivity second = Robolectric.buildActivity(MyAchievementActivity.class).setup().get();
        // The dialog may appear on either of the first two screens, but once it has been shown, a
        // third screen must not show it again.
        assertTrue(congrats(first) != null || congrats(second) != null);
        MyAchievementActivity third = Robolectric.buildActivity(MyAchievementActivity.class).setup().get();
        assertNull(congrats(third));
    }

    private static void shadowIdle() {
        // Runs every task queued on the main looper now, without moving the clock forward.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
