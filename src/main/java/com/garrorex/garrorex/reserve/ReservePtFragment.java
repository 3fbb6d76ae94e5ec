/*
 * Lets a member book a personal training session at a chosen club in one of two ways: pick a day
 * on a two-week calendar and choose from every trainer's open slots, or pick a trainer and choose
 * from that trainer's slots grouped by day. onCreate settles the club from the launching intent,
 * the saved search criteria or the home club. onCreateView wires the club search and the
 * date/trainer toggle, then starts two background loads: the club's trainers and the slots for the
 * selected day. Each load sets its own done flag, and showResults draws a list only once both
 * flags are set, so the two tasks may finish in either order. Picking a slot leads through a
 * confirmation dialog and an optional calendar permission prompt to ReservePT, which books the
 * slot, stores it locally, may add a calendar event and returns to the main screen.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2PagedRecyclerView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.garrorex.reservation.CustomDialogFragment;
import com.garrorex.garrorex.reservation.PTDateSchedule;
import com.garrorex.garrorex.reservation.PTReserveDialogFragment;
import com.garrorex.garrorex.reservation.PTSchedule;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements PermissionsPromptInterface so the hosting activity can hand the calendar permission
 * answer back through OnPermessionPromptResult, which then completes the pending reservation.
 */
public class ReservePtFragment extends Fragment implements PermissionsPromptInterface {
    Club selectedClub;
    CustomerBasic customerBasic;
    /**
     * Club id passed in the launching intent under "RESERVE_CLUBID"; 0 means none was supplied,
     * and then the saved criteria or the home club decide.
     */
    int clubId = 0;
    Context context;
    private Util util;
    /**
     * Pattern shared by strDateSelected and DateSelected; date strings from the calendar widget
     * are parsed with it in addCalendar.
     */
    String _DateFormat1 = "MM/dd/yyyy";
    SimpleDateFormat format;
    /**
     * Holds the selected day at midnight local time; GetScheduleForDate sends it to the API on
     * each run.
     */
    Date DateSelected;
    String strDateSelected;
    SearchForClubCriteria previousSearchCriteria = new SearchForClubCriteria();
    /**
     * Key under which the club search criteria are stored with Util.SaveObject, so the last chosen
     * club is restored on the next visit.
     */
    String SAVED_SEARCH = "saved_search_reserve_pt";
    /**
     * mAddToCalendar and mDateSchedule keep the confirmed choice across the permission prompt,
     * because OnPermessionPromptResult receives no schedule of its own.
     */
    boolean mAddToCalendar;
    /**
     * Set when ReservePT starts and cleared only when its progress dialog is found showing and is
     * dismissed.
     */
    boolean isTaskRunning = false;
    /**
     * mDateSchedule is the slot the member last confirmed; confirmedDateSchedule is declared
     * alongside it.
     */
    PTDateSchedule mDateSchedule, confirmedDateSchedule; // Clicked Date Schedule

    private LafProgressDialog dialog;
    private static String message;

    /**
     * Obtained from the activity's ViewModelProvider, so it is scoped to the hosting activity
     * rather than to this fragment.
     */
    private ReserveViewModel reserveData;

    /**
     * Trainer picked in the trainer dialog; GetDateProposedTrainerSchedule reads its EmployeeID
     * and Name, showTrainers highlights the card whose EmployeeID matches, and a club change
     * replaces it with a blank object.
     */
    private TrainerBioWithPhoto trainer;

    // Views
    LinearLayout sectionSelectTrainer;
    /**
     * Prompt shown by showMessage(msgSelectTrainer) once the trainer cards are drawn.
     */
    TextView tvSelectTrainer;
    LinearLayout llTrainerList;
    HorizontalScrollView hsTtrainers;
    MaterialButtonToggleGroup tbSelectBy;
    ExpandableListView lvTrainerScheduleList;
    G2PagedRecyclerView lvTimeList;
    /**
     * Calendar strip limited to 14 days in onCreateView; its date listener is attached in
     * addCalendar on every resume.
     */
    ReserveCalendarWidget2 reserveCalendarWidget;
    TextView tvNoResult, tvNoTraining, tvSelectClub;
    ProgressBar progressBar;
    Button btnBrand, btnClub;
    LinearLayout btnFindClub;
    Button btnByTrainer, btnByDate;
    /**
     * Kept so anonymous listeners can pass this fragment as the permission callback, adapter owner
     * or lifecycle owner.
     */
    Fragment thisFragment;

    // Membership Services
    LinearLayout llMSTrainers, llSessionsInfo, llSessions;
    /**
     * tvSessionType and tvTotalSessions show the member's remaining session count, filled in by
     * loadAccountInformation.
     */
    TextView tvSessionType, tvTotalSessions;

    // Messages
    final int msgNone = 0, msgNoTraining = 1, msgNoResult = 2, msgSelectTrainer = 3, msgSelectClub = 4, msgProgressBar = 5;

    // Load
    boolean loadTrainersDone = false, loadDateDone = false;

    // Other
    private ReservePTByTrainerAdapter trainerScheduleAdapter;
    /**
     * Recreated by showDateSchedule on every date load and cleared in
     * GetScheduleForDate.onPreExecute while a new load runs.
     */
    ReservePTByDateAdapter dateAdapter;
    /**
     * The three task handles are kept so a still-running task can be cancelled before a
     * replacement starts; each onPostExecute checks isCanceled before storing its main result.
     */
    GetTrainers getTrainers;
    GetScheduleForDate getScheduleForDate;
    GetDateProposedTrainerSchedule getDateProposedTrainerSchedule;
    /**
     * Trainers of the selected club as loaded by GetTrainers; an empty schedule list makes
     * showOrGetTrainers fetch again instead of reusing it.
     */
    ClubPTSchedule trainerSchedule = new ClubPTSchedule();
    /**
     * Open slots for DateSelected, sorted by start time; replaced wholesale by each
     * GetScheduleForDate result.
     */
    ArrayList<PTAvailableSchedule> dateSchedule = new ArrayList<PTAvailableSchedule>();

