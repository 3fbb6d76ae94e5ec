/*
 * Covers the saved workout and template lists reached from the home screen's tabs. saved writes a
 * workout of the given type with one Bench Press row to the database, then removes "OpenWorkout".
 * list opens the home screen, taps a tab and builds the list activity that was started. names
 * reads row names from the adapter. sortBy opens the sort dialog, records which options are
 * visible and applies one. The tests check sort orders, the row popup menu, duplicating a template
 * into "OpenTemplate", opening a row, and refreshing after a workout is saved while the list is
 * stopped.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.calendar.CalendarActivity;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved workouts and templates: their lists' sort options, and duplicating a template. */
public class WorkoutListTest extends JournalTest {

    /** A saved workout (type 1) or template (type 2) created and completed on the given dates. */
    private static WorkoutData saved(int type, String name, String created, String ended) {
        WorkoutData w = new CreateNewWorkout().create(context());
        w.WorkoutType = type;
        w.Name = name;
        w.EndDate = ended;
        WorkoutActivityData a = new WorkoutActivityData();
        a.WorkoutID = w.WorkoutID;
        a.ActivityID = 20;
        a.Description = "Bench Press";
        w.WorkoutActivities.add(a);
        WorkoutDataOpenHelper db = WorkoutDataOpenHelper.getInstance(context());
        // DeviceCreateDate is set after the first save and written by a second one, so the row
        // ends up with the given create date.
        db.saveWorkout(w, false);
        w.DeviceCreateDate = created;
        db.saveWorkout(w, false);
        // Removing "OpenWorkout" means the home screen starts without a stored open workout.
        new Util().deleteFile(context(), "OpenWorkout");
        return w;
    }

    private static WorkoutListPreviousActivity list(int tab) {
        WorkoutHomeActivity home = Robolectric.buildActivity(WorkoutHomeActivity.class,
                new Intent(context(), WorkoutHomeActivity.class)).setup().windowFocusChanged(true).get();
        home.findViewById(tab).performClick();
        // WorkoutTest.next asserts that the tab started a WorkoutListPreviousActivity and builds
        // that activity from the intent.
        return WorkoutTest.next(home, WorkoutListPreviousActivity.class);
    }

    private static List<String> names(WorkoutListPreviousActivity a) {
        ListView rows = a.findViewById(R.id.lvItems);
        List<String> out = new ArrayList<>();
        // Each adapter item is a WorkoutList, so the result follows the order the list currently
        // shows.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) out.add(((WorkoutList) rows.getAdapter().getItem(i)).name);
        return out;
    }

