/*
 * Shows a month calendar of the user's workouts, marks the days that have workouts and lists the
 * workouts of a chosen day below it, where the user can add notes to one or start adding a
 * workout. Workouts come from the local workout calendar database. Each resume starts
 * DownloadWorkoutCalendarService and reads the database at once, and the receiver reads it again
 * when the service broadcasts its action. GetDateMarks loads a three-month window into
 * WorkoutCalendarList and marks its days, and LoadWorkoutDetail filters that same list for one
 * day, so the first must have run before the second. Month navigation by arrow or swipe stays
 * within a range that runs back about a year from the current month.
 */
package com.garrorex.garrorex.mycalendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BaseActivity;
import com.CoachMarkLib;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.api.CheckinSummary;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadWorkoutCalendarService;
import com.lib.AnalyticsLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the calendar view's date and swipe listener, and as the target that receives camera
 * permission prompt results. Because the instance is retained, its fields survive configuration
 * changes.
 */
public class MyCalendarHomeFragment extends Fragment implements G2CalendarView.OnDateSelectListener, G2CalendarView.OnSwipeListener, PermissionsPromptInterface {
    /**
     * Also sizes the query window: maxMonths/4 gives the three months that GetDateMarks loads.
     */
    static final int maxMonths = 12;              //max number of months the calendar can go back from the current date (12=1year)
    private BroadcastReceiver msgReceiver;
    /**
     * Holds one mark per exact start time in milliseconds. GetDateMarks rebuilds it from empty on
     * each call, and when two workouts share a timestamp it keeps the first one seen.
     */
    HashMap<Long, CellData> datesToMark = new HashMap<>();
    TextView txtMonthYear;
    ImageView imgNext, imgPrev;
    G2CalendarView calendarView;
    ListView listview_workouts;
    /**
     * Holds the workouts of the selected day shown in the list. LoadWorkoutDetail replaces it with
     * a new list and adapter, while navigation clears it in place and refreshes the adapter.
     */
    ArrayList<WorkoutItem> list;
    MyCalWorkoutDetailAdapter adapter;
    /**
     * Captured when the fragment instance is created and never updated afterwards. Both navigation
     * limits are therefore measured from that moment, not from the time of each click.
     */
    Calendar currentDate = Calendar.getInstance();
    /**
     * Keeps onResume from registering the receiver twice, and keeps onPause from unregistering a
     * receiver that is not registered.
     */
    private boolean receiverRegistered;
    private IntentFilter intentFilters;
    /**
     * Holds the workouts of the window loaded by GetDateMarks. It stays null until a query
     * succeeds, and LoadWorkoutDetail iterates it.
     */
    ArrayList<WorkoutItem> WorkoutCalendarList;
    private double latitude, longitude;