    enum SelectByType {date, trainer}

    /**
     * Starts as date to match the toggle, which onCreateView checks on btnByDate; showResults
     * reads it to decide which list to draw.
     */
    SelectByType selectBy = SelectByType.date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs while the fragment is attached.
        clubId = getActivity().getIntent().getIntExtra("RESERVE_CLUBID", 0);
        context = getActivity();

        reserveData = new ViewModelProvider(requireActivity()).get(ReserveViewModel.class);

        thisFragment = this;
        util = new Util();

        // Init Variables
        format = new SimpleDateFormat(_DateFormat1);
        // Formatting and re-parsing with the date-only pattern drops the time of day, so 14:35
        // today becomes 00:00 today; if either step throws, DateSelected keeps the full current
        // time.
        DateSelected = Calendar.getInstance().getTime();
        try {
            strDateSelected = format.format(DateSelected);
            DateSelected = format.parse(strDateSelected);
        } catch (Exception ignored) {
        }

        // Data
        customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        // Search options
        previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);

        // No saved criteria yet, so start a training search with no club.
        if (previousSearchCriteria == null) {
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.training;
        }

        // A club passed in the intent overrides whichever club was saved last time.
        if (clubId > 0) {
            previousSearchCriteria.clubId = clubId;
        }

        // With no club from either source, fall back to the home club; if it is not in the local
        // club table, the criteria keep only the app brand with an unknown search method and
        // selectedClub stays null.
        if (previousSearchCriteria.clubId == 0) {
            previousSearchCriteria.clubId = App.homeClubId;
            selectedClub = getClub(previousSearchCriteria.clubId);
            if (selectedClub != null) {
                previousSearchCriteria.brandId = selectedClub.BrandID;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;

                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            } else {
                previousSearchCriteria.clubId = 0;
                previousSearchCriteria.brandId = App.ClubBrandId;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.unknown;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        } else {
            selectedClub = getClub(previousSearchCriteria.clubId);

            // Repairs criteria that were saved without these fields, so the club search dialog
            // always gets a training search by club.
            if (previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null) {
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.training;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        }
        // Final lookup so selectedClub matches whatever club id the criteria ended with; it is
        // null when that id is 0 or missing from the local table, and onCreateView then asks the
        // member to pick a club.
        selectedClub = getClub(previousSearchCriteria.clubId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout holding the calendar, the toggle, both lists, the trainer strip and the message
        // views that showMessage switches between.
        View v = inflater.inflate(R.layout.reserve_pt, container, false);

        sectionSelectTrainer = v.findViewById(R.id.sectionSelectTrainer);
        llTrainerList = v.findViewById(R.id.llTrainerList);
        hsTtrainers = v.findViewById(R.id.hsTtrainers);
        tbSelectBy = v.findViewById(R.id.tbSelectBy);
        lvTrainerScheduleList = v.findViewById(R.id.lvTrainerScheduleList);
        lvTimeList = v.findViewById(R.id.lvTimeList);
        reserveCalendarWidget = v.findViewById(R.id.reserveCalendarWidget);
        // The calendar offers today plus the following days, 14 in all.
        reserveCalendarWidget.setDaysToShow(14);
        tvNoResult = v.findViewById(R.id.tvNoResult);
        tvSelectTrainer = v.findViewById(R.id.tvSelectTrainer);
        tvNoTraining = v.findViewById(R.id.tvNoTraining);
        tvSelectClub = v.findViewById(R.id.tvSelectClub);
        progressBar = v.findViewById(R.id.progressBar);
        btnBrand = v.findViewById(R.id.btnBrand);
        btnClub = v.findViewById(R.id.btnClub);
        btnFindClub = v.findViewById(R.id.btnSearch);
        // Opens the club search overlay; picking a club there resets both lists and reloads
        // trainers and date slots for the new club.
        btnFindClub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.training;
                SearchForClubMiniFragment searchClub = SearchForClubMiniFragment.newInstance(previousSearchCriteria);

                // Cancelling the search leaves the current club and lists untouched.
                searchClub.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                    }
                });

                // Receives the chosen club together with the criteria the search used, which
                // replace the stored ones.
                searchClub.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club club, SearchForClubCriteria criteria) {
                        previousSearchCriteria = criteria;

                        btnBrand.setText(brandName(club.BrandID));
                        btnClub.setText(club.getDescription());

                        // Club ids are held as strings on Club but as int in the criteria, so the
                        // id is parsed before saving.
                        previousSearchCriteria.clubId = Integer.parseInt(club.getClubId());
                        util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);

                        // Compared by reference: only when the search hands back the very same
                        // Club object does the handler return early without reloading.
                        if (selectedClub != club) {
                            selectedClub = club;
                            // A blank trainer replaces the previous choice so no card of the new
                            // club shows as selected.
                            trainer = new TrainerBioWithPhoto();
                            if (trainerScheduleAdapter != null)
                                trainerScheduleAdapter.clear();
                        } else {
                            return;
                        }

                        btnBrand.setText(brandName(selectedClub.BrandID));
                        btnClub.setText(selectedClub.getDescription());
                        // The reload runs only when Lib.WarnIfNoConnection returns true; otherwise
                        // the labels change but the old lists stay hidden or unchanged.
                        if (Lib.WarnIfNoConnection()) {
                            // Both flags go back to false so showResults waits for the trainers
                            // and the date slots of the new club before drawing anything.
                            loadTrainersDone = false;
                            loadDateDone = false;
                            showMessage(msgNone);
                            // Emptying the cached trainer list forces showOrGetTrainers to fetch
                            // the new club's trainers instead of redrawing the old ones.
                            trainerSchedule.schedule.clear();
                            llTrainerList.removeAllViews();
                            llTrainerList.setVisibility(View.GONE);
                            lvTrainerScheduleList.setVisibility(View.GONE);
                            lvTimeList.setVisibility(View.GONE);
                            showOrGetTrainers();

                            // Any date load for the previous club is cancelled so its late result
                            // is dropped and cannot fill the list for the new club.
                            if (getScheduleForDate != null && getScheduleForDate.getStatus() != GetScheduleForDate.Status.FINISHED)
                                getScheduleForDate.cancel();
                            getScheduleForDate = new GetScheduleForDate();
                            getScheduleForDate.execute();
                        }
                    }
                });

                // The search dialog may also report criteria without a club choice; they are kept
                // in memory only, not saved.
                searchClub.setOnSaveSearchCriteria(new SearchForClubMiniFragment.OnSaveSearchCriteria() {
                    @Override
                    public void onSaveSearchCriteriaListener(SearchForClubCriteria criteria) {
                        previousSearchCriteria = criteria;
                    }
                });
                // The search fragment is placed in the container R.id.clubSearchFragment of the
                // hosting activity.
                searchClub.show(getActivity(), searchClub, R.id.clubSearchFragment);
            }
        });

        // Buttons your preferred trainer and date
        btnByTrainer = v.findViewById(R.id.btnByTrainer);
        // Switches to trainer mode: hides the calendar, shows the trainer strip and the
        // per-trainer list, then draws the cached trainers or fetches them.
        btnByTrainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mode changes before the club check, so with no club the toggle still records
                // trainer mode and a later showResults will draw trainers.
                selectBy = SelectByType.trainer;
                if (selectedClub == null) {
                    Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Set views
                reserveCalendarWidget.setVisibility(View.GONE);
                sectionSelectTrainer.setVisibility(View.VISIBLE);
                lvTrainerScheduleList.setVisibility(View.VISIBLE);
                lvTimeList.setVisibility(View.GONE);
                showOrGetTrainers();
            }
        });
        btnByDate = v.findViewById(R.id.btnByDate);
        btnByDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Date mode: calendar and time list become visible and any message is cleared
                // before the club check.
                selectBy = SelectByType.date;
                reserveCalendarWidget.setVisibility(View.VISIBLE);
                sectionSelectTrainer.setVisibility(View.GONE);
                showMessage(msgNone);
                lvTrainerScheduleList.setVisibility(View.GONE);
                lvTimeList.setVisibility(View.VISIBLE);

                // Without a club nothing is loaded; the member only sees the toast.
                if (selectedClub == null) {
                    Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchDate");
                    // Both sides are evaluated; the load starts only when a club and a date are
                    // both set.
                    boolean bProceed = selectedClub != null & DateSelected != null;
                    if (bProceed) {
                        if (Lib.WarnIfNoConnection()) {
                            if (getScheduleForDate != null && getScheduleForDate.getStatus() != GetScheduleForDate.Status.FINISHED)
                                getScheduleForDate.cancel();
                            getScheduleForDate = new GetScheduleForDate();
                            getScheduleForDate.execute();
                        }
                    }
                } catch (Exception e1) {
                }
            }
        });

        // Check arguments, if brand and club exists.
        if (previousSearchCriteria.clubId != 0) {
            // This local only feeds the button labels; the field selectedClub set in onCreate is
            // what the rest of the fragment uses.
            Club selectedClub = getClub(previousSearchCriteria.clubId);
            if (selectedClub != null) {
                btnBrand.setText(brandName(selectedClub.BrandID));
                btnClub.setText(selectedClub.getDescription());

                // The in-memory criteria are rebuilt with only club, brand and search method;
                // searchingFor is set again whenever the search button is pressed.
                previousSearchCriteria = new SearchForClubCriteria();
                previousSearchCriteria.clubId = Integer.parseInt(selectedClub.getClubId());
                previousSearchCriteria.brandId = selectedClub.BrandID;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
            }
        }

        // Activated button
        tbSelectBy.check(btnByDate.getId());

        // Check if club is selected
        if (selectedClub == null) {
            // No club yet: only the select-club message is shown and no load starts.
            showMessage(msgSelectClub);
        } else {
            // Get schedule for date
            if (getScheduleForDate != null && getScheduleForDate.getStatus() != GetScheduleForDate.Status.FINISHED)
                getScheduleForDate.cancel();
            // Both loads start together; whichever finishes second makes showResults draw the
            // list.
            getScheduleForDate = new GetScheduleForDate();
            getScheduleForDate.execute();

            showOrGetTrainers();
        }

        llMSTrainers = v.findViewById(R.id.llMSTrainers);
        llSessionsInfo = v.findViewById(R.id.llSessionsInfo);
        llSessions = v.findViewById(R.id.llSessions);
        tvSessionType = v.findViewById(R.id.tvSessionType);
        tvTotalSessions = v.findViewById(R.id.tvTotalSessions);
        // Must run after the session views above are found, since it writes to them directly.
        loadAccountInformation();

        return v;
    }


    //region LOAD ACCOUNT INFORMATION
    private void loadAccountInformation() {
        // With per-session pricing (either count above 0) the session counter row is hidden;
        // otherwise the first non-zero balance is shown, checked in the order 30-minute then
        // 60-minute. For example Total30MinSessions 0 and Total60MinSessions 4 shows "Sessions
        // (50-Minute): 4", and both at 0 shows "Sessions:" with 0.
        if (customerBasic != null) {
            if (customerBasic.PerSessionPt25 > 0 || customerBasic.PerSessionPt50 > 0) {
                llSessions.setVisibility(View.GONE);
            } else if (customerBasic.Total30MinSessions > 0) {
                tvSessionType.setText("Sessions (25-Minute): ");
                tvTotalSessions.setText(String.valueOf(customerBasic.Total30MinSessions));
            } else if (customerBasic.Total60MinSessions > 0) {
                tvSessionType.setText("Sessions (50-Minute): ");
                tvTotalSessions.setText(String.valueOf(customerBasic.Total60MinSessions));
            } else {
                tvSessionType.setText("Sessions:");
                tvTotalSessions.setText("0");
            }

            // The membership-services trainer section is shown only for premium members, and not
            // when App.ClubBrandId is 5.
            if (customerBasic.HasPremium && App.ClubBrandId != 5) {
                llMSTrainers.setVisibility(View.VISIBLE);
            } else {
                llMSTrainers.setVisibility(View.GONE);
            }
        }

        // A weekly-limited plan hides the counter whatever the branch above chose; when
        // customerBasic is null none of these views is changed.
        if (customerBasic != null && customerBasic.PTWeeklyLimited == 1) {
            llSessions.setVisibility(View.GONE);
            tvTotalSessions.setVisibility(View.GONE);
        }
    }
    //endregion

    @Override
    public void OnPermessionPromptResult(boolean bGranted, int requestCode) {
        // Continues with the stored choice whether or not permission was granted; mAddToCalendar
        // is not changed here.
        MakeReservation(mAddToCalendar, mDateSchedule);
    }

    //region GET CLUB INFORMATION
    private Club getClub(int mClubId) {
        // Opens the shared helper for a single lookup and closes it again; callers treat a null
        // result as a club missing from the local table.
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        Club club = clubDBOpenHelper.getClubByClubID(mClubId);
        clubDBOpenHelper.close();

        return club;
    }
    //endregion

    private void showOrGetTrainers() {
        // Reuses trainers already loaded for the current club; otherwise starts GetTrainers for
        // selectedClub, so callers must have a non-null selectedClub.
        if (trainerSchedule.schedule != null && trainerSchedule.schedule.size() != 0) {
            showTrainers();
        } else {
            if (getTrainers != null && getTrainers.getStatus() != GetTrainers.Status.FINISHED)
                getTrainers.cancel();
            getTrainers = new GetTrainers(Integer.parseInt(selectedClub.getClubId()));
            getTrainers.execute();
        }
    }

    /**
     * The calendar listener is attached on every resume, replacing the previous one, so date
     * changes always reach the current fragment instance.
     */
    @Override
    public void onResume() {
        super.onResume();

        addCalendar();
    }

    //region Confirm and perform a reservation
    private void confirmReservation(PTDateSchedule dateSchedule) {
        // Shows the confirmation dialog for the chosen slot; only its confirm callback moves on
        // toward booking.
        ReservePTConfirmDialog ptc = ReservePTConfirmDialog.newInstance(dateSchedule);

        ptc.setOnConfirmListener(new ReservePTConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                mDateSchedule = dateSchedule;
                mAddToCalendar = addToCalendar;
                // The permission is requested only when the member asked for a calendar entry and
                // it is not yet granted; otherwise booking starts at once.
                if (mAddToCalendar && ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    FragmentActivity fA = getActivity();
                    // Both base activity types offer PromptForPermission; the answer comes back to
                    // this fragment in OnPermessionPromptResult with request code 1.
                    if (fA instanceof BaseNonFragmentActivity) {
                        ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    } else if (fA instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    }
                } else {
                    MakeReservation(mAddToCalendar, mDateSchedule);
                }
            }
        });

        ptc.show(getActivity().getSupportFragmentManager(), "ReservePTConfirmDialog");
    }

    private void MakeReservation(boolean addToCalendar, PTDateSchedule dateSchedule) {
        // Booking runs in the background only when Lib.WarnIfNoConnection returns true.
        if (Lib.WarnIfNoConnection()) {
            new ReservePT(addToCalendar, dateSchedule).execute();
        }
    }
    //endregion

    private void addCalendar() {
        // Each picked date is stored as text, parsed with the date-only pattern and, when a club
        // is set, replaces any running date load with a new one.
        reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
            @Override
            public void onDateChangedListener(String date) {
                strDateSelected = date;
                try {
                    DateSelected = format.parse(strDateSelected);
                    if (selectedClub == null) {
                        return;
                    }

                    if (getScheduleForDate != null && getScheduleForDate.getStatus() != GetScheduleForDate.Status.FINISHED)
                        getScheduleForDate.cancel();
                    getScheduleForDate = new GetScheduleForDate();
                    getScheduleForDate.execute();
                } catch (Exception ignored) {
                }
            }
        });

        // Tells the widget which reservation type it serves, using the personal training constant
        // of ReservationsDBOpenHelper.
        reserveCalendarWidget.setType(ReservationsDBOpenHelper.typePt);
    }

    //region Show Trainer and Date reservation schedule
    private void showDateSchedule() {
        // Builds a fresh adapter over the current dateSchedule list each time, so the list always
        // reflects the latest date load.
        showMessage(msgNone);
        // Show list, hide message
        lvTimeList.setVisibility(View.VISIBLE);

        // Tapping a time in the list leads straight to confirmReservation.
        dateAdapter = new ReservePTByDateAdapter(getActivity(), dateSchedule, thisFragment);
        dateAdapter.setOnTimeSelected(new ReservePTByDateAdapter.OnTimeSelected() {
            @Override
            public void onTimeSelected(PTDateSchedule dateSchedule) {
                confirmReservation(dateSchedule);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        lvTimeList.setLayoutManager(llm);
        lvTimeList.setAdapter(dateAdapter);
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Draws the result only after both loads have finished, and returns true when a list was
     * drawn.
     */
    private boolean showResults() {
        // Example: trainers are loaded with three entries and the date load returns no slots in
        // date mode, so msgNoResult is shown, false is returned and GetScheduleForDate hides the
        // time list.
        if (loadTrainersDone && loadDateDone) {
            // A club without trainers always shows the no-training message, whatever the mode.
            if (trainerSchedule.schedule == null || trainerSchedule.schedule.size() == 0) {
                showMessage(msgNoTraining);
                return false;
            }

            // In trainer mode the trainer strip is drawn even if the date load found nothing.
            if (selectBy == SelectByType.trainer) {
                showTrainers();
                return true;
            }
            if (dateSchedule.size() > 0) {
                showDateSchedule();
                return true;
            } else {
                showMessage(msgNoResult);
                return false;
            }
        }

        return false;
    }
    //endregion

    //Check and return the trainers available
    private ClubPTSchedule getClubTrainers() {
        // Reads the trainer list that GetTrainers caches under "Reservation_PTSchedule"; it counts
        // only when it belongs to the current club and has not expired, otherwise null is
        // returned.
        ClubPTSchedule schedule = (ClubPTSchedule) new Util().LoadObject(context,
                "Reservation_PTSchedule");
        if (schedule != null) {
            // Club ids are compared as text, ignoring case, against the selected club's id.
            if (!schedule.clubID.equalsIgnoreCase(selectedClub.getClubId()) || schedule.isExpired())
                schedule = null;
        }
        return schedule;
    }

    //region Show Trainer Schedule
    private void showTrainers() {
        // Rebuilds the horizontal strip of trainer cards from trainerSchedule, one card per
        // trainer.
        Util lU = new Util();
        llTrainerList.removeAllViews();
        // With no trainers the strip is only emptied and no message is changed here.
        if (trainerSchedule.schedule.size() > 0) {
            llTrainerList.setVisibility(View.VISIBLE);
            hsTtrainers.setVisibility(View.VISIBLE);

            showMessage(msgSelectTrainer);
            for (final TrainerBioWithPhoto tp : trainerSchedule.schedule) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the card's layout params are set by hand below.
                View viewTrainer = inflater.inflate(R.layout.reservation_fragment_trainer, null);
                LinearLayout linearLayout_trainerProfile = viewTrainer.findViewById(R.id.linearLayout_trainerProfile);
                ImageView imageView_trainerPicture = viewTrainer.findViewById(R.id.imageView_trainerPicture);
                TextView textView_trainerName = viewTrainer.findViewById(R.id.textView_trainerName);
                TextView textView_trainerTitle = viewTrainer.findViewById(R.id.textView_trainerTitle);

                loadBitmap(tp, imageView_trainerPicture);
                textView_trainerName.setText(Html.fromHtml("<b>" + tp.Name + "</b>",
                        Html.FROM_HTML_MODE_COMPACT));
                textView_trainerTitle.setText(tp.Title);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // The same padding dimension is used for the right and bottom margins between
                // cards.
                int w = (int) getResources().getDimension(R.dimen.all_padding);

                int h = (int) getResources().getDimension(R.dimen.all_padding);

                params.setMargins(0, 0, w, h);
                linearLayout_trainerProfile.setLayoutParams(params);

                // Tapping a card opens the trainer dialog; when it returns a trainer, the card is
                // highlighted and that trainer's schedule is loaded.
                viewTrainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PTReserveDialogFragment ptReserveDF = PTReserveDialogFragment.newInstance(tp);
                        final FragmentManager fm = getChildFragmentManager();
                        // Registered on the child fragment manager with this fragment as lifecycle
                        // owner; a new registration for "trainer_request" replaces the one from an
                        // earlier tap.
                        fm.setFragmentResultListener("trainer_request", thisFragment, new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                if (result.containsKey("trainer_key")) {
                                    // The trainer comes back from the dialog as a Serializable
                                    // under "trainer_key"; a result without that key is ignored.
                                    trainer = (TrainerBioWithPhoto) result.getSerializable("trainer_key");

                                    // Reset backgrounds
                                    for (int i = 0; i < llTrainerList.getChildCount(); i++) {
                                        // Clearing every card first keeps exactly one card
                                        // highlighted.
                                        llTrainerList.getChildAt(i).setBackgroundResource(0);
                                    }

                                    // v is the tapped card captured from onClick, which is the
                                    // card that gets the border.
                                    v.setBackgroundResource(R.drawable.border_selected_trainer);

                                    // The old trainer's schedule is cleared and hidden until the
                                    // new load finishes.
                                    if (trainerScheduleAdapter != null)
                                        trainerScheduleAdapter.clear();
                                    lvTrainerScheduleList.setVisibility(View.GONE);
                                    // Get schedule
                                    if (getDateProposedTrainerSchedule != null && getDateProposedTrainerSchedule.getStatus() != GetDateProposedTrainerSchedule.Status.FINISHED)
                                        getDateProposedTrainerSchedule.cancel();
                                    // Any schedule load for a previously picked trainer is
                                    // cancelled before the new one starts.
                                    getDateProposedTrainerSchedule = new GetDateProposedTrainerSchedule();
                                    getDateProposedTrainerSchedule.execute();
                                }
                            }
                        });

                        // SHOW!!!
                        ptReserveDF.show(fm, "trainer_request");
                    }
                });

                // Redrawing the strip keeps the current trainer highlighted by matching
                // EmployeeID.
                if (trainer != null && trainer.EmployeeID == tp.EmployeeID) {
                    viewTrainer.setBackgroundResource(R.drawable.border_selected_trainer);
                }

                llTrainerList.addView(viewTrainer);
            }
        }
    }

    private void loadBitmap(TrainerBioWithPhoto trainer, ImageView imageView) {
        // Trainers without a photo get the cropped placeholder image instead.
        if (trainer.Photo != null) {
            imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.Photo));
        } else {
            imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
        }
    }
    //endregion

    //region Show Message
    private void showMessage(int show) {
        // Hides every message view first, so at most one of them is visible after the switch;
        // msgNone leaves all of them hidden.
        tvNoTraining.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        tvSelectTrainer.setVisibility(View.GONE);
        tvSelectClub.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        switch (show) {
            case msgNoTraining:
                tvNoTraining.setVisibility(View.VISIBLE);
                break;
            case msgNoResult:
                tvNoResult.setVisibility(View.VISIBLE);
                break;
            case msgSelectTrainer:
                tvSelectTrainer.setVisibility(View.VISIBLE);
                break;
            case msgSelectClub:
                tvSelectClub.setVisibility(View.VISIBLE);
                break;
            case msgProgressBar:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case msgNone:
                break;
        }
    }
    //endregion

    //region Get Data Methods
    private class GetTrainers extends G2AsyncTask<Void, ClubPTSchedule> {
        /**
         * Loads the trainers scheduled at one club; the club id is fixed at construction, so a
         * club change while it runs does not alter which club this run asks for.
         */
        private int clubId;
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        Util util = new Util();

        public GetTrainers(int clubId) {
            this.clubId = clubId;
        }

        @Override
        protected ClubPTSchedule doInBackground(Void... voids) {
            ArrayList<TrainerBioWithPhoto> trainers = lib.GetScheduledTrainerBiosWithPhoto(context, clubId);
            // A null API result becomes a null task result, which onPostExecute turns into an
            // empty schedule.
            if (trainers == null)
                return null;
            ClubPTSchedule schedule = new ClubPTSchedule();
            schedule.clubID = String.valueOf(clubId);
            schedule.schedule = trainers;
            return schedule;
        }

        @Override
        protected void onPreExecute() {
            showMessage(msgProgressBar);
        }

        @Override
        protected void onPostExecute(ClubPTSchedule result) {
            try {
                if (!isCanceled()) {
                    // Marked done before the result is used so showResults can proceed once the
                    // date load is also done.
                    loadTrainersDone = true;
                    if (result == null) {
                        result = new ClubPTSchedule();
                    }

                    // Cached for getClubTrainers, including an empty schedule when the API
                    // returned nothing.
                    util.SaveObject(context, "Reservation_PTSchedule", result);
                    trainerSchedule = result;
                    showResults();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onError(String message) {
            // On error the flag is set but showResults is not called from here.
            super.onError(message);
            loadTrainersDone = true;
        }
    }

    /**
     * Loads every open slot of the selected club for DateSelected, reading selectedClub and
     * DateSelected when the task runs rather than when it was created.
     */
    private class GetScheduleForDate extends G2AsyncTask<Void, ArrayList<PTAvailableSchedule>> {

        @Override
        protected ArrayList<PTAvailableSchedule> doInBackground(Void... voids) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            PTAvailableSchedule availableSchedule;
            // A new local list is built here, so the adapter built earlier keeps its own list
            // until onPostExecute stores the result and showDateSchedule builds a new one.
            ArrayList<PTAvailableSchedule> dateSchedule = new ArrayList<>();

            // A null schedule from the API yields an empty list, so the screen shows a no-result
            // message rather than failing.
            ArrayList<PTSchedule> ptSchedule = lib.getProposedDatePTSchedule(getActivity(),
                    DateSelected, selectedClub.getClubId());

            if (ptSchedule != null) {
                for (PTSchedule schedule : ptSchedule) {
                    availableSchedule = new PTAvailableSchedule();
                    availableSchedule.clubId = schedule.clubID;
                    availableSchedule.duration = schedule.duration;
                    availableSchedule.dateTime = schedule.dateTime;
                    // Start time as UTC milliseconds, used only for sorting below.
                    availableSchedule.dateTimeLong = Lib.ConvertStringToUTCDate(schedule.dateTime).getTime();
                    availableSchedule.proposedScheduleId = schedule.proposedScheduleID;
                    availableSchedule.trainerId = schedule.trainerID;
                    availableSchedule.trainerName = schedule.trainerName;

                    // Slot rules: with PerSessionPt50 above 0, only slots of 60 or more minutes
                    // are kept, as 60-only; else with PerSessionPt25 above 0, slots of 30 or more
                    // are kept as 30-only; without per-session pricing, 60 or more offers both,
                    // exactly 30 offers 30 only, and other lengths are kept with neither flag set
                    // here. Example: a 45-minute slot is dropped under 50-minute pricing but kept
                    // under 25-minute pricing.
                    if (customerBasic.PerSessionPt50 > 0 || customerBasic.PerSessionPt25 > 0) {
                        if (customerBasic.PerSessionPt50 > 0) {
                            availableSchedule.session30 = false;

                            if (schedule.duration >= 60) {
                                availableSchedule.session60 = true;
                            } else {
                                continue;
                            }
                        } else if (customerBasic.PerSessionPt25 > 0) {
                            availableSchedule.session60 = false;

                            if (schedule.duration >= 30) {
                                availableSchedule.session30 = true;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        if (schedule.duration >= 60) {
                            availableSchedule.session60 = true;
                            availableSchedule.session30 = true;
                        } else if (schedule.duration == 30) {
                            availableSchedule.session30 = true;
                            availableSchedule.session60 = false;
                        }
                    }

                    dateSchedule.add(availableSchedule);
                }

                Collections.sort(dateSchedule, new Comparator<PTAvailableSchedule>() {
                    @Override
                    public int compare(PTAvailableSchedule ptAvailableSchedule, PTAvailableSchedule t1) {
                        // Explicit comparisons avoid casting a long difference to int, which could
                        // overflow and misorder slots far apart in time.
                        if (ptAvailableSchedule.dateTimeLong < t1.dateTimeLong) return -1;
                        if (ptAvailableSchedule.dateTimeLong > t1.dateTimeLong) return 1;
                        return 0;
                    }
                });
            }

            return dateSchedule;
        }

        @Override
        protected void onPreExecute() {
            // The spinner and the cleared adapter show that a new date is loading.
            showMessage(msgProgressBar);

            if (dateAdapter != null)
                dateAdapter.clear();
        }

        @Override
        protected void onPostExecute(ArrayList<PTAvailableSchedule> result) {
            try {
                if (!isCanceled()) {
                    loadDateDone = true;
                    // Replaces the list outright; showDateSchedule then builds a new adapter over
                    // it.
                    dateSchedule = result;

                    // When nothing was drawn the empty time list is hidden as well.
                    if (!showResults()) {
                        lvTimeList.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onError(String message) {
            // On error the flag is set but nothing is redrawn from here.
            super.onError(message);
            loadDateDone = true;
        }
    }

    /**
     * Loads one trainer's proposed slots at the selected club and groups them by day for the
     * expandable list.
     */
    private class GetDateProposedTrainerSchedule extends G2AsyncTask<Void, ArrayList<PTFullSchedule>> {

        @Override
        protected ArrayList<PTFullSchedule> doInBackground(Void... voids) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            ArrayList<PTFullSchedule> tempSchedule = new ArrayList<>();
            PTFullSchedule fullSchedule;
            PTAvailableSchedule availableSchedule;

            // Uses the trainer picked in the dialog, so trainer must be set before this task runs.
            ArrayList<PTSchedule> ptSchedule = lib.getProposedPTSchedule(getActivity(),
                    trainer.EmployeeID, selectedClub.getClubId());

            if (ptSchedule != null) {
                // Distinct day strings in the order they first appear; a trainer with two slots on
                // one day and one on another yields two groups.
                ArrayList<String> arrayDates = new ArrayList<>();
                String date;
                for (PTSchedule schedule : ptSchedule) {
                    date = Lib.FormatDateString(schedule.dateTime);

                    // contains keeps each day once, so each group is built a single time.
                    if (!arrayDates.contains(date)) {
                        arrayDates.add(date);
                    }
                }

                // Each pass scans every slot again and keeps those on the current day, so the work
                // grows with days times slots.
                for (String str : arrayDates) {
                    fullSchedule = new PTFullSchedule();

                    fullSchedule.date = str;
                    fullSchedule.trainerName = trainer.Name;
                    fullSchedule.trainerPicture = trainer.Photo;

                    ArrayList<PTAvailableSchedule> tempPTAvailableSchedules = new ArrayList<>();
                    for (PTSchedule schedule : ptSchedule) {
                        if (Lib.FormatDateString(schedule.dateTime).equalsIgnoreCase(str)) {
                            availableSchedule = new PTAvailableSchedule();

                            availableSchedule.proposedScheduleId = schedule.proposedScheduleID;
                            availableSchedule.dateTime = schedule.dateTime;
                            // Unlike the date view, this start time is converted with
                            // ConvertStringToDate rather than the UTC variant.
                            availableSchedule.dateTimeLong = Lib.ConvertStringToDate(availableSchedule.dateTime).getTime();
                            availableSchedule.trainerId = schedule.trainerID;
                            availableSchedule.trainerName = schedule.trainerName;
                            availableSchedule.clubId = schedule.clubID;

                            // Same slot rules as in GetScheduleForDate; a skipped slot drops only
                            // that slot, so a day whose slots are all skipped still appears with
                            // an empty list.
                            if (customerBasic.PerSessionPt50 > 0 || customerBasic.PerSessionPt25 > 0) {
                                if (customerBasic.PerSessionPt50 > 0) {
                                    availableSchedule.session30 = false;

                                    if (schedule.duration >= 60) {
                                        availableSchedule.session60 = true;
                                    } else {
                                        continue;
                                    }
                                } else if (customerBasic.PerSessionPt25 > 0) {
                                    availableSchedule.session60 = false;

                                    if (schedule.duration >= 30) {
                                        availableSchedule.session30 = true;
                                    } else {
                                        continue;
                                    }
                                }
                            } else {
                                if (schedule.duration >= 60) {
                                    availableSchedule.session60 = true;
                                    availableSchedule.session30 = true;
                                } else if (schedule.duration == 30) {
                                    availableSchedule.session30 = true;
                                    availableSchedule.session60 = false;
                                }
                            }

                            tempPTAvailableSchedules.add(availableSchedule);
                        }
                    }
                    fullSchedule.schedule = tempPTAvailableSchedules;
                    tempSchedule.add(fullSchedule);
                }

                // May contain days with empty slot lists; null is returned only when the API gave
                // no schedule.
                return tempSchedule;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            showMessage(msgProgressBar);
        }

        @Override
        protected void onPostExecute(ArrayList<PTFullSchedule> result) {
            try {
                // The flag and message are reset before the cancel check, so even a cancelled run
                // changes them.
                loadDateDone = true;
                showMessage(msgNone);
                if (!isCanceled()) {
                    if (result != null) {
                        if (!result.isEmpty()) {
                            showMessage(msgNone);

                            // Show list
                            lvTrainerScheduleList.setVisibility(View.VISIBLE);
                            lvTimeList.setVisibility(View.GONE);

                            // A new adapter per load; its time taps go to confirmReservation like
                            // the date list.
                            trainerScheduleAdapter = new ReservePTByTrainerAdapter(getActivity(), result, ReservePtFragment.this);

                            trainerScheduleAdapter.setOnTimeSelected(new ReservePTByDateAdapter.OnTimeSelected() {
                                @Override
                                public void onTimeSelected(PTDateSchedule dateSchedule) {
                                    confirmReservation(dateSchedule);
                                }
                            });

                            lvTrainerScheduleList.setAdapter(trainerScheduleAdapter);
                        }
                    } else {
                        //Show no results. Check to see if club has trainers.
                        trainerSchedule.schedule = new ArrayList<>();
                        // A null result empties trainerSchedule.schedule, so the next
                        // showOrGetTrainers fetches trainers again; the cached copy decides
                        // between the no-training and no-result messages.
                        if (loadTrainersDone) {
                            ClubPTSchedule schedule = getClubTrainers();
                            if (schedule == null) {
                                showMessage(msgNoTraining);
                            } else {
                                if (schedule.schedule.size() == 0)
                                    showMessage(msgNoTraining);
                                else
                                    showMessage(msgNoResult);
                            }
                        } else {
                            showMessage(msgNoResult);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onError(String message) {
            // Only logs; super.onError is not called and no flag or message changes.
            Log.d("krg", "Error: " + message);
        }

        @Override
        protected void onTimeout() {
            Log.d("krg", "Timeout");
        }
    }

    private class ReservePT extends G2AsyncTask<Void, ApiCallResults> {

        private boolean addToCalendar;
        private PTDateSchedule schedule;
        private Club club;

        private com.garrorex.api.Lib lib;

        public ReservePT(boolean addToCalendar, PTDateSchedule schedule) {
            this.addToCalendar = addToCalendar;
            this.schedule = schedule;
        }

        @Override
        protected ApiCallResults doInBackground(Void... voids) {
            ApiCallResults r;
            lib = new com.garrorex.api.Lib();
            // A 50-minute slot is booked as 60 with is60 true; any other length is booked as 30
            // with is60 false.
            boolean is60 = schedule.duration == 50;
            int duration = is60 ? 60 : 30;

            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
            db.open();
            // The club comes from the slot's own club id, not from selectedClub, and is reused for
            // the local record.
            club = db.getClubByClubID(String.valueOf(schedule.clubID));
            db.close();

            // Location text is city, a dash, then street address, for example "City - 1 Main St".
            String clubLocation = club.getCity() + " - " + club.getAddress();
            r = lib.CreatePTAppointment(getActivity(), schedule.proposedScheduleID,
                    schedule.dateTime,
                    duration,
                    is60,
                    schedule.clubID,
                    clubLocation);

            return r;
        }

        @Override
        protected void onPreExecute() {
            // Progress dialog stays up until onPostExecute dismisses it.
            isTaskRunning = true;
            message = "Reserving Personal Training ...";
            dialog = LafProgressDialog.show(getActivity(), "Personal Training", message);
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            try {
                // Dismissed only when it exists and is still showing; isTaskRunning is cleared
                // only in that case.
                if (!(dialog == null || !dialog.isShowing())) {
                    isTaskRunning = false;
                    dialog.dismiss();
                }

                // Any exception below, including a null result, ends in the outer catch with no
                // message to the member.
                if (result.Success) {
                    // Save the reservation locally
                    try {
                        // On success Data holds a JSON string whose "ID" field becomes the local
                        // reservation id.
                        JSONObject obj = new JSONObject((String) result.Data);

                        ReservationsDBOpenHelper dbOpenHelper = ReservationsDBOpenHelper.getInstance(getContext());
                        ReservationsDBOpenHelper.Reservation reservationTemp = dbOpenHelper.newReservationObject();
                        reservationTemp.reservationType = 2;
                        reservationTemp.reservationId = obj.getInt("ID");

                        // The API time uses a 'T' separator; replacing it lets the space pattern
                        // parse it, so "…T09:30:00.000" becomes "… 09:30:00.000".
                        String strConverted = schedule.dateTime.replace("T", " ");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        reservationTemp.reservationDate = format.parse(strConverted).getTime();

                        // A missing or zero duration is stored as 30 minutes.
                        if (schedule.duration > 0) {
                            reservationTemp.duration = schedule.duration;
                        } else {
                            reservationTemp.duration = 30;
                        }

                        reservationTemp.clubId = schedule.clubID;
                        reservationTemp.clubBrand = club.BrandID;
                        reservationTemp.clubName = club.getDescription();
                        reservationTemp.clubCountry = club.getCountryCode();
                        reservationTemp.clubAddress = club.getAddress();
                        reservationTemp.clubCity = club.getCity();
                        reservationTemp.clubState = club.getState();
                        reservationTemp.clubZip = club.getZipCode();
                        reservationTemp.clubPhone = club.getPhone();
                        reservationTemp.clubLatitude = club.getLatitude();
                        reservationTemp.clubLongitude = club.getLongitude();

                        // A failure anywhere in building or saving the local record is ignored;
                        // the booking still counts as confirmed.
                        dbOpenHelper.saveReservation(reservationTemp);
                    } catch (Exception ignored) {
                    }

                    // The calendar event takes its address from selectedClub, while the booking
                    // and local record use the club of the slot.
                    if (addToCalendar) {
                        try {
                            // Calendar id and reminder time come from the stored user preferences.
                            UserPreferences userPrefs = new AppUtil().GetUserPreferences(getActivity());

                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                            Date dt = f.parse(schedule.dateTime);

                            CalendarLib calendarLib = new CalendarLib();
                            long id = calendarLib.AddAppointment(userPrefs.calendarId, "Personal Training",
                                    schedule.trainerName, selectedClub.getAddress() + " " +
                                            selectedClub.getCityState(), dt, schedule.duration, false,
                                    userPrefs.calendarReminderTime, 1);

                            // The confirmation toast appears only when the calendar returns a
                            // positive event id.
                            if (id > 0) {
                                // Reparsed in the default locale only to build the toast text,
                                // such as "Reminder Set for" followed by weekday, month, day, year
                                // and a 12-hour time.
                                SimpleDateFormat lf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                Date ldt = lf.parse(schedule.dateTime.replace("T", " "));
                                f = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a");
                                String msg = "Reminder Set for " +  f.format(ldt);
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    //** start service to get reservations
                    ServiceUtil.GetReservationsService(true);

                    // After a successful booking a refresh of reservations has been requested from
                    // the service.
                    Toast.makeText(context, "Reservation confirmed", Toast.LENGTH_SHORT).show();
                    // These flags clear the existing task, so the member lands on a fresh main
                    // screen and Back does not return to this booking screen.
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                } else {
                    // A server message is shown when one is present; otherwise a generic text asks
                    // the member to contact the club.
                    if (result.Message != null && !result.Message.isEmpty()) {
                        CustomDialogFragment errorDialog = CustomDialogFragment
                                .newInstance(result.Message, "Reservation Error");
                        errorDialog.show(getActivity().getSupportFragmentManager(), null);
                    } else {
                        CustomDialogFragment errorDialog = CustomDialogFragment
                                .newInstance("Please contact your local club.", "Reservation Error");
                        errorDialog.show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    //endregion

    //region Brand Name
    private String brandName(int brandId) {
        // Maps a brand id to the label shown on the brand button; ids 3, 4 and 5 have their own
        // names and every other id gets the default name.
        switch (brandId) {
            case 4:
                return "Esporta";
            case 3:
                return "City Sports";
            case 5:
                return "Club Studio";
            default:
                return "LA Fitness";
        }
    }
    //endregion
}
