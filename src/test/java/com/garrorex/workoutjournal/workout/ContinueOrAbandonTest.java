/*
 * Checks that asking for a new workout while an unfinished one is stored goes through the
 * continue-or-abandon choice. runningWorkout stores an open workout under the "OpenWorkout" key,
 * after which the home screen shows its continue link. The test taps New, builds the choice
 * activity from the intent that was started, and idles the main looper so the dialog fragment
 * commits. It then presses the positive button and checks that a fresh summary starts and that the
 * running workout now sits in the database under its name. runningWorkout is package-visible so
 * RenameWorkoutTest can reuse it.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContinueOrAbandonTest extends JournalTest {

    /** An unfinished workout "Unfinished" with a Bench Press row, stored as the open workout. */
    static WorkoutData runningWorkout() {
        // The workout comes from CreateNewWorkout and is then saved again under "OpenWorkout", so
        // the stored copy carries the name and row set here. Callers compare the returned
        // WorkoutID with what they later load.
        WorkoutData running = new CreateNewWorkout().create(context());
        running.Name = "Unfinished";
        WorkoutActivityData row = new WorkoutActivityData();
        // Activity id 20 goes with the Bench Press description here, as in the other tests of this
        // package.
        row.ActivityID = 20;
        row.Description = "Bench Press";
        row.WorkoutID = running.WorkoutID;
        running.WorkoutActivities.add(row);
        new Util().SaveObject(context(), "OpenWorkout", running);
        return running;
    }

    @Test
    public void startingANewWorkoutWhileOneRunsCompletesTheRunningOne() {
        launchApp();
        logIn();
        WorkoutData running = runningWorkout();

        ActivityController<WorkoutHomeActivity> hc = Robolectric.buildActivity(WorkoutHomeActivity.class,
                new Intent(context(), WorkoutHomeActivity.class)).setup();
        hc.windowFocusChanged(true);
        WorkoutHomeActivity home = hc.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvContinueWorkout).getVisibility());
        home.findViewById(R.id.tvNew).performClick();

        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkoutContinueOrAbandonActivity.class.getName(), ask.getComponent().getClassName());
        WorkoutContinueOrAbandonActivity choice = Robolectric.buildActivity(WorkoutContinueOrAbandonActivity.class, ask).setup().get();
        // Idling the main looper lets the fragment manager commit the dialog that the choice
        // activity shows. Without it, the loop below finds no dialog and the assert fails.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : choice.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutContinueOrAbandon) dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(dialog);
        // The positive button is the choice that completes the running workout and starts a new
        // one, as the following asserts check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent fresh = shadowOf(choice).getNextStartedActivity();
        // The new summary must be flagged with "Extra_WorkoutNew", so it opens as a fresh workout
        // rather than reopening the old one.
        assertEquals(WorkoutSummaryActivity.class.getName(), fresh.getComponent().getClassName());
        assertTrue(fresh.getBooleanExtra("Extra_WorkoutNew", false));
        // Looking up the old id by name proves the unfinished workout was written to the database
        // rather than dropped.
        assertEquals("Unfinished", WorkoutDataOpenHelper.getInstance(context()).getWorkoutName(running.WorkoutID));
    }
}
