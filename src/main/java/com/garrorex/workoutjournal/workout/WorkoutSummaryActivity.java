/*
 * Shows one workout or template as a list of its activities, in either a read-only view of a saved
 * record or an editable view of the one currently being built. onCreate reads the launch extras
 * and sets the mode flags. onResume registers a local broadcast receiver and calls setupPage,
 * which loads the data, wires the buttons and binds one of two adapters according to the display
 * mode. In editing mode, drag reorder, swipe delete with undo, rename and date changes are written
 * back to a saved-object file named by workfileName, and dialog results come back as broadcasts to
 * the inner receiver. Confirming the save dialog stores the record in the database, starts an
 * upload, then either offers to create a template or opens the previous-list screen.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkout;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.util.DateTimePickerDialog;
import com.garrorex.workoutjournal.util.EnterTextDialog;

import java.util.Date;

public class WorkoutSummaryActivity extends BaseActivityWorkoutJournal {
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /**
     * Static, so the flag is shared by every instance of this activity; onResume registers the
     * receiver only while it is false and onPause unregisters it only while it is true.
     */
    private static boolean registered = false;
    Context context;
    FloatingActionButton fab;
    RecyclerView lvItems;
    WorkoutSummaryAdapter adapter;
    WorkoutSummaryDetailAdapter detailAdapter;
    MenuItem menuAction_SummaryMode;
    Button btnComplete;
    /**
     * The complete button's text as inflated from the layout, captured once so setupPage can put
     * it back after view mode has replaced it with "Repeat Workout".
     */
    CharSequence completeLabel;
    /**
     * Created and added only the first time Summary mode builds its list, so repeated setupPage
     * calls do not stack another divider; it belongs to the RecyclerView, so it stays visible
     * after switching to Detail.
     */
    DividerItemDecoration dividerDecoration;
    Button btnDuplicate;
    TextView tvName;
    ImageView btnEdit;
    TextView tvStartDate;
    TextView tvNotice;
    ItemTouchHelper itemTouchHelper;
    WorkoutData workout;
    /**
     * The last activity removed by a swipe, kept with deletedActivityPosition so the Snackbar's
     * UNDO can reinsert it at the same index; a second swipe overwrites both.
     */
    WorkoutActivityData deletedActivity;
    int workoutType;
    String workfileName;
    String workoutId;
    String cameFrom;
    boolean newWorkout;
    boolean workoutInProgress;
    boolean templateInProgress;
    /**
     * True when an existing record id was passed and the screen was not asked to start a new one;
     * the record is then read from the database and only renaming is offered, with no drag or
     * swipe.
     */
    boolean showTemplateOrWorkout = false;

    int startDateLinkPreviousColor;
    boolean duplicateTemplate;
    Lib lib = new Lib();
    enum DisplayMode { Summary, Detail }
    /**
     * Defaults to Summary and is persisted under "summaryDisplayMode"; it selects which adapter is
     * built and which adapter the swipe callbacks act on.
     */
    DisplayMode displayMode = DisplayMode.Summary;
    CreateNewWorkoutParameters createParameters;
    int deletedActivityPosition;

    /**
     * Order matters here: context must be assigned before swipeHandler runs, because the handler
     * loads its delete icon through context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_workout_summary);

        menuAction = "Workout";
        workoutId = "";
        cameFrom = "";
        workoutType = 1;
        newWorkout = false;
        workoutInProgress = false;
        templateInProgress = false;
        duplicateTemplate = false;

        itemTouchHelper = new ItemTouchHelper(swipeHandler());
        btnComplete = findViewById(R.id.btnComplete);
        // Captured before any mode change so the layout's original label can be restored later.
        completeLabel = btnComplete.getText();
        btnDuplicate = findViewById(R.id.btnDuplicate);
        fab = findViewById(R.id.fab);
        tvName = findViewById(R.id.tvName);
        tvNotice = findViewById(R.id.tvNotice);
        btnEdit = findViewById(R.id.btnEdit);
        tvStartDate = findViewById(R.id.tvStartDate);

        // Missing extras leave the defaults above: type 1, no id, not new, so the screen edits the
        // in-progress workout file.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            workoutType = b.getInt("type", 1);
            if (b.containsKey("cameFrom")) {
                cameFrom = b.getString("cameFrom");
                // The stored display mode is restored only when arriving from "save"; any other
                // launch keeps Summary. valueOf requires the stored text to be an enum name, which
                // holds because only displayMode.toString() is ever written under this key.
                if (cameFrom.equals("save")) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                    String mode = settings.getString("summaryDisplayMode", DisplayMode.Summary.toString());
                    displayMode = DisplayMode.valueOf(mode);
                }
            }
            if (b.containsKey("Extra_DuplicateTemplate")) {
                duplicateTemplate = b.getBoolean("Extra_DuplicateTemplate", false);
            }
            if (b.containsKey("Extra_WorkoutNew")) {
                newWorkout = b.getBoolean("Extra_WorkoutNew", false);
            }
            if (b.containsKey("Extra_WorkoutId")) {
                workoutId = b.getString("Extra_WorkoutId");
            }
        }

        // A pending parameter object left in App means the launch came from the home path; without
        // one a fresh object routes both origin and return back to the summary. startNewWorkout
        // clears App's copy once it has been used.
        createParameters = App.getCreateWorkoutParameters();
        if (createParameters == null) {
            createParameters = new CreateNewWorkoutParameters();
            createParameters.cameFrom = CreateNewWorkoutParameters.PageName.summary;
            createParameters.returnTo = CreateNewWorkoutParameters.PageName.summary;
        } else {
            createParameters.cameFrom = CreateNewWorkoutParameters.PageName.home;
        }

        // Written back right away, so a launch not from "save" also resets the preference.
        // Example: the preference holds "Detail" and cameFrom is "list", so displayMode stays
        // Summary and "Summary" is stored here.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("summaryDisplayMode", displayMode.toString());
        editor.apply();

        // For a new workout both in-progress flags stay false and view mode stays off; otherwise a
        // non-empty id, for example "42", switches to view mode.
        if (!newWorkout) {
            workoutInProgress = AppLib.isWorkoutInProgress();
            templateInProgress = AppLib.isTemplateCreationInProgress();
            if (workoutId.length() > 0) {
                showTemplateOrWorkout = true;
            } else {
                showTemplateOrWorkout = false;
            }
        }

        // Opens the selection screen for the same type, where activities are picked to add to the
        // current list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WorkoutSelectActivity.class);
                intent.putExtra("type", workoutType);
                startActivity(intent);
            }
        });

        // Starting a new record here runs setupPage once. onResume then runs setupPage(true)
        // again, which reloads the workout from the file named by workfileName.
        if (showTemplateOrWorkout) { // viewing info for one
            fab.hide();
        } else { // working on current or template in progress
            if (newWorkout) {
                startNewWorkout();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // All four dialog actions share one filter, so a single receiver instance handles date,
        // text, template-dialog and save-dialog results.
        if (!registered) {
            filter = new IntentFilter(DateTimePickerDialog.DateTimeChanged);
            filter.addAction(EnterTextDialog.DataChanged);
            filter.addAction(WorkoutTemplateDialog.Dismissed);
            filter.addAction(WorkoutSaveDialog.Dismissed);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new broadcastReceiver();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.registerReceiver(receiver, filter);
            registered = true;
        }

        // Reloads on every return to the screen, so the list reflects whatever was saved while
        // another screen was on top.
        setupPage(true);
    }

    @Override
    public void onPause(){
        super.onPause();

        // Unregistering here means dialog results are delivered only while this screen is in
        // front.
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * With refresh true the workout is reloaded and a new adapter is bound. With false the
     * in-memory workout and current adapters are kept and only labels, buttons, notice and menu
     * are updated; the swipe and undo paths use false because they have already changed the
     * adapter.
     */
    private void setupPage(boolean refresh) {
        lvItems = findViewById(R.id.lvItems);

        // Type 1 edits the "OpenWorkout" file and any other type edits "OpenTemplate"; every save
        // and load in this class uses this name.
        if (workoutType == 1) {
            workfileName = "OpenWorkout";
        } else {
            workfileName = "OpenTemplate";
        }

        // View mode reads the record by id from the database, not from the in-progress file.
        if (showTemplateOrWorkout) { // show event but don't allow editing
            if (refresh) {
                workout = WorkoutDataOpenHelper.getInstance(context).getWorkout(workoutId, false);
            }
            // The button is repurposed and stretched to full width; the editing branch restores
            // the label, but not the layout params.
            btnComplete.setText("Repeat Workout");
            btnComplete.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btnComplete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // workoutInProgress is read in onCreate and again after a swipe. When a
                    // workout is already open, the pending parameters are handed through App to
                    // the continue-or-abandon screen, which receives this record's id as the one
                    // to repeat.
                    if (workoutInProgress) {
                        App.setCreateWorkoutParameters(createParameters);
                        Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                        intent.putExtra("Extra_WorkoutNew", true);
                        intent.putExtra("Extra_WorkoutId", workoutId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        startNewWorkout();
                    }

                }
            });

            // Saved templates (type 2) hide Repeat and show Duplicate instead.
            if (workout.WorkoutType == 2) {
                btnDuplicate.setVisibility(View.VISIBLE);
                btnComplete.setVisibility(View.GONE);
                btnDuplicate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //createTemplateFromTemplate
                        if (!AppLib.isTemplateCreationInProgress()) {
                            // With no template open, the copy is written straight into
                            // "OpenTemplate" with userSaved set. This activity is then relaunched
                            // with type 2, not new and with no id, so it opens in editing mode on
                            // that copy.
                            WorkoutData newTemplate =
                                    WorkoutDataOpenHelper.getInstance(context).getNewTemplateFromTemplate(workoutId);
                            newTemplate.userSaved = true;
                            Util util = new Util();
                            util.SaveObject(App.AppContext(), "OpenTemplate", newTemplate);
                            CreateNewWorkoutParameters params = new CreateNewWorkoutParameters();
                            params.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                            params.returnTo = CreateNewWorkoutParameters.PageName.templates;
                            App.setCreateWorkoutParameters(params);
                            Intent intent = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutSummaryActivity.class);
                            intent.putExtra("Extra_WorkoutNew", false);
                            intent.putExtra("type", 2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);

                        } else {

                            // A template is already open, so the user is asked before it is
                            // overwritten; No only closes the dialog and leaves the open template
                            // as it was.
                            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
                            alertDialog.setTitle("You have an incomplete template");
                            alertDialog.setMessage("Do you want to replace it?");

                            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                    WorkoutData newTemplate =
                                            WorkoutDataOpenHelper.getInstance(context).getNewTemplateFromTemplate(workoutId);
                                    newTemplate.userSaved = true;
                                    Util util = new Util();
                                    util.SaveObject(App.AppContext(), "OpenTemplate", newTemplate);
                                    CreateNewWorkoutParameters params = new CreateNewWorkoutParameters();
                                    params.cameFrom = CreateNewWorkoutParameters.PageName.templates;
                                    params.returnTo = CreateNewWorkoutParameters.PageName.templates;
                                    App.setCreateWorkoutParameters(params);
                                    Intent intent = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutSummaryActivity.class);
                                    intent.putExtra("Extra_WorkoutNew", false);
                                    intent.putExtra("type", 2);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                    // Same steps as the branch without a dialog, but this screen
                                    // is also finished.
                                    finish();
                                }
                            });

                            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() { // on cancel
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alert = alertDialog.create();
                            alert.show();

                        }
                    }
                });
            }
        } else { // show current workout or template in progress
            // Editing mode loads the in-progress object from its file and casts it to WorkoutData.
            if (refresh) {
                workout = (WorkoutData) new Util().LoadObject(context, workfileName);
            }
            // Restores the layout label, since startNewWorkout can switch this same screen from
            // view mode to editing mode.
            btnComplete.setText(completeLabel);
            btnComplete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    // Not cancelable, so the user must pick an answer; the result returns as a
                    // WorkoutSaveDialog.Dismissed broadcast handled by the receiver below.
                    WorkoutSaveDialog frag = WorkoutSaveDialog.newInstance(workout.Name, workoutType);
                    frag.setCancelable(false);
                    frag.show(fm, null);
                }
            });

            // With no activities a hint is shown, worded by type, and the complete button is
            // hidden. Later branches set its visibility again: a userSaved record, or a type 2
            // record with a template in progress, shows it once more.
            if (workout.WorkoutActivities.size() == 0) {
                tvNotice.setVisibility(View.VISIBLE);
                if (workoutType == 1) {
                    tvNotice.setText("Create a workout by tapping on\nthe blue button below");
                } else {
                    tvNotice.setText("Add an activity by tapping\nthe plus sign below");
                }
                btnComplete.setVisibility(View.GONE);
            } else {
                tvNotice.setVisibility(View.GONE);
            }
        }

        // The menu item is null until onCreateOptionsMenu has run, so the first setupPage calls
        // skip this.
        if (menuAction_SummaryMode != null) {
            if (workout.WorkoutActivities.size() == 0) {
                menuAction_SummaryMode.setVisible(false);
            } else {
                menuAction_SummaryMode.setVisible(true);
                setMenuTitle();
            }
        }

        // StartDate is kept as an API-format string and is converted to a Date before long
        // formatting.
        tvName.setText(workout.Name);
        tvStartDate.setText(Lib.formatDateLong(Lib.getDateFromAPIDate(workout.StartDate)));

        if (displayMode == DisplayMode.Summary) {
            if (refresh) {
                // The Summary adapter uses separate header and detail row layouts, which gives
                // rows different view types that onMove relies on.
                adapter = new WorkoutSummaryAdapter(context,
                        R.layout.workout_summary_list_header, R.layout.workout_summary_list_detail, workout.WorkoutActivities);

                // Rows open for editing only in editing mode; in view mode, tapping a row does
                // nothing.
                if (!showTemplateOrWorkout) {
                    adapter.setOnItemClickListener(new WorkoutSummaryAdapter.OnClickListener() {
                        public void onItemClick(View view, int position) {
                            // Reads the item through whichever adapter is attached now, so the
                            // cast must match the Summary mode that set this listener.
                            WorkoutActivityData activity = ((WorkoutSummaryAdapter)lvItems.getAdapter()).getItem(position);
                            if (activity != null) {
                                Intent intent = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutEnterActivityActivity.class);
                                intent.putExtra("activityId", activity.ActivityID);
                                intent.putExtra("workoutActivityID", activity.WorkoutActivityID);
                                intent.putExtra("newActivity", false);
                                intent.putExtra("templateMode", workout.fromTemplate);
                                intent.putExtra("type", workoutType);
                                startActivity(intent);
                            }
                        }
                    });
                }

                lvItems.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager0 = new LinearLayoutManager(getApplicationContext());
                lvItems.setLayoutManager(mLayoutManager0);
                // Added once only; see the field comment.
                if (dividerDecoration == null) {
                    dividerDecoration = new DividerItemDecoration(
                            lvItems.getContext(), DividerItemDecoration.VERTICAL);
                    lvItems.addItemDecoration(dividerDecoration);
                }
                lvItems.setAdapter(adapter);
            }
        } else {
            // Detail mode uses one row layout and adds no divider of its own.
            if (refresh) {
                detailAdapter = new WorkoutSummaryDetailAdapter(context, R.layout.workout_detail_list_detail, workout.WorkoutActivities);

                if (!showTemplateOrWorkout) {
                    detailAdapter.setOnItemClickListener(new WorkoutSummaryAdapter.OnClickListener() {
                        public void onItemClick(View view, int position) {
                            WorkoutActivityData activity = ((WorkoutSummaryDetailAdapter)lvItems.getAdapter()).getItem(position);
                            if (activity != null) {
                                Intent intent = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutEnterActivityActivity.class);
                                intent.putExtra("activityId", activity.ActivityID);
                                intent.putExtra("workoutActivityID", activity.WorkoutActivityID);
                                intent.putExtra("newActivity", false);
                                intent.putExtra("templateMode", workout.fromTemplate);
                                intent.putExtra("type", workoutType);
                                startActivity(intent);
                            }
                        }
                    });
                }

                lvItems.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager0 = new LinearLayoutManager(getApplicationContext());
                lvItems.setLayoutManager(mLayoutManager0);
                lvItems.setAdapter(detailAdapter);
            }
        }

        // View mode: rename is the only edit offered, and the touch helper is not attached, so
        // rows cannot be dragged or swiped.
        if (showTemplateOrWorkout) { // viewing a saved workout or template, only renaming allowed

            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    WorkoutTemplateDialog frag;
                    WorkoutTemplateDialog.Type type = WorkoutTemplateDialog.Type.Workout;
                    frag = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename, type, workoutId);
                    frag.show(fm, null);
                }
            });

        } else { // working on current or template in progress

            // Attaching the helper enables drag reorder up and down and swipe delete left and
            // right.
            itemTouchHelper.attachToRecyclerView(lvItems);

            // A userSaved record offers rename and always shows the complete button; the start
            // date stays a plain label.
            if (workout.userSaved) {
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FragmentManager fm = getSupportFragmentManager();
                        WorkoutTemplateDialog frag;
                        if (workoutType == 1) {
                            frag = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename,
                                    WorkoutTemplateDialog.Type.CurrentWorkout, workoutId);
                        } else {
                            frag = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename,
                                    WorkoutTemplateDialog.Type.CurrentTemplate, workoutId);
                        }
                        frag.show(fm, null);
                    }
                });
                btnComplete.setVisibility(View.VISIBLE);
            } else {
                // A record not marked userSaved also lets the user change its date by tapping the
                // start date, which is shown in the link color.
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FragmentManager fm = getSupportFragmentManager();
                        WorkoutTemplateDialog frag;
                        if (workoutType == 1) {
                            frag = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename,
                                    WorkoutTemplateDialog.Type.CurrentWorkout, workoutId);
                        } else {
                            frag = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename,
                                    WorkoutTemplateDialog.Type.CurrentTemplate, workoutId);
                        }
                        frag.show(fm, null);
                    }
                });

                // The picker asks for a date only; its answer arrives as a DateTimeChanged
                // broadcast.
                tvStartDate.setTextColor(ContextCompat.getColor(context, R.color.laf_link));
                tvStartDate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FragmentManager fm = getSupportFragmentManager();
                        Date date = Lib.getDateFromAPIDate(workout.StartDate);
                        DateTimePickerDialog frag = DateTimePickerDialog.newInstance(date, false);
                        frag.allowTime = false;
                        frag.title = "Change Workout Date";
                        frag.show(fm, null);
                    }
                });
                // Without userSaved, the complete button appears only for a template while AppLib
                // reports template creation in progress, as read in onCreate.
                if (workoutType == 2 && templateInProgress) {
                    btnComplete.setVisibility(View.VISIBLE);
                } else {
                    btnComplete.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps a reference to the mode item so setupPage and setMenuTitle can update it later; the
     * item is hidden when the workout has no activities.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workout_summary_activity, menu);

        menuAction_SummaryMode = menu.findItem(R.id.menuAction_SummaryMode);
        if (workout.WorkoutActivities.size() == 0) {
            menuAction_SummaryMode.setVisible(false);
        } else {
            setMenuTitle();
        }

        return true;
    }

    /**
     * The title names the mode the user would switch to. Example: with Summary shown, the title
     * reads "Detail".
     */
    private void setMenuTitle() {
        if (menuAction_SummaryMode != null) {
            if (workout.WorkoutActivities.size() == 0) {
                menuAction_SummaryMode.setVisible(false);
            } else {
                menuAction_SummaryMode.setVisible(true);
                if (displayMode == DisplayMode.Summary) {
                    menuAction_SummaryMode.setTitle(DisplayMode.Detail.toString());
                } else  {
                    menuAction_SummaryMode.setTitle(DisplayMode.Summary.toString());
                }
            }
        } else {
            menuAction_SummaryMode.setTitle(DisplayMode.Detail.toString());
        }
    }

    /**
     * The mode is chosen from the item's current title, not from displayMode. A title of "Detail"
     * switches to Detail and retitles the item "Summary". The choice is then persisted and the
     * page is rebuilt with refresh true, which reloads the workout and binds the other adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menuAction_SummaryMode) {
            if (item.getTitle().equals(DisplayMode.Detail.toString())) {
                item.setTitle(DisplayMode.Summary.toString());
                displayMode = DisplayMode.Detail;
            } else {
                item.setTitle(DisplayMode.Detail.toString());
                displayMode = DisplayMode.Summary;
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("summaryDisplayMode", displayMode.toString());
            editor.apply();
            setupPage(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns this screen into editing mode on a freshly created record without launching a new
     * activity.
     */
    private void startNewWorkout() {
        CreateNewWorkout createWorkout = new CreateNewWorkout();
        // When repeating a viewed workout, its id becomes the parent; from a plain new start the
        // id is "".
        createParameters.parentId = workoutId;
        if (workoutType == 1) {
            createWorkout.parameters = createParameters;
            workout = createWorkout.create(context);
        } else {
            createWorkout.parameters = new CreateNewWorkoutParameters();
            workout = createWorkout.createTemplate(context);
        }
        // App's pending parameters are cleared once used, so a later launch of this screen builds
        // its own defaults.
        App.setCreateWorkoutParameters(null);
        workoutId = "";
        showTemplateOrWorkout = false;
        fab.show();
        setupPage(true);
    }

    /**
     * The red background and delete icon are created once and reused by every onChildDraw call for
     * the life of the callback.
     */
    private ItemTouchHelper.Callback swipeHandler() {
        ColorDrawable background = new ColorDrawable(Color.RED);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_menu_delete);

        // Drag directions are up and down; swipe directions are left and right.
        return new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            // Set by onMove and read in clearView, so the file is saved only after a drag has
            // actually moved a row.
            private boolean itemMoved = false;

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                synchronized(this) {
                    // Rows of different view types never swap; in Summary mode this keeps headers
                    // and detail rows from trading places.
                    if (viewHolder.getItemViewType() != target.getItemViewType()) {
                        return false;
                    }
                    int fromPosition = viewHolder.getBindingAdapterPosition();
                    int toPosition = target.getBindingAdapterPosition();

                    if (displayMode == DisplayMode.Summary) {
                        adapter.moveItem(fromPosition, toPosition);
                    } else {
                        detailAdapter.moveItem(fromPosition, toPosition);
                    }
                    itemMoved = true;
                }
                return true;
            }

            // Runs when a drag or swipe ends; it clears the highlight, renumbers the items, hides
            // the drag icon and saves if a move happened.
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.transparent));

                // After renumbering, the other adapter's items field is pointed at the same list,
                // so switching modes shows the new order.
                if (displayMode == DisplayMode.Summary) {
                    adapter.resequenceItems();
                    if (detailAdapter != null) {
                        detailAdapter.items = adapter.items;
                    }
                    WorkoutSummaryAdapter.ViewHolder vh = (WorkoutSummaryAdapter.ViewHolder) viewHolder;
                    vh.ivDragIcon.setVisibility(View.GONE);
                } else {
                    detailAdapter.resequenceItems();
                    if (adapter != null) {
                        adapter.items = detailAdapter.items;
                    }
                    WorkoutSummaryDetailAdapter.ViewHolder vh = (WorkoutSummaryDetailAdapter.ViewHolder) viewHolder;
                    vh.ivDragIcon.setVisibility(View.GONE);
                }

                if (itemMoved) {
                    Util util = new Util();
                    workout.userSaved = true;
                    util.SaveObject(context, workfileName, workout);
                }
            }

            // On the start of a drag or swipe the row is greyed and its drag icon shown. The idle
            // state, whose holder is null, is skipped by the check.
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.LightGrey));
                    if (displayMode == DisplayMode.Summary) {
                        WorkoutSummaryAdapter.ViewHolder vh = (WorkoutSummaryAdapter.ViewHolder) viewHolder;
                        vh.ivDragIcon.setVisibility(View.VISIBLE);
                    } else {
                        WorkoutSummaryDetailAdapter.ViewHolder vh = (WorkoutSummaryDetailAdapter.ViewHolder) viewHolder;
                        vh.ivDragIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                if (displayMode == DisplayMode.Summary) {
                    viewHolder.getAdapterPosition();
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // Removes the swiped row from the adapter for the current mode and saves at once. The
            // Snackbar's UNDO puts the row back at its old index and saves again.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                if (displayMode == DisplayMode.Summary) {
                    final int position = viewHolder.getBindingAdapterPosition();
                    // The item is read from the workout's list at the adapter position before
                    // removal; undo needs it and its index.
                    deletedActivity = workout.WorkoutActivities.get(position);
                    deletedActivityPosition = position;
                    adapter.removeItem(position);
                    adapter.resequenceItems();
                    // Emptying the recycled pool makes the list build fresh views for the changed
                    // rows rather than reuse cached ones.
                    lvItems.getRecycledViewPool().clear();
                } else {
                    final int position = viewHolder.getBindingAdapterPosition();
                    deletedActivity = workout.WorkoutActivities.get(position);
                    deletedActivityPosition = position;
                    detailAdapter.removeItem(position);
                    detailAdapter.resequenceItems();
                    lvItems.getRecycledViewPool().clear();
                }

                Util util = new Util();
                workout.userSaved = true;
                util.SaveObject(context, workfileName, workout);

                // The duration is set twice; the 2500 ms set just before show is the one in
                // effect.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "Activity removed", Snackbar.LENGTH_LONG);
                snackbar.setDuration(5000); // ms
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reinserts in whichever mode is active now, refreshes workoutInProgress,
                        // then updates the page without reloading.
                        if (displayMode == DisplayMode.Summary) {
                            adapter.addItem(deletedActivity, deletedActivityPosition);
                            adapter.resequenceItems();
                        } else {
                            detailAdapter.addItem(deletedActivity, deletedActivityPosition);
                            detailAdapter.resequenceItems();
                        }
                        workout.userSaved = true;
                        lvItems.getRecycledViewPool().clear();
                        snackbar.dismiss();
                        Util util = new Util();
                        util.SaveObject(context, workfileName, workout);
                        workoutInProgress = AppLib.isWorkoutInProgress();
                        setupPage(false);
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setDuration(2500); // ms
                snackbar.show();

                // When nothing is in progress for this type, userSaved is cleared again and saved.
                // Example: a type 1 workout with no workout in progress ends with userSaved false,
                // so setupPage takes the not-saved branch and hides the complete button.
                // templateInProgress is still the value read in onCreate.
                workoutInProgress = AppLib.isWorkoutInProgress();
                if (workout.userSaved
                        && ((workoutType == 1 && !workoutInProgress)
                        || (workoutType == 2 && !templateInProgress))) {
                    workout.userSaved = false;
                    util.SaveObject(context, workfileName, workout);
                }
                // refresh false keeps the adapter just edited and only updates the notice, buttons
                // and menu.
                setupPage(false);
            }


            // Draws the swipe feedback: Detail rows fade as they move, and a red background with a
            // delete icon fills the uncovered side.
            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only Detail rows fade. Example: in a list 1000 px wide, dX of -250 gives alpha 1
                // - 250/1000 = 0.75.
                if (displayMode == DisplayMode.Summary) {
                    viewHolder.getAdapterPosition();
                } else {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
                        viewHolder.itemView.setAlpha(alpha);
                    }
                }
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                // Red background and icon are drawn only while swiping; at dX 0 the list is
                // redrawn and nothing extra is painted.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    if (dX == 0) {
                        recyclerView.invalidate();
                        return;
                    }

                    View itemView = viewHolder.itemView;
                    int backgroundCornerOffset = 20; // so background is behind the rounded corners of itemView
                    // The 8 dp margin is converted to pixels; at density 2.0 it is 16 px.
                    float scale = getResources().getDisplayMetrics().density;
                    int offset = (int)(8 * scale);
                    int iconMargin = offset;
                    // Centers the icon vertically. Example: a 120 px row and a 48 px icon give a
                    // top of row top + 36 and a bottom of row top + 84.
                    int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
                    int iconBottom = iconTop + icon.getIntrinsicHeight();

                    // A right swipe draws from the left edge to the left edge + dX + 20; a left
                    // swipe draws from the right edge + dX - 20 to the right edge. The icon sits
                    // inside the margin on the uncovered side.
                    if (dX > 0) { // slide right
                        int iconLeft = itemView.getLeft() + iconMargin;
                        int iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                        background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
                    } else if (dX < 0) { // slide left
                        int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
                        int iconRight = itemView.getRight() - iconMargin;
                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                        background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    } else {
                        background.setBounds(0, 0, 0, 0);
                    }

                    background.draw(canvas);
                    icon.draw(canvas);
                }
            }
        };
    }

    /**
     * Handles the four dialog actions registered in onResume; each action is tested separately
     * against the intent's action.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The picked date replaces both the start and end dates in API format.
            if (intent.getAction().equalsIgnoreCase(DateTimePickerDialog.DateTimeChanged)) {
                Date date = (Date)intent.getSerializableExtra(DateTimePickerDialog.ReturnedValueName);
                String api = Lib.formateDateForAPI(date);
                // Changing to a different date drops the appointment link; picking the same date
                // keeps it.
                if (!workout.StartDate.equals(api)) {
                    workout.AppointmentId=0;
                    workout.createdForAppointment = false;
                }
                workout.StartDate = api;
                workout.EndDate = api;

                tvStartDate.setText(Lib.formatDateLong(date));
                Util util = new Util();
                util.SaveObject(context, workfileName, workout);
            }
            // A trimmed name is stored and written to the in-progress file.
            if (intent.getAction().equalsIgnoreCase(EnterTextDialog.DataChanged)) {
                String text = intent.getStringExtra("text");
                workout.Name = text.trim();
                tvName.setText(workout.Name);
                Util util = new Util();
                util.SaveObject(context, workfileName, workout);
            }
            // A Create result discards the in-progress file and reopens this screen in view mode
            // on the saved record; this happens whatever ReturnedValue holds.
            if (intent.getAction().equalsIgnoreCase(WorkoutTemplateDialog.Dismissed)) {
                boolean returnedValue = intent.getBooleanExtra(WorkoutTemplateDialog.ReturnedValue, false);
                WorkoutTemplateDialog.Action action = (WorkoutTemplateDialog.Action)intent.getSerializableExtra(WorkoutTemplateDialog.ReturnedAction);
                if (action == WorkoutTemplateDialog.Action.Create) {
                    new Util().deleteFile(context, workfileName);
                    Intent i = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutSummaryActivity.class);
                    i.putExtra("Extra_WorkoutId", workout.WorkoutID);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // Rename applies only when the dialog returned true. In view mode only the label
                // changes here; the file is written only while editing.
                if (action == WorkoutTemplateDialog.Action.Rename) {
                    if (returnedValue) {
                        String text = intent.getStringExtra(WorkoutTemplateDialog.ReturnedName);
                        workout.Name = text;
                        tvName.setText(workout.Name);
                        if (!showTemplateOrWorkout) {
                            Util util = new Util();
                            util.SaveObject(context, workfileName, workout);
                        }
                    }
                }
            }
            // Runs after the non-cancelable save dialog; a false result leaves everything
            // unchanged.
            if (intent.getAction().equalsIgnoreCase(WorkoutSaveDialog.Dismissed)) {
                boolean returnedValue = intent.getBooleanExtra(WorkoutSaveDialog.ReturnedValue, false);
                if (returnedValue) {

                    Util util = new Util();
                    // Works on a fresh copy loaded from the file rather than the in-memory
                    // workout, then writes the new name back before saving to the database.
                    WorkoutData data = (WorkoutData) util.LoadObject(context, workfileName);
                    String text = intent.getStringExtra(WorkoutSaveDialog.ReturnedName);
                    data.Name = text;

                    // A type 1 record with SourceID 0 and an empty end date is stamped with the
                    // current time as its end.
                    if (data.WorkoutType == 1) { // workout
                        if (data.SourceID == 0 && data.EndDate.length() == 0) {
                            data.EndDate = Lib.formateDateForAPI(new Date()); // set end date to now
                        }
                    }
                    util.SaveObject(context, workfileName, data);

                    // The upload and the next step run only when the database save reports
                    // success.
                    if (WorkoutDataOpenHelper.getInstance(context).saveWorkout(data, false)) {

                       ServiceUtil serviceUtil = new ServiceUtil();
                       serviceUtil.uploadWorkoutAndProfile(false, true);

                       // For a workout, the user is next offered a template built from it;
                       // choosing Create returns through the Dismissed branch above.
                       if (workoutType == 1) { // if in progress workout
                           FragmentManager fm = getSupportFragmentManager();

                           WorkoutTemplateDialog frag =
                                   WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Create,
                                           WorkoutTemplateDialog.Type.TemplateFromCurrent, data.WorkoutID);
                           frag.setCancelable(false);
                           frag.show(fm, null);
                       } else { // template in progress

                           // For a template, the open file is deleted and the previous-list screen
                           // for templates (type 2) opens.
                           util.deleteFile(context, workfileName); // clear template in progress
                           Intent i = new Intent(context, com.garrorex.workoutjournal.workout.WorkoutListPreviousActivity.class);
                           i.putExtra("Extra_WorkoutNew", false);
                           i.putExtra("type", 2);
                           startActivity(i);
                       }
                    }
                }
            }
        }
    }
}
