/*
 * Walks a workout from creation to template end to end, plus a few set-entry cases. next and
 * viewsOf are shared helpers that WorkoutListTest and SummaryEditTest also call. The main test
 * creates a workout from home, adds Bench Press with one set, and completes and names it. It then
 * saves the workout as a template, requiring a name, and opens that template. The other tests
 * cover a lone dot typed into a set field, the duration picker surviving recreation, and a slider
 * question's unit button.
 */
package com.garrorex.workoutjournal.workout;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DurationPickerDialog;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkoutTest extends JournalTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so two calls on the same activity see
        // successive starts. A null intent fails with the starting class's name.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        // The new screen is set up and given window focus, as after a launch.
        c.windowFocusChanged(true);
        return c.get();
    }

    static List<View> viewsOf(View root, Class<?> type, List<View> out) {
        // The root is checked before its children, so out fills in depth-first pre-order. out is
        // passed in and returned, so callers start it with a fresh list.
        if (type.isInstance(root)) out.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) viewsOf(g.getChildAt(i), type, out);
        }
        return out;
    }

    @Test
    public void newWorkoutWithASetIsCompletedAndSaved() {
        launchApp();
        logIn();
        ActivityController<WorkoutHomeActivity> hc = Robolectric.buildActivity(WorkoutHomeActivity.class,
                new Intent(context(), WorkoutHomeActivity.class)).setup();
        hc.windowFocusChanged(true);
        WorkoutHomeActivity home = hc.get();
        home.findViewById(R.id.tvNew).performClick();

        Intent toSummary = shadowOf(home).getNextStartedActivity();
        ActivityController<WorkoutSummaryActivity> first = Robolectric.buildActivity(WorkoutSummaryActivity.class, toSummary).setup();
        WorkoutSummaryActivity summary = first.get();
        // tvNotice shows on the new, empty workout and is gone once a set is saved, as checked
        // further down.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tvNotice).getVisibility());
        summary.findViewById(R.id.fab).performClick();
        // The first summary is paused and stopped, as it would be when the select screen covers
        // it.
        first.pause().stop();

        WorkoutSelectActivity select = next(summary, WorkoutSelectActivity.class);
        // Idling lets the select screen's fragments attach, so the all-activities list can be
        // found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutSelectAllFragment) list = f.getView().findViewById(R.id.list);
        assertNotNull(list);
        int pos = -1;
        // Header rows are skipped and the last non-header Bench Press item wins. pos stays -1 if
        // there is none, failing the assert.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (!((WorkoutSelectActivityAdapter) list.getAdapter()).isHeader(p) && item instanceof com.garrorex.workoutjournal.data.WorkoutActivity
                    && "Bench Press".equals(((com.garrorex.workoutjournal.data.WorkoutActivity) item).description)) pos = p;
        }
        assertTrue(pos >= 0);
        list.performItemClick(null, pos, pos);

        WorkoutEnterActivityActivity enter = next(select, WorkoutEnterActivityActivity.class);
        assertEquals("Bench Press", ((TextView) enter.findViewById(R.id.tvActivity)).getText().toString());
        List<View> inputs = viewsOf(enter.findViewById(R.id.g2Repeater), EditText.class, new ArrayList<>());
        assertTrue(inputs.size() > 0);
        ((EditText) inputs.get(0)).setText("8");
        shadowOf(enter).clickMenuItem(R.id.menu_action_save);

        Intent back = shadowOf(enter).getNextStartedActivity();
        ActivityController<WorkoutSummaryActivity> sc = Robolectric.buildActivity(WorkoutSummaryActivity.class, back).setup();
        summary = sc.get();
        assertEquals(View.GONE, summary.findViewById(R.id.tvNotice).getVisibility());
        summary.findViewById(R.id.btnComplete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The complete dialog is taken as the first fragment, which relies on it being the only
        // fragment at that point.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) summary.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Chest day");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Type 1 lists completed workouts, and the new one is the only entry.
        List<WorkoutList> saved = WorkoutDataOpenHelper.getInstance(context()).getSavedWorkouts(1, 0, 0);
        assertEquals(1, saved.size());
        assertEquals("Chest day", saved.get(0).name);

        // Offered next: keep it as a template; a name is required.
        AlertDialog offer = null;
        for (Fragment f : summary.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutTemplateDialog) offer = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(offer);
        ((EditText) offer.findViewById(R.id.etName)).setText("");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name raises the toast and leaves the dialog open, so the same dialog then takes
        // the second name.
        assertEquals("You must supply a name.", ShadowToast.getTextOfLatestToast());
        ((EditText) offer.findViewById(R.id.etName)).setText("Chest template");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The template is listed and starts a new workout holding its activity.
        home.findViewById(R.id.tvTemplates).performClick();
        WorkoutListPreviousActivity templates = next(home, WorkoutListPreviousActivity.class);
        ListView rows = templates.findViewById(R.id.lvItems);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Chest template", ((WorkoutList) rows.getAdapter().getItem(0)).name);
        rows.performItemClick(null, 0, 0);
        WorkoutSummaryActivity template = next(templates, WorkoutSummaryActivity.class);
        assertEquals("Chest template", ((TextView) template.findViewById(R.id.tvName)).getText().toString());
    }

    /** The intent the activity list sends for a picked activity. */
    private static Intent picked(int activityId) {
        return new Intent(context(), WorkoutEnterActivityActivity.class).putExtra("newActivity", true).putExtra("type", 1)
                .putExtra("activity", WorkoutLogDBOpenHelper.getInstance(context()).getActivity(activityId));
    }

    @Test
    public void aLoneDotTypedIntoASetIsKeptAsZero() {
        launchApp();
        logIn();
        // A workout is created first so the set has an open workout to land in; the asserts read
        // it back from "OpenWorkout".
        new CreateNewWorkout().create(context());
        WorkoutEnterActivityActivity enter = Robolectric.buildActivity(WorkoutEnterActivityActivity.class, picked(20)).setup().get();
        assertEquals("Bench Press", ((TextView) enter.findViewById(R.id.tvActivity)).getText().toString());
        EditText reps = null;
        for (View v : viewsOf(enter.findViewById(R.id.g2Repeater), EditText.class, new ArrayList<>()))
            if (reps == null && v.isShown()) reps = (EditText) v;
        reps.setText("8");
        // Typing alone writes the value into the stored open workout, with no save pressed.
        WorkoutData open = (WorkoutData) new Util().LoadObject(context(), "OpenWorkout");
        assertEquals(8f, open.WorkoutActivities.get(0).WorkoutSets.get(0).WorkoutResponses.get(0).NumericValue, 0f);

        // A lone "." is stored as 0 and the save item stays visible, so the partial number does
        // not block saving.
        reps.setText(".");
        assertTrue(shadowOf(enter).getOptionsMenu().findItem(R.id.menu_action_save).isVisible());
        open = (WorkoutData) new Util().LoadObject(context(), "OpenWorkout");
        assertEquals(0f, open.WorkoutActivities.get(0).WorkoutSets.get(0).WorkoutResponses.get(0).NumericValue, 0f);
    }

    @Test
    public void turningThePhoneWithTheDurationPickerOpenKeepsThePicker() {
        launchApp();
        logIn();
        new CreateNewWorkout().create(context());
        ActivityController<WorkoutEnterActivityActivity> controller = Robolectric.buildActivity(WorkoutEnterActivityActivity.class, picked(1)).setup();
        View duration = null;
        for (View v : viewsOf(controller.get().findViewById(R.id.g2Repeater), EditText.class, new ArrayList<>()))
            if (duration == null && v.getId() == R.id.etInput1 && v.isShown()) duration = v;
        duration.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation would; the picker fragment
        // must come back still showing.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean showing = false;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof Question_DurationPickerDialog && ((DialogFragment) f).getDialog().isShowing()) showing = true;
        assertTrue(showing);
    }

    /** A set question answered on a slider with units, as the set entry builds it: its unit button names the default unit and opens the others. */
    @Test
    public void aSliderQuestionWithUnitsShowsItsUnitButton() {
        // The slider is built straight from a Question rather than through a set screen.
        // responseList and unitOfMeasure hold pipe-separated values.
        com.garrorex.workoutjournal.data.Question q = new com.garrorex.workoutjournal.data.Question();
        q.response = new ArrayList<>();
        q.responseList = "1|10";
        q.questionText = "Rest";
        q.hasUnitOfMeasure = true;
        q.unitOfMeasure = "min|sec";
        q.defaultUnitOfMeasure = "min";
        com.garrorex.workoutjournal.QuestionWidgets.Question_Slider slider = new com.garrorex.workoutjournal.QuestionWidgets.Question_Slider(launchApp(), null, 2, q);
        // With units shown, the button is visible, shows the default unit "min" and has a click
        // listener for choosing the others.
        slider.setShowUOM(true);
        TextView unit = slider.findViewById(R.id.btnUnitOfMeasure);
        assertEquals(View.VISIBLE, unit.getVisibility());
        assertEquals("min", unit.getText().toString());
        assertTrue(unit.hasOnClickListeners());
        assertEquals(1, slider.getChildCount());
    }
}