    /**
     * Passed to BaseActivity.PromptForPermission, so that the camera prompt result comes back to
     * OnPermessionPromptResult.
     */
    private PermissionsPromptInterface thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        thisFragment = this;
        // Matches the broadcast sent by the download service. The filter is built once here and
        // reused for every registration in onResume.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.DownloadWorkoutCalendarService");
        intentFilters.addCategory("android.intent.category.DEFAULT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycal_calendar, container, false);

        txtMonthYear = view.findViewById(R.id.txtMonthYear);
        // The first header uses the short month name. Headers written during navigation use the
        // full name, "MMMM yyyy".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(sdf.format(new Date()));
        calendarView = view.findViewById(R.id.calendar);
        calendarView.setOnDateSelectListener(this);
        calendarView.setOnSwipeListener(this);

        imgPrev = view.findViewById(R.id.imgPrev);                                  //previous month "<<<" --> clicked
        imgNext = view.findViewById(R.id.imgNext);                                  //next month ">>>" --> clicked

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward is allowed only while the shown date plus one month is still
                // before currentDate. For example, a shown date one month and one day before
                // currentDate passes this check, and MoveMonth then steps forward.
                Calendar nextdate = Calendar.getInstance();
                nextdate.setTime(calendarView.getDate());
                nextdate.add(Calendar.MONTH, 1);
                long start = nextdate.getTimeInMillis();
                if (start < currentDate.getTimeInMillis()) {
                    MoveMonth(true);
                }
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back is allowed only while the shown date plus maxMonths (12) months is
                // not before currentDate. For example, a shown date eleven months back plus twelve
                // lands one month after currentDate, so the check passes.
                Calendar nextdate = Calendar.getInstance();
                nextdate.setTime(calendarView.getDate());
                nextdate.add(Calendar.MONTH, maxMonths);                     //only one year back allowed via button navigation
                long start = nextdate.getTimeInMillis();
                if (start >= currentDate.getTimeInMillis()) {
                    MoveMonth(false);
                }
            }
        });

        listview_workouts = view.findViewById(R.id.listview_workouts);              //da list in the buttom del calendario
        // Opens the notes dialog for the workout at the tapped position of the current adapter.
        listview_workouts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                WorkoutItem item = adapter.getItem(i);
                AddNotesDialog(item);
            }
        });

        CoachMarkLib.ShowCoachMark(getActivity(), "WorkoutCalendarAdd");
        return view;
    }

    /**
     * Shows an edit box prefilled with the workout's notes. Confirming stores the text in the
     * database, restarts the host activity with its own intent so the screen is rebuilt, and
     * starts the download service with action "update" to sync the change. Cancel leaves the notes
     * as they were.
     */
    private void AddNotesDialog(final WorkoutItem item) {
        String title = (item.Notes.isEmpty() ? "Add Notes" : "Update Notes");
        final EditText input = new EditText(getActivity());
        input.setText(item.Notes);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(input);
        builder.setTitle(title).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,  int which) {
                AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addnotes");
                item.Notes = input.getText().toString();
                WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());
                db.WokroutCalendar_NotesUpdate(item);
                //Reload activity
                Intent intent = getActivity().getIntent();
                // These flags close the activities above the relaunched one and suppress the
                // transition animation, so finishing and restarting looks like an in-place
                // refresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().finish();
                startActivity(intent);

                Intent downloadWorkoutCalendarIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);     //update DB
                downloadWorkoutCalendarIntent.putExtra("action", "update");
                getActivity().startService(downloadWorkoutCalendarIntent);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    } //do nothing, just dismiss dialog
                }
        ).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a download to refresh the local database, then draws the marks and
        // today's list from what is already stored. The receiver redraws them once the service
        // broadcasts.
        Intent downloadWorkoutCalendarIntent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);              //refresh the local workout calendar DB
        getActivity().startService(downloadWorkoutCalendarIntent);

        // The receiver object is created once and reused by every register and unregister pair.
        if (msgReceiver == null) {
            msgReceiver = new MsgBroadcastReceiver();
        }

        // for local message broadcast
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((msgReceiver), intentFilters);
            receiverRegistered = true;
        }

        // Must run before LoadTodayWorkouts, because that method filters the WorkoutCalendarList
        // loaded here.
        GetDateMarks(false, false);
        LoadTodayWorkouts();
    }

    @Override
    public void onPause() {
        // While the fragment is paused its broadcasts are missed. The next onResume reloads from
        // the database instead.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    /**
     * Lists today's workouts, whatever month the calendar is showing. A workout is found only if
     * today falls inside the window last loaded by GetDateMarks.
     */
    public void LoadTodayWorkouts() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();       //today's date
        calendar.setTime(date);
        LoadWorkoutDetail(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    /**
     * A positive value moves forward; any other value, including zero, moves back. The limits are
     * the same as for the arrow buttons. The day list is emptied first, even when the move is
     * refused.
     */
    @Override
    public void onSwipe(int leftOrRight) {         //horizontally - onSwipe(-1) or onSwipe(1)
        list.clear();
        adapter.notifyDataSetChanged();

        Calendar nextdate = Calendar.getInstance();
        nextdate.setTime(calendarView.getDate());
        if (leftOrRight > 0) {
            nextdate.add(Calendar.MONTH, 1);
            long start = nextdate.getTimeInMillis();
            if (start < currentDate.getTimeInMillis()) {          //Questo controllo significa che non puoi andare avanti dal mese attuale
                calendarView.nextMonth();
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");     //Il calendario scorre di un mese avanti (onSwipe)
                txtMonthYear.setText(sdf.format(calendarView.getDate()));
                // Reloads the marks for the window around the newly shown month.
                GetDateMarks(true, true);
            }
        } else {
            nextdate.add(Calendar.MONTH, maxMonths);                   //only one year back allowed
            long start = nextdate.getTimeInMillis();
            if (start >= currentDate.getTimeInMillis()) {
                calendarView.previousMonth();
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");  //Il calendario scorre di un mese indietro (onSwipe)
                txtMonthYear.setText(sdf.format(calendarView.getDate()));
                GetDateMarks(false, true);
            }
        }
    }

    @Override
    public void onDateSelect(Cell cell) {
        LoadWorkoutDetail(cell.getDayOfMonth(), cell.getMonth(), cell.getYear());         //cell.getDayOfMonth() = day (1,2,3,4,...)   cell.getMonth() = 0 to 11    cell.getYear() = 2017, 2018
    }

    /**
     * Rebuilds the day list from WorkoutCalendarList alone, with no database query, so a day
     * outside the loaded three-month window gives an empty list. A new list and a new adapter are
     * created each time. Any exception from creating or setting the adapter is ignored.
     */
    private void LoadWorkoutDetail(int day, int month, int year) {           //Processing click on selected date
        list = new ArrayList<>();      //Il click cancella la lista precedentemente creata e la ricrea

        for (int i = 0; i < WorkoutCalendarList.size(); i++) {
            WorkoutItem workout = WorkoutCalendarList.get(i);                       //WorkoutCalendarList gathered from updated DB by function GetDateMarks()
            Date workoutDate = workout.StartDate;                                   //Looping over the list to find day and month matching the date selected
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(workoutDate);
            if (calendar.get(Calendar.YEAR) == year) {          //Is the workout in the selected year?
                if (calendar.get(Calendar.MONTH) == month) {    //Is it with month equal to the cell date selected?
                    if (calendar.get(Calendar.DAY_OF_MONTH) == day) {      //Is it with day of month = day ? (click action)
                        list.add(workout);                   //Building array list list with matching date
                    }
                }
            }
        }

        try {
            adapter = new MyCalWorkoutDetailAdapter(getActivity(), list);
            listview_workouts.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Shared by both arrow buttons after their range checks. It empties the day list, steps the
     * view one month, rewrites the header and reloads the marks.
     */
    private void MoveMonth(boolean is_forward) {               //Freccia "+" or "-" clicked
        list.clear();
        adapter.notifyDataSetChanged();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        if (!is_forward) {
            calendarView.previousMonth();
        } else {
            calendarView.nextMonth();
        }
        txtMonthYear.setText(sdf.format(calendarView.getDate()));
        GetDateMarks(is_forward, true);
    }

    /**
     * Queries the workouts from midnight on the 1st of the month before the shown one up to three
     * months later, and marks each distinct start time on the view. With month M shown, the span
     * runs from the 1st of M-1 to the 1st of M+2. If any workout in the window starts today, today
     * is selected. Errors from the query or the marking are logged and dropped.
     */
    private void GetDateMarks(boolean move, boolean includeDay) {
        datesToMark.clear();
        WorkoutCalendarDBOpenHelper db = WorkoutCalendarDBOpenHelper.getInstance(getActivity());      //Usa la funzione WokroutCalendar_SelectAll
        boolean selectDay = false;
        Calendar calendar_start = Calendar.getInstance();
        calendar_start.setTime(calendarView.getDate());                //date of the shown month
        calendar_start.getActualMaximum(Calendar.DATE);
        calendar_start.add(Calendar.MONTH, -1);          //Previous month
        calendar_start.set(Calendar.DAY_OF_MONTH, 1);
        calendar_start.set(Calendar.HOUR_OF_DAY,0);
        calendar_start.set(Calendar.MINUTE,0);
        calendar_start.set(Calendar.SECOND,0);
        calendar_start.set(Calendar.MILLISECOND,0);
        long lo_startDate = calendar_start.getTimeInMillis();
        // maxMonths/4 is 12/4 = 3, so the end is three months after the start.
        calendar_start.add(Calendar.MONTH, maxMonths/4);
        long lo_endDate = calendar_start.getTimeInMillis();                          //three months: previous, shown and next
        // Holds the time of this call and shadows the field of the same name. It is used only to
        // detect workouts that start today.
        long currentDate = Calendar.getInstance().getTimeInMillis();

        try {
            WorkoutCalendarList = db.WokroutCalendar_SelectAll(lo_startDate, lo_endDate);   //collect all the workouts between lo_startDate and lo_endDate
            if (WorkoutCalendarList.size() > 0) {                                                    //List is not empty
                // After the loop this holds the color of the last workout in the list, and that
                // single color is what setMarkedDayColor receives.
                String eventColor = "1";
                for (int i = 0; i < WorkoutCalendarList.size(); i++) {                               //Loop over dates in the db between lo_startDate and lo_endDate
                    WorkoutItem workout = WorkoutCalendarList.get(i);            //Get one workout date at a time
                    eventColor = workout.EventColor;
                    if (!datesToMark.containsKey(workout.StartDate.getTime()))   //Usa HashMap<Long, CellData> e date.getTime() = Date obj --> ms
                        datesToMark.put(workout.StartDate.getTime(), new CellData(workout.StartDate, workout.EventColor));

                    if (Lib.SameDay(workout.LongStartDate, currentDate))
                        selectDay = true;                                       //there is a workout today --> select today

                }
                // '#' is prepended before parsing, so EventColor must hold bare hex digits. A
                // value that parseColor rejects throws into the catch, and setDates is then
                // skipped.
                calendarView.setMarkedDayColor(Color.parseColor("#" + eventColor));
                calendarView.setDates(datesToMark);                     //Gli object Cell of the calendar contain the marked dates
            }
            // Set only when Lib.SameDay finds a workout in the window starting on the same day as
            // now.
            if (selectDay) {
                Calendar calendar = Calendar.getInstance();
                calendarView.SelectDay(calendar.getTime());
            }
        } catch (Exception e) {
            Log.d("kg","Error setting up dates");
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean granted, int requestCode) {
        if (granted) {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_yes");
        } else {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_no");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mycalendar_menu, menu);        //icona fotocamera
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        int clubId = FindLatestCheckinClub();
        if (id == R.id.menu_mycal_scan) {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_addworkout");
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_yes");
                WorkoutCalendarDBOpenHelper.getInstance(getActivity());    //Singleton to open the DB
                Intent intent = new Intent(getActivity(), MyCalendarFindClassActivity.class);              //Apertura classe activity su schermo "MyCalendarFindClassActivity"
                intent.putExtra("selectedClub", String.valueOf(clubId));                             //apertura immediata activity con il passaggio della club ID con extra "selectedClub"
                startActivity(intent);
            } else {  //Permission is not yet granted
                ((BaseActivity) getActivity()).PromptForPermission(thisFragment, Manifest.permission.CAMERA, false, 0);    //ask for the camera permission
            }
            return true;
        }
        // Returning false leaves any other item for the activity or other fragments to handle.
        return false;
    }

    /**
     * Returns the Club_ID of the check-in with the latest DateStr among those saved under
     * "MembershipCheckins". Returns -1 when nothing is saved or the list is empty.
     */
    private int FindLatestCheckinClub() {
        Util util = new Util();
        // DateStr is parsed with this US-locale pattern: 12-hour time with an AM/PM marker.
        final DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        ArrayList<CheckinSummary> report = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(), "MembershipCheckins");
        if (report != null && !report.isEmpty()) {
            // Sorts the loaded list in place, oldest first; a DateStr that fails to parse sorts
            // before every one that parses.
            Collections.sort(report, new Comparator<CheckinSummary>() {
                @Override
                public int compare(CheckinSummary o1, CheckinSummary o2) {
                    long t1 = Long.MIN_VALUE;
                    long t2 = Long.MIN_VALUE;
                    try {
                        t1 = df.parse(o1.DateStr).getTime();
                    } catch (Exception ex) {
                    }
                    try {
                        t2 = df.parse(o2.DateStr).getTime();
                    } catch (Exception ex) {
                    }
                    if (t1 < t2) return -1;
                    if (t1 > t2) return 1;
                    return 0;
                }
            });

            // After the ascending sort the last element is the newest check-in. Equal times keep
            // their loaded order, since Collections.sort is stable.
            int itemIndex = report.size() - 1;
            int lastClubID = report.get(itemIndex).Club_ID;
            return lastClubID;
        }
        return -1;
    }

    /**
     * Reloads the marks and today's list whenever the download service broadcasts. Any exception,
     * including one from a null action, is ignored.
     */
    public class MsgBroadcastReceiver extends BroadcastReceiver {       //Handling logic of msgReceiver variable inside "onResume" method
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.garrorex.DownloadWorkoutCalendarService")) {
                    GetDateMarks(false, false);
                    LoadTodayWorkouts();
                }
            } catch (Exception e) {
            }
        }
    }
}
