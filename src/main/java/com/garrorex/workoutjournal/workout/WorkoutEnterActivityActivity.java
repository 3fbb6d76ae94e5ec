/*
 * Lets the user enter sets for one activity of a workout or a template, where the workout is held
 * in a serialized work file. onCreate loads the WorkoutData from "OpenWorkout" or "OpenTemplate"
 * according to the type extra. It then either finds the existing activity by ID or appends a new
 * one with a first blank set, and setupPage binds that activity's sets to an adapter on a
 * repeater. Edits arrive two ways: the adapter's question-changed listener, and local broadcasts
 * from the text dialog and the adapter. Each of these ends by writing the whole workout back to
 * the same work file. The receiver lives between onResume and onPause, and the save menu item
 * opens the summary screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.g2.lib.G2Repeater;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.SetQuestionInterface;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.WorkoutActivity;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.util.EnterTextDialog;

import java.util.UUID;

public class WorkoutEnterActivityActivity extends BaseActivityWorkoutJournal {


    /**
     * Stays -1 until onCreate sets it, either while searching for an existing activity or while
     * adding a new one.
     */
    int currentActivityIndex = -1;
    /**
     * The deserialized workout that every handler edits; changes reach disk only when the whole
     * object is saved again.
     */
    WorkoutData workout;
    /**
     * The activity's form; each question becomes one response in every set.
     */
    Form inputForm;
    WorkoutActivity activity;
    /**
     * The same object that sits in workout.WorkoutActivities, so edits to it are saved with the
     * workout.
     */
    WorkoutActivityData currentActivity;
    /**
     * Set whose SetNo matched the last question change; null if none matched.
     */
    WorkoutSetData currentSet;
    ScrollView scrollView;
    G2Repeater lvItems;
    TextView tvActivity;
    TextView tvBodyPart;
    ImageView btnEdit;
    TextView tvNotes;
    EditText etNotes;
    ImageView btnEditActivityName;
    /**
     * Static, so the flag is shared by every instance of this screen rather than held per
     * instance.
     */
    private static boolean registered = false;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    String workoutActivityID;
    boolean newActivity = false;
    boolean templateMode = false;
    String activityName = "";
    Context context;
    /**
     * Chosen in onCreate from workoutType, and reused for every later save so the same file is
     * overwritten.
     */
    String workfileName = "";
    /**
     * Read from the "type" extra, defaulting to 1; 1 selects the workout file and any other value
     * selects the template file.
     */
    int workoutType = 1;
    WorkoutEnterActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_enter_activity);
        Intent intent = getIntent();
        workoutType = intent.getIntExtra("type",1);
        if (intent.hasExtra("newActivity")) {
            newActivity = intent.getBooleanExtra("newActivity", false);
        }
        // A new activity needs the serialized "activity" extra; template mode is always off on
        // this path.
        if (newActivity) {
            templateMode = false;
            if (intent.hasExtra("activity")) {
                activity = (WorkoutActivity)intent.getSerializableExtra("activity");
            }
            else {
                Log.d("krg", "WorkoutEnterActivityActivity: error: Missing extra data");
            }
        } else {
            // For an existing activity, the ID and template flag come from extras instead.
            if (intent.hasExtra("workoutActivityID")) {
                workoutActivityID = intent.getStringExtra("workoutActivityID");
            }
            if (intent.hasExtra("templateMode")) {
                templateMode = intent.getBooleanExtra("templateMode",false);
            }
        }
        menuAction = "Workout";
        context = this;
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        lvItems = (G2Repeater) findViewById(R.id.g2Repeater);
        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        btnEditActivityName = (ImageView) findViewById(R.id.btnEditActivityName);
        etNotes = (EditText) findViewById(R.id.etNotes);
        tvNotes = (TextView) findViewById(R.id.tvNotes);
        WorkoutLogDBOpenHelper workoutLogDB = WorkoutLogDBOpenHelper.getInstance(context);
        Util utility = new Util();

        if (workoutType==1) {
            workfileName = "OpenWorkout";
        }
        else {
            workfileName = "OpenTemplate";
        }
        // Must run before either branch below, since both read workout.
        workout = (WorkoutData) utility.LoadObject(context, workfileName);

        if (!newActivity) {
            // Linear search by WorkoutActivityID that stops at the first match; if nothing
            // matches, currentActivity stays null.
            for (int i = 0; i < workout.WorkoutActivities.size(); i++) {
                if (workout.WorkoutActivities.get(i).WorkoutActivityID.equals(workoutActivityID)) {
                    currentActivity = workout.WorkoutActivities.get(i);
                    currentActivityIndex = i;
                    break;
                }
            }
            activity = workoutLogDB.getActivity(currentActivity.ActivityID);

            activityName = activity.description;

            // A stored Description that differs from the catalog name is treated as "user name
            // (catalog name)" and the suffix is stripped, e.g. "Morning run (Running)" with
            // catalog "Running" gives UserDescription "Morning run". Description is then reset to
            // the catalog name.
            if (!currentActivity.Description.equals(activity.description)) {
                currentActivity.UserDescription = currentActivity.Description.replace(" (" + activityName + ")","");
            }
            currentActivity.Description = activity.description;
            inputForm = workoutLogDB.getQuestions(activity.formId,0);
        }
        else {
            // The form is loaded before addSet below, because addSet builds one response per form
            // question.
            inputForm = workoutLogDB.getQuestions(activity.formId,0);
            // Builds the new activity record from the catalog activity and stamps it with the
            // current date-time.
            WorkoutActivityData workoutActivityData = new WorkoutActivityData();
            workoutActivityData.ActivityID = activity.activityId;
            workoutActivityData.Description = activity.description;
            workoutActivityData.DeviceCreateDate=Lib.currentDateTime();
            workoutActivityData.IsActive=1;
            workoutActivityData.Notes="";
            workoutActivityData.SeqNo=1;
            workoutActivityData.WorkoutID = workout.WorkoutID;
            WorkoutSetData workoutSetData = new WorkoutSetData();
            workoutSetData.WorkoutActivityID = workoutActivityData.WorkoutActivityID;
            workoutSetData.SetNo = 1;
            workoutSetData.DeviceCreateDate=workoutActivityData.DeviceCreateDate;
            currentActivityIndex = workout.WorkoutActivities.size()-1;
            workout.WorkoutActivities.add(workoutActivityData);
            currentActivity = workoutActivityData;
            // Adds set 1 to the new activity, with a blank response for each question.
            addSet();
        }

        tvNotes.setText(currentActivity.Notes);

        // Opens the notes dialog; its result comes back later as a DataChanged broadcast of type
        // Type_Notes.
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                EnterTextDialog dialog = EnterTextDialog.newInstance();
                dialog.title = "Edit Notes";
                // type is assigned on the class, not on the dialog instance.
                EnterTextDialog.type = EnterTextDialog.Type_Notes;
                dialog.text = tvNotes.getText().toString();
                dialog.maxCharacters = 250;
                dialog.show(fm, null);
            }
        });

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);

        // Renaming is allowed when the all flag is "1", or when the activity ID is in the
        // comma-separated list. Wrapping the list in commas matches whole IDs only, e.g. list
        // "5,12" gives ",5,12,", which contains ",12," but not ",2,".
        if (clubDB.GetDynamic("WorkoutLog_ActivityNameEdit_All_Flag").equals("1") ||
                ("," + clubDB.GetDynamic("WorkoutLog_ActivityNameEdit_SpecificItems") + ",").contains("," + Integer.toString(currentActivity.ActivityID) + ",")) {

            btnEditActivityName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    EnterTextDialog dialog = EnterTextDialog.newInstance();
                    dialog.title = "Edit Activity Name";
                    EnterTextDialog.type = EnterTextDialog.Type_Activity;
                    dialog.text = currentActivity.UserDescription;
                    dialog.hint = "Enter name";
                    dialog.maxCharacters = 250;
                    dialog.show(fm, null);
                }
            });
        }
        else {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnEditActivityName.setVisibility(View.INVISIBLE);
        }



        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Appends a set, re-sets the adapter so the repeater rebuilds its rows, and then scrolls
        // to the new last set.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addSet();
                lvItems.setAdapter(adapter);
                lvItems.scrollTo(currentActivity.WorkoutSets.size() -1);
            }
        });

        // Runs last, because it needs currentActivity, activity and inputForm set above.
        setupPage();
    }


    @Override
    public void onResume() {

        super.onResume();

        // The guard keeps the receiver from being registered twice.
        if (!registered) {

            // Listen for dialog text changes and adapter save requests
            filter = new IntentFilter(EnterTextDialog.DataChanged);
            // One receiver handles both the dialog's text results and the adapter's save requests.
            filter.addAction(WorkoutEnterActivityAdapter.SaveData);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver
            receiver = new broadcastReceiver();

            // Register for intent
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

            registered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on pause, so broadcasts are only handled while the screen is in the
        // foreground.
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Applies broadcast results to currentActivity and writes the workout file after each one.
     */
    public class broadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // ReturnedValueType tells apart a notes result from an activity-name result.
            if (intent.getAction().equalsIgnoreCase(EnterTextDialog.DataChanged)) {
                if (intent.getStringExtra(EnterTextDialog.ReturnedValueType).equals(EnterTextDialog.Type_Notes)) {
                    currentActivity.Notes = intent.getStringExtra(EnterTextDialog.ReturnedValueName);
                    tvNotes.setText(currentActivity.Notes);
                }
                else if (intent.getStringExtra(EnterTextDialog.ReturnedValueType).equals(EnterTextDialog.Type_Activity)) {
                    currentActivity.UserDescription = intent.getStringExtra(EnterTextDialog.ReturnedValueName);
                    // An empty user name shows just the catalog name; otherwise the title is shown
                    // as "user name (catalog name)".
                    if (currentActivity.UserDescription.length() > 0) {
                        tvActivity.setText(currentActivity.UserDescription + " (" + currentActivity.Description + ")");
                    }
                    else {
                        tvActivity.setText(currentActivity.Description);
                    }
                }
                // Marks the workout as user-saved before writing it to the work file.
                workout.userSaved=true;
                Util uitlity = new Util();
                uitlity.SaveObject(context,workfileName,workout);
            }

            // A save request from the adapter writes the file, shows the save menu item and
            // rebinds the rows.
            if (intent.getAction().equalsIgnoreCase(WorkoutEnterActivityAdapter.SaveData)) {
                workout.userSaved=true;
                Util uitlity = new Util();
                uitlity.SaveObject(context,workfileName,workout);

                menu.findItem(R.id.menu_action_save).setVisible(true);
                lvItems.setAdapter(adapter);

                // Only a duplicate action scrolls the list to the last set.
                if (intent.getIntExtra("action",0) == WorkoutEnterActivityAdapter.ActionDuplicate) {
                    lvItems.scrollTo(currentActivity.WorkoutSets.size() -1);
                }
            }
        }
    }

    /**
     * Builds the next set with a blank response for each form question and appends it to
     * currentActivity.
     */
    private void addSet() {
        WorkoutSetData workoutSetData = new WorkoutSetData();
        workoutSetData.WorkoutActivityID = currentActivity.WorkoutActivityID;
        // Numbers sets from 1 by current count, e.g. two existing sets give SetNo 3.
        workoutSetData.SetNo = currentActivity.WorkoutSets.size()+1;
        workoutSetData.DeviceCreateDate=Lib.currentDateTime();

        for (int q = 0; q<inputForm.Questions.size();q++) {
            Question question = inputForm.Questions.get(q);

            WorkoutResponseData workoutResponseData = new WorkoutResponseData();
            // All responses in the set share the set's creation time; each one gets its own random
            // UUID.
            workoutResponseData.DeviceCreateDate=workoutSetData.DeviceCreateDate;
            workoutResponseData.QuestionID = question.questionId;
            workoutResponseData.WorkoutActivityResponseID = UUID.randomUUID().toString();
            workoutResponseData.WorkoutActivitySetID = workoutSetData.WorkoutActivitySetID;
            workoutResponseData.IsActive = 1;
            workoutResponseData.TextValue="";
            workoutResponseData.UnitOfMeasure = "";
            workoutResponseData.ResponseSetId = question.responseSetId;
            workoutResponseData.ResponseSetDescription = question.questionText;
            workoutResponseData.ResponseDataTypeId = question.responseDataTypeId;
            workoutSetData.WorkoutResponses.add(workoutResponseData);
        }
        // The set is appended only after all of its responses are filled in.
        currentActivity.WorkoutSets.add(workoutSetData);
    }

    /**
     * Save writes the work file, clears the create-workout parameters and returns to the summary
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_save) {
            Util utility = new Util();
            utility.SaveObject(context,workfileName,workout);
            App.setCreateWorkoutParameters(null);
            Intent i = new Intent(context, WorkoutSummaryActivity.class);
            // CLEAR_TOP removes the screens above an existing summary screen in the stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("cameFrom", "save");
            // Passes the same type through, so the summary screen works on the matching workout or
            // template.
            i.putExtra("type", workoutType);
            startActivity(i);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the title and the set rows only when the form has at least one question; otherwise it
     * just logs.
     */
    private void setupPage() {

        if (inputForm.Questions.size() > 0) {
            tvActivity = (TextView) findViewById(R.id.tvActivity);
            tvBodyPart = (TextView) findViewById(R.id.tvBodyPart);

            // Uses the same title rule as the activity-name broadcast handler.
            if (currentActivity.UserDescription.length() > 0) {
                tvActivity.setText(currentActivity.UserDescription + " (" + currentActivity.Description + ")");
            }
            else {
                tvActivity.setText(activity.description);
            }
            tvBodyPart.setText(activity.bodyPart);

            // The adapter receives currentActivity.WorkoutSets itself, the same list that addSet
            // appends to.
            adapter = new WorkoutEnterActivityAdapter(context,
                    R.layout.workout_entry_activity_row,
                    currentActivity.WorkoutActivityID,
                    currentActivity.WorkoutSets,
                    inputForm,
                    templateMode);

            lvItems.setAdapter(adapter);

            // Copies each answer from the rows into the matching response of the matching set,
            // then saves.
            adapter.setOnQuestionChangedListener(new SetQuestionInterface.OnQuestionChangedListener() {
                @Override
                public void onQuestionChanged(int setNo, int questionID, Question question, View view) {

                    // Questions with a negative ID are ignored.
                    if (question.questionId < 0) {
                    }
                    else {

                        int position = (int) view.getTag(R.id.tagPosition);

                        // A rotation restores the fields before the menu is created again.
                        if (menu != null)
                            menu.findItem(R.id.menu_action_save).setVisible(true);

                        currentSet = null;

                        // Scans every set and keeps the last one whose SetNo equals setNo.
                        for (int s = 0; s < currentActivity.WorkoutSets.size(); s++) {
                            if (currentActivity.WorkoutSets.get(s).SetNo == setNo) {
                                currentSet = currentActivity.WorkoutSets.get(s);
                            }
                        }

                        if (currentSet != null) {
                            // In template mode, an activity's first edit moves it ahead of the
                            // first activity not yet updated, so edited activities collect at the
                            // front in the order they were edited. For example, with [A(updated),
                            // B, C] and C edited: removing C gives [A, B], and inserting at B's
                            // index gives [A, C, B].
                            if (templateMode && !currentActivity.updated) {
                                // Move the activity ahead of the first activity not yet updated
                                WorkoutActivityData w = null;
                                for (int i = 0; i < workout.WorkoutActivities.size(); i++) {
                                    if (workout.WorkoutActivities.get(i).WorkoutActivityID.equals(currentSet.WorkoutActivityID)) {
                                        w = workout.WorkoutActivities.get(i);
                                        workout.WorkoutActivities.remove(i);
                                        break;
                                    }
                                }
                                if (w != null) {
                                    boolean moved = false;
                                    for (int i=0;i<workout.WorkoutActivities.size();i++) {
                                        if (!workout.WorkoutActivities.get(i).updated) {
                                            workout.WorkoutActivities.add(i,w);
                                            moved = true;
                                            break;
                                        }
                                    }
                                    // If every remaining activity is already updated, the moved
                                    // activity goes to the end.
                                    if (!moved) {
                                        workout.WorkoutActivities.add(w);
                                    }
                                }
                            }
                            // Set after the move, so later edits to this activity skip the
                            // reordering.
                            currentSet.updated=true;
                            currentActivity.updated=true;

                            for (int i = 0; i < currentSet.WorkoutResponses.size(); i++) {
                                if (currentSet.WorkoutResponses.get(i).QuestionID == question.questionId) {
                                    // Types 3 and 4 are stored as numbers with the text cleared,
                                    // e.g. "12.5" gives 12.5 and "abc" or "" gives 0; any other
                                    // type stores the first response text.
                                    switch (question.responseDataTypeId){
                                        case 3:
                                        case 4:
                                            if (question.response.get(0).length() > 0) {
                                                try {
                                                    currentSet.WorkoutResponses.get(i).NumericValue = Float.parseFloat(question.response.get(0));
                                                }
                                                catch (NumberFormatException e) {
                                                    currentSet.WorkoutResponses.get(i).NumericValue = 0;
                                                }
                                            }
                                            else {
                                                currentSet.WorkoutResponses.get(i).NumericValue = 0;
                                            }
                                            currentSet.WorkoutResponses.get(i).TextValue = "";
                                            break;
                                        default:
                                            currentSet.WorkoutResponses.get(i).TextValue = question.response.get(0);
                                            break;
                                    }


                                    // The unit is only overwritten when the question has units and
                                    // one is selected, so an empty selection keeps the earlier
                                    // unit.
                                    if (question.hasUnitOfMeasure && question.selectedUnitOfMeasure.length() > 0) {
                                        currentSet.WorkoutResponses.get(i).UnitOfMeasure = question.selectedUnitOfMeasure;
                                    }

                                    // Saves after each answer, then stops at the first response
                                    // with that question ID.
                                    Util utility = new Util();
                                    workout.userSaved=true;
                                    utility.SaveObject(context,workfileName,workout);

                                    break;
                                }
                            }

                        }

                    }
                }
            });
        }
        else {
            Log.d("krg","WorkoutEnterActivityActivity: error: Missing extra data");
        }
    }

}
