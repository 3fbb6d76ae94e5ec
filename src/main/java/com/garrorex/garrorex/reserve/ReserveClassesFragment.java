/*
 * Shows one club's class schedule for a selected day and lets the user change the club, the date
 * and the category filter. onCreate resolves the club from a saved ReserveViewModel or the home
 * club, and builds the broadcast filters. GetClasses reads that day from the local club database
 * into scheduleList. BindData filters it by category, sets the count and name labels and attaches
 * a new adapter. onResume adds the calendar, registers the receivers and requests a download; the
 * receivers then refilter scheduleList and refresh the existing adapter, and onPause unregisters
 * them.
 */
package com.garrorex.garrorex.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Fragment state lives in fields shared by lifecycle callbacks, click listeners and the inner
 * broadcast receivers, all of which run on the main thread.
 */
@Deprecated()
public class ReserveClassesFragment extends Fragment implements ItemClickListener {
    /**
     * Club whose classes are shown; set from the saved view model in onCreate and replaced when
     * the user picks a club in the search sheet.
     */
    int ClubID;
    enum ScrollState{
        scrollable,
        atTop,
        atBottom
    }
    AerobicClass reservedclass;
    private IntentFilter filter;
    Date DateSelected,TodayDate,FirstDateOfWeek,LastDateOfWeek;
    ScrollState scrollState = ScrollState.scrollable;
    String _DateFormat1 = "MM/dd/yyyy";
    int scrollPage = 0,scrollWeek = 0;
    private BroadcastReceiver receiver;
    /**
     * True while receiver is registered with LocalBroadcastManager; onResume and onPause flip it
     * so each register is paired with one unregister.
     */
    boolean registered;
    Context context;
    Fragment  CalendarFragment;
    private ArrayList<ClassSchedule> classlist;
    private ProgressBar pBar;
    RecyclerView lvClassList;
    FragmentContainerView fcr_ReserveCalendar;
    TextView txtNumOfClasses;
    TextView txtClassNameList;
    ClassAdapter adapter;
    SimpleDateFormat format;
    /**
     * Selected day as MM/dd/yyyy text; passed to the local query, the adapter and the download
     * request, and replaced by the calendar's date-changed callback.
     */
    String strDateSelected;
    /**
     * Unfiltered list of the day's classes. GetClasses and GetClassScheduleDetail clear and refill
     * this same object, and FilterClasses derives the displayed subset from it.
     */
    ArrayList<ClassSchedule> scheduleList;
    private boolean isTaskRunning;
    /**
     * Persisted through util.SaveObject under the key Reservation_reservedata so the chosen club
     * and class type carry over to later instances.
     */
    private ReserveViewModel reserveData;
    Club club;
    /**
     * Criteria handed to the club search sheet; seeded from the current club in onCreate so the
     * search opens on the same brand and club.
     */
    SearchForClubCriteria previousSearchCriteria;
    Button btnBrand;
    ImageView imgFilter;
    Button btnClub;
    LinearLayout btnSearch;
    private BroadcastReceiver ClassTypeReceiver;
    private IntentFilter ClassTypeFilter;
    /**
     * Category ids used to filter classes; empty means no filtering. Replaced wholesale by
     * ClassTypeReceiver.
     */
    ArrayList<Integer> SelectedClassCategoriesList;
    boolean ClassTypeRegistered;
    boolean ClassReservationRegistered;
    private BroadcastReceiver ClassReservationReceiver;
    private IntentFilter ClassReservationFilter;
    boolean WaitlistConfirmRegistered;
    private BroadcastReceiver WaitlistConfirmReceiver;
    private IntentFilter WaitlistConfirmFilter;
    Util util;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used first; it is replaced by the activity further down, and
        // later Toasts and saves use that value.
        this.context = App.AppContext();

