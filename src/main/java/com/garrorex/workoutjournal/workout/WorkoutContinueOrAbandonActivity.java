/*
 * Previews the saved open workout or template (name, start date, activity list) behind a dialog
 * that the user must answer: continue it, complete it and start a new one, or cancel. onCreate
 * reads the "type" and "Extra_WorkoutId" extras, loads the open object stored under "OpenWorkout"
 * or "OpenTemplate", fills the list and shows the dialog. The dialog's answer arrives as a local
 * broadcast, which a receiver registered in onResume and removed in onPause turns into navigation.
 * The static registered flag is shared by every instance of this activity.
 */
package com.garrorex.workoutjournal.workout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

public class WorkoutContinueOrAbandonActivity extends BaseActivityWorkoutJournal {
    Context context;
    enum DisplayMode {list,detail};
    /**
     * 1 selects the workout paths; any other value takes the template paths. Stays 1 when no
     * "type" extra is sent.
     */
    int workoutType = 1;
    WorkoutSummaryAdapter adapter;
    WorkoutSummaryDetailAdapter detailAdapter;
    MenuItem menuAction_SummaryMode;
    RecyclerView lvItems;
    WorkoutData workout;
    WorkoutActivityData deletedActivity;
    int deletedActivityPosition;
    TextView tvNotice;
    Button btnComplete;
    ImageView btnEdit;
    TextView tvName;
    TextView tvStartDate;

    int startDateLinkPreviousColor;
    CreateNewWorkoutParameters createParameters;

    boolean showTemplateOrWorkout = false;
    boolean workoutInProgress = false;

    String cameFrom = "";
    boolean launchedNoHistory = false;

    /**
     * Static, so it persists across activity instances. It stops a second registration in onResume
     * and tells onPause whether there is a receiver to remove.
     */
    private static boolean registered;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    String workoutId = "";

    private String message = "Your <StartDate> workout is in progress. If you start a new one, your current workout will be completed.";
    private String title = "Workout in Progress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_workoutcontinueorabandon);
        menuAction = "Workout";
        btnComplete = findViewById(R.id.btnComplete);
        FloatingActionButton fab = findViewById(R.id.fab);
        tvName = findViewById(R.id.tvName);
        tvNotice = findViewById(R.id.tvNotice);
        btnEdit = findViewById(R.id.btnEdit);
        tvStartDate= findViewById(R.id.tvStartDate);

