/*
 * Shows a month calendar of logged workouts and personal-training (PT) sessions, a list of the
 * entries on the selected day, and a floating menu for starting a workout or logging one against a
 * past PT session. GetWorkouts loads a 45-day window around the displayed month into WorkoutList.
 * Drawrings turns that list into ring markers, and DisplayWorkoutList picks one day's entries into
 * DailyWorkoutList and DailyPTList. FilterPTList narrows DailyPTList to past sessions with no
 * linked workout, and CanAddWorkoutToPT rebuilds it before AddWorkoutToPT reads it. Month changes,
 * the Today label and the DOWNLOADPT broadcast each rerun the load-then-draw sequence.
 */
package com.garrorex.workoutjournal.calendar;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.CellText;
import com.rensavia.calendarview.G2CalendarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.workout.WorkoutContinueOrAbandonActivity;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class CalendarActivity extends BaseActivityWorkoutJournal
        implements G2CalendarView.OnDateSelectListener
        , G2CalendarView.OnSwipeListener {
    ImageView imgPrev;
    TextView txtMonthYear;
    ImageView imgNext;
    /**
     * Adapter for the selected day's list, replaced on each DisplayWorkoutList call; the
     * item-click handler reads the tapped entry from it.
     */
    CalendarAdapter adapter;
    /**
     * Every workout and PT calendar entry in the loaded 45-day window, sorted by StartTime.
     * Drawrings and DisplayWorkoutList both read it, so GetWorkouts has to run before them.
     */
    ArrayList<WorkoutData> WorkoutList;
    /**
     * Entries shown in the list for the selected day.
     */
    ArrayList<WorkoutData> DailyWorkoutList;
    /**
     * PT entries for the selected day; CanAddWorkoutToPT treats null or empty as nothing to add.
     */
    ArrayList<WorkoutData> DailyPTList;
    /**
     * Subset of DailyPTList that a workout may still be added to, rebuilt in place by FilterPTList
     * and read by AddWorkoutToPT and the FAB menu.
     */
    ArrayList<WorkoutData> FilterPTList;

    Context context;
    G2CalendarView calendarView;
    ListViewNoScroll lvWorkoutList;
    ScrollView scrollView;
    /**
     * Cached result of AppLib.isWorkoutInProgress(), refreshed only by CheckworkoutInProgress,
     * which runs in onCreate and AddWorkout.
     */
    boolean workoutInProgress;
    TextView textview_TodayDate;

    private BroadcastReceiver msgReceiver;
    private IntentFilter intentFilters;
    /**
     * Keeps msgReceiver from being registered twice, since onResume runs on every return to the
     * screen; onDestroy clears it again.
     */
    private boolean registered;

    FloatingActionButton fab;
    LinearLayout fabNewWorkout;
    LinearLayout fabNewPTWorkout;
    View fadeBackground;
    /**
     * True while the FAB sub-buttons are shown; back presses and onResume close the menu first
     * when it is set.
     */
    boolean fabOpen = false;
    ImageView btnAddWorkoutToPT;
    ImageView btnCreateWorkout;
    TextView txtAddWorkoutToPT;
    TextView txtCreateWorkout;

    /**
     * Last cell the user picked, kept so the DOWNLOADPT handler can reselect it and rebuild its
     * list after a reload.
     */
    private Cell lastCell;


    /**
     * Ring markers keyed by a millisecond time, rebuilt from scratch on each draw and handed to
     * calendarView.setDates.
     */
    HashMap<Long, CellData> textToDisplay = new HashMap<Long, CellData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        context = this;
        menuAction = "Calendar";
        fadeBackground = findViewById(R.id.fadeBackground);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        lvWorkoutList = (ListViewNoScroll) findViewById(R.id.lvWorkoutList);
        calendarView = (G2CalendarView) findViewById(R.id.ctlCalendar);
        txtAddWorkoutToPT = (TextView) findViewById(R.id.txtAddWorkoutToPT);
        txtCreateWorkout = (TextView) findViewById(R.id.txtCreateWorkout);
        textview_TodayDate = findViewById(R.id.textview_TodayDate);

        // Fills the Today label; tapping it jumps the calendar back to the current month.
        SetTodayDate();
        textview_TodayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal1 = Calendar.getInstance();
                Date startDate = cal1.getTime();
                // The calendar date must be set before goToMonth, because goToMonth reads it for
                // the header and the data window; today's entries then fill the list.
                calendarView.setDate(startDate);
                goToMonth();
                int dayOfMonth = cal1.get(Calendar.DAY_OF_MONTH);
                int month = cal1.get(Calendar.MONTH);
                int year = cal1.get(Calendar.YEAR);
                try {
                    DisplayWorkoutList(year, month, dayOfMonth);
                } catch (Exception ex) {
                }
            }
        });
        // Day taps arrive in onDateSelect and swipes in onSwipe.
        calendarView.setOnDateSelectListener(this);
        calendarView.setOnSwipeListener(this);
        calendarView.setShowTextAsRing(true);
        calendarView.setSelectedCellStyle(G2CalendarView.DateStyle.spot);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
        imgPrev = (ImageView) findViewById(R.id.imgPrev);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextMonth moves the calendar's date; goToMonth then rereads it to reload and
                // redraw.
                calendarView.nextMonth();
                goToMonth();
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.previousMonth();
                goToMonth();
            }
        });

        // Header comes from today's date rather than from calendarView.
        SetMonthYear();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabNewWorkout = (LinearLayout) findViewById(R.id.fabNewWorkout);
        fabNewPTWorkout = (LinearLayout) findViewById(R.id.fabNewPTWorkout);
        btnAddWorkoutToPT = (ImageView) findViewById(R.id.btnAddWorkoutToPT);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one button toggles both the sub-button menu and the grey overlay.
                if (fabOpen) {
                    fabClose();
                    fadeaway();
                } else {
                    fabOpen();
                    fadeup();
                }
            }
        });
        btnCreateWorkout = (ImageView) findViewById(R.id.btnCreateWorkout);

        btnAddWorkoutToPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CanAddWorkoutToPT also rebuilds FilterPTList, so it must run before
                // AddWorkoutToPT reads that list.
                if (CanAddWorkoutToPT()) {
                    AddWorkoutToPT();
                }
            }
        });
        btnCreateWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWorkout();
            }
        });
        txtAddWorkoutToPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CanAddWorkoutToPT()) {
                    AddWorkoutToPT();
                }
            }
        });
        txtCreateWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWorkout();
            }
        });

        // DOWNLOADPT triggers a reload and redraw, and reservationUpdated starts a fresh workout
        // download; the receiver is registered in onResume.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.workoutjournal.intent.DOWNLOADPT");
        intentFilters.addAction("com.garrorex.garrorex.reservation.reservationUpdated");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
        DailyPTList = new ArrayList<>();
        FilterPTList = new ArrayList<>();
        lvWorkoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // CalendarActivity.this is needed because the parameter named adapter shadows the
                // field; positions match DailyWorkoutList, which the adapter was built from.
                com.garrorex.workoutjournal.data.WorkoutData data = CalendarActivity.this.adapter.get(position);
                Calendar calendar = Calendar.getInstance();

                // Type 3 entries are PT sessions and open something only when they have not
                // started yet (StartTime at or after now). Type 1 entries are logged workouts and
                // open their summary. Other types do nothing.
                if (data.WorkoutType==3) {
                    if (data.StartTime>= calendar.getTimeInMillis()){
                        int SourceID=data.SourceID;
                        com.garrorex.app.UpcomingReservation Reservation=null;
                        // Reservations are read back from the object stored under
                        // "upcomingReservations" and matched on AppointmentID against the entry's
                        // SourceID; if several match, the last one wins.
                        ArrayList<UpcomingReservation> UpcomingList = (ArrayList<UpcomingReservation>) (new Util()).LoadObject(context, "upcomingReservations");

                        for (com.garrorex.app.UpcomingReservation item :UpcomingList){
                            if (item.AppointmentID == SourceID){
                                Reservation=item;
                            }
                        }
                        if (Reservation!=null ) {
                            FrameLayout view = findViewById(R.id.PermissionsPrompt);
                            // The fragment is added only when the PermissionsPrompt frame exists
                            // and no fragment with the same tag is attached, so repeated taps
                            // don't stack copies.
                            if (view!=null) {
                                view.setVisibility(View.VISIBLE);
                                FragmentManager fm = getSupportFragmentManager();
                                Fragment existingFragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());
                                if (existingFragment == null) {
                                    Fragment fragment = ReservationUpcomingFragment.newInstance(Reservation,3,"calendar");
                                    fm.beginTransaction().add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName()).commit();
                                }
                            }
                        }
                    }
                }
                else if (data.WorkoutType==1) {
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("Extra_WorkoutId", data.WorkoutID);
                    intent.putExtra("Extra_WorkoutNew", false);
                    // With a workout running, the summary launches single-top, so an instance
                    // already at the top of the stack is reused.
                    if (workoutInProgress) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    context.startActivity(intent);
                }
            }
        });

        // Order matters: the in-progress flag comes first, then the window load, then today's list
        // and the rings, which both read WorkoutList.
        CheckworkoutInProgress();
        GetWorkouts();
        init();
        Drawrings();
    }

    /**
     * Reports whether the selected day has at least one past PT session with no workout yet. It
     * also rebuilds FilterPTList as a side effect. A null or empty DailyPTList returns false
     * without touching FilterPTList.
     */
    private boolean CanAddWorkoutToPT(){
        if (DailyPTList == null || DailyPTList.size() == 0) {
            return false;
        } else {
            FilterPTList();
           if (FilterPTList.size() == 0){
               return false;
           }
        }

        return true;
    }

    /**
     * Keeps type-3 entries whose StartTime is before now and whose SourceID has no linked workout.
     * For example, a 9:00 session viewed at 10:00 with nothing logged stays, but the same session
     * viewed at 8:00 or after a workout is linked drops out.
     */
    private void FilterPTList(){
     FilterPTList.clear();

     for (WorkoutData item : DailyPTList){
         if (item.WorkoutType == 3){
             boolean found = HasWorkOutWithPT(item.SourceID);
             if (item.StartTime < new Date().getTime() && found == false) {
                 FilterPTList.add(item);
             }
         }
     }
    }
    /**
     * Redraws for whatever month calendarView now shows: header, emptied day list, reloaded 45-day
     * window, then rings. Callers move the calendar's date first.
     */
    private void goToMonth() {
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(sdf2.format(calendarView.getDate()));
        ClearDailyList();
        GetWorkouts();
        Drawrings();
    }

    /**
     * Builds "Today - " plus the medium-format date; any exception leaves the label unchanged.
     */
    private void SetTodayDate() {
        try {
            String Date = Lib.formatDateMedium(new Date());
            String txt = "Today - " + Date;
            textview_TodayDate.setText(txt);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu__calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The legend is the only menu item handled here; other items go to the base activity.
        if (item.getItemId() == R.id.menu_Legend) {
            ShowLegendDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowLegendDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            LegendDialog dialogFragment = LegendDialog.newInstance(LoadLegendItems());
            dialogFragment.show(fm, null);

        } catch (Exception ex) {
        }
    }

    /**
     * Legend colours match the rings Drawrings paints: red for PT and black for workouts, with
     * grey for the selected date.
     */
    private ArrayList<LegendItem> LoadLegendItems() {
        ArrayList<LegendItem> list = new ArrayList<LegendItem>();
        LegendItem item = new LegendItem();
        item.LegentID = 1;
        item.IconColor = "#ff0000";
        item.IconText = "Personal Training(PT)";
        list.add(item);

        item = new LegendItem();
        item.LegentID = 2;
        item.IconColor = "#000000";
        item.IconText = "Workout";
        list.add(item);

        item = new LegendItem();
        item.LegentID = 3;
        item.IconColor = "#AAAAAA";
        item.IconText = "Selected Date";
        list.add(item);
        return list;
    }

    /**
     * Refreshes the in-progress flag first so a workout started elsewhere is seen. With one
     * running, the continue-or-abandon screen opens and the shared CreateNewWorkoutParameters
     * records the calendar as both origin and return page. Otherwise WorkoutHomeActivity opens for
     * a new workout.
     */
    private void AddWorkout() {
        CheckworkoutInProgress();
        if (workoutInProgress) {
            Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
            CreateNewWorkoutParameters createNewWorkoutParameters = new CreateNewWorkoutParameters();
            createNewWorkoutParameters.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
            createNewWorkoutParameters.returnTo = CreateNewWorkoutParameters.PageName.calendar;
            App.setCreateWorkoutParameters(createNewWorkoutParameters);

            intent.putExtra("Extra_WorkoutNew", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, WorkoutHomeActivity.class);
            intent.putExtra("Extra_WorkoutNew", true);
            startActivity(intent);
        }
    }
    /**
     * Expects FilterPTList to be current, so callers run CanAddWorkoutToPT first. Several eligible
     * sessions open AddWorkoutToPTDialog to choose one. Exactly one is used directly, with its
     * appointment id and dates stored in the shared parameters. An empty list does nothing.
     */
    private void AddWorkoutToPT() {
        if (FilterPTList.size() > 1) {
            FragmentManager fm = getSupportFragmentManager();
            AddWorkoutToPTDialog dialogFragment = AddWorkoutToPTDialog.newInstance(FilterPTList);
            dialogFragment.show(fm,null);
        } else if (FilterPTList.size() == 1) {
            CreateNewWorkoutParameters createNewWorkoutParameters = new CreateNewWorkoutParameters();
            createNewWorkoutParameters.appointmentId = FilterPTList.get(0).SourceID;
            createNewWorkoutParameters.startDate = FilterPTList.get(0).StartDate;
            createNewWorkoutParameters.endDate = FilterPTList.get(0).EndDate;
            createNewWorkoutParameters.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
            createNewWorkoutParameters.returnTo = CreateNewWorkoutParameters.PageName.calendar;
            App.setCreateWorkoutParameters(createNewWorkoutParameters);
            // Uses the cached workoutInProgress flag. If the running workout already belongs to
            // this appointment, its summary opens. A workout for another appointment routes to
            // continue-or-abandon, and with none running a new workout starts.
            if (workoutInProgress) {
                if (AppLib.getWorkoutInProgressAppointmentId() == createNewWorkoutParameters.appointmentId)
                {
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("Extra_WorkoutNew", false);
                    if (workoutInProgress) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, WorkoutHomeActivity.class);
                intent.putExtra("Extra_WorkoutNew", true);
                startActivity(intent);
            }
        }
    }
    private void CheckworkoutInProgress() {
        workoutInProgress = AppLib.isWorkoutInProgress();
    }

    /**
     * True only when the id is above zero and the database returns a non-empty workout id for that
     * appointment; zero or negative ids skip the query.
     */
    private boolean HasWorkOutWithPT(int AppointmentID){
        boolean bln = false;

        if (AppointmentID > 0){
            WorkoutDataOpenHelper dataOpenHelper = WorkoutDataOpenHelper.getInstance(context);
            bln = !dataOpenHelper.SelectWorkoutIDForPT(AppointmentID).isEmpty();
        }

        return bln;
    }
    private void ClearDailyList() {
        try {
            // Clears in place, so the current adapter sees the same list become empty.
            DailyWorkoutList.clear();
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // One receiver instance is created and reused across resumes.
        if (msgReceiver == null) {
            msgReceiver = new MsgBroadcastReceiver();
        }
        if (!registered) {
            LocalBroadcastManager.getInstance(this).registerReceiver((msgReceiver),
                    intentFilters);
            registered = true;
        }

        // Closes the menu on return, since it may have been left open when a screen was launched
        // from it.
        if (fabOpen) {
            fabClose();
            fadeaway();
        }


        // Each refresh runs only when Lib.WarnIfNoConnection() returns true: first workouts are
        // downloaded, then reservations.
        if (Lib.WarnIfNoConnection()) {
            ServiceUtil su = new ServiceUtil();
            su.DownLoadWorkout(true, false);
        }
        if (Lib.WarnIfNoConnection()) {
            com.garrorex.services.ServiceUtil.GetReservationsService(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume; the flag keeps a never-registered receiver from
        // being unregistered.
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the FAB menu, and only leaves the screen when the menu is closed.
        if (fabOpen) {
            fabClose();
            fadeaway();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows today's entries at startup; relies on WorkoutList already loaded by GetWorkouts.
     */
    private void init() {
        SetMonthYear();
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        DisplayWorkoutList(year, month, day);


    }

    /**
     * Marks each day of the window with a code: 0 for nothing, 1 for a workout (type 1), 2 for a
     * PT entry (type 3), 3 for both. Each code maps to one or two ring segments. Requires
     * WorkoutList from GetWorkouts.
     */
    private void Drawrings() {
        // start a week before the first of the month and cover 45 days
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendarView.getDate());
        // Resets to midnight on the 1st. For March 2024 the loop then runs from 23 Feb (i=0) to 7
        // Apr (i=44), the same window GetWorkouts loaded.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
        cal.add(Calendar.DAY_OF_MONTH,-7);

        Calendar calBasic = Calendar.getInstance();
        int day;
        int year  ;

        textToDisplay.clear();
        for (int i=0 ;i<=44;i++) {
            day = cal.get(Calendar.DAY_OF_YEAR);
            year = cal.get(Calendar.YEAR);
            // Day key is year*1000 plus day of year, so 5 Feb 2024 (day 36) gives 2024036 and days
            // in different years never share a key.
            int yd = year*1000+day;
            int hasWorkout = 0;

            // The first pass only looks for a workout on this day and stops at the first one.
            for (WorkoutData wd: WorkoutList) {
                calBasic.setTime(Lib.getDateFromAPIDate(wd.StartDate));
                day = calBasic.get(Calendar.DAY_OF_YEAR);
                year = calBasic.get(Calendar.YEAR);
                int ydc = year*1000+day ;
                if (ydc==yd && wd.WorkoutType==1) {
                    hasWorkout = 1;
                    break;
                }
            }
            for (WorkoutData wd: WorkoutList) {
                if (wd.WorkoutType!=3){
                    continue;
                }
                calBasic.setTime(Lib.getDateFromAPIDate(wd.StartDate));
                day = calBasic.get(Calendar.DAY_OF_YEAR);
                year = calBasic.get(Calendar.YEAR);
                int ydc = year*1000+day ;
                if (ydc==yd) {
                    // A PT match upgrades 1 to 3 and otherwise sets 2; only the first PT match
                    // counts.
                    hasWorkout = hasWorkout==1 ? 3 :2;
                    break;
                }
            }

            if (hasWorkout  > 0) {
                ArrayList<CellText> cellList = new ArrayList<>();
                if (hasWorkout  == 1) {   // workout
                    cellList.add(new CellText(" ", Color.BLACK, Color.BLACK));
                } else  if (hasWorkout  == 2){ // PT
                    cellList.add(new CellText(" ", Color.BLACK, Color.RED));
                }
                else  if (hasWorkout  == 3){ // workout and PT
                    cellList.add(new CellText(" ", Color.BLACK, Color.BLACK));
                    cellList.add(new CellText(" ", Color.BLACK, Color.RED));
                }
                Calendar calBasic2 = Calendar.getInstance();
                calBasic2.set(Calendar.DAY_OF_YEAR, yd);
                // The CellData carries cal's time, which is midnight of the day being marked.
                textToDisplay.put(calBasic2.getTimeInMillis(), new CellData(cal.getTime(), cellList , 0));
            }
            cal.add(Calendar.DAY_OF_MONTH,1);
        }

        // Each redraw selects today; the DOWNLOADPT handler reselects lastCell afterwards.
        calendarView.setDates(textToDisplay);
        calendarView.setTextFontSize(6);
        calendarView.SelectDay(Calendar.getInstance().getTime());
        calendarView.setMarkedDayUseDayColor(true);
        calendarView.setMarkTodayStyle(G2CalendarView.DateStyle.spot);

        calendarView.invalidate();
    }
 /**
  * Marks only the days of the displayed month, matching entries by day of month and month without
  * comparing the year.
  */
 private void z_Drawrings() {
        Date dt = calendarView.getDate();
        final Calendar calBasic = Calendar.getInstance();
        calBasic.setTime(dt);
        // Calendar.MONTH is zero-based, so the +1 here is undone by the month-1 comparisons below.
        int month = calBasic.get(Calendar.MONTH) + 1;
        final Calendar calWorkout = Calendar.getInstance();
        calWorkout.setTime(dt);

        textToDisplay.clear();
        int countdays=calBasic.getActualMaximum(Calendar.DAY_OF_MONTH);
     for (int i=1; i<=countdays;i++) {
        int hasWorkout = 0;
         for (WorkoutData wd: WorkoutList) {
             calBasic.setTime(Lib.getDateFromAPIDate(wd.StartDate));
             int day = calBasic.get(Calendar.DAY_OF_MONTH);
             int monthC = calBasic.get(Calendar.MONTH) ;
             if (i==day && monthC == month-1 && wd.WorkoutType==1) {
                 hasWorkout = 1;
                 break;
             }
         }
         for (WorkoutData wd: WorkoutList) {
             if (wd.WorkoutType!=3){
                 continue;
             }
             calWorkout.setTime(Lib.getDateFromAPIDate(wd.StartDate));
             int day = calWorkout.get(Calendar.DAY_OF_MONTH);
             int monthC = calWorkout.get(Calendar.MONTH) ;
             if (i==day && month-1 == monthC) {
                 hasWorkout = hasWorkout==1 ? 3 :2;
                 break;
             }
         }
         if (hasWorkout > 0) {
             ArrayList<CellText> cellList = new ArrayList<CellText>();
             if (hasWorkout == 1) {
                 cellList.add(new CellText(" ", Color.BLACK, Color.BLACK));
             } else if (hasWorkout == 2) {
                 cellList.add(new CellText(" ", Color.BLACK, Color.RED));
             } else if (hasWorkout == 3) {
                 cellList.add(new CellText(" ", Color.BLACK, Color.BLACK));
                 cellList.add(new CellText(" ", Color.BLACK, Color.RED));
             }
             // calBasic was moved to an entry's date while matching, so day and month are set
             // again before its time is used.
             calBasic.set(Calendar.DAY_OF_MONTH, i);
             calBasic.set(Calendar.MONTH, month-1);
             textToDisplay.put(calBasic.getTimeInMillis(), new CellData(calBasic.getTime(), cellList, 0));

         }
     }

        calendarView.setDates(textToDisplay);
        calendarView.setTextFontSize(6);
        calendarView.SelectDay(Calendar.getInstance().getTime());
        calendarView.setMarkedDayUseDayColor(true);
        calendarView.setMarkTodayStyle(G2CalendarView.DateStyle.spot);
    }

    /**
     * Abbreviated month as in goToMonth ("MMM yyyy"); onSwipe uses the full month name ("MMMM
     * yyyy").
     */
    private void SetMonthYear() {
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(sdf2.format(new Date()));
    }

    /**
     * Loads every workout and PT calendar entry from 7 days before the 1st of the displayed month
     * to 45 days later (for March 2024, 23 Feb 00:00 to 8 Apr 00:00), then merges and sorts them
     * by StartTime. WorkoutList is replaced first, so a failure in the first query leaves it empty
     * rather than still holding the previous month.
     */
    private void GetWorkouts() {
        try {
            WorkoutList = new ArrayList<WorkoutData>();
            Date Monday = new Date();
            Date Sunday = new Date();
            Date dt = calendarView.getDate();
            Calendar gCal = Calendar.getInstance();
            gCal.setTime(dt);
            gCal.set(gCal.get(Calendar.YEAR), gCal.get(Calendar.MONTH),1,0,0,0);
            gCal.add(Calendar.DAY_OF_MONTH,-7);
            long millis = gCal.getTimeInMillis();
            gCal.add(Calendar.DAY_OF_MONTH, 45);
            long millis2 = gCal.getTimeInMillis();
            WorkoutDataOpenHelper dataOpenHelper = WorkoutDataOpenHelper.getInstance(this);
            WorkoutList = dataOpenHelper.selectAllWorkoutsByDate(millis, millis2);
            ArrayList<WorkoutData> PtList = dataOpenHelper.selectPTCalendarsByDate(millis, millis2);
            WorkoutList.addAll(PtList);
            WorkoutList = sort(WorkoutList);
        } catch (Exception ex) {
        }
    }
    /**
     * Sorts in place by ascending StartTime and returns the same list. Collections.sort is stable,
     * so entries with equal times keep their order.
     */
    private ArrayList<WorkoutData> sort(ArrayList<WorkoutData> list){
        Collections.sort(list, new Comparator<WorkoutData>() {
            @Override
            public int compare(WorkoutData l, WorkoutData r) {
                if (l.StartTime<r.StartTime) {
                    return -1;
                } else if (l.StartTime>r.StartTime){
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });
        return list;
    }
    @Override
    public void onDateSelect(Cell cell) {
        // Stores the cell for later reselection, shows its day's entries, then calls
        // CanAddWorkoutToPT for its side effect of rebuilding FilterPTList.
        this.lastCell = cell;
        int day = cell.getDayOfMonth();
        int month = cell.getMonth();
        int year = cell.getYear();
        try {
            DisplayWorkoutList(year, month, day);
        } catch (Exception ex) {
        }

        CanAddWorkoutToPT();
    }

    /**
     * Picks the WorkoutList entries on the given day. The year isn't compared, but no month number
     * repeats within one 45-day window. An entry with AppointmentId above zero counts only when
     * the workout linked to that appointment isn't this entry: without a parent it goes to
     * DailyPTList, and with one to the shown list. Every type-3 entry is also added to
     * DailyPTList.
     */
    private void DisplayWorkoutList(int Year, int Month, int Day) {
        try {
            DailyWorkoutList = new ArrayList<WorkoutData>();
            DailyPTList = new ArrayList<WorkoutData>();
            if (WorkoutList.size() > 0) {
                for (WorkoutData item : WorkoutList) {
                    Date dt = Lib.getDateFromAPIDate(item.StartDate);
                    Calendar gCal = Calendar.getInstance();
                    gCal.setTime(dt);
                    int day = gCal.get(Calendar.DAY_OF_MONTH);
                    int month = gCal.get(Calendar.MONTH) ;
                    if (day == Day && month == Month ) {
                        if (item.AppointmentId > 0) {
                            WorkoutDataOpenHelper dataOpenHelper = WorkoutDataOpenHelper.getInstance(context);
                            if (!dataOpenHelper.SelectWorkoutIDForPT(item.AppointmentId).equals(item.WorkoutID)) {
                                if (item.ParentWorkoutID.isEmpty()) {
                                    DailyPTList.add(item);
                                } else {
                                    DailyWorkoutList.add(item);
                                }
                            }
                        } else {        // not  PT workout
                            DailyWorkoutList.add(item);
                        }

                        if (item.WorkoutType == 3) {
                            DailyPTList.add(item);
                        }
                    }
                }
                if (DailyPTList.size() > 1) {
                    DailyPTList = sort(DailyPTList);
                }

                if (DailyWorkoutList.size() > 1) {
                    DailyWorkoutList = sort(DailyWorkoutList);
                }

                // A new adapter is built on each call, so the click handler always resolves
                // positions against this day's list.
                adapter = new CalendarAdapter(context, DailyWorkoutList);
                lvWorkoutList.setAdapter(adapter);
                // Posted so the scroll runs after the list has been laid out with its new rows.
                scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });

            }


        } catch (Exception ex) {
        }
        // Outside the try, so FilterPTList is refreshed even when building the list stopped
        // partway.
        if (DailyPTList.size() > 0) {
            FilterPTList();
        }
    }

    @Override
    public void onSwipe(int i) {
        ClearDailyList();
        DailyWorkoutList = new ArrayList<WorkoutData>();
        DailyPTList = new ArrayList<WorkoutData>();
        // A positive value moves forward a month; zero or negative moves back.
        if (i > 0) {
            calendarView.nextMonth();
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
            txtMonthYear.setText(sdf2.format(calendarView.getDate()));
        } else {
            calendarView.previousMonth();
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
            txtMonthYear.setText(sdf2.format(calendarView.getDate()));
        }
        // Swiping skips goToMonth but repeats its reload-then-draw order.
        GetWorkouts();
        Drawrings();

    }


    private void fabOpen() {
        fabOpen = true;
        fabNewWorkout.setVisibility(View.VISIBLE);

        // The PT option shows only when a past PT session still lacks a workout; INVISIBLE keeps
        // its space in the layout.
        if (CanAddWorkoutToPT())
        {
            fabNewPTWorkout.setVisibility(View.VISIBLE);
        }
        else
        {
            fabNewPTWorkout.setVisibility(View.INVISIBLE);
        }

        // The sub-buttons slide up by the fabY1 and fabY2 dimensions; fabClose slides them back to
        // zero.
        fabNewWorkout.animate().translationY(-getResources().getDimension(R.dimen.fabY1));
        fabNewPTWorkout.animate().translationY(-getResources().getDimension(R.dimen.fabY2));
        fab.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    private void fabClose() {
        fabOpen = false;
        fab.setImageResource(android.R.drawable.ic_menu_add);
        fabNewWorkout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the buttons only if the menu wasn't reopened during the animation;
                // otherwise a late end would hide the buttons of an open menu.
                if (!fabOpen) {
                    fabNewWorkout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fabNewPTWorkout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fabOpen) {
                    fabNewPTWorkout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void fadeup() {
        fadeBackground.setVisibility(View.VISIBLE);
        // Shows a grey overlay behind the open menu; fadeaway removes it.
        fadeBackground.setBackgroundColor(getResources().getColor(R.color.laf_greyout));
    }

    private void fadeaway() {
        fadeBackground.setVisibility(View.GONE);
    }

    public class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // After a PT download, the window reloads and the rings redraw for the current
                // month.
                if (intent.getAction().equals("com.garrorex.workoutjournal.intent.DOWNLOADPT")) {
                    GetWorkouts();
                    Drawrings();

                    // Reselecting must follow Drawrings, which selects today; onDateSelect then
                    // rebuilds that day's list from the fresh data.
                    if (lastCell!=null) {
                        calendarView.SelectDay(lastCell.getDate());
                        onDateSelect(lastCell);
                    }

                }
                if (intent.getAction().equals("com.garrorex.garrorex.reservation.reservationUpdated")) {
                    // A reservation change starts a new workout download, with the same arguments
                    // onResume uses.
                    ServiceUtil su = new ServiceUtil();
                    su.DownLoadWorkout(true, false);
                }

            } catch (Exception ex) {
            }
        }
    }
}
