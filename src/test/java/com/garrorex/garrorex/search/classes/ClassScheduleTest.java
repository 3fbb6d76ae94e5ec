/*
 * Robolectric test opens the class schedule screen with a class id and a position, waits for its
 * expandable list of clubs to get an adapter, and checks the groups and the class name in the
 * subtitle. It then clicks the information menu item, sets up the description screen from the
 * intent that click started, and checks that screen's subtitle and the start of its text.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassScheduleTest extends AppTest {

    /** Nothing starts the schedule screen any more; it takes the extras the classes tab builds for its newer sibling. */
    @Test
    public void aClassesScheduleNearbyOpensAndItsInformationShowsTheDescription() {
        launchApp();
        Intent i = new Intent(context(), ClassScheduleActivity.class).putExtra("selectedClass", 1)
                .putExtra("latitude", 34.05).putExtra("longitude", -118.26);
        ClassScheduleActivity schedule = Robolectric.buildActivity(ClassScheduleActivity.class, i).setup().get();
        ExpandableListView clubs = schedule.findViewById(R.id.expandableView_SearchClass);
        // The adapter is set only once the schedule has loaded, so until then the list has none.
        waitFor(() -> clubs.getExpandableListAdapter() != null);
        assertTrue(clubs.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("Cycle 45", schedule.getSupportActionBar().getSubtitle().toString());

        shadowOf(schedule).clickMenuItem(R.id.menu_ShowInformation);
        Intent info = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ClassDescriptionActivity.class.getName(), info.getComponent().getClassName());
        ClassDescriptionActivity description = Robolectric.buildActivity(ClassDescriptionActivity.class, info).setup().get();
        // Both screens show the same class name, which ties the description to class 1.
        assertEquals("Cycle 45", description.getSupportActionBar().getSubtitle().toString());
        assertTrue(((TextView) description.findViewById(R.id.textView_SearchClassDetail)).getText().toString().startsWith("Indoor cycling"));
    }
}