        //Intent!
        Bundle extras = getIntent().getExtras();
        //Test history
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            launchedNoHistory = true;
            Log.d("krg", "Launched no history");
        }
        if (extras != null) {
            // getInt falls back to 1 when the key is absent, so a missing type means a workout.
            workoutType = extras.getInt("type",1);
            if (extras.containsKey("Extra_WorkoutId")) {
                workoutId = extras.getString("Extra_WorkoutId");
            }
        }

        //Create Workout Parameters
        createParameters = App.getCreateWorkoutParameters();
        // The receiver later reads createParameters.cameFrom, so a fresh object is created
        // whenever App holds none.
        if (createParameters == null) {
            createParameters = new CreateNewWorkoutParameters();
        }

        if (workoutType == 1) {
            workoutInProgress = AppLib.isWorkoutInProgress();
        } else {
            workoutInProgress = AppLib.isTemplateCreationInProgress();
        }
        // An empty id means the caller named no workout or template.
        if (workoutId.length() > 0) {
            showTemplateOrWorkout = true;
        } else {
            showTemplateOrWorkout = false;
        }

        // The complete button and the fab are hidden on this screen; the user acts through the
        // dialog instead.
        btnComplete.setVisibility(View.GONE);
        fab.hide();

        tvNotice.setVisibility(View.GONE);

        lvItems = findViewById(R.id.lvItems);
        Util u = new Util();
        if (workoutType == 1) {
            // The loaded object is dereferenced straight away, for Name, StartDate and
            // WorkoutActivities.
            workout = (WorkoutData) u.LoadObject(context, "OpenWorkout");
        } else {
            workout = (WorkoutData) u.LoadObject(context, "OpenTemplate");
        }
        tvName.setText(workout.Name);
        // StartDate is kept as an API-format string: it is parsed to a date, then formatted short
        // for display.
        tvStartDate.setText(Lib.formatDateTimeShort(Lib.getDateFromAPIDate(workout.StartDate)));
        adapter = new WorkoutSummaryAdapter(context, R.layout.workout_summary_list_header, R.layout.workout_summary_list_detail, workout.WorkoutActivities);
        lvItems.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
        lvItems.setLayoutManager(manager);
        lvItems.setAdapter(adapter);

        //Launch close/continue dialog
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change, the FragmentManager restores the dialog under this tag.
        // Reusing it avoids stacking a second copy.
        WorkoutContinueOrAbandon workoutContinueOrAbandon = (WorkoutContinueOrAbandon) fm.findFragmentByTag("WorkoutContinueOrAbandon");
        boolean dialogRestored = workoutContinueOrAbandon != null;
        if (!dialogRestored) {
            workoutContinueOrAbandon = new WorkoutContinueOrAbandon();
        }
        // The type is set on both the new and the restored dialog, because a recreated fragment
        // does not keep plain fields set from outside.
        workoutContinueOrAbandon.type = workoutType;
        // Not cancelable, so back or an outside tap cannot dismiss it; only one of the choices
        // closes it.
        workoutContinueOrAbandon.setCancelable(false);//Has to continue or complete
        if (!dialogRestored) {
            workoutContinueOrAbandon.show(fm, "WorkoutContinueOrAbandon");
        }

    }

    @Override
    public void onResume() {
        Log.d("krg", "WorkoutSummary: onResume");
        super.onResume();
        // Registering in onResume and unregistering in onPause means the dismissal broadcast is
        // received only while this activity is in the foreground.
        if (!registered) {
            // The receiver matches the dialog's Dismissed action with the default category.
            filter = new IntentFilter(WorkoutContinueOrAbandon.Dismissed);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new broadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            registered = true;
        }
    }

    @Override
    public void onPause() {
        Log.d("krg", "WorkoutSummary: onPause");
        super.onPause();
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Always reads "OpenWorkout", whatever workoutType is. A workout with no activities is left
     * untouched, and its file stays in place.
     */
    private void completeCurrentWorkout() {
        Util u = new Util();
        WorkoutData workout = (WorkoutData) u.LoadObject(context, "OpenWorkout");
        if (workout.WorkoutActivities.size() > 0) {
            // An end date already set is kept; only an empty one is filled with the current time.
            if (workout.EndDate.length() == 0) {
                workout.EndDate = Lib.currentDateTime();
            }
            // The file is rewritten with the end date before the database save. If saveWorkout
            // returns false, the file still holds the completed workout and is not deleted.
            u.SaveObject(context, "OpenWorkout", workout);
            if (WorkoutDataOpenHelper.getInstance(context).saveWorkout(workout, false)) {
                u.deleteFile(context, "OpenWorkout");
            }
        }
    }

    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("krg", "WorkoutSummaryActivity: OnReceive: " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase(WorkoutContinueOrAbandon.Dismissed)) {
                // A missing extra yields 0, which matches no case, so the broadcast is ignored.
                int choice = intent.getIntExtra(WorkoutContinueOrAbandon.ReturnedValue, 0);
                // 1 = continue, 2 = complete current and start new, 3 = cancel
                switch (choice) {
                    case 1:
                        // Continue: opens the summary for the same type. This activity is not
                        // finished here.
                        Intent i = new Intent(context, WorkoutSummaryActivity.class);
                        i.putExtra("type", workoutType);
                        startActivity(i);
                        break;
                    case 2:
                        //********* if workout
                        if (workoutType == 1) {
                            //Complete workout
                            completeCurrentWorkout();
                            // cameFrom is an enum, so == compares identity. Coming from the
                            // calendar with no workout id goes home; any other origin opens the
                            // summary.
                            if (createParameters.cameFrom == CreateNewWorkoutParameters.PageName.calendar && workoutId.length() == 0) {
                                //Go to Home Screen
                                Intent intent1 = new Intent(context, WorkoutHomeActivity.class);
                                intent1.putExtra("Extra_WorkoutNew", true);
                                // CLEAR_TOP removes the activities above an existing instance of
                                // the target activity in the task, including this one.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                // Returning here has the same effect as break, since nothing
                                // follows the switch.
                                return;
                            } else {
                                Intent intent1 = new Intent(context, WorkoutSummaryActivity.class);
                                intent1.putExtra("Extra_WorkoutNew", true);
                                // workoutId may be empty here, when the caller passed none and the
                                // origin was not the calendar.
                                intent1.putExtra("Extra_WorkoutId", workoutId);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }
                        //********* if template
                        } else {
                                // For templates, completeCurrentWorkout is not called. The type is
                                // passed along so the summary opens in template mode.
                                Intent intent1 = new Intent(context, WorkoutSummaryActivity.class);
                                intent1.putExtra("Extra_WorkoutNew", true);
                                intent1.putExtra("Extra_WorkoutId", workoutId);
                                intent1.putExtra("type", workoutType);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }
                        break;
                    case 3:
                        // Cancel closes this screen without changing the saved workout or
                        // template.
                        finish();
                        break;
                }
            }
        }
    }


}