        //Init view model
        util = new Util();
        // A saved copy takes priority; only when none exists is the activity-scoped ViewModel
        // used, seeded with the home club and saved straight away so the next load finds it.
        reserveData = (ReserveViewModel)util.LoadObject(this.getActivity(), "Reservation_reservedata");
        if (reserveData == null){
            reserveData =
                    new ViewModelProvider(requireActivity()).get(ReserveViewModel.class);
            reserveData.clubId = App.homeClubId;
            util.SaveObject(context, "Reservation_reservedata", reserveData);
        }
        ClubID = reserveData.clubId;
        // A saved id of zero means no club was chosen, so the home club is shown instead.
        if (ClubID==0){
           ClubID = App.homeClubId;
        }

        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        club = dbHelper.getClubByClubID(String.valueOf(ClubID));
        // Without a matching club row the search criteria stay null; the search button then
        // creates empty criteria on click.
        if (club != null) {
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.brandId = club.BrandID;
            previousSearchCriteria.clubId = ClubID;
            previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
        }

        classlist = new ArrayList<>();

        // Each filter built here matches an action string that its paired receiver checks again in
        // onReceive, so the two strings must change together.
        filter = new IntentFilter("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ClassScheduleDownloadedReceiver();
        this.context = getActivity();
        format = new SimpleDateFormat(this._DateFormat1);
        scheduleList = new ArrayList<ClassSchedule>();
        // Formatting and then parsing back through MM/dd/yyyy drops the time of day: a reading of
        // 14:35 becomes the same date at 00:00. If parsing fails, TodayDate stays null while
        // strDateSelected is still set.
        DateSelected = Calendar.getInstance().getTime();
        strDateSelected = format.format(DateSelected);
        try {
            DateSelected = format.parse(strDateSelected);
            TodayDate = DateSelected;
        } catch (Exception e) {
        }

        ClassTypeFilter = new IntentFilter("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE");
        ClassTypeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassTypeReceiver = new ClassTypeReceiver();

        //Set the selector
        SelectedClassCategoriesList  = new ArrayList<>();
        // classType "0" stands for all types; any other value is parsed as a single category id,
        // so "7" yields the list [7]. A non-numeric value would throw out of onCreate.
        if(reserveData!=null && !reserveData.classType.equals("0")){
            SelectedClassCategoriesList.add(Integer.parseInt(reserveData.classType));
        }

        ClassReservationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassReservationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassReservationReceiver = new ClassReservationReceiver();
        WaitlistConfirmFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE");
        WaitlistConfirmFilter.addCategory(Intent.CATEGORY_DEFAULT);
        WaitlistConfirmReceiver = new WaitlistConfirmReceiver();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.reserve_classes, container, false);
        // Views are looked up here before GetClasses runs at the end, because BindData writes to
        // txtNumOfClasses, txtClassNameList and lvClassList.
        this.fcr_ReserveCalendar = (FragmentContainerView) rootView.findViewById(R.id.fcr_ReserveCalendar_classes);
        this.lvClassList = (RecyclerView) rootView.findViewById(R.id.lvClassList);
        pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        txtNumOfClasses = (TextView)rootView.findViewById(R.id.txtNumOfClasses);
        txtClassNameList = (TextView)rootView.findViewById(R.id.txtClassNameList);
        btnBrand = (Button)rootView.findViewById(R.id.btnBrand);
        btnClub = (Button)rootView.findViewById(R.id.btnClub);
        // The buttons start with the club found in onCreate; without one they keep their layout
        // text.
        if (club!= null){
            btnBrand.setText(brandName(club.BrandID));
            btnClub.setText(club.getDescription());
        }
        btnSearch = (LinearLayout)rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Criteria are reused across opens so the sheet starts from the last choice; a
                // fresh instance is stored back so the next open reuses it too.
                SearchForClubCriteria searchCriteria = ReserveClassesFragment.this.previousSearchCriteria;
                if (searchCriteria == null) {
                    searchCriteria = new SearchForClubCriteria();
                    ReserveClassesFragment.this.previousSearchCriteria = searchCriteria;
                }
                searchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;

