/*
 * Shows the classes one club holds today in a list, scrolled to the first class whose start time
 * is later than fifteen minutes ago, and lets the user switch clubs by tapping the club name,
 * which opens FindClubActivity and takes the chosen Club back. While the fragment is resumed, a
 * local broadcast carrying a list position turns that class into a WorkoutItem and opens a
 * confirmation dialog for adding it. The fields classes, club, clubID, wi and classAdapter are
 * shared between these paths. onCreateView must run before onResume, which writes to the views it
 * finds.
 */
package com.garrorex.garrorex.mycalendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyCalendarFindClassFragment extends Fragment {

    public static final int CLUB_REQUEST = 1000;
    /**
     * Matches only the add-workout action with the default category; the same action string is
     * checked again in the receiver.
     */
    private IntentFilter intentFilters;
    AddCalendarBroadcastReceiver msgReceiver;
    /**
     * Keeps registration and unregistration paired, so onPause never unregisters a receiver that
     * was not registered.
     */
    boolean receiverRegistered;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the fragment is started.
     */
    ActivityResultLauncher<Intent> startForResult;

    private ArrayList<AerobicClass> classes;
    private Club club;
    /**
     * Item being built for the latest broadcast; GetWorkoutTime and GetSubstitute write to this
     * field, not to a parameter.
     */
    private WorkoutItem wi;
    /**
     * Kept as a string here but parsed with Integer.parseInt when an item is built, so it must
     * hold digits.
     */
    private String clubID;

    private MyCalendarFindClassAdapter classAdapter;
    private ListView listView;
    private ListView classView;
    private TextView textview_clubname;
    private TextView textview_date;

    /**
     * Stores the id under "selectedClub", which onCreate reads back; a fragment built any other
     * way has no arguments to read.
     */
    public static Fragment newInstance(String selectedClubId){
        Bundle bundle = new Bundle();
        bundle.putString("selectedClub",selectedClubId);
        Fragment fragment = new MyCalendarFindClassFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubID = this.getArguments().getString("selectedClub");
        // Retained fields let classes survive a configuration change, so onResume skips the
        // reload.
        setRetainInstance(true);
        this.setHasOptionsMenu(true);

        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.AddWorkoutCalendar");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // Under this result key the extra is a serialized Club, not the
                                // string id that the arguments bundle stores under the same key.
                                club = (Club) data.getSerializableExtra("selectedClub");
                                clubID = club.getClubId();
                                // Clearing the list makes the next onResume reload classes for the
                                // newly chosen club.
                                classes = null;
                                textview_clubname.setText(club.getDescription());
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts are therefore handled only while the fragment is resumed.
        if(receiverRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(msgReceiver);
            receiverRegistered =false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once and reused on every later resume.
        if(msgReceiver ==null){
            msgReceiver = new AddCalendarBroadcastReceiver();
        }
        if(!receiverRegistered) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(msgReceiver, intentFilters);
            receiverRegistered =true;
        }

        boolean refresh = false;
        // A retained, non-empty list is kept as it is; a null or empty list is loaded again on
        // every resume.
        if (classes==null || classes.size()==0){
            refresh = true;
        }

        if (refresh){
            try {
                // Any failure here is only logged, and a null list is replaced by an empty one
                // below, so the screen still gets an adapter.
                ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
                helper.open();
                classes = helper.getClassesByClubIdTimeSensitive2(String.valueOf(clubID));
                // Must run right after classes is assigned, because it replaces the list with
                // today's entries only.
                GetTodayClasses();
                club = helper.getClubByClubID(String.valueOf(clubID));
                if(club !=null){
                    textview_clubname.setText(club.getDescription());
                }
            } catch (Exception e) {
                Log.d("LoadClasses", String.valueOf(e.getMessage()));
            }
            if (classes == null) {
                classes = new ArrayList<>();
            }

            // The adapter is rebuilt over the new list, and broadcast positions index into this
            // adapter.
            classAdapter = new MyCalendarFindClassAdapter(getActivity(), classes);
            classView.setAdapter(classAdapter);

            Calendar c = Calendar.getInstance();
            long mm = 1000 * 60 * 15;//15 minutes in milliseconds
            // Example: at 10:00 the threshold is 9:45, so a class that started at 9:50 is still
            // selected; if no class is later than the threshold, the selection is left unchanged.
            long currentDT = c.getTimeInMillis() - mm;
            for (int i=0; i<classes.size(); i++){
                if (classes.get(i).getStartTm()> currentDT ) {
                    classView.setSelection(i);
                    break;
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycal_findclass_fragment_list, container, false);

        // Both fields end up pointing to the same ListView.
        classView = (ListView) view.findViewById(R.id.listView_findclass);
        listView =  (ListView) view.findViewById(R.id.listView_findclass);

        textview_clubname = (TextView)view.findViewById(R.id.textview_clubname);
        // The chosen club comes back through the result callback set up in onCreate.
        textview_clubname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindClubActivity.class);
                startForResult.launch(intent);
            }
        });
        textview_date = (TextView)view.findViewById(R.id.textview_date);
        // Shows the English weekday name followed by the MM/dd/yy date in parentheses.
        String dt = getCurrentDay() +" (" +getCurrentDate()+")";
        textview_date.setText(dt);

        return view;
    }

    /**
     * Calendar numbers the days from 1 (Sunday) to 7 (Saturday), so each value maps to a name; the
     * empty default is never returned.
     */
    public String getCurrentDay(){
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        String sDay = "";
        switch (day){
            case 1: sDay = "Sunday"; break;
            case 2: sDay = "Monday"; break;
            case 3: sDay = "Tuesday"; break;
            case 4: sDay = "Wednesday"; break;
            case 5: sDay = "Thursday"; break;
            case 6: sDay = "Friday"; break;
            case 7: sDay = "Saturday"; break;
        }

        return sDay;
    }

    public String getCurrentDate(){
        String dt = "";
        // Uses the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        dt = sdf.format(new Date());
        return dt;
    }
    /**
     * Keeps the classes whose day id equals Calendar's DAY_OF_WEEK, so on a Monday (2) only
     * classes with day id 2 remain; the stored ids must use the same 1-to-7 numbering. An empty
     * list is left as it is, and classes must not be null.
     */
    private void GetTodayClasses(){
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);

        ArrayList<AerobicClass> tmplist = new ArrayList<>();
        if (classes.size()>0){
            for (AerobicClass c1 : classes) {
                if (c1.getDayId()==day){
                    tmplist.add(c1);
                }
            }
            classes = tmplist;
        }
    }
    /**
     * The dialog receives the finished item and the label "add ", and is shown through the
     * activity's support fragment manager.
     */
    private void ConfirmDialog(WorkoutItem item){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EventScanDialogFragment dialogFragment = EventScanDialogFragment.newInstance(item, "add ");
        dialogFragment.show(fm, null);
    }
    /**
     * Fills wi1 from the club, the stored customer and the class, then sets times and instructor
     * through GetWorkoutTime and GetSubstitute, which write to wi. That works only because the
     * receiver passes wi itself as wi1. Both calls must finish before ConfirmDialog so the dialog
     * gets a complete item. An empty club name stops here without a dialog, and any exception is
     * only logged.
     */
    private void AddClassToCalendar(int ClassID, WorkoutItem wi1, AerobicClass ac){

        try {
            Util util = new Util();
            // A missing stored customer makes the ID read below throw, which ends in the catch
            // with no dialog.
            CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
            String clubname = club.getDescription();
            if (clubname.isEmpty()){
                return;
            }
            wi1.ClubName = clubname;
            wi1.ClubID = Integer.parseInt(clubID);
            wi1.EventTypeID = ClassID;
            wi1.EventDescription = ac.getClassName();
            wi1.WorkoutTime  = ac.getStartTimeYYMMDD();
            wi1.ClassSchedulesID = ac.classScheduleId();
            wi1.CustomerID = customerBasic.ID;

            GetWorkoutTime(ac);
            GetSubstitute(ac);
            ConfirmDialog(wi1);

            } catch (Exception e) {
            Log.d("AddToCalendar",e.getMessage());
        }
    }
    /**
     * Later checks override earlier ones. Example: with instructor A and a substitute string B,
     * the item gets B and the substitute instructor id; a substitute class with a non-empty
     * substitute name overrides both.
     */
    private void GetSubstitute(AerobicClass ac){
        String instructorname = ac.getIntructorName();
        if (instructorname.length()>0){
            wi.InstructorName = instructorname;
            wi.InstructorID = ac.getInstructorId();
        }
        String sub = ac.getSubstitute();
        if (sub.length()>0){
            wi.InstructorName = sub;
            wi.InstructorID = ac._substituteInstructorId;
        }
        if (ac.isSubstituteClass()) {
            sub = ac.getSubstituteName();
            if (sub != null && sub.length()>0){
                wi.InstructorName = sub;
                wi.InstructorID = ac._substituteInstructorId;
            }
        }
    }
    /**
     * Combines each parsed time of day with today's year, month and day, then stores both the Date
     * and its epoch milliseconds. Example: an end time of 7:30 PM becomes today at 19:30.
     */
    private void GetWorkoutTime(AerobicClass ac){

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

        try {
            Calendar c = Calendar.getInstance();
            // Only the time of day is taken from these strings ("6:30PM" is read as "6:30 PM"); one
            // that is no time makes parse throw and the item keeps no dates.
            Date startdt = sdf.parse("01/01/2018 "+Lib.FormatshortTime(ac.getStartTimeYYMMDD()));
            Date enddt = sdf.parse("01/01/2018 "+Lib.FormatshortTime(ac.getEndTime()));
            c.setTime(startdt);

            // Month is zero-based in Calendar, and it is read and written with the same
            // convention, so no offset is needed.
            Calendar currentc = Calendar.getInstance();
            int currentyear = currentc.get(Calendar.YEAR);
            int currentday = currentc.get(Calendar.DAY_OF_MONTH);
            int currentmonth = currentc.get(Calendar.MONTH);
            c.set(Calendar.YEAR,currentyear);
            c.set(Calendar.MONTH,currentmonth);
            c.set(Calendar.DAY_OF_MONTH,currentday);
            startdt = c.getTime();
            long ticks1 = c.getTimeInMillis();
            // The same Calendar is reused, so the end time must be loaded and today's date applied
            // again before reading it.
            c.setTime(enddt);
            c.set(Calendar.YEAR,currentyear);
            c.set(Calendar.MONTH,currentmonth);
            c.set(Calendar.DAY_OF_MONTH,currentday);
            enddt = c.getTime();
            long ticks2 = c.getTimeInMillis();

            wi.StartDate =startdt ;
            wi.LongStartDate = ticks1;
            wi.EndDate = enddt;
            wi.LongEndDate = ticks2;

        } catch (Exception e) {
            Log.d("DateConvert",e.getMessage());
        }
    }
    /**
     * ClassID is a position in classAdapter, and -1 means the extra was absent. Every exception is
     * dropped silently, including a position out of range.
     */
    public class AddCalendarBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getAction().equals("com.garrorex.garrorex.AddWorkoutCalendar")){
                    int ClassID = intent.getIntExtra("ClassID",-1);
                    if(ClassID>=0) {
                        AerobicClass ac = classAdapter.getItem(ClassID);
                        wi = new WorkoutItem();
                        // The event type passed is always 1; the list position only selects which
                        // class is used.
                        AddClassToCalendar(1, wi, ac);
                    }
                }
            } catch (Exception ignored) { }
        }
    }
}
