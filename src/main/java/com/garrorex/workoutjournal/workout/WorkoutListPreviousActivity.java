/*
 * Lists saved workouts or templates, chosen by the type extra, optionally narrowed to featured
 * items, and opens a chosen item or starts a new one in WorkoutSummaryActivity. onCreate fixes the
 * list type and the shared CreateNewWorkoutParameters, then setupPage wires the views. onResume,
 * which runs after onCreate, reads the saved sort order and the in-progress flags, registers a
 * local broadcast receiver and calls loadData. loadData queries WorkoutDataOpenHelper with the
 * type, sort and featured values and either fills the list adapter or shows an empty-state panel.
 * The sort dialog, a pull-to-refresh download and list broadcasts feed back into the page through
 * onSortDialogComplete and the receiver.
 */
package com.garrorex.workoutjournal.workout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

import java.util.ArrayList;

public class WorkoutListPreviousActivity extends BaseActivityWorkoutJournal implements WorkoutSortDialog.OnSortDialogComplete {

    Context context;

    ListView lvItems;

    WorkoutListPreviousAdapter adapter;

    WorkoutSelectActivity.SectionsPagerAdapter sectionsAdapter;
    CreateNewWorkoutParameters createParameters;

    SwipeRefreshLayout swipeLayout;
    TextView tvTitle;

    /**
     * listType selects the titles, the sort-order key, the empty-state panel and the PageName
     * (completed or templates) written into createParameters; it defaults to 1 when no type extra
     * is given.
     */
    int listType = 1;
    /**
     * featuredType 0 is the normal list; any other value is passed to the query and hides the add
     * button.
     */
    int featuredType = 0;
    String previousWorkoutId;

    //local copy of variables
    WorkoutSortDialog.SortOption sortOption;
    String settingsName = "";
    boolean workoutInProgress = false;
    boolean templateInProgress = false;


    boolean newWorkout =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Bundle b = getIntent().getExtras();
        if(b != null) {
            if (b.containsKey("type"))
                listType = b.getInt("type", 1); // 1 = workouts, 2 = templates
            if (b.containsKey("featured"))
                featuredType = b.getInt("featured", 0);
            if (b.containsKey("Extra_WorkoutNew"))
                newWorkout = b.getBoolean("Extra_WorkoutNew", false);
        }

        // A stored object keeps the returnTo its caller set, and only its cameFrom changes; with
        // none stored, this list page is both origin and return target.
        createParameters = App.getCreateWorkoutParameters();
        if (createParameters == null) {
            createParameters = new CreateNewWorkoutParameters();
            if (listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
            }
        } else {
            if (listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
            }
        }

