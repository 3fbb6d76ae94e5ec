/*
 * Home page of the workout section: it shows continue buttons for a running workout or template,
 * and links to a new workout, completed workouts and templates. setupPage rebuilds the page each
 * time the window gains focus, reading the in-progress flags from AppLib and the shared
 * CreateNewWorkoutParameters from App. Before it opens the new-workout, completed or templates
 * pages, the code stores its parameters back into App, and that is how the next activity receives
 * them. When the activity is started with Extra_WorkoutNew set, onCreate goes straight to
 * createNewWorkout.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

public class WorkoutHomeActivity extends BaseActivityWorkoutJournal {

    Context context;
    ListView lvItems;
    WorkoutSelectActivity.SectionsPagerAdapter sectionsAdapter;

    TextView tvContinueWorkout;
    TextView tvContinueTemplate;
    TextView tvNew;
    TextView tvPrevious;
    TextView tvTemplates;
    TextView tvFeatureTemplates;

    /**
     * Set only from the Extra_WorkoutNew extra, and passed on unchanged to the list pages so they
     * keep the new-workout context.
     */
    boolean newWorkout =  false;
    boolean templateCreationInProgress = false;
    boolean workoutInProgress = false;

    CreateNewWorkoutParameters createParameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // getExtras() is null when the intent carries no extras, and newWorkout then stays false.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            if (b.containsKey("Extra_WorkoutNew"))
                newWorkout = b.getBoolean("Extra_WorkoutNew", false);
        }
        setContentView(R.layout.activity_workout_home);

        tvContinueWorkout = (TextView) findViewById(R.id.tvContinueWorkout);
        tvContinueTemplate = (TextView) findViewById(R.id.tvContinueTemplate);
        tvNew = (TextView) findViewById(R.id.tvNew);
        tvPrevious = (TextView) findViewById(R.id.tvPrevious);
        tvTemplates = (TextView) findViewById(R.id.tvTemplates);
        tvFeatureTemplates = (TextView) findViewById(R.id.tvFeatureTemplates);

        menuAction = "Workout";
        // Runs before onWindowFocusChanged, so workoutInProgress is read here first; the
        // parameters a caller stored (a PT session from the calendar) are handed on.
        if (newWorkout) {
            workoutInProgress = AppLib.isWorkoutInProgress();
            createParameters = App.getCreateWorkoutParameters();
            createNewWorkout();
        }
    }

    /**
     * Fires on first display and again whenever this page regains focus after another activity, so
     * setupPage runs each time and the continue buttons follow the current AppLib state; losing
     * focus does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            createParameters = App.getCreateWorkoutParameters();
            // With nothing stored in App, home is both origin and return target; a stored object
            // keeps the returnTo its caller set, and only its cameFrom becomes home.
            if (createParameters == null) {
                createParameters = new CreateNewWorkoutParameters();
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.home;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;
            }

            setupPage();
        }
    }

    private void setupPage() {

        // Both flags are re-read on every call, and createNewWorkout, reached from tvNew, relies
        // on workoutInProgress being current.
        workoutInProgress = AppLib.isWorkoutInProgress();
        templateCreationInProgress = AppLib.isTemplateCreationInProgress();

        if (templateCreationInProgress) {
            tvContinueTemplate.setVisibility(View.VISIBLE);

            tvContinueTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("type", 2);  //should be 2 for templates
                    startActivity(intent);
                }
            });

        } else {
            tvContinueTemplate.setVisibility(View.GONE);
        }

        // The continue-workout intent carries no type extra, unlike the continue-template intent
        // above, which passes 2.
        if (workoutInProgress) {
            tvContinueWorkout.setVisibility(View.VISIBLE);

            tvContinueWorkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            tvContinueWorkout.setVisibility(View.GONE);
        }

        // tvNew is always left visible, and its listener is created again on each setupPage call,
        // replacing the previous one.
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewWorkout();
            }
        });

        tvTemplates.setVisibility(View.VISIBLE);
        tvTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in App because WorkoutListPreviousActivity takes its parameters from
                // App.getCreateWorkoutParameters in onCreate, not from the intent.
                App.setCreateWorkoutParameters(createParameters);

                Intent intent = new Intent(context, WorkoutListPreviousActivity.class);
                intent.putExtra("Extra_WorkoutNew", newWorkout);
                intent.putExtra("type", 2);  //should be 2 for templates
                intent.putExtra("featured", 0);
                startActivity(intent);
            }
        });

        tvPrevious.setVisibility(View.VISIBLE);
        tvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.setCreateWorkoutParameters(createParameters);

                Intent intent = new Intent(context, WorkoutListPreviousActivity.class);
                intent.putExtra("Extra_WorkoutNew", newWorkout);
                intent.putExtra("type", 1);  //1 for workouts
                startActivity(intent);
            }
        });


    }

    /**
     * Publishes createParameters first so either target page can read it from App, then branches
     * on workoutInProgress, which the caller must have refreshed: onCreate reads it just before
     * calling here, and setupPage reads it before tvNew can be tapped.
     */
    private void createNewWorkout() {
        App.setCreateWorkoutParameters(createParameters);

        //a workout is already running, so let the user decide whether to continue or abandon it
        if (workoutInProgress) {
            Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the continue-or-abandon page off the back stack once
            // the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("type", 1);  //1 for workouts
            intent.putExtra("Extra_WorkoutNew", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WorkoutSummaryActivity.class);
            intent.putExtra("Extra_WorkoutNew", true);
            // FLAG_ACTIVITY_CLEAR_TOP: if a WorkoutSummaryActivity is already in the task, the
            // activities above it are closed instead of another copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }



}
