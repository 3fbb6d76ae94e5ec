/*
 * Checks the activity search suggestions that the app's content provider serves. suggest queries
 * the suggestion URI with the typed text as the only selection argument, and the test collects the
 * first text column of each row it gets back.
 */
package com.garrorex.workoutjournal.workout;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.garrorex.workoutjournal.JournalTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ActivitySearchTest extends JournalTest {

    private Cursor suggest(String typed) {
        // As the search box of the activity picker asks, per its searchable configuration.
        Uri uri = Uri.parse("content://com.garrorex.garrorex.workoutjournal.suggest/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        return context().getContentResolver().query(uri, null, " ?", new String[] {typed}, null);
    }

    @Test
    public void typedWordsSuggestMatchingActivitiesAndNothingForNoMatch() {
        launchApp();
        Cursor c = suggest("PRESS");
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // "PRESS" in capitals still matches the four names containing Press, and the expected list
        // also fixes the order the provider returns them in.
        assertEquals(Arrays.asList("Bench Press", "Incline Dumbbell Press", "Leg Press", "Shoulder Press"), names);
        // A word that matches nothing yields a null cursor, not an empty one.
        assertNull(suggest("zumba"));
    }
}