                SearchForClubMiniFragment searchForClubActivity = SearchForClubMiniFragment.newInstance(searchCriteria);
                searchForClubActivity.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        Log.d("krg", "search canceled");
                    }
                });
                searchForClubActivity.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club selectedClub, SearchForClubCriteria selectedCriteria) {
                        // Picking a club updates the labels and persists the new id. It then shows
                        // whatever the local database already holds for the selected date and asks
                        // for a fresh download for the same club and date.
                        previousSearchCriteria = selectedCriteria;
                        btnBrand.setText(brandName(selectedClub.BrandID));
                        btnClub.setText(selectedClub.getDescription());

                        //Save the reserve data view model values
                        ClubID = Integer.parseInt(selectedClub.getClubId());
                        reserveData.clubId = ClubID;
                        util.SaveObject(context, "Reservation_reservedata", reserveData);
                        GetClasses();
                        try {
                            ServiceUtil.DownloadClassSchedule(ClubID,strDateSelected);
                        } catch (Exception err) {
                            Log.d("lai", err.getMessage());
                        }
                    }
                });
                searchForClubActivity.show(getActivity(), searchForClubActivity, R.id.clubSearchFragment);
            }
        });
        imgFilter = rootView.findViewById(R.id.imgFilter);
        // The category dialog is opened with the current selection; its result arrives later
        // through ClassTypeReceiver rather than as a return value.
        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    showClassCategoryDialog();

                } catch (Exception err) {
                    Log.d("lai", err.getMessage());
                }

            }
        });


        // The first bind comes from the local database, so the list has content before any
        // download finishes.
        try {
            GetClasses();
        } catch (Exception err) {
            Log.d("lai", err.getMessage());
        }
        return rootView;
    }

    /**
     * Maps brand ids 3, 4 and 5 to their display names; every other id gets the default name.
     */
    private String brandName(int brandId){
        switch (brandId){
            case 3:
                return "City Sports";
            case 5:
                return "Club Studio";
            case 4:
                return "Esporta";
            default:
                 return "LA Fitness";
        }
    }

    /**
     * Passes the selection under Reservation_SelectedClassCategoriesList, the same key
     * ClassTypeReceiver reads the updated list from.
     */
    private void showClassCategoryDialog() {
        FragmentManager fm = getChildFragmentManager();
        ClassCategoryFilterDialog classcategoryfilterdialog = new ClassCategoryFilterDialog();
        Bundle bundle = new Bundle();

        bundle.putSerializable("Reservation_SelectedClassCategoriesList", SelectedClassCategoriesList);
        classcategoryfilterdialog.setArguments(bundle);
        classcategoryfilterdialog.show(fm, null);
    }




    /**
     * Skipped until onCreateView has found the container.
     */
    private void addCalendar() {
        if (fcr_ReserveCalendar == null)
            return;

        // The calendar is looked up in the activity's fragment manager by container id, so
        // repeated resumes add it only once; the date listener is attached only when the calendar
        // is newly created.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        CalendarFragment = fm.findFragmentById(R.id.fcr_ReserveCalendar_classes);
        if (CalendarFragment == null) {
            CalendarFragment = new ReserveCalendarFragment(ReservationsDBOpenHelper.typeClass);
            fm.beginTransaction().add(R.id.fcr_ReserveCalendar_classes, CalendarFragment)
                    .commit();
            ((ReserveCalendarFragment) CalendarFragment).setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
                @Override
                public void onDateChangedListener(String dateString) {
                    // A new date reloads from the local database only; no download is requested
                    // here.
                    ReserveClassesFragment.this.strDateSelected = dateString;
                    GetClasses();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addCalendar();

        // Receivers are registered on every resume and removed in onPause, so broadcasts sent
        // while the fragment is paused are not handled.
        if (!registered) {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(
                            receiver,
                            filter
                    );

            registered = true;
        }
        if (!ClassTypeRegistered) {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(
                            ClassTypeReceiver,
                            ClassTypeFilter
                    );

            ClassTypeRegistered = true;
        }
        if (!ClassReservationRegistered) {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(
                            ClassReservationReceiver,
                            ClassReservationFilter
                    );

            ClassReservationRegistered = true;
        }
        try {
            // Each resume requests a schedule download for the current club and date;
            // ClassScheduleDownloadedReceiver handles the result when its done action arrives.
            ServiceUtil.DownloadClassSchedule(ClubID,strDateSelected);

        } catch (Exception err) {
            Log.d("lai", err.getMessage());
        }
    }


    /**
     * Rebuilds scheduleList from the local database for ClubID and strDateSelected, then rebinds
     * the list.
     */
    private void GetClasses(){
        this.scheduleList.clear();
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        // The helper is closed right after the query; the returned list is already filled, so the
        // loop below needs no open database.
        ArrayList<AerobicClass> classes = dbHelper.getClassesByClubIdByDateByCustomerID(String.valueOf(ClubID),strDateSelected);
        dbHelper.close();
        for(AerobicClass aerobicClass : classes){
            if (aerobicClass != null){
                ClassSchedule schedule = new ClassSchedule();
                schedule.aerobicClass = aerobicClass;
                // Reservability is computed once per load from canReserve and stored on the
                // schedule for the adapter.
                schedule.IsCanReserve = schedule.aerobicClass.canReserve();
                Calendar _today = Calendar.getInstance();
                this.scheduleList.add(schedule);
            }
        }
        if (classes.size()==0)
            this.scheduleList.clear();
        this.BindData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        if (registered) {
            lbm.unregisterReceiver(receiver);
            registered = false;
        }
        if (ClassTypeRegistered) {
            lbm.unregisterReceiver(ClassTypeReceiver);
            ClassTypeRegistered = false;
        }
        if (ClassReservationRegistered) {
            lbm.unregisterReceiver(ClassReservationReceiver);
            ClassReservationRegistered = false;
        }
    }

    /**
     * Stores the optional interested flag and message from the waitlist-confirm broadcast, then
     * refreshes the current adapter with the filtered schedule.
     */
    public class WaitlistConfirmReceiver extends BroadcastReceiver {
        boolean Interested;
        String  message;
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE")) {

                    // Missing extras leave the previous values in place, since these fields belong
                    // to the receiver instance and persist between broadcasts.
                    if (intent.hasExtra("interested"))
                        Interested = intent.getBooleanExtra("interested",false);
                    if (intent.hasExtra("message"))
                        message = intent.getStringExtra("message");
                    if (intent.hasExtra("confirmedclass"))
                        reservedclass =
                                (AerobicClass) intent.getSerializableExtra("reservedclass");

                    // The adapter is taken from the RecyclerView, so BindData must already have
                    // run; otherwise the null adapter throws and the catch below drops the update.
                    if (scheduleList!= null){
                        ArrayList<ClassSchedule> UpdatedClassList = FilterClasses(scheduleList);
                        adapter = (ClassAdapter) lvClassList.getAdapter();
                        adapter.RefreshData(UpdatedClassList);
                    }

                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }
            } catch (Exception err) {
            }
        }
    }

    /**
     * Records the class just reserved and redraws the rows from the current schedule.
     */
    public class ClassReservationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {

                    if (intent.hasExtra("reservedclass"))
                        reservedclass =
                                (AerobicClass) intent.getSerializableExtra("reservedclass");
                    // Only the row contents are refreshed; the count and name labels are left
                    // unchanged.
                    if (scheduleList!= null){
                        ArrayList<ClassSchedule> UpdatedClassList = FilterClasses(scheduleList);
                        adapter = (ClassAdapter) lvClassList.getAdapter();
                        adapter.RefreshData(UpdatedClassList);
                    }
                }
            } catch (Exception err) {
            }
        }
    }

    // With no category selected, the full schedule list is returned.
    private ArrayList<ClassSchedule> FilterClasses(ArrayList<ClassSchedule>scheduleList ){
        ArrayList<ClassSchedule> FilterList = new ArrayList<ClassSchedule>();
        if (SelectedClassCategoriesList != null && SelectedClassCategoriesList.size()>0){
            if (scheduleList != null && scheduleList.size()>0)
                for (ClassSchedule classs : scheduleList) {
                    // Matching is by _classCategoryID; with categories [2, 5], a class in category
                    // 5 is kept and one in category 3 is dropped.
                    if (SelectedClassCategoriesList.contains(classs.aerobicClass._classCategoryID))
                        FilterList.add(classs);
                }
            return FilterList;
        }
        else{
            return this.scheduleList;
        }
    }

    /**
     * Count label: 1 reads "1 Class", 3 reads "3 Classes", and 0 also takes the singular form.
     */
    private void SetTotalClasses(ArrayList<ClassSchedule> AddedList){
        String ckname="";
        int mycount = AddedList.size();
        HashMap<String,String> nameList = new HashMap<String, String>();
        if (mycount>1)
            this.txtNumOfClasses.setText(AddedList.size() + " Classes");
        else
            this.txtNumOfClasses.setText(AddedList.size() + " Class");


        // Name label: when nothing was filtered out it shows All, and when either list is empty it
        // is blank. Otherwise it lists each distinct class name once, in order of first
        // appearance, each followed by a comma and space, so Yoga, Yoga, Spin gives "Yoga, Spin,
        // ".
        if (scheduleList.size() == AddedList.size())
            txtClassNameList.setText("All");
        else if(scheduleList.size() == 0 || AddedList.size() == 0)
            txtClassNameList.setText("");
        else {
            for (ClassSchedule c : AddedList) {
                if (!nameList.containsKey(c.aerobicClass.getClassName())) {
                    nameList.put(c.aerobicClass.getClassName(), c.aerobicClass.getClassName());
                    ckname = ckname + c.aerobicClass.getClassName() + ", ";
                }
            }
            txtClassNameList.setText(ckname);
        }
    }

    /**
     * Replaces scheduleList with the entries of AddedList whose CLASS_SCHEDULES_ID is found
     * locally, attaching the full class record to each and dropping the rest. AddedList must be a
     * different list from scheduleList, because the field is cleared before AddedList is read. The
     * field object itself is returned, so callers share it.
     */
    public ArrayList<ClassSchedule> GetClassScheduleDetail(ArrayList<ClassSchedule> AddedList){
        this.scheduleList.clear();
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(getActivity());
        for (ClassSchedule classs:AddedList) {
            AerobicClass aerobicClass = dbHelper.getClassScheduleByClassScheduleID(classs.CLASS_SCHEDULES_ID);
            if (aerobicClass != null){
                classs.aerobicClass = aerobicClass;
                this.scheduleList.add(classs);
            }
        }

        return this.scheduleList;
    }

    /**
     * Builds a new adapter each time from either the filtered or the full list, and updates the
     * labels from the same list the adapter shows.
     */
    private void BindData()
    {
        if (SelectedClassCategoriesList.size()>0){
            ArrayList<ClassSchedule> UpdatedClassList = FilterClasses(scheduleList);
            SetTotalClasses(UpdatedClassList);
            adapter = new ClassAdapter(getActivity(), UpdatedClassList,strDateSelected,false, false);
        }
        else{
            SetTotalClasses(scheduleList);
            adapter = new ClassAdapter(getActivity(), scheduleList,strDateSelected,false, false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lvClassList.setLayoutManager(linearLayoutManager);
        lvClassList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches schedules from the remote API off the main thread and binds them; the parameters are
     * the club id as text and the date string.
     */
    private class GetClassSchedules extends G2AsyncTask<String, ArrayList<ClassSchedule>> {

        int connectionState;

        public GetClassSchedules() {
            // The connection state is sampled when the task is constructed, not when it runs.
            connectionState = Lib.ConnectionState();
        }

        @Override
        protected void onPreExecute() {
            lvClassList.setVisibility(View.GONE);
            txtClassNameList.setVisibility(View.INVISIBLE);
            txtNumOfClasses.setVisibility(View.INVISIBLE);
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onTimeout() {
            pBar.setVisibility(View.GONE);
            Toast.makeText(context, "Unable to retrieve class schedules, please try again!",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected ArrayList<ClassSchedule> doInBackground(
                String... parameters) {
            ArrayList<ClassSchedule> items;
            try{
                // A negative connection state skips the call and yields an empty list, as does any
                // exception, so a failure reaches onPostExecute as an empty list rather than an
                // error.
                if(connectionState >= 0){
                    com.garrorex.api.Lib api = new com.garrorex.api.Lib();
                    int clubId = Integer.valueOf(parameters[0]);
                    String date = parameters[1];

                    ClassScheduleRequest request = new ClassScheduleRequest();
                    request.ClubID=clubId;
                    request.StartDate=date;

                    items = api.GetClassesByClubByCustomer(getActivity(), request);
                }
                else
                    items = new ArrayList<ClassSchedule>();

            } catch (Exception err) {
                Log.d("lai", err.getMessage());
                items = new ArrayList<ClassSchedule>();
            }

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ClassSchedule> result) {
            try {
                pBar.setVisibility(View.GONE);
                lvClassList.setVisibility(View.VISIBLE);
                txtClassNameList.setVisibility(View.VISIBLE);
                txtNumOfClasses.setVisibility(View.VISIBLE);
                // The detail lookup swaps each API item for its local class record before binding.
                scheduleList = GetClassScheduleDetail(result);
                BindData();

            } catch (Exception e) {
                Log.d("GetClassSchedule - PostExecute", e.getLocalizedMessage());
            }
        }

    }

    /**
     * Handles the download-done broadcast: resolves the received schedule against the local
     * database, filters it, then refreshes the existing adapter and the labels.
     */
    public class ClassScheduleDownloadedReceiver extends BroadcastReceiver {
        ArrayList<ClassSchedule> scheduleList2;
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE")) {
                    Toast.makeText(context, "Class schedules updated",
                            Toast.LENGTH_SHORT).show();

                    ArrayList<ClassSchedule> scheduleList =
                            (ArrayList<ClassSchedule>) intent.getSerializableExtra("Reservation_classschedule");
                    if (scheduleList != null) {
                        // GetClassScheduleDetail refills and returns the field itself, so
                        // SetTotalClasses compares against the new list and the assignment below
                        // keeps the same object.
                        scheduleList2 = GetClassScheduleDetail(scheduleList);
                        if (scheduleList2 != null){
                            ArrayList<ClassSchedule> UpdatedClassList = FilterClasses(scheduleList2);
                            adapter = (ClassAdapter) lvClassList.getAdapter();
                            adapter.RefreshData(UpdatedClassList);
                            SetTotalClasses(UpdatedClassList);
                            ReserveClassesFragment.this.scheduleList = scheduleList2;
                        }
                    }
                }
            } catch (Exception err) {
                Log.d("lai", err.getMessage());
            }

        }
    }

    public class ClassTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE")) {


                    // The list from the dialog replaces the selection entirely; the current
                    // schedule is then refiltered and the labels recounted without a reload.
                    SelectedClassCategoriesList =
                            (ArrayList<Integer>) intent.getSerializableExtra("Reservation_SelectedClassCategoriesList");

                            ArrayList<ClassSchedule> UpdatedClassList = FilterClasses(scheduleList);
                            adapter = (ClassAdapter) lvClassList.getAdapter();
                            adapter.RefreshData(UpdatedClassList);
                            SetTotalClasses(UpdatedClassList);
                }
            } catch (Exception err) {
                Log.d("lai", err.getMessage());
            }
        }
    }


    /**
     * Reloads from the local database for the current ClubID and strDateSelected; errors are
     * ignored.
     */
    private void GetClassSchedules(String clubId, String date) {
        try {
            GetClasses();
        } catch (Exception err) {
        }
    }

    /**
     * Row taps through ItemClickListener are not handled here.
     */
    @Override
    public void onClick(View view, int position) {

    }

    /**
     * Reloads the selected day's classes for the current club.
     */
    private void ShowNextWeekClass(boolean stageeffect) {
        new ReserveCalendarFragment(ReservationsDBOpenHelper.typeClass);
        GetClassSchedules(String.valueOf(ClubID), strDateSelected);
    }
}
