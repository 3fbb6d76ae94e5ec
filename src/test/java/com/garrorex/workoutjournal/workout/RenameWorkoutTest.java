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
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RenameWorkoutTest extends JournalTest {

    @Test
    public void savedWorkoutIsRenamedFromItsSummary() {
        launchApp();
        logIn();
        WorkoutData w = new CreateNewWorkout().create(context());
        w.Name = "Tuesday";
        WorkoutDataOpenHelper.getInstance(context()).saveWorkout(w, false);
        new Util().deleteFile(context(), "OpenWorkout");

        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class,
                new Intent(context(), WorkoutSummaryActivity.class).putExtra("Extra_WorkoutId", w.WorkoutID)).setup().get();
        assertEquals("Tuesday", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
        summary.findViewById(R.id.btnEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : summary.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutTemplateDialog) dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.etName)).setText("Upper body");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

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
        WorkoutData running = new CreateNewWorkout().create(context());
        running.Name = "Unfinished";
        WorkoutActivityData row = new WorkoutActivityData();
        row.ActivityID = 20;
        row.Description = "Bench Press";
        row.WorkoutID = running.WorkoutID;
        running.WorkoutActivities.add(row);
        new Util().SaveObject(context(), "OpenWorkout", running);

        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class,
                new Intent(context(), WorkoutSummaryActivity.class).putExtra("Extra_WorkoutId", w.WorkoutID)).setup().get();
        summary.findViewById(R.id.btnEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : summary.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutTemplateDialog) dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.etName)).setText("Upper body");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Upper body", WorkoutDataOpenHelper.getInstance(context()).getWorkoutName(w.WorkoutID));
        WorkoutData open = (WorkoutData) new Util().LoadObject(context(), "OpenWorkout");
        assertEquals(running.WorkoutID, open.WorkoutID);
        assertEquals("Unfinished", open.Name);
        assertEquals("Bench Press", open.WorkoutActivities.get(0).Description);
    }
}