        setContentView(R.layout.activity_workout_list_previous);
        menuAction = "Workout";
        // setupPage must run here, before onResume, because onResume sets tvTitle and loadData
        // uses lvItems, and both are found in setupPage.
        setupPage();
    }

    private boolean broadcastReceiverRegistered;

    @Override
    public void onResume() {
        super.onResume();

        if (listType == 1) {
            getSupportActionBar().setTitle("Completed");
            settingsName = "SortOrder_Historical";
            tvTitle.setText("Workout"); //this is the content title
        } else if (listType == 2) {
            getSupportActionBar().setTitle("Templates");
            settingsName = "SortOrder_Templates";
            tvTitle.setText("Template");
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The sort order is saved per list type (SortOrder_Historical or SortOrder_Templates) as
        // an enum ordinal and defaults to Alphabetical; the stored number must stay a valid index
        // into SortOption.values(), so reordering the enum changes what saved values mean.
        sortOption = WorkoutSortDialog.SortOption.values()[sp.getInt(settingsName, WorkoutSortDialog.SortOption.Alphabetical.ordinal())];

        workoutInProgress = AppLib.isWorkoutInProgress();
        templateInProgress = AppLib.isTemplateCreationInProgress();

        // The flag keeps the receiver registered only once while the page is in front. onPause
        // unregisters it, so broadcasts sent while another page is showing are not received here;
        // the loadData call below picks up changes instead.
        if (!broadcastReceiverRegistered) {
            filter = new IntentFilter(WorkoutListPreviousAdapter.ListIsEmpty);
            filter.addAction(WorkoutTemplateDialog.Dismissed);
            filter.addAction("com.garrorex.workoutjournal.intent.DOWNLOADPT");
            receiver = new broadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            broadcastReceiverRegistered = true;
        }

        loadData();
    }
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    @Override
    public void onPause() {
        super.onPause();

        if (broadcastReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            broadcastReceiverRegistered = false;
        }
    }

    private void setupPage() {

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No download starts when ConnectionState is negative, so the spinner is stopped
                // here. Otherwise it is stopped by the DOWNLOADPT broadcast.
                if (Lib.ConnectionState() >= 0) {
                    new ServiceUtil().DownLoadWorkout(true, true);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        lvItems = (ListView)findViewById(R.id.lvItems);

        lvItems.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    public void onItemClick (AdapterView< ? > parent, View view, int position, long id){
                        // The row is taken from the adapter at the clicked position, and its id is
                        // sent as Extra_WorkoutId to open that item; createParameters, already
                        // pointed at this list page by loadData, is published to App first.
                        WorkoutList info = ((WorkoutListPreviousAdapter) lvItems.getAdapter()).getItem(position);

                        App.setCreateWorkoutParameters(createParameters);

                        Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                        intent.putExtra("Extra_WorkoutNew", newWorkout);
                        intent.putExtra("Extra_WorkoutId", info.id);
                        startActivity(intent);
                    }
                });

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        if (featuredType == 0) { //only allow if it is not featured
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //if a workout/template is already in progress, ask the user to continue or abandon it
                    boolean openNewWorkoutPage = false;

                    // True only when an item of the kind this list shows is in progress: a workout
                    // for list type 1, a template for type 2. Example: on the templates list with
                    // a workout but no template running, the flag stays false and a new template
                    // opens directly.
                    if ((workoutInProgress && listType == 1)
                            || (templateInProgress && listType == 2))
                        openNewWorkoutPage = true;

                    if (openNewWorkoutPage) {
                        //when we return from continue or abandon we want to return back to the list, not the landing page
                        Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);

                        // The parameters handed to the continue-or-abandon page come from
                        // createParameters.clone(), with both cameFrom and returnTo set to this
                        // list page; createParameters itself is not assigned here.
                        CreateNewWorkoutParameters cnwp = (CreateNewWorkoutParameters)createParameters.clone();
                        if (listType == 1) {
                            cnwp.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                            cnwp.returnTo = CreateNewWorkoutParameters.PageName.completed;
                        } else {
                            cnwp.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                            cnwp.returnTo = CreateNewWorkoutParameters.PageName.templates;
                        }
                        App.setCreateWorkoutParameters(cnwp);
                        intent.putExtra("Extra_WorkoutNew", true);
                        // Passes listType on, so the next page gets the same value this list uses:
                        // 1 for workouts, 2 for templates.
                        intent.putExtra("type", listType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        App.setCreateWorkoutParameters(createParameters);

                        Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                        intent.putExtra("Extra_WorkoutNew", true);
                        intent.putExtra("type", listType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });

        } else {
            fab.setVisibility(View.GONE);
        }

    }

    private void loadData() {

        // The query takes the list type, the sort option's ordinal and featuredType. For an empty
        // result the list is hidden and one message panel is shown, chosen first by featuredType
        // and then by listType.
        ArrayList<WorkoutList> list = WorkoutDataOpenHelper.getInstance(context).getSavedWorkouts(listType, sortOption.ordinal(), featuredType);

        if (list.size() == 0) {

            if (featuredType == 0) {
                ((LinearLayout)findViewById(R.id.llList)).setVisibility(View.GONE);
                if (listType == 1) {
                    ((LinearLayout)findViewById(R.id.llWorkoutsMessage)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)findViewById(R.id.llTemplatesMessage)).setVisibility(View.VISIBLE);
                }
            } else { //featured type
                ((LinearLayout)findViewById(R.id.llList)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(R.id.llWorkoutNoFeatureTemplates)).setVisibility(View.VISIBLE);
            }

        } else {

            ((LinearLayout)findViewById(R.id.llList)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.llWorkoutsMessage)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.llTemplatesMessage)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.llWorkoutNoFeatureTemplates)).setVisibility(View.GONE);

            // Unlike onCreate, this overwrites both cameFrom and returnTo, so once the list has
            // rows any returnTo set by a caller is replaced before the adapter and the row clicks
            // use createParameters.
            if (listType == 1) {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.completed;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.completed;
            } else {
                createParameters.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                createParameters.returnTo = CreateNewWorkoutParameters.PageName.templates;
            }

            // A new adapter is built on every load and carries the in-progress flag read in
            // onResume.
            adapter = new WorkoutListPreviousAdapter(context, R.layout.workout_history_list_previous_detail, list, listType, workoutInProgress, createParameters);
            lvItems.setAdapter(adapter);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wourkoutjournal_sort, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_action_sort) {

            FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
            // The dialog is seeded with the current sortOption, and its choice comes back through
            // onSortDialogComplete.
            WorkoutSortDialog dlg1 = WorkoutSortDialog.newInstance(sortOption);

            if (listType == 1)
                dlg1.type = WorkoutSortDialog.Type.Workout;
            else
                dlg1.type = WorkoutSortDialog.Type.Template;

            dlg1.show(fragmentManager, null);

            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    /**
     * result is only logged. An option equal to the current one does nothing; otherwise it is
     * saved synchronously with commit() under the key chosen in onResume, and the list is reloaded
     * in the new order. Example: switching away from Alphabetical on the templates list stores the
     * new option's ordinal under SortOrder_Templates.
     */
    @Override
    public void onSortDialogComplete(boolean result, WorkoutSortDialog.SortOption option) {
        Log.d("krg", "Result: " + result + ", Option: " + option);
        if (sortOption != option) {
            sortOption = option;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt(settingsName, option.ordinal());
            spe.commit();
            loadData();
        }
    }

    /**
     * Handles the three actions registered in onResume; each branch matches the action by
     * case-insensitive name, independently of the others.
     */
    public class broadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Sent after the pull-to-refresh download finishes. The refresh spinner is cleared here
            // when a download ran.
            if (intent.getAction().equalsIgnoreCase("com.garrorex.workoutjournal.intent.DOWNLOADPT")) {
                // Stopping the spinner here pairs with onRefresh, which stops it itself only when
                // no download is started; the list is then queried again with the current sort.
                swipeLayout.setRefreshing(false);
                loadData();
                Toast.makeText(context, "Templates list updated", Toast.LENGTH_SHORT).show();
            }

            // The list is hidden without a new query, and the message panel is picked by listType.
            if (intent.getAction().equalsIgnoreCase(WorkoutListPreviousAdapter.ListIsEmpty)) {

                ((LinearLayout)findViewById(R.id.llList)).setVisibility(View.GONE);
                if (listType == 1) {
                    ((LinearLayout)findViewById(R.id.llWorkoutsMessage)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)findViewById(R.id.llTemplatesMessage)).setVisibility(View.VISIBLE);
                }
            }

            if (intent.getAction().equalsIgnoreCase(WorkoutTemplateDialog.Dismissed)) {
                // Only a dismissal whose ReturnedValue extra is true renames the matching row in
                // place through the adapter; the list is not queried again.
                if (intent.getBooleanExtra(WorkoutTemplateDialog.ReturnedValue, false)) {
                    String id = intent.getStringExtra(WorkoutTemplateDialog.ReturnedId);
                    String name = intent.getStringExtra(WorkoutTemplateDialog.ReturnedName);
                    adapter.updateName(id, name);
                }
            }

        }
    }
}