    /** The list's sort menu, then the option's radio button and Ok; returns the options offered. */
    private static List<Integer> sortBy(WorkoutListPreviousActivity a, int option) {
        shadowOf(a).clickMenuItem(R.id.menu_action_sort);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof WorkoutSortDialog) dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        assertNotNull(dialog);
        List<Integer> offered = new ArrayList<>();
        // Only visible radio buttons are recorded, so the returned list tells which sort options
        // the list offers.
        for (int id : new int[] {R.id.rbOrderAlphabetical, R.id.rbOrderCreateDate, R.id.rbOrderCompletedDate})
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE) offered.add(id);
        // The option's radio button is clicked before OK, so the dialog applies that choice.
        dialog.findViewById(option).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    @Test
    public void listsSortByNameOrDate() {
        launchApp();
        logIn();
        // Templates get create dates and empty end dates; the two workouts get both, with Run
        // created earlier but finished later than Lift.
        saved(2, "core", "2026-03-01T08:00:00", "");
        saved(2, "Arms", "2026-01-01T08:00:00", "");
        saved(2, "Back", "2026-02-01T08:00:00", "");
        saved(1, "Run", "2026-01-01T08:00:00", "2026-01-05T09:00:00");
        saved(1, "Lift", "2026-01-02T08:00:00", "2026-01-03T09:00:00");

        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        // By default, templates are listed by name.
        assertEquals("[Arms, Back, core]", names(templates).toString());
        // Templates offer name and create date but not completed date. Sorted by create date,
        // core, created last, comes first and Arms, created first, comes last.
        assertEquals(List.of(R.id.rbOrderAlphabetical, R.id.rbOrderCreateDate), sortBy(templates, R.id.rbOrderCreateDate));
        assertEquals("[core, Back, Arms]", names(templates).toString());

        WorkoutListPreviousActivity workouts = list(R.id.tvPrevious);
        // Lift before Run is also name order.
        assertEquals("[Lift, Run]", names(workouts).toString());
        // Workouts offer name and completed date instead of create date. By completed date, Run,
        // finished after Lift, moves to the top.
        assertEquals(List.of(R.id.rbOrderAlphabetical, R.id.rbOrderCompletedDate), sortBy(workouts, R.id.rbOrderCompletedDate));
        assertEquals("[Run, Lift]", names(workouts).toString());
        // The choice is kept for the next visit.
        assertEquals("[Run, Lift]", names(list(R.id.tvPrevious)).toString());
    }

    @Test
    public void aTemplatesMenuStartsAWorkoutFromIt() {
        launchApp();
        logIn();
        saved(2, "Push day", "2026-01-01T08:00:00", "");
        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        ListView rows = templates.findViewById(R.id.lvItems);
        // getView builds row 0's view directly, so its menu icon can be clicked without laying out
        // the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Not an employee: the share item stays hidden.
        assertFalse(menu.getMenu().findItem(R.id.menuAction_ShareTemplate).isVisible());
        // The menu's click listener is called with the New Workout item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuAction_NewWorkout));
        WorkoutSummaryActivity workout = WorkoutTest.next(templates, WorkoutSummaryActivity.class);
        // The started workout holds the template's single Bench Press row.
        assertEquals(1, workout.lvItems.getAdapter().getItemCount());
    }

    @Test
    public void anEmployeeSharesATemplateByScanningTheMembersCard() {
        launchApp();
        // Logs in with a second account, for which the share item is visible, unlike for the
        // default login; choosing it starts the card scanner.
        logIn("tkim", "Garrorex#2027");
        saved(2, "Push day", "2026-01-01T08:00:00", "");
        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        ListView rows = templates.findViewById(R.id.lvItems);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem share = menu.getMenu().findItem(R.id.menuAction_ShareTemplate);
        assertTrue(share.isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(share);
        WorkoutTest.next(templates, ScanQRCodeActivity.class);
    }

    @Test
    public void templateIsDuplicatedAsANewOpenTemplate() {
        launchApp();
        logIn();
        saved(2, "Push day", "2026-01-01T08:00:00", "");
        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        ((ListView) templates.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        WorkoutSummaryActivity template = WorkoutTest.next(templates, WorkoutSummaryActivity.class);
        assertEquals(View.VISIBLE, template.findViewById(R.id.btnDuplicate).getVisibility());
        template.findViewById(R.id.btnDuplicate).performClick();

        WorkoutSummaryActivity copy = WorkoutTest.next(template, WorkoutSummaryActivity.class);
        // The copy opens with " - Copy" appended to the name, and it is stored under
        // "OpenTemplate" as type 2 with the Bench Press row.
        assertEquals("Push day - Copy", ((TextView) copy.findViewById(R.id.tvName)).getText().toString());
        assertEquals(1, copy.lvItems.getAdapter().getItemCount());
        WorkoutData open = (WorkoutData) new Util().LoadObject(context(), "OpenTemplate");
        assertEquals(2, open.WorkoutType);
        assertEquals("Bench Press", open.WorkoutActivities.get(0).Description);
        // The database still lists one template, so duplicating does not add a saved template.
        assertEquals(1, WorkoutDataOpenHelper.getInstance(context()).getSavedWorkouts(2, 0, 0).size());
    }

    @Test
    public void duplicatingOverAnIncompleteTemplateAsksFirst() {
        launchApp();
        logIn();
        saved(2, "Push day", "2026-01-01T08:00:00", "");
        // An unsaved template holding a Deadlift row is stored under "OpenTemplate", which makes
        // Duplicate ask before replacing it.
        WorkoutData open = new CreateNewWorkout().createTemplate(context());
        WorkoutActivityData a = new WorkoutActivityData();
        a.ActivityID = 30;
        a.Description = "Deadlift";
        open.WorkoutActivities.add(a);
        new Util().SaveObject(context(), "OpenTemplate", open);

        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        ((ListView) templates.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        WorkoutSummaryActivity template = WorkoutTest.next(templates, WorkoutSummaryActivity.class);
        template.findViewById(R.id.btnDuplicate).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have an incomplete template", shadowOf(ask).getTitle().toString());
        // The negative answer keeps the incomplete template, whose Deadlift row is still stored
        // afterwards.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deadlift", ((WorkoutData) new Util().LoadObject(context(), "OpenTemplate")).WorkoutActivities.get(0).Description);

        template.findViewById(R.id.btnDuplicate).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WorkoutSummaryActivity copy = WorkoutTest.next(template, WorkoutSummaryActivity.class);
        assertEquals("Push day - Copy", ((TextView) copy.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Bench Press", ((WorkoutData) new Util().LoadObject(context(), "OpenTemplate")).WorkoutActivities.get(0).Description);
    }

    @Test
    public void aRowAboveTheBottomBarOpensItsWorkoutAndTheBarsCalendarSlotOpensTheCalendar() {
        launchApp();
        logIn();
        saved(2, "Push day", "2026-01-01T08:00:00", "");
        WorkoutListPreviousActivity templates = list(R.id.tvTemplates);
        // Row 0 is tapped through its laid-out child view rather than through performItemClick, so
        // the touch must reach the row rather than the bottom bar.
        tap(((ListView) templates.findViewById(R.id.lvItems)).getChildAt(0));
        WorkoutSummaryActivity summary = WorkoutTest.next(templates, WorkoutSummaryActivity.class);
        assertEquals("Push day", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
        // bottomNav2 is the bar's calendar slot, so the next started activity is CalendarActivity.
        tap(summary.findViewById(R.id.bottomNav2));
        assertEquals(CalendarActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWorkoutSavedWhileTheCompletedListWasEmptyShowsWhenTheListReturns() {
        launchApp();
        logIn();
        WorkoutHomeActivity home = Robolectric.buildActivity(WorkoutHomeActivity.class,
                new Intent(context(), WorkoutHomeActivity.class)).setup().windowFocusChanged(true).get();
        home.findViewById(R.id.tvPrevious).performClick();
        // The controller is kept, unlike in next, so the same list activity can be stopped and
        // restarted.
        ActivityController<WorkoutListPreviousActivity> c = Robolectric.buildActivity(WorkoutListPreviousActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        WorkoutListPreviousActivity workouts = c.get();
        // With no completed workouts, the empty message shows.
        assertEquals(View.VISIBLE, workouts.findViewById(R.id.llWorkoutsMessage).getVisibility());

        c.pause().stop();
        saved(1, "Lift", "2026-01-02T08:00:00", "2026-01-03T09:00:00");
        // The workout was saved while the list was stopped, so restart and resume must reload it:
        // the message is hidden and the list shows Lift.
        c.restart().resume();

        assertEquals(View.VISIBLE, workouts.findViewById(R.id.llList).getVisibility());
        assertEquals(View.GONE, workouts.findViewById(R.id.llWorkoutsMessage).getVisibility());
        assertEquals("[Lift]", names(workouts).toString());
    }
}
