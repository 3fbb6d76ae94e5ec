/*
 * Checks renaming a saved workout from its summary screen. openSummary starts the summary for a
 * workout id passed as an extra. rename taps the edit icon, finds the WorkoutTemplateDialog
 * fragment, types the name and presses OK. The first test checks both the shown title and the name
 * in the database. The second also stores a running workout under "OpenWorkout" and checks that
 * the rename leaves that workout's id, name and row unchanged.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RenameWorkoutTest extends JournalTest {

    private static WorkoutSummaryActivity openSummary(WorkoutData w) {
        // The workout is chosen through the "Extra_WorkoutId" extra, so the summary shows the
        // saved workout and not whatever is stored as open.
        return Robolectric.buildActivity(WorkoutSummaryActivity.class,
                new Intent(context(), WorkoutSummaryActivity.class).putExtra("Extra_WorkoutId", w.WorkoutID)).setup().get();
    }

    /** Taps the name's edit icon, types the name and presses OK. */
    private static void rename(WorkoutSummaryActivity summary, String name) {
        summary.findViewById(R.id.btnEdit).performClick();
        // Idling lets the dialog fragment commit, so the fragment search below can find it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : summary.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutTemplateDialog) dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the work that OK posts before callers read the title or the database.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void savedWorkoutIsRenamedFromItsSummary() {
        launchApp();
        logIn();
        WorkoutData w = new CreateNewWorkout().create(context());
        w.Name = "Tuesday";
        WorkoutDataOpenHelper.getInstance(context()).saveWorkout(w, false);
        // Deleting the "OpenWorkout" file means no open workout is stored when the summary starts.
        new Util().deleteFile(context(), "OpenWorkout");

        WorkoutSummaryActivity summary = openSummary(w);
        assertEquals("Tuesday", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
        rename(summary, "Upper body");

        assertEquals("Upper body", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Upper body", WorkoutDataOpenHelper.getInstance(context()).getWorkoutName(w.WorkoutID));
    }

    @Test
    public void renamingASavedWorkoutLeavesTheUnfinishedOneAlone() {
        launchApp();
        logIn();
        WorkoutData w = new CreateNewWorkout().create(context());
        w.Name = "Tuesday";
        WorkoutDataOpenHelper.getInstance(context()).saveWorkout(w, false);
        // Created after the saved workout, this running workout is what "OpenWorkout" holds while
        // the summary is open.
        WorkoutData running = ContinueOrAbandonTest.runningWorkout();

        WorkoutSummaryActivity summary = openSummary(w);
        rename(summary, "Upper body");

        assertEquals("Upper body", WorkoutDataOpenHelper.getInstance(context()).getWorkoutName(w.WorkoutID));
        WorkoutData open = (WorkoutData) new Util().LoadObject(context(), "OpenWorkout");
        // The stored open workout still has its own id, name and Bench Press row, so renaming the
        // saved workout did not write into it.
        assertEquals(running.WorkoutID, open.WorkoutID);
        assertEquals("Unfinished", open.Name);
        assertEquals("Bench Press", open.WorkoutActivities.get(0).Description);
    }
}
