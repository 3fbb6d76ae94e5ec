/*
 * Shows one day's bookable class schedule for one club. onCreate works out the club, class type
 * and category filter from the fragment arguments, the host activity's intent and a saved search,
 * and onCreateView fills the list from the local club database. On resume, five local broadcast
 * receivers are registered and a schedule download is requested through ServiceUtil;
 * ClassScheduleDownloadedReceiver merges the downloaded entries with local class details, filters
 * them, refreshes the list and then arms a one-shot Timer that requests the next download. Every
 * download request is built from the shared fields strClubIDs2, strClassIDs2, UICategoryIDs and
 * strDateSelected, which onResume prepares. The other receivers handle category filter results,
 * booking and cancellation results and waitlist confirmations, and onPause cancels the timer and
 * unregisters all five.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.google.android.material.snackbar.Snackbar;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.clubstudio.ItemClickListener;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.search.clubs.ClubMapActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PermissionsPromptInterface so the host activity can report the calendar permission
 * result back through OnPermessionPromptResult. The ItemClickListener callback onClick takes no
 * action here.
 */
public class ReserveClassCSTFragment extends Fragment implements ItemClickListener, PermissionsPromptInterface {

    private ProgressBar progressBar;

    String Book_Page_Title_ForNoSchedule;
    enum ScrollState {scrollable, atTop, atBottom;}
    TextView textViewClubAddress,textViewClubCity,txtCLubName;
    TextView txtDisclaimer;
    LinearLayout llSearchAddress;
    ImageView imageView_searchClubMagify;
    ScrollState scrollState=ScrollState.scrollable;
    /**
     * Categories offered by the club in ClubID, loaded once by GetClassCategories in onCreate.
     * When it is empty, onCreateView hides the filter icon.
     */
    ArrayList<ClassCategory> ClassCategories;
    /**
     * Categories the user picked. While this list is non-empty, FilterClasses matches classes by
     * category alone and ignores the class/pool split in ClassTypeID.
     */
    ArrayList<ClassCategory> SelectedClassCategoriesList;
    LinearLayout btnSearch,llBookClass;
    ImageView imgFilter,imgFavorite;
    TextView txtNumOfClasses,txtClassNameList;
    private RadioGroup radioGroup;
    RadioButton rbClass,rbPool;
    Button btnBrand, btnClub;
    RecyclerView lvClassList;
    TextView txtNoClass,txtDisclaimer2;
    FrameLayout fcr_ReserveCalendar;
    Fragment CalendarFragment;
    ReserveCalendarWidget2 reserveCalendarWidget;
    boolean FromByLocation;
    boolean HasPoolReservation;
    ClassAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    int scrollPage=0;
    int scrollWeek=0;
    Date FirstDateOfWeek, LastDateOfWeek;
    private ArrayList<ClassSchedule> classlist;
    /**
     * Value of the host intent's "classids" extra, or empty. A non-null extra also replaces
     * strClassIDs from the arguments.
     */
    String classIds="";
    boolean enableClubSearch = true;
    /**
     * strClubIDs and strClassIDs feed the local database queries. strClubIDs2 and strClassIDs2 are
     * the copies with single quotes removed that onResume builds for download requests.
     */
    String strClubIDs = "";
    String strClassIDs = "";
    String UICategoryIDs = "";
    String strClubID ="";
    String strClubIDs2 ="";
    String strClassIDs2 ="";
    String SelectedClubID ="";
    /**
     * Passed to every ClassAdapter. It is true when no club record was resolved or App.ClubBrandId
     * is 5.
     */
    boolean ShowClubInfo = false;
    private double lat;
    private double lon;
    String city="";
    private boolean isTaskRunning;

    /**
     * Key under which Util persists the SearchForClubCriteria shared with the club search screen.
     */
    String SAVED_SEARCH = "saved_search_reserve_classes";
    /**
     * Every date string here uses this pattern. A download reply is accepted only when its
     * "dateselected" extra equals strDateSelected exactly.
     */
    String _DateFormat1 = "MM/dd/yyyy";
    SearchForClubCriteria previousSearchCriteria;
    Util util;
    /**
     * The single club whose booking window, categories and saved reserve data are used. It can
     * differ from the comma-separated ids in strClubIDs.
     */
    int ClubID;
    Context context;
    SimpleDateFormat format;
    ArrayList<ClassSchedule> scheduleList;
    /**
     * DateSelected is produced by formatting and then parsing, so it holds local midnight of the
     * chosen day. StartRefreshTimer relies on that when it counts days ahead.
     */
    Date TodayDate, DateSelected;
    String strDateSelected;
    String strDisclaimer;
    String ClassType;
    Club club;
    /**
     * 0 shows every class whose ClassTypeId is not 19. 19 shows only classes of type 19, which is
     * what the pool radio button selects.
     */
    int ClassTypeID=0;
    boolean FromShortCut = false;
    boolean FromBanner = false;
    String ServiceHomeClubID;

