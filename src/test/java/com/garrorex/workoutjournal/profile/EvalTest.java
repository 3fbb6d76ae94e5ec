/*
 * Tests the evaluation questionnaire. addNew opens a new evaluation from the questionnaire list.
 * evaluate fills the basic profile, answers the first section with a given radio choice, saves and
 * finalizes, and lands back on the list. One test runs evaluate twice and checks that the history
 * lists and compares both, then that the list empties once the stored responses are deleted. The
 * other test checks the units shown in the basic profile. Navigation uses PRQTest's helpers, which
 * turn each started intent into a freshly built activity.
 */
package com.garrorex.workoutjournal.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.garrorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.garrorex.workoutjournal.profile.PRQTest.clickRow;
import static com.garrorex.workoutjournal.profile.PRQTest.next;
import static com.garrorex.workoutjournal.profile.PRQTest.viewsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvalTest extends JournalTest {

    /** From the questionnaire list, "Add New", to the new evaluation's summary. */
    private static EvalSummaryActivity addNew() {
        PRQWelcomeActivity welcome = Robolectric.buildActivity(PRQWelcomeActivity.class,
                new Intent(context(), PRQWelcomeActivity.class)).setup().get();
        clickRow(welcome.findViewById(R.id.lvForms), "Add New");
        EvalSummaryActivity summary = next(welcome, EvalSummaryActivity.class);
        return summary;
    }

    private void evaluate(String answer) {
        EvalSummaryActivity summary = addNew();
        // The basic profile comes first: the member answers their gender and continues.
        ListView basicRows = summary.findViewById(R.id.lvBasic);
        // The radio labels of every row are gathered, so a missing Female option fails with the
        // labels actually shown.
        List<String> basic = new ArrayList<>();
        for (int p = 0; p < basicRows.getAdapter().getCount(); p++)
            for (RadioButton b : viewsOf(basicRows.getAdapter().getView(p, null, basicRows), RadioButton.class, new ArrayList<>())) {
                basic.add(b.getText().toString());
                if (b.getText().toString().equals("Female")) b.performClick();
            }
        assertTrue(basic.toString(), basic.contains("Female"));
        tap(summary.findViewById(R.id.btnContinue));
        ListView sections = summary.findViewById(R.id.lvSections);
        // The first section is opened by its position, 0.
        sections.performItemClick(null, 0, 0);
        EvalInputActivity input = next(summary, EvalInputActivity.class);
        // Every radio button labelled with the answer is clicked, so each question in the section
        // gets the same answer.
        for (RadioButton b : viewsOf(input.findViewById(R.id.lvQuestions), RadioButton.class, new ArrayList<>()))
            if (b.getText().toString().equals(answer)) b.performClick();
        input.findViewById(R.id.btnSave).performClick();
        summary = next(input, EvalSummaryActivity.class);
        // Finalize must be visible once the section is saved. It asks for confirmation in an
        // AlertDialog, and the positive button commits it.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.btnFinalize).getVisibility());
        summary.findViewById(R.id.btnFinalize).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that whatever the confirmation posts runs before the next
        // started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        next(summary, PRQWelcomeActivity.class);
    }

    @Test
    public void twoEvaluationsAreListedAndComparedInTheHistory() {
        launchApp();
        logIn();
        evaluate("Yes");
        // Two evaluations with opposite answers give the history comparison something to differ
        // on.
        evaluate("No");

        PRQWelcomeActivity welcome = Robolectric.buildActivity(PRQWelcomeActivity.class,
                new Intent(context(), PRQWelcomeActivity.class)).setup().get();
        clickRow(welcome.findViewById(R.id.lvForms), "View Historical");
        EvalHistoryActivity history = next(welcome, EvalHistoryActivity.class);
        ListView list = history.findViewById(R.id.lvEvalHistory);
        assertEquals(2, list.getAdapter().getCount());
        // The detail for row 1 must show the compare block and the previous start date, and its
        // rows must hold both answers.
        list.performItemClick(null, 1, 1);
        EvalSummaryDetailActivity detail = next(history, EvalSummaryDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llCompare).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvPrevEvalStartDate).getVisibility());
        ListView rows = detail.findViewById(R.id.lvItems);
        List<String> texts = new ArrayList<>();
        for (int p = 0; p < rows.getAdapter().getCount(); p++)
            for (TextView t : viewsOf(rows.getAdapter().getView(p, null, rows), TextView.class, new ArrayList<>())) texts.add(t.getText().toString());
        // The answer texts end in a space, so the exact strings checked include it.
        assertTrue(texts.toString(), texts.contains("No ") && texts.contains("Yes "));

        // Both are deleted elsewhere; back on the history, none is listed.
        com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper.getInstance(context()).deleteAll();
        // Pausing and resuming the history reruns its resume handling, which must reload the list
        // from the now empty store.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(history);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theBasicProfileAsksHeightAndWeightWithTheirUnits() {
        launchApp();
        logIn();
        EvalSummaryActivity summary = addNew();
        ListView basicRows = summary.findViewById(R.id.lvBasic);
        List<String> units = new ArrayList<>();
        for (int p = 0; p < basicRows.getAdapter().getCount(); p++) {
            // Only visible unit buttons are counted, so rows with no unit button, or with it
            // hidden, add nothing.
            TextView unit = basicRows.getAdapter().getView(p, null, basicRows).findViewById(R.id.btnUnitOfMeasure);
            if (unit != null && unit.getVisibility() == View.VISIBLE) units.add(unit.getText().toString());
        }
        // Height in inches, then Current weight in pounds, each with its own unit button.
        assertEquals("[in, lb]", units.toString());
    }
}
