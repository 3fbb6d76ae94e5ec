/*
 * Checks start-up routing: on a first launch StartUpActivity downloads its databases and then
 * starts MainActivity, and with a stored app version id it starts MainActivity at once. The first
 * test waits for the started-activity intent, checks the downloaded files, then builds
 * MainActivity from that intent and reads its navigation grid through gridLabels.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpActivityTest extends AppTest {

    @Test
    public void firstLaunchDownloadsTheDatabasesThenShowsTheLoggedOutGrid() {
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(startUp);
        // The download runs asynchronously, so the test polls until StartUpActivity has started
        // its next activity.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        File files = context().getFilesDir();
        assertTrue(new File(files, "club.db").length() > 0);
        assertTrue(new File(files, "postal.db").length() > 0);
        // Two files sit in the files directory, the third in the databases directory.
        assertTrue(context().getDatabasePath("workoutlog.db").length() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> labels = gridLabels(main);
        assertTrue(labels.toString(), labels.contains("Find Club"));
        assertTrue(labels.toString(), labels.contains("Find Class"));
        assertTrue(labels.toString(), labels.contains("Guest Pass"));
        // No log-in has happened, so the grid has the logged-out entries and no account entry.
        assertFalse(labels.toString(), labels.contains("My Account"));
    }

    @Test
    public void secondLaunchGoesStraightToTheGrid() {
        // commit writes the version id before StartUpActivity is built, so setup reads it.
        context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit()
                .putInt("CurrentAppVersionId", 267).commit();

        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Read without waiting: the next activity is already started by the end of setup.
        Intent next = shadowOf(startUp).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds each cell from the adapter with no recycled view, so labels come from the adapter
     * even for cells not on screen.
     */
    static List<String> gridLabels(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            labels.add(label.getText().toString());
        }
        return labels;
    }
}