    /** Class Filter */
    private IntentFilter ClassTypeFilter;
    private BroadcastReceiver ClassTypeReceiver;
    /**
     * Each receiver has a registered flag so that onResume registers it once and onPause
     * unregisters only what was registered.
     */
    boolean ClassTypeRegistered;
    public class ClassTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent == null) {return;}
                String action = intent.getAction();
                if (action.equals("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE")) {
                    // The dialog's selection replaces the current list. The class ids are cleared
                    // so that the local query and the download are no longer narrowed to explicit
                    // classes and the category choice governs the list. The local list is rebuilt
                    // at once, and the download then refreshes it.
                    SelectedClassCategoriesList = (ArrayList<ClassCategory>) intent.getSerializableExtra("Reservation_SelectedClassCategoriesList");

                    strClassIDs = "";
                    strClassIDs2 = "";

                    GetClasses();
                    ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs,strDateSelected);
                }
                } catch (Exception e) {
                    Log.d("lai",e.getMessage());
            }
        }
    }

    /** Reservation */
    private IntentFilter ClassReservationFilter;
    private BroadcastReceiver ClassReservationReceiver;
    boolean ClassReservationRegistered;
    /**
     * Handles the result of a booking. errCode -4 opens ClassReservationDialog with the returned
     * class and message. Any other code is split on status: success may prompt for a calendar
     * reminder and then reloads the schedule, and failure shows the message as a toast.
     */
    public class ClassReservationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {return;}
                String action = intent.getAction();
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE")) {
                    if (intent.hasExtra("class")) {
                        // Kept in a fragment field because AddToCalendar reads it later, which can
                        // be after a permission prompt returns through OnPermessionPromptResult.
                        classInfo = (AerobicClass) intent.getSerializableExtra("class");
                    }
                    boolean status = intent.getBooleanExtra("status",false);
                    boolean addtoCal = intent.getBooleanExtra("addtocalendar", false);
                    String message = intent.getStringExtra("message");
                    int errCode = intent.getIntExtra("errcode", 0);
                        if (errCode == -4) {
                            FragmentManager Reservefragm = getActivity().getSupportFragmentManager();
                            DialogFragment dialogReserve = ClassReservationDialog.newInstance(classInfo, message);
                            dialogReserve.show(Reservefragm, null);
                        } else {
                            if (status == true) {
                                if (addtoCal) {
                                    AddToCalendarPrompt();
                                }
                                ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                            } else {
                                if (errCode != -4) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    } catch(Exception e){
                    }
                }
            }

    /** Confirm */
    private IntentFilter WaitlistConfirmFilter;
    private BroadcastReceiver WaitlistConfirmReceiver;
    boolean WaitlistConfirmRegistered;
    /**
     * Interested is a field that persists between broadcasts. A confirmation without the
     * "interested" extra reuses the previous value, which starts as false, so it shows the removal
     * message.
     */
    public class WaitlistConfirmReceiver extends BroadcastReceiver {
        String message;
        boolean Interested;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {return;}
                String action = intent.getAction();
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE")) {
                    // An error carries the server's message, which the dialog shows itself.
                    if (!intent.getBooleanExtra("status", true)) return;
                    if (intent.hasExtra("interested")) {
                        Interested = intent.getBooleanExtra("interested",false);
                    }
                    if (Interested) {
                        message = "Thank you. Your reservation has been confirmed.";
                    } else {
                        message = "You were removed from waitlist.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Cancellation */
    private IntentFilter ClassCancellationFilter;
    private BroadcastReceiver ClassCancellationReceiver;
    boolean ClassCancellationRegistered;
    /**
     * A non-empty message is only shown as a toast. An empty one reloads the schedule. A booking's
     * failure, which carries status false, is left to ClassReservationReceiver.
     */
    public class ClassCancellationReceiver extends BroadcastReceiver {
        String message = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {return;}
                String action = intent.getAction();
                // ClassCancellationFilter uses the same action as ClassReservationFilter. A
                // successful broadcast that carries a "message" extra therefore reaches both this
                // receiver and ClassReservationReceiver.
                if (action.equals("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE") && intent.hasExtra("message") && intent.getBooleanExtra("status", false)) {
                    message = intent.getStringExtra("message");
                    if (!message.equals("")) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs,strDateSelected);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /** Schedule download */
    private IntentFilter filter;
    boolean registered;
    /**
     * Club, class type, class ids and category, persisted under "Reservation_reservedata" with
     * Util. onCreate reloads the object, overwrites it with the current values and saves it again.
     */
    private ReserveViewModel reserveData;
    /**
     * The framework recreates fragments through a public no-argument constructor, so all inputs
     * travel in the argument Bundle built by the factories below.
     */
    public ReserveClassCSTFragment() {
    }

    /**
     * The club id is stored twice: as the "selectedClub" argument, which onCreate copies into
     * strClubID and strClubIDs, and directly in SelectedClubID, which onCreate parses into ClubID.
     */
    public static ReserveClassCSTFragment newInstance(String selectedClub) {
        Bundle args = new Bundle();
        args.putString("selectedClub", selectedClub);
        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.SelectedClubID = selectedClub;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the schedule for the service home club. onCreate and onResume treat a ServiceHomeClub
     * of "0" as App.homeClubId.
     */
    public static ReserveClassCSTFragment newInstance(boolean Shortcut, String ServiceHomeClub) {
        Bundle args = new Bundle();
        args.putBoolean("shortcut", Shortcut);
        args.putString("ServiceHomeClub", ServiceHomeClub);
        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The club and class id lists are put in the Bundle as Serializable values, and onCreate casts
     * them back to String.
     */
    public static ReserveClassCSTFragment newInstance(String strclublist, String strClsList) {
        Bundle args = new Bundle();
        args.putSerializable("selectedClubList", strclublist);
        args.putSerializable("selectedClassList", strClsList);
        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the arguments with from = "banner" so onCreate takes the banner branch. A club id of
     * "0" becomes the home club id before it is stored as both SelectedClubID and ServiceHomeClub.
     */
    public static ReserveClassCSTFragment newInstanceFromBanner(String clubID, String ClassTypeID) {
        Bundle args = new Bundle();
        args.putString("from", "banner");
        if(clubID.equals("0"))
            clubID = Integer.toString(App.homeClubId);
        args.putString("SelectedClubID", clubID);
        args.putString("ServiceHomeClub", clubID);
        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Deprecated
    public static ReserveClassCSTFragment newInstance(String strclublist, String strClsList,String SelectedClubID, Double lon, Double lat) {

        Bundle args = new Bundle();

        args.putSerializable("selectedClubList", strclublist);
        args.putSerializable("selectedClassList", strClsList);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lon);
        args.putString("SelectedClubID", SelectedClubID);

        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null city makes onCreate set FromByLocation. That hides the club search button and
     * shows the address header built by SetClubAddress. Latitude and longitude go under their own
     * keys whatever order the parameters arrive in.
     */
    public static ReserveClassCSTFragment newInstance(String strclublist, String strClsList,String SelectedClubID, Double lon, Double lat, String city) {

        Bundle args = new Bundle();

        args.putSerializable("selectedClubList", strclublist);
        args.putSerializable("selectedClassList", strClsList);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lon);
        args.putString("city", city);
        args.putString("SelectedClubID", SelectedClubID);

        ReserveClassCSTFragment fragment = new ReserveClassCSTFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = App.AppContext();
        util = new Util();
        thisFragment = this;

        // The access list is delimited by commas on both sides, so searching for ",1049," matches
        // only that whole entry. It enables the 10-day short refresh timer in StartRefreshTimer.
        if(App.memberAccessList.indexOf(",1049,")>=0){
            priorityBooking = true;
        }

        ClubDBOpenHelper clubDBHelper =  ClubDBOpenHelper.getInstance(context);
        clubDBHelper.open();

        // Notes text read from the database's dynamic values. It is shown in both disclaimer
        // views.
        strDisclaimer = clubDBHelper.GetDynamic("ClassScheduleNotes");

        if (getArguments() != null) {
            if(getArguments().get("from") != null){
                if(getArguments().getString("from").equals("banner")){
                    FromBanner = true;
                    ServiceHomeClubID = getArguments().getString("ServiceHomeClub");
                    strClubID = ServiceHomeClubID;
                    SelectedClubID = strClubID;
                    ClassType = Integer.toString(getArguments().getInt("RESERVE_CLASSTYPE"));
                }
            }else{
                if (getArguments().getString("SelectedClubID") != null) {
                    SelectedClubID = getArguments().getString("SelectedClubID");
                }
                if (getArguments().getString("city") != null) {
                    city = getArguments().getString("city");
                    FromByLocation = true;
                }
                FromShortCut = getArguments().getBoolean("shortcut", false);
                ServiceHomeClubID = getArguments().getString("ServiceHomeClub");
                lat = getArguments().getDouble("latitude",0);
                lon = getArguments().getDouble("longitude",0);

                if (getArguments().getString("selectedClub") != null) {
                    strClubID = getArguments().getString("selectedClub", "");
                    strClubIDs = strClubID;
                } else if (getArguments().getSerializable("selectedClubList") != null) {
                    strClubIDs = (String) getArguments().getSerializable("selectedClubList");
                }
                if (getArguments().getSerializable("selectedClassList") != null) {
                    strClassIDs = (String) getArguments().getSerializable("selectedClassList");
                }
                // Arguments that do not come from a banner disable the club search button. The
                // shortcut path below turns it back on only when no club was passed.
                enableClubSearch = false;
            }
        }

        // The activity's "type" extra decides ClassType. A missing extra becomes an empty string,
        // so later equals checks and lookups never see null.
        ClassType = getActivity().getIntent().getStringExtra("type");
        if(ClassType == null){ClassType = "";}

        classIds=getActivity().getIntent().getStringExtra("classids");
        if (classIds == null) {classIds = "";}else{strClassIDs = classIds;}

        // Runs only when no club came in the arguments. It falls back to the saved search, or
        // seeds one from the home club.
        if (strClubID.equals("") && strClubIDs.equals("")) {
            util = new Util();
            previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);
            if (previousSearchCriteria == null) {
                previousSearchCriteria = new SearchForClubCriteria();
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;
            }

            // A saved clubId of 0 means no search has been saved yet. The home club is used when
            // it exists in the database. Otherwise the brand comes from App.ClubBrandId and the
            // method is unknown. Both outcomes are saved, so the next visit takes the else branch.
            if (previousSearchCriteria.clubId == 0) {//not created
                previousSearchCriteria.clubId = App.homeClubId;
                club = clubDBHelper.getClubByClubID(previousSearchCriteria.clubId);

                if (club != null) {
                    previousSearchCriteria.brandId = club.BrandID;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                }else{
                    previousSearchCriteria.clubId = 0;
                    previousSearchCriteria.brandId = App.ClubBrandId;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.unknown;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);

                }
            } else {
                club = clubDBHelper.getClubByClubID(previousSearchCriteria.clubId);
                // Saved criteria that lack either enum are given the class/club defaults and saved
                // again.
                if (previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null) {
                    previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;
                    previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                    util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                }
            }
            ClubID = previousSearchCriteria.clubId;
            strClubIDs = String.valueOf(ClubID);

            // Shortcut and banner openings replace the saved club with the service home club.
            // ServiceHomeClubID must be non-null here, because equals is called on it.
            if (FromShortCut || FromBanner) {
                enableClubSearch = true;
                if(ServiceHomeClubID.equals("0")){
                    club = clubDBHelper.getClubByClubID(App.homeClubId);
                }else{
                    club = clubDBHelper.getClubByClubID(Integer.parseInt(ServiceHomeClubID));
                }

                if (club != null) {
                    ClubID = Integer.parseInt(club.getClubId());
                    strClubIDs = String.valueOf(ClubID);
                }
            }
        }

        // An explicit SelectedClubID wins over every choice above. It must be numeric, or parseInt
        // throws NumberFormatException.
        if(!SelectedClubID.equals("")){
            ClubID = Integer.parseInt(SelectedClubID);
        }

        reserveData = (ReserveViewModel) util.LoadObject(getActivity(), "Reservation_reservedata");
        if (reserveData == null) {
            reserveData = new ReserveViewModel();
        }
        reserveData.clubId = ClubID;
        reserveData.classType = ClassType;
        reserveData.classIds = classIds;
        ClassCategory Category = clubDBHelper.GetClassCategoryByID(ClassType);
        reserveData.cat = Category;
        util.SaveObject(context, "Reservation_reservedata", reserveData);

        // The club is looked up by the string form of ClubID, then by SelectedClubID if that finds
        // nothing.
        club = clubDBHelper.getClubByClubID(String.valueOf(ClubID));

        if(SelectedClubID != null && !SelectedClubID.equals("") && club == null)
            club = clubDBHelper.getClubByClubID(SelectedClubID);
        

        clubDBHelper.close();

        // When a club is found, the search criteria are rebuilt around it, so ChangeClub opens the
        // search on this club. ClubID is re-read from the club record.
        if(club != null) {
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.brandId = club.BrandID;
            previousSearchCriteria.clubId = ClubID;
            previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;

            ClubID = Integer.parseInt(club.getClubId());
        }

        if(club==null || App.ClubBrandId == 5)
            ShowClubInfo = true;
        else
            ShowClubInfo = false;

        classlist = new ArrayList<>();

        //IntentFilter
        filter = new IntentFilter("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        classDownloadReceiver = new ClassScheduleDownloadedReceiver();

        // From here on, context is the host activity. The later toasts, the favorites intent and
        // some database helper calls use it.
        context = getActivity();

        format = new SimpleDateFormat(_DateFormat1);

        scheduleList = new ArrayList<>();
        // Today's date is formatted and then parsed back. For example, the current time at 14:35
        // becomes midnight of the same day, which is also kept as TodayDate.
        DateSelected = Calendar.getInstance().getTime();
        strDateSelected = format.format(DateSelected);

        try {
            DateSelected = format.parse(strDateSelected);
            TodayDate = DateSelected;
        } catch (Exception e) {
        }

        //IntentFilter
        ClassTypeFilter = new IntentFilter("com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE");
        ClassTypeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassTypeReceiver = new ClassTypeReceiver();

        SelectedClassCategoriesList = new ArrayList<>();

        if(reserveData != null) {
            // A saved class type other than "0" with a known category preselects that category, so
            // the first list is filtered to it.
            if(!reserveData.classType.equals("0") && reserveData.cat != null && !SelectedClassCategoriesList.contains(reserveData.cat))
                SelectedClassCategoriesList.add(reserveData.cat);
        }

        //IntentFilter
        ClassReservationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassReservationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassReservationReceiver = new ClassReservationReceiver();

        WaitlistConfirmFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.WAITLISTCONFIRM_DONE");
        WaitlistConfirmFilter.addCategory(Intent.CATEGORY_DEFAULT);
        WaitlistConfirmReceiver = new WaitlistConfirmReceiver();

        // The filter and action are the same as ClassReservationFilter. ClassCancellationReceiver
        // narrows further on status and the message extra.
        ClassCancellationFilter = new IntentFilter("com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE");
        ClassCancellationFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ClassCancellationReceiver = new ClassCancellationReceiver();

        // These run last because GetClassCategories queries by ClubID, which is final only after
        // the club resolution above.
        SetNoClassText();
        GetClassCategories();
        HasPoolReservation=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_classes, container, false);

        imageView_searchClubMagify = (ImageView)view.findViewById(R.id.imageView_searchClubMagify);
        txtDisclaimer = (TextView)view.findViewById(R.id.txtDisclaimer);
        txtDisclaimer2 = (TextView)view.findViewById(R.id.txtDisclaimer2);
        txtDisclaimer.setText(strDisclaimer);
        txtDisclaimer2.setText(strDisclaimer);
        llSearchAddress = (LinearLayout)view.findViewById(R.id.llSearchAddress);
        txtCLubName = (TextView)view.findViewById(R.id.txtCLubName);
        textViewClubAddress = (TextView)view.findViewById(R.id.textViewClubAddress);
        textViewClubCity = (TextView)view.findViewById(R.id.textViewClubCity);
        fcr_ReserveCalendar= (FrameLayout)view.findViewById(R.id.fcr_ReserveCalendar_classes);
        lvClassList= (RecyclerView)view.findViewById(R.id.lvClassList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        reserveCalendarWidget = (ReserveCalendarWidget2) view.findViewById(R.id.reserveCalendarWidget);

        ClubDBOpenHelper clubDBHelper =  ClubDBOpenHelper.getInstance(context);
        // The club's booking window, in days, as text. An empty value shows 15 days. Otherwise one
        // day is added for today, so "14" shows 15 days. Non-numeric text makes parseInt throw.
        String CalendarLength = clubDBHelper.GetClassBookintWindow(ClubID);

        if(CalendarLength.length() == 0)
            reserveCalendarWidget.setDaysToShow(15);
        else
            reserveCalendarWidget.setDaysToShow(Integer.parseInt(CalendarLength) + 1);

        txtNumOfClasses= (TextView)view.findViewById(R.id.txtNumOfClasses);
        txtClassNameList= (TextView)view.findViewById(R.id.txtClassNameList);
        btnBrand= (Button) view.findViewById(R.id.btnBrand);
        btnClub= (Button) view.findViewById(R.id.btnClub);

        //If shortcut is clicked display Service Home club.
        if(FromShortCut){
            if(ServiceHomeClubID.equals("0")){
                club = clubDBHelper.getClubByClubID(App.homeClubId);
            }else{
                club = clubDBHelper.getClubByClubID(Integer.parseInt(ServiceHomeClubID));
            }
        }

        if (club != null) {
            btnBrand.setText(brandName(club.BrandID));
            btnClub.setText(club.getDescription());
        } else
            btnClub.setText("Select Club");

        btnSearch = (LinearLayout) view.findViewById(R.id.btnSearch);

        if(FromByLocation){
            btnSearch.setVisibility(View.GONE);
        }
        // With club search disabled, the search row gets no click listener and so does nothing
        // when tapped.
        if(enableClubSearch) {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeClub();
                }
            });
        }

        imgFilter= (ImageView)view.findViewById(R.id.imgFilter);

        if(FromShortCut){
            imgFilter.setVisibility(View.GONE);
        }else {
            // An empty category list leaves nothing to filter by, so the icon is hidden instead of
            // opening an empty dialog.
            if (ClassCategories.size() == 0) {
                imgFilter.setVisibility(View.GONE);
            } else {
                imgFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showClassCategoryDialog();
                        } catch (Exception ex) {
                            Log.d("lai", ex.getMessage());
                        }
                    }
                });
            }
        }

        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        rbClass = (RadioButton)view.findViewById(R.id.rbClass);
        rbPool = (RadioButton)view.findViewById(R.id.rbPool);
        llPoolFilter = (LinearLayout) view.findViewById(R.id.llPoolFilter);

        // HasPoolReservation is false right after onCreate, so the pool row starts hidden.
        // FilterClasses, BindData or the download receiver shows it once a class of type 19
        // appears.
        if(!HasPoolReservation) {
            llPoolFilter.setVisibility(View.GONE);
        }else{
            llPoolFilter.setVisibility(View.VISIBLE);
        }

        // Switching tabs refilters the loaded scheduleList without a new download. The pool tab
        // clears the selected categories, because while any category is selected FilterClasses
        // ignores ClassTypeID and would not separate pool classes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbClass.isChecked()){
                    ClassTypeID = 0;
                    imgFilter.setVisibility(View.VISIBLE);
                    refreshClasses();
                }else if (rbPool.isChecked()){
                    ClassTypeID = 19;
                    imgFilter.setVisibility(View.GONE);
                    SelectedClassCategoriesList.clear();
                    refreshClasses();
                }
            }
        });

        // The first list comes from the local database before any download. It needs the list,
        // count and name views found above, and BindData also touches llPoolFilter, so this call
        // must stay after those lookups.
        GetClasses();

        llBookClass=(LinearLayout)view.findViewById(R.id.llBookClass);
        txtNoClass=(TextView)view.findViewById(R.id.txtNoClass);
        ShowHideText();
        SetClubAddress();

        imgFavorite = (ImageView)view.findViewById(R.id.imgFavorite);
        imgFavorite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try {
                    Intent intent = new Intent(context, FavoritesActivity.class);
                    context.startActivity(intent);
                }catch(Exception ex){
                    Log.d("lai",ex.getMessage());
                }
            }
        });

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                int status = Lib.ConnectionState();
                // Refreshing only starts when Lib.ConnectionState() is zero or above; offline, the
                // spinner stops at once.
                if(status >= 0){
                    // Cancels any pending timed refresh so it does not send a second request. The
                    // download receiver re-arms the timer when the reply arrives.
                    StopRefreshTimer();
                    ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        return view;
    }

    /**
     * Reapplies FilterClasses to scheduleList and pushes the result into the adapter already
     * attached to the list. An adapter must have been bound first, by BindData or by the download
     * receiver.
     */
    private void refreshClasses(){

        ArrayList<ClassSchedule> schedule = this.FilterClasses(scheduleList);
        adapter = (ClassAdapter) lvClassList.getAdapter();

        adapter.RefreshData(schedule);

        SetTotalClasses(schedule);
    }

    /**
     * Shows the list container and hides the no-class text. The category name line is kept only
     * when App.ClubBrandId is 5.
     */
    private void ShowHideText(){
        llBookClass.setVisibility(View.VISIBLE);
        txtNoClass.setVisibility(View.GONE);
        if(App.ClubBrandId != 5)
            txtClassNameList.setVisibility(View.GONE);
    }

    /**
     * Applies a club chosen in the search screen: it saves the new criteria, updates the labels
     * and address, and resets the saved class type to "0" with no category so that no stale
     * category is preselected later. The dialog's categories are adopted, or the selection is
     * cleared. The local list is rebuilt, then a download for the new club is sent with the
     * existing class id filter.
     */
    private void ChangeClubResults(Club selectedClub, SearchForClubCriteria newSearchCrit, ArrayList<ClassCategory> classes){
        club = selectedClub;
        strClubIDs = "";
        strClubIDs = club.getClubId();

        previousSearchCriteria = newSearchCrit;
        util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);

        btnBrand.setText(brandName(club.BrandID));
        btnClub.setText(club.getDescription());
        ClubID = Integer.parseInt(club.getClubId());

        txtCLubName.setText(club.getDescription());
        textViewClubCity.setText(club.getCityState());
        textViewClubAddress.setText(club.getAddress());

        reserveData.clubId = ClubID;
        reserveData.classType = "0";
        reserveData.cat = null;
        util.SaveObject(context, "Reservation_reservedata", reserveData);

        showComingSoon = false;

        if(classes == null)
            SelectedClassCategoriesList.clear();
        else
            SelectedClassCategoriesList = classes;

        GetClasses();

        progressBar.setVisibility(View.VISIBLE);
        strClubIDs2 = club.getClubId();
        ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
    }

    /**
     * Clearing FromShortCut first stops GetClasses and onResume from forcing the service home club
     * after a manual choice. It also means restrictToBrand receives 0 below.
     */
    private void ChangeClub(){
        FromShortCut = false;
        previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.classes;
        SearchForClubMiniFragment selectClub = SearchForClubMiniFragment.newInstance(previousSearchCriteria, SelectedClassCategoriesList);

        if(FromShortCut)
            selectClub.restrictToBrand(App.ClubBrandId);
        else
            selectClub.restrictToBrand(0);

        selectClub.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
            @Override
            public void onCancel() {
                Log.d("krg", "search canceled");
            }
        });

        selectClub.setOnFilteredClubSelected(new SearchForClubMiniFragment.OnFilteredClubSelected() {
            @Override
            public void onFilteredClubSelected(Club selectedClub, SearchForClubCriteria newSearchCrit, ArrayList<ClassCategory> classes) {
                club = selectedClub;
                strClubIDs = club.getClubId();
                ChangeClubResults(club, newSearchCrit, classes);
            }
        });

        // The search fragment is shown inside the activity container R.id.clubSearchFragment. Its
        // selection callback hands the result to ChangeClubResults.
        selectClub.show(getActivity(), selectClub, R.id.clubSearchFragment);
    }

    /**
     * Replaces ClassCategories with the categories the database returns for ClubID.
     */
    private void GetClassCategories(){
        ClassCategories=new ArrayList<ClassCategory>();

        ClubDBOpenHelper clubDBHelper =  ClubDBOpenHelper.getInstance(getActivity());
        clubDBHelper.open();

        ClassCategories = clubDBHelper.GetClassCategory(ClubID);

        clubDBHelper.close();
    }

    /**
     * Maps brand ids 3, 4 and 5 to their fixed labels. Any other id, including 0, gets the default
     * label.
     */
    private String brandName(int clubBrandId){
        String retVal="";
        switch (clubBrandId) {
            case 3: retVal =  "City Sports";
                break;
            case 4: retVal =  "Esporta";
                break;
            case 5: retVal =  "Club Studio";
                break;
            default:
                retVal =  "LA Fitness";
        }
        return retVal;
    }

   /**
    * Loads the dynamic text for the no-schedule title into Book_Page_Title_ForNoSchedule.
    */
   private void SetNoClassText(){
       ClubDBOpenHelper clubDBHelper =  ClubDBOpenHelper.getInstance(getActivity());
       clubDBHelper.open();

       Book_Page_Title_ForNoSchedule = clubDBHelper.GetDynamic("Book_Page_Title_ForNoSchedule");
   }

    /**
     * The dialog receives the current selection and club id through its arguments. Its result
     * comes back as a broadcast handled by ClassTypeReceiver, not through a callback.
     */
    private void showClassCategoryDialog(){
        FragmentManager fmClassFilter = getChildFragmentManager();
        DialogFragment dialog = new ClassCategoryFilterDialog();
        Bundle bundle = new Bundle();

        bundle.putSerializable("Reservation_SelectedClassCategoriesList",SelectedClassCategoriesList);
        bundle.putInt("clubid", ClubID);
        dialog.setArguments(bundle);
        dialog.show(fmClassFilter, null);
    }

    /**
     * Runs on every onResume and replaces the date listener each time. A date change parses the
     * new day into DateSelected, which StartRefreshTimer uses, reloads the local list, shows the
     * spinner, cancels the pending refresh and requests a download. If parsing fails, DateSelected
     * keeps the previous day while strDateSelected moves on.
     */
    private void addCalendar(){
        try {
            reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
                @Override
                public void onDateChangedListener(String selectedDate) {

                    strDateSelected = selectedDate;

                    try {
                        format = new SimpleDateFormat(_DateFormat1);
                        DateSelected = format.parse(strDateSelected);
                    } catch (Exception ex) {
                    }

                    try {
                        GetClasses();
                    } catch (Exception ex) {
                    }

                    progressBar.setVisibility(View.VISIBLE);

                    StopRefreshTimer();
                    ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
                }
            });
            reserveCalendarWidget.setType(ReservationsDBOpenHelper.typeClass);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addCalendar();

        // The flags stop a receiver from being registered twice if onResume runs again without an
        // onPause in between.
        if(!this.registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(classDownloadReceiver, filter);
            registered=true;
        }

        if (!this.ClassTypeRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassTypeReceiver, ClassTypeFilter);
            ClassTypeRegistered = true;
        }

        if (!this.ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassReservationReceiver, ClassReservationFilter);
            ClassReservationRegistered = true;
        }

        if (!this.WaitlistConfirmRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(WaitlistConfirmReceiver, WaitlistConfirmFilter);
            WaitlistConfirmRegistered = true;
        }

        if (!this.ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ClassCancellationReceiver, ClassCancellationFilter);
            ClassCancellationRegistered = true;
        }

        try {
            // A download is requested only when Lib.WarnIfNoConnection() returns true. Otherwise
            // the list stays as built from the local database.
            if(Lib.WarnIfNoConnection()) {
                if ((ClubID > 0) && (strClubIDs.equals("")))
                    strClubIDs = String.valueOf(ClubID);

                // Quotes are stripped for the request. For example, "'12','34'" becomes "12,34". A
                // shortcut opening then overrides the club with the service home club.
                strClubIDs2 = strClubIDs.replace("'", "");
                strClassIDs2 = strClassIDs.replace("'", "");

                progressBar.setVisibility(View.VISIBLE);

                StopRefreshTimer();
                if(FromShortCut){
                    if(!ServiceHomeClubID.equals("0")){
                        strClubIDs2 = ServiceHomeClubID;
                    }else{
                        strClubIDs2 = String.valueOf(App.homeClubId);
                    }
                }
                ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this can be called freely. The field
     * starts with an idle Timer, and any exception is swallowed.
     */
    private void StopRefreshTimer(){
        try {
            refreshTimer.cancel();
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses the delay before the next automatic download and schedules it once. The download
     * receiver calls this on every reply, so refreshes form a chain that stops when onPause
     * cancels the timer.
     */
    private void StartRefreshTimer(){
        StopRefreshTimer();

        // The millisecond difference is cast to int before dividing by a day. For example,
        // selecting the day 10 days ahead at noon gives about 9.5 days of milliseconds, which
        // truncates to 9, plus 1 gives 10. Selecting today gives a negative fraction that
        // truncates to 0, so the result is 1.
        int daysSince = (int) (DateSelected.getTime() - Calendar.getInstance().getTimeInMillis()) / (1000 * 60 * 60 * 24) + 1;

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        String strRefreshTime = clubDB.GetDynamic("RefreshClassScheduleIntervalInSeconds");
        // The dynamic interval is in seconds, so "30" gives 30000 ms. An empty value gives 60000
        // ms.
        int dynamicRefreshTime = (strRefreshTime.length() > 0) ? Integer.parseInt(strRefreshTime) * 1000 : (1 * 60 * 1000);

        boolean upcommingClass = HaveUpcommingClass();
        // The 15-second timer is used only for brand 5, only on the day 7 or 10 days ahead, and
        // only when HaveUpcommingClass finds a reservable class close to its start. Day 10 also
        // requires priorityBooking. Every other case uses the dynamic interval and clears
        // usingShortTimer, which controls the error snackbars in the download receiver.
        if(App.ClubBrandId == 5 && (daysSince == 10 || daysSince == 7)) {
            if (upcommingClass) {
                if (priorityBooking && daysSince == 10) {
                    usingShortTimer = true;
                    refreshTime = 15 * 1000;
                } else if (daysSince == 7) {
                    usingShortTimer = true;
                    refreshTime = 15 * 1000;
                } else {
                    usingShortTimer = false;
                    refreshTime = dynamicRefreshTime;
                }
            } else {
                usingShortTimer = false;
                refreshTime = dynamicRefreshTime;
            }
        } else {
            usingShortTimer = false;
            refreshTime = dynamicRefreshTime;
        }

        try {
            // A new one-shot Timer is created each time. TimerMethod runs on the timer's thread
            // and only sends the download request.
            refreshTimer = new Timer("ReserveClassCSTFragment");
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, refreshTime);
        } catch (Exception ex) {
        }
    }

    private void TimerMethod()
    {
        ServiceUtil.DownloadClassSchedule(strClubIDs2, strClassIDs2, UICategoryIDs, strDateSelected);
    }

    /**
     * Walks the adapter's list, skipping classes that cannot be reserved. diffInSec compares the
     * class start's GMT time of day plus 3600 seconds with the device's local second of the day
     * less App.serverTimeDiff. A value between 1 and 179, or between -119 and -1, returns true;
     * for example 90 or -60. The first value above 300 stops the scan, and a value such as 200
     * moves on to the next class.
     */
    private boolean HaveUpcommingClass(){
        ClassAdapter adapter = (ClassAdapter) lvClassList.getAdapter();
        ArrayList<ClassSchedule> classList = adapter.getClassList();

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (ClassSchedule item : classList){
            if(!item.IsCanReserve) continue;
            currentTime.setTimeInMillis(item.aerobicClass.getStartTm());
            LocalTime cdt = java.time.LocalTime.now(ZoneId.systemDefault());
            int diffInSec = ((currentTime.get(Calendar.MINUTE)*60) + (currentTime.get(Calendar.SECOND)) + (currentTime.get(Calendar.HOUR_OF_DAY)*3600) + 3600) - (cdt.toSecondOfDay() - App.serverTimeDiff);
            if((0 < diffInSec && diffInSec < 180) || (diffInSec < 0 && diffInSec + 120 > 0)) {
                return true;
            } else if (diffInSec > 300) {
                break;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        StopRefreshTimer();
        if(registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classDownloadReceiver);
            registered = false;
        }

        if (ClassTypeRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassTypeReceiver);
            ClassTypeRegistered = false;
        }

        if (ClassReservationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassReservationReceiver);
            ClassReservationRegistered = false;
        }

        if (WaitlistConfirmRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(WaitlistConfirmReceiver);
            WaitlistConfirmRegistered = false;
        }

        if (ClassCancellationRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ClassCancellationReceiver);
            ClassCancellationRegistered = false;
        }
    }

    /**
     * Rebuilds scheduleList from the local database for the current clubs, class ids, date,
     * location and city. Each class is wrapped with its canReserve result, and only the entries on
     * the current side of the class/pool split are kept. An empty result clears
     * HasPoolReservation. BindData then attaches a new adapter.
     */
    private void GetClasses(){
        scheduleList.clear();
            ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDBHelper.open();

            // With a known ClubID but no id list, the query falls back to that single club.
            if ((ClubID > 0) && (strClubIDs.equals("")))
                strClubIDs = String.valueOf(ClubID);

            if(FromShortCut) {
                if(ServiceHomeClubID.equals("0")){
                    strClubIDs = String.valueOf(App.homeClubId);
                }else{
                    strClubIDs = ServiceHomeClubID;
                }
            }

              ArrayList<AerobicClass> listclass = clubDBHelper.getClassesByClubIdByDateByCustomerID(strClubIDs, strClassIDs, strDateSelected, lat, lon, city);
            clubDBHelper.close();

            for (AerobicClass item : listclass) {
                if (item != null) {
                    ClassSchedule cs = new ClassSchedule();
                    cs.aerobicClass = item;
                    cs.IsCanReserve = cs.aerobicClass.canReserve();
                            if((ClassTypeID == 19 && item.ClassTypeId == 19) || (ClassTypeID == 0 && item.ClassTypeId != 19))
                        scheduleList.add(cs);
                }
            }

            if (listclass.size() == 0) {
                scheduleList.clear();
                HasPoolReservation=false;
            }


        BindData();
    }

    /**
     * Linear search of the selected categories by ClassCategoryID. It returns false when the list
     * is empty.
     */
    private boolean SearchCat(int Category){
        boolean blnCat=false;
        for (ClassCategory item : SelectedClassCategoriesList) {
            if(item.ClassCategoryID==Category)
            {blnCat=true;break;}
        }
        return blnCat;
    }

    //Adds the reminder once calendar permission has been granted.
    @Override
    public void OnPermessionPromptResult(boolean response,int shareChoice){
        // Checks the granted state itself instead of relying on response, so the reminder is added
        // only when the calendar can actually be written.
        if ((ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)) {
            try{
                AddToCalendar();
            }catch(Exception e){
            }
        }
    }

    /**
     * Builds a calendar entry for classInfo. The UTC start is converted to local time, the club's
     * address and city come from the database, and the calendar id and reminder time come from the
     * user preferences. Nothing happens if the database does not open. A toast confirms the date
     * only when AddAppointment returns an id above 0.
     */
    private void AddToCalendar(){
        AppUtil app = new AppUtil();
        CalendarLib calendarLib = new CalendarLib();

        long startTm = classInfo.getStartTm();
        Date date = new Date(Lib.convertUTCtoLocalTime(startTm));
        int duration = classInfo.getDuration();

        ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        if(clubDBHelper.open()){
            Club club = clubDBHelper.getClubByClubID(classInfo.getClubID());
            clubDBHelper.close();

            UserPreferences svrUser = app.GetUserPreferences(App.AppContext());

            long calVal = calendarLib.AddAppointment(svrUser.calendarId, classInfo.getClassName(), classInfo.getClassDescription(), club.getAddress() + " " + club.getCityState(), date, duration,false, svrUser.calendarReminderTime, 1);

            if (calVal > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a");
                String retDate = sdf.format(date);

                String msg = "Reminder Set for " + retDate;
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Without calendar permission, the host activity's prompt is used, and the answer returns
     * through OnPermessionPromptResult. A host that is neither base activity type gets no prompt
     * and no reminder. With permission already granted, the reminder is added at once.
     */
    private void AddToCalendarPrompt(){
        //check permissions
        if ((ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {

                if(getActivity() instanceof BaseNonFragmentActivity) {
                    ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface)thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                }else if(getActivity() instanceof BaseActivity){
                    ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface)thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                }

        }else{
            AddToCalendar();
        }
    }

    /**
     * With categories selected, a class is kept only if its category is among them. Otherwise the
     * ClassTypeID split applies; for example, types [3, 19, 5] with ClassTypeID 0 give [3, 5]. In
     * the same case any type 19 in the input also sets HasPoolReservation and shows the pool row.
     * A null or empty input gives an empty list.
     */
    private ArrayList<ClassSchedule> FilterClasses(ArrayList<ClassSchedule> classlist)  {
        ArrayList<ClassSchedule> Filteredclasses=new ArrayList<>();

        if(SelectedClassCategoriesList!=null && SelectedClassCategoriesList.size() > 0) {

            if (classlist != null && classlist.size() > 0) {
                    for (ClassSchedule item : classlist) {
                        if(SearchCat(item.aerobicClass._classCategoryID))
                            Filteredclasses.add(item);
                }
            }
        }else{
            if (classlist != null && classlist.size() > 0) {

                for (ClassSchedule item : classlist) {
                        if((ClassTypeID == 19 && item.aerobicClass.ClassTypeId == 19) || (ClassTypeID == 0 && item.aerobicClass.ClassTypeId != 19))
                            Filteredclasses.add(item);
                }
            }
            if (classlist != null && classlist.size() > 0) {
                for (ClassSchedule item : classlist) {
                    if(item.aerobicClass.ClassTypeId == 19){
                        HasPoolReservation=true;
                        llPoolFilter.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
        return Filteredclasses;
    }

    /**
     * Writes the count and the label of what is shown. Counts of 0 and 1 use the singular form, so
     * 0 gives "0 Class" and 3 gives "3 Classes".
     */
    private void SetTotalClasses(ArrayList<ClassSchedule> FilteredList){
        int TotalClasses=FilteredList.size();
        HashMap map = new HashMap();

        if(TotalClasses > 1)
            txtNumOfClasses.setText(FilteredList.size() + " Classes");
        else
            txtNumOfClasses.setText(FilteredList.size() + " Class");

        // "All" means nothing was filtered out and no explicit class ids apply. Otherwise the
        // label is empty when a list is empty. Outside the pool tab it names the classes from
        // strClassIDs or joins the selected category names; for example, "A, B, " is trimmed to
        // "A, B". The pool tab always gets an empty label.
        if (scheduleList.size() == FilteredList.size() && strClassIDs.length() == 0) {
            txtClassNameList.setText("All");
       }else{
            if ((scheduleList.size() == 0 || FilteredList.size() == 0) && strClassIDs.length() == 0) {
                txtClassNameList.setText("");
            }else if(ClassTypeID != 19) {
                if (strClassIDs.length() > 0) {
                    ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(context);
                    String ClassList = clubDBHelper.getClassNames(strClassIDs);

                    txtClassNameList.setText(ClassList);
                } else {
                    String ClassList = "";
                    for (ClassCategory Cat : SelectedClassCategoriesList) {
                        ClassList+=Cat.ClassCategoryName + ", ";
                    }

                    if (ClassList.isEmpty() == false) {
                        ClassList = ClassList.substring(0, ClassList.length() - 2);
                        txtClassNameList.setText(ClassList);
                    }
                }
            }else{
                txtClassNameList.setText("");
            }
        }
    }

        /**
         * The address header appears only for a resolved club in a location search. The magnifier
         * opens ClubMapActivity with the club and coordinates when online, and tapping the row
         * logs an analytics event and opens the club search. Otherwise the header is hidden and
         * the disclaimer shows for every brand but 5.
         */
        private void SetClubAddress(){
            if(club != null && FromByLocation) {
                llSearchAddress.setVisibility(View.VISIBLE);
                txtDisclaimer.setVisibility(View.GONE);
                txtCLubName.setText(club.getDescription());
                textViewClubCity.setText(club.getCityState());
                textViewClubAddress.setText(club.getAddress());

                imageView_searchClubMagify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Lib.WarnIfNoConnection()) {
                            try {
                                Intent clubMapIntent = new Intent(getActivity(), ClubMapActivity.class);

                                clubMapIntent.putExtra("selectedClub", club);
                                clubMapIntent.putExtra("latitude", lat);
                                clubMapIntent.putExtra("longitude", lon);
                                startActivity(clubMapIntent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                });

                llSearchAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_club), "clubDetails_mapPin", "");
                        ChangeClub();
                    }
                });
            }else{
                llSearchAddress.setVisibility(View.GONE);
                if(App.ClubBrandId != 5)
                    txtDisclaimer.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Clears and refills the fragment's own scheduleList, and returns that same instance rather
     * than a copy. Only entries with a local class record for strDateSelected are kept, each with
     * its distance from lat and lon. Status 9 also gets its status text. An entry that throws is
     * skipped.
     */
    public ArrayList<ClassSchedule> GetClassScheduleDetail(ArrayList<ClassSchedule> temp){
        try {
        scheduleList.clear();

            ClubDBOpenHelper clubDBHelper = ClubDBOpenHelper.getInstance(getActivity());
            AerobicClass aeroClass;
            ArrayList<ClassSchedule> ClubList = new ArrayList<>();
            try {
                for (ClassSchedule cs : temp) {
                    try {
                        aeroClass = clubDBHelper.getClassScheduleByClassScheduleID(cs.CLASS_SCHEDULES_ID, strDateSelected);

                        if (cs.StatusID == 9)
                            cs.ScheduleStatus = clubDBHelper.GetClassScheduleStatus(cs.StatusID);

                        if (aeroClass != null) {
                            cs.aerobicClass = clubDBHelper.GetClassDistance(lat, lon, city, aeroClass);
                            scheduleList.add(cs);
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
        }catch (Exception ex) {
        }
        return scheduleList;
    }

    /**
     * Attaches a new adapter flagged as built from the club database. The category filter is
     * applied only when categories are selected; otherwise scheduleList, already split by type in
     * GetClasses, is shown as it is.
     */
    private void BindData(){
        if(SelectedClassCategoriesList.size() > 0) {
            ArrayList<ClassSchedule> schedule = FilterClasses(scheduleList);
            SetTotalClasses(schedule);
            adapter = new ClassAdapter(getActivity(), schedule, strDateSelected, true, ShowClubInfo);
        } else {
            SetTotalClasses(scheduleList);
            adapter = new ClassAdapter(getActivity(), scheduleList, strDateSelected, true, ShowClubInfo);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lvClassList.setLayoutManager(layoutManager);
        lvClassList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Scroll to the first class starting later than 15 minutes ago, or to the end of the list.
        long cutoffTime = Calendar.getInstance().getTimeInMillis() - 900000L + Calendar.getInstance().get(Calendar.ZONE_OFFSET);
        ArrayList<ClassSchedule> classList = adapter.getClassList();
        int position = 0;
        while (true) {
            if (position >= classList.size()) {
                lvClassList.scrollToPosition(classList.size() - 1);
                break;
            }
            if (classList.get(position).aerobicClass.getStartTm() > cutoffTime) {
                lvClassList.scrollToPosition(position);
                break;
            }
            position++;
        }

        if(HasPoolReservation){
            llPoolFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles download replies. The spinner and progress bar stop and the timer is re-armed before
     * the intent is checked, so every reply schedules the next refresh, even one for another date
     * or one that timed out.
     */
    public class ClassScheduleDownloadedReceiver extends BroadcastReceiver {
        ArrayList<ClassSchedule> scheduleList2;

        @Override
        public void onReceive(Context context, Intent intent) {
            swipeLayout.setRefreshing(false);
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            StartRefreshTimer();

            try {
                if(intent == null) {return;}
                String action = intent.getAction();
                if (action.equals("com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE")) {

                    String DytestDate = intent.getStringExtra("dateselected");
                    //Check if receiver message is for selected day
                    if (DytestDate.equals(strDateSelected)) {
                        //Download timed out
                        boolean test =intent.getBooleanExtra("timedout",true);
                        if (test) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "Unable to update class schedules", 750).show();
                        } else {
                            //Get Schedule data from download
                            ArrayList<ClassSchedule> temp = (ArrayList<ClassSchedule>) intent.getSerializableExtra("Reservation_classschedule");

                            if (temp != null) {
                                // A successful download re-enables the error snackbar that the
                                // short-timer path shows only once.
                                showConnectionError = true;
                                scheduleList2 = GetClassScheduleDetail(temp);

                                for (ClassSchedule item : scheduleList2) {
                                    if(item != null){
                                        // HasPoolReservation is only ever set to true here. The
                                        // first class of type 19 is enough to show the pool row.
                                        if(item.aerobicClass.ClassTypeId == 19) {
                                            HasPoolReservation = true;
                                            break;
                                        }
                                    }
                                }

                                if(HasPoolReservation){
                                    llPoolFilter.setVisibility(View.VISIBLE);
                                }else{
                                    llPoolFilter.setVisibility(View.GONE);
                                }

                                if (scheduleList2 != null) {
                                    ArrayList<ClassSchedule> schedule = FilterClasses(scheduleList2);
                                    // Marks the adapter last bound, by BindData or this receiver,
                                    // as holding server data, then refreshes it in place. A new
                                    // one is created only if the list has none.
                                    adapter.setFromClubDB(false);
                                    adapter = (ClassAdapter) lvClassList.getAdapter();
                                    if (adapter == null) {
                                        adapter = new ClassAdapter(getActivity(), schedule, strDateSelected, false,ShowClubInfo);
                                        lvClassList.setAdapter(adapter);
                                    } else {

                                        adapter.RefreshData(schedule);
                                    }
                                    SetTotalClasses(schedule);
                                    // From here, refreshClasses refilters the downloaded entries
                                    // when the tab changes.
                                    scheduleList = scheduleList2;
                                }

                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Class schedules updated.", 750).show();
                            } else {
                                int status = Lib.ConnectionState();
                                if (status < 0) {
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Unable to update class schedule. Please check your data/internet connection.", 1000).show();
                                } else if (usingShortTimer) {
                                    if (showConnectionError) {
                                        showConnectionError = false;
                                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Unable to update class schedule.", 1000).show();
                                    }
                                } else {
                                    showConnectionError = true;
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Unable to update class schedule.", 1000).show();
                                }
                            }
                        }
                        ShowHideText();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Required by ItemClickListener. List item clicks take no action in this fragment.
     */
    @Override
    public void onClick(View view, int position) {

    }


    boolean showComingSoon;
    /**
     * Starts as an idle Timer so StopRefreshTimer always has one to cancel. StartRefreshTimer
     * replaces it each time.
     */
    Timer refreshTimer = new Timer("ReserveClassCSTFragment");
    /**
     * Delay in milliseconds chosen by StartRefreshTimer; 60000 until the first choice.
     */
    int refreshTime = 60 * 1000;
    /**
     * Set in onCreate from the access list. It allows the 15-second refresh on the day 10 days
     * ahead.
     */
    boolean priorityBooking = false;
    boolean showConnectionError = true;
    /**
     * True while the 15-second refresh is active. The download receiver then limits failure
     * messages to one.
     */
    boolean usingShortTimer = false;
    LinearLayout llPoolFilter;

    private BroadcastReceiver classDownloadReceiver;

    /**
     * This fragment, kept so AddToCalendarPrompt can pass it to the host activity as the
     * PermissionsPromptInterface.
     */
    Fragment thisFragment;
    /**
     * The class from the last booking broadcast. AddToCalendar reads its time, duration, name and
     * club.
     */
    AerobicClass classInfo;
}
