/*
 * Drives the summary's row editing through its ItemTouchHelper callback rather than through touch
 * gestures. open stores a user-saved workout of three rows under "OpenWorkout" and starts the
 * summary with no workout id. callback reaches the helper's private mCallback field by reflection.
 * row lays the list out at a fixed size so a holder exists for each position. After each edit,
 * rows and stored compare what the list shows with the SeqNo and description saved in the file.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The open workout's rows: drag to reorder, swipe to delete with UNDO (the summary's ItemTouchHelper). */
public class SummaryEditTest extends JournalTest {

    /**
     * Row descriptions in their starting order; rows also uses them to pick the activity name out
     * of each title.
     */
    private static final String[] NAMES = {"Back Squat", "Bench Press", "Deadlift"};

    private WorkoutSummaryActivity open() {
        launchApp();
        logIn();
        WorkoutData w = new CreateNewWorkout().create(context());
        // The ids line up with NAMES by index and SeqNo counts from 1, so the file starts as "1
        // Back Squat, 2 Bench Press, 3 Deadlift".
        int[] ids = {27, 20, 30};
        for (int i = 0; i < ids.length; i++) {
            WorkoutActivityData a = new WorkoutActivityData();
            a.WorkoutID = w.WorkoutID;
            a.ActivityID = ids[i];
            a.Description = NAMES[i];
            a.SeqNo = i + 1;
            w.WorkoutActivities.add(a);
        }
        w.userSaved = true;
        new Util().SaveObject(context(), "OpenWorkout", w);
        // The summary is opened without a workout id, and the asserts read its rows back from the
        // "OpenWorkout" file.
        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class,
                new Intent(context(), WorkoutSummaryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return summary;
    }

    private static ItemTouchHelper.Callback callback(WorkoutSummaryActivity s) throws Exception {
        // ItemTouchHelper keeps its callback in a private field, so reflection is how the tests
        // call onMove, clearView and onSwiped directly.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(s.itemTouchHelper);
    }

    /** The row's holder, the list laid out tall enough (the test window leaves it room for one row). */
    private static RecyclerView.ViewHolder row(WorkoutSummaryActivity s, int position) {
        // Running 100 ms of main-looper time first lets work posted by the last edit run before
        // the forced layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An exact 320 by 1000 measure gives all three rows room. findViewHolderForAdapterPosition
        // returns null for a row that was not laid out.
        s.lvItems.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        s.lvItems.layout(0, 0, 320, 1000);
        return s.lvItems.findViewHolderForAdapterPosition(position);
    }

    /** What the rows show, and the order stored in the open workout file. */
    private static List<String> rows(WorkoutSummaryActivity s) {
        // Calling row once runs the idle and layout before the adapter count is read.
        row(s, 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.lvItems.getAdapter().getItemCount(); i++) {
            String text = ((TextView) row(s, i).itemView.findViewById(R.id.txtTitle)).getText().toString();
            // A title holds the name between " - " separators, so this finds the row's activity
            // without depending on the rest of the title. A title with no match adds nothing,
            // which shortens the list and fails the compare.
            for (String name : NAMES) if (text.contains(" - " + name + " - ")) out.add(name);
        }
        return out;
    }

    private static List<String> stored() {
        List<String> out = new ArrayList<>();
        for (WorkoutActivityData a : ((WorkoutData) new Util().LoadObject(context(), "OpenWorkout")).WorkoutActivities)
            out.add(a.SeqNo + " " + a.Description);
        return out;
    }

    @Test
    public void draggingARowReordersTheWorkout() throws Exception {
        WorkoutSummaryActivity s = open();
        ItemTouchHelper.Callback cb = callback(s);
        RecyclerView.ViewHolder dragged = row(s, 2);
        // The drag is replayed in the order the helper runs it: select the holder for dragging,
        // move holder 2 onto holder 1, then clearView on release.
        cb.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        cb.onMove(s.lvItems, dragged, row(s, 1));
        cb.clearView(s.lvItems, dragged);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving Deadlift up one place gives Back Squat, Deadlift, Bench Press, both on screen and
        // in the file, with SeqNo renumbered 1 to 3.
        assertEquals("[Back Squat, Deadlift, Bench Press]", rows(s).toString());
        assertEquals("[1 Back Squat, 2 Deadlift, 3 Bench Press]", stored().toString());
    }

    @Test
    public void swipedRowIsRemovedAndUndoPutsItBack() throws Exception {
        WorkoutSummaryActivity s = open();
        // Swiping row 0 left removes Back Squat. The snackbar it raises is then found by walking
        // the decor view, keeping the last SnackbarLayout found.
        callback(s).onSwiped(row(s, 0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        Snackbar.SnackbarLayout bar = null;
        for (View v : WorkoutTest.viewsOf(s.getWindow().getDecorView(), Snackbar.SnackbarLayout.class, new ArrayList<>()))
            bar = (Snackbar.SnackbarLayout) v;
        assertEquals("Activity removed", ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals("[Bench Press, Deadlift]", rows(s).toString());
        assertEquals("[1 Bench Press, 2 Deadlift]", stored().toString());

        // Pressing the snackbar's action puts Back Squat back at position 0 and restores SeqNo 1
        // to 3 in the file.
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Back Squat, Bench Press, Deadlift]", rows(s).toString());
        assertEquals("[1 Back Squat, 2 Bench Press, 3 Deadlift]", stored().toString());
    }
}
