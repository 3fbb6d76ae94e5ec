/*
 * Tests the Fitness Goals questionnaire and holds the navigation helpers that EvalTest also uses.
 * next reads the activity the given screen last started, checks its class and builds it through
 * setup. viewsOf collects every view of a type in a tree, and clickRow clicks the first list row
 * that has a text view matching a label. One test answers the Goals section, finalizes and opens
 * the read-only answers. The other reopens the section three times and checks that earlier picks
 * stay checked.
 */
package com.garrorex.workoutjournal.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.api.ApiCallResults;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PRQTest extends JournalTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup() takes the new activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static <V> List<V> viewsOf(View root, Class<V> type, List<V> out) {
        // The root itself is included and children are visited depth first, so the results come in
        // tree order. out is filled and returned, so callers can pass a new list inline.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) viewsOf(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    static void clickRow(ListView list, String label) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // The row is built with getView and passed to performItemClick, so the listener gets
            // the row view itself.
            View row = list.getAdapter().getView(p, null, list);
            for (TextView t : viewsOf(row, TextView.class, new ArrayList<>()))
                if (t.getText().toString().equals(label)) { list.performItemClick(row, p, p); return; }
        }
        // On a miss, the rows are rebuilt to collect every text shown, so the failure message
        // lists what was there.
        List<String> seen = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            for (TextView t : viewsOf(list.getAdapter().getView(p, null, list), TextView.class, new ArrayList<>())) seen.add(t.getText().toString());
        throw new AssertionError(label + " not in " + seen);
    }

    /** From the questionnaire list, "Fitness Goals" and Get Started, to its sections. */
    private static PRQSummaryActivity startFitnessGoals() {
        PRQWelcomeActivity welcome = Robolectric.buildActivity(PRQWelcomeActivity.class,
                new Intent(context(), PRQWelcomeActivity.class)).setup().get();
        clickRow(welcome.findViewById(R.id.lvForms), "Fitness Goals");
        PRQIntroActivity intro = next(welcome, PRQIntroActivity.class);
        // Get Started on the intro leads to the summary of sections.
        intro.findViewById(R.id.btnGetStarted).performClick();
        return next(intro, PRQSummaryActivity.class);
    }

    @Test
    public void questionnaireIsAnsweredFinalizedAndShownReadOnly() {
        launchApp();
        logIn();
        PRQSummaryActivity summary = startFitnessGoals();
        clickRow(summary.findViewById(R.id.lvSections), "Goals");
        ProfileActivity section = next(summary, ProfileActivity.class);
        assertEquals("Goals", ((TextView) section.findViewById(R.id.tvSectionName)).getText().toString());
        // Checkboxes are gathered in tree order, so index 1 depends on the question's option
        // order; the assert checks it is Build strength.
        List<CheckBox> boxes = viewsOf(section.findViewById(R.id.listViewQuestion), CheckBox.class, new ArrayList<>());
        List<String> labels = new ArrayList<>();
        for (CheckBox b : boxes) labels.add(b.getText().toString());
        assertEquals("Build strength", labels.get(1));
        boxes.get(1).performClick();
        // Complete saves the section and returns to the summary, where Finalize must then be
        // visible.
        section.findViewById(R.id.btnComplete).performClick();

        summary = next(section, PRQSummaryActivity.class);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.btnFinalize).getVisibility());
        summary.findViewById(R.id.btnFinalize).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PRQWelcomeActivity welcome = next(summary, PRQWelcomeActivity.class);
        // Once the questionnaire is finalized, choosing Fitness Goals again leads to the read-only
        // detail instead of the intro.
        clickRow(welcome.findViewById(R.id.lvForms), "Fitness Goals");
        PRQSummaryDetailActivity answers = next(welcome, PRQSummaryDetailActivity.class);
        assertEquals(View.VISIBLE, answers.findViewById(R.id.tvDate).getVisibility());
        ListView rows = answers.findViewById(R.id.lvItems);
        List<String> texts = new ArrayList<>();
        for (int p = 0; p < rows.getAdapter().getCount(); p++)
            for (TextView t : viewsOf(rows.getAdapter().getView(p, null, rows), TextView.class, new ArrayList<>())) texts.add(t.getText().toString());
        assertTrue(texts.toString(), texts.toString().contains("Build strength"));
        // The test ends only when no responses are left to upload.
        waitFor(() -> QuestionResponseDBOpenHelper.getInstance(context()).SelectAllResponsesToUpload().isEmpty());
    }

    @Test
    public void savedGoalsAreShownCheckedAndKeptWhenAnotherIsPicked() {
        launchApp();
        logIn();
        Activity screen = startFitnessGoals();
        List<String> checked = new ArrayList<>();
        // The null pick makes the third pass check the two earlier goals without picking another.
        for (String pick : new String[] {"Build strength", "Reduce stress", null}) {
            clickRow(screen.findViewById(R.id.lvSections), "Goals");
            ProfileActivity section = next(screen, ProfileActivity.class);
            List<String> shown = new ArrayList<>();
            for (CheckBox b : viewsOf(section.findViewById(R.id.listViewQuestion), CheckBox.class, new ArrayList<>())) {
                if (b.isChecked()) shown.add(b.getText().toString());
                if (b.getText().toString().equals(pick)) b.performClick();
            }
            // Each reopening shows the goals picked on the earlier visits still checked.
            assertEquals(checked, shown);
            // checked grows only after the comparison, so each pass expects exactly the goals
            // picked on earlier passes.
            if (pick != null) checked.add(pick);
            section.findViewById(R.id.btnComplete).performClick();
            screen = next(section, PRQSummaryActivity.class);
        }
    }
}
