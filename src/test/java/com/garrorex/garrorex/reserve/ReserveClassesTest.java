/*
 * Opens ReserveActivity on the Classes tab for club 101 after launching the app and logging in,
 * then waits until the class list has rows. openClasses hands back the activity, while classes
 * returns its controller so other tests can recreate it. The test checks that the first row has a
 * class name and that the class count label agrees with the list.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class ReserveClassesTest extends AppTest {

    /** The shortcut tile's activity opens on the Classes tab; the home club's schedule downloads from the stub. */
    static ReserveActivity openClasses() {
        return classes().get();
    }

    static org.robolectric.android.controller.ActivityController<ReserveActivity> classes() {
        launchApp();
        logIn();
        launchApp();
        // as the home page's find-class shortcut tile starts it, for the member's club
        Intent intent = new Intent(context(), ReserveActivity.class).putExtra("type", "").putExtra("shortcut", true)
                .putExtra("ServiceHomeClub", "101").putExtra("tab", ReserveActivity.ReserveTabs.classes);
        org.robolectric.android.controller.ActivityController<ReserveActivity> controller = Robolectric.buildActivity(ReserveActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.lvClassList);
        // Callers read rows right away, so this waits until the adapter is set and holds at least
        // one class.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return controller;
    }

    @Test
    public void classesTabShowsTheClubSchedule() {
        ReserveActivity activity = openClasses();
        RecyclerView list = activity.findViewById(R.id.lvClassList);
        // A RecyclerView creates its child rows only once it is laid out, so getChildAt(0) needs
        // this pass.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        TextView name = list.getChildAt(0).findViewById(R.id.txtClassName);
        assertTrue(name.getText().length() > 0);
        // With 12 classes in the adapter, the label must begin with "12".
        assertTrue(((TextView) activity.findViewById(R.id.txtNumOfClasses)).getText().toString().startsWith(String.valueOf(list.getAdapter().getItemCount())));
    }
}
