/*
 * Walks the Learn section from the category list to an item list to the item's text page,
 * following each started intent into the next activity. positionOf finds a row among the adapter's
 * LearnData rows by category name or item title. findWebView searches the info screen's view tree
 * depth first for the WebView whose loaded HTML is checked.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.LearnData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LearnTest extends JournalTest {

    /**
     * Matches either field because the category list and the item list share the LearnData row
     * type. Null rows are skipped, and a missing label fails with the text that was searched for.
     */
    static int positionOf(ListView list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            LearnData d = (LearnData) list.getAdapter().getItem(p);
            if (d != null && (text.equals(d.categoryName) || text.equals(d.title))) return p;
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void categoryThenItemShowsTheItemsText() {
        launchApp();
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class,
                new Intent(context(), LearnActivity.class)).setup().get();
        ListView categories = learn.findViewById(R.id.lvItems);
        int p = positionOf(categories, "Warming Up");
        // performItemClick with a null view runs the list's item-click listener for that position,
        // as a tap would.
        categories.performItemClick(null, p, p);

        Intent toDetail = shadowOf(learn).getNextStartedActivity();
        // The detail intent carries the category id and colour as extras, and these values are the
        // ones expected for Warming Up.
        assertEquals(20, toDetail.getIntExtra("categoryId", 0));
        assertEquals("#FFD61EB6", toDetail.getStringExtra("color"));
        LearnActivityDetail detail = Robolectric.buildActivity(LearnActivityDetail.class, toDetail).setup().get();
        ListView items = detail.findViewById(R.id.lvItems);
        p = positionOf(items, "Dynamic, not static");
        items.performItemClick(null, p, p);

        Intent toInfo = shadowOf(detail).getNextStartedActivity();
        LearnActivityShowInfo info = Robolectric.buildActivity(LearnActivityShowInfo.class, toInfo).setup().get();
        WebView page = (WebView) findWebView(info.getWindow().getDecorView());
        // Robolectric records the data passed to loadDataWithBaseURL, so the page's text is
        // checked without rendering it.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("Leg swings, arm circles"));
    }

    static android.view.View findWebView(android.view.View v) {
        // Returns the first WebView in depth-first order, or null when the subtree holds none.
        if (v instanceof WebView) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
