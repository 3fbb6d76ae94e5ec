/*
 * Shows a pickleball court booking screen for one club and one day. onCreate picks the club from
 * the launching intent, a saved search object or the home club. GetSchedule then loads court
 * availability for clubId and scheduleDate and fills a horizontal court list plus two row lists
 * for the selected court. Tapping a slot opens a confirm dialog. Confirming runs MakeReservation,
 * AddToWaitlist or RemoveFromWaitlist, each of which reloads the schedule on success, and a choice
 * paused for the calendar permission prompt is parked in selectedSchedule and resumed from the
 * permission callback. A local broadcast receiver, registered from onResume to onPause, also
 * triggers a reload.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2Repeater;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.PickleballWaitlistAddResponse;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements PermissionsPromptInterface so the hosting activity can call back into
 * OnPermessionPromptResult after the calendar permission prompt.
 */
public class ReservePBFragment extends Fragment implements PermissionsPromptInterface {

    /**
     * Pattern for the date strings the calendar widget passes to its date listener: two-digit
     * month, two-digit day and four-digit year, parsed with Locale.US.
     */
    String _DateFormat1 = "MM/dd/yyyy";

    /**
     * Day whose schedule is requested. It starts at local midnight today and is replaced by the
     * parsed calendar date. showSchedule compares it with the returned schedule's date to drop
     * rows for a day no longer selected.
     */
    Date scheduleDate;
    Context context;
    /**
     * Most recent successful GetSchedule result; showSchedule reads its courts by index and its
     * timeIncrement.
     */
    PickleBallSchedule pickleBallSchedule;

    /**
     * Club loaded from the local club database; may be null when the id is not found there.
     * MakeReservation reads its address, city and other details.
     */
    Club currentClub;

    TextView txtNoCourts;
    ProgressBar pBar;
    LinearLayout llBookCourt;

    /**
     * Calendar strip that reports date changes through the listener set in addCalendar and limits
     * how far ahead the user may pick.
     */
    ReserveCalendarWidget2 reserveCalendarWidget;
    /**
     * Raw date string last received from the calendar widget, in the _DateFormat1 pattern.
     */
    String selectedDate;


    RecyclerView lvCourtList;
    Button btnClub;
    G2Repeater lvTimes;
    G2Repeater lvStatus;

    /**
     * Index into pickleBallSchedule.courts of the court being shown. It is kept across reloads so
     * a new date keeps the same court, and GetSchedule resets it to 0 when the new list is
     * shorter.
     */
    int selectedCourt = 0;
    /**
     * Row height passed to both the time and status adapters so the two columns line up row for
     * row.
     */
    int rowHeight = 35;
    /**
     * Key under which Util saves and loads the search criteria between sessions.
     */
    String SAVED_SEARCH = "saved_search_reserve_pb";
    /**
     * Reference to this fragment, cast to PermissionsPromptInterface when the activity is asked to
     * prompt for permission from inside anonymous listeners.
     */
    Fragment thisFragment;

    SimpleDateFormat format;
    Util util;
    SearchForClubCriteria previousSearchCriteria;
    /**
     * Club whose schedule is fetched and booked. It is set from the intent, then synced to the
     * search criteria at the end of onCreate, and changed again when the user picks another club.
     */
    int clubId;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = App.AppContext();
        thisFragment = this;

        // Club id passed by the launching activity; 0 when the extra is absent, which leaves the
        // saved or home club in charge.
        clubId = getActivity().getIntent().getIntExtra("RESERVE_CLUBID", 0);

        util = new Util();
        // The saved object is null on first use, so new criteria are created for a pickleball
        // search.
        previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);
        if (previousSearchCriteria == null) {
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.pickleball;
        }
        // An explicit club from the intent overrides whatever club was saved last time.
        if (clubId > 0) {
            previousSearchCriteria.clubId = clubId;
        }
        // No club known yet, so the home club is tried. If the local database has it, its brand is
        // stored with search method club; otherwise the club id is reset to 0 and the app brand is
        // used with method unknown.
        if (previousSearchCriteria.clubId == 0) {
            previousSearchCriteria.clubId = App.homeClubId;
            currentClub = getClub(previousSearchCriteria.clubId);
            if (currentClub != null) {
                previousSearchCriteria.brandId = currentClub.BrandID;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
            else { //no club info found
                // The home club id is set back to 0 because no local club record was found for it.
                previousSearchCriteria.clubId = 0;
                previousSearchCriteria.brandId = App.ClubBrandId;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.unknown;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        }
        else{
            currentClub = getClub(previousSearchCriteria.clubId);
            // Saved criteria can lack these enums, so defaults are filled in and saved again
            // before the search dialog uses them.
            if(previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null){
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.pickleball;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        }
        // Keeps the field and the criteria on the same club so GetSchedule and the booking calls
        // use the resolved value.
        clubId = previousSearchCriteria.clubId;

        // The action string must match the one tested in ScheduleStatusChangeReceiver.onReceive,
        // or no reload happens.
        ScheduleStatusChangeFilter = new IntentFilter("com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE");
        ScheduleStatusChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ScheduleStatusChangeReceiver = new ScheduleStatusChangeReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reserve_pickleball_court, container, false);
        txtNoCourts = (TextView) view.findViewById(R.id.txtNoCourts);
        llBookCourt = (LinearLayout) view.findViewById(R.id.llBookCourt);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar);

        reserveCalendarWidget = (ReserveCalendarWidget2) view.findViewById(R.id.reserveCalendarWidget);
        lvCourtList = (RecyclerView) view.findViewById(R.id.lvCourtList);
        lvTimes = (G2Repeater) view.findViewById(R.id.lvTimes);
        lvStatus = (G2Repeater) view.findViewById(R.id.lvStatus);
        // Horizontal layout so the courts sit side by side as a single selectable row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        lvCourtList.setLayoutManager(layoutManager);

        btnClub = (Button) view.findViewById(R.id.btnClub);
        // currentClub is null when the club was not in the local database, so the button keeps its
        // layout text.
        if (currentClub != null) {
            btnClub.setText(currentClub.getDescription());
        }
        btnClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search type is forced to pickleball each time, in case the saved criteria
                // were changed elsewhere.
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.pickleball;
                final SearchForClubMiniFragment fragment = SearchForClubMiniFragment.newInstance(previousSearchCriteria);
                fragment.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        Log.d("krg", "search canceled");
                    }
                });
                // After a pick, the criteria are saved, the button shows the new club, clubId and
                // currentClub switch to it, and the schedule is fetched for the same scheduleDate.
                fragment.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club selectedClub, SearchForClubCriteria searchCriteria) {
                        //save search criteria to user defaults
                        util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                        btnClub.setText(selectedClub.getDescription());
                        // The selected club exposes its id as a string; a non-numeric value makes
                        // parseInt throw a NumberFormatException here.
                        clubId = Integer.parseInt(selectedClub.getClubId());
                        currentClub = getClub(clubId);
                        new GetSchedule().execute();
                    }
                });
                fragment.show(getActivity(), fragment, R.id.clubSearchFragment);
            }
        });

        // Truncates today to midnight because showSchedule compares scheduleDate with the returned
        // schedule date by exact millisecond value.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        scheduleDate = c.getTime();
        // The first fetch starts before the calendar listener is attached in onResume; the task
        // reads clubId and scheduleDate when it runs.
        new GetSchedule().execute();
        // Reloads the club for the resolved clubId so currentClub matches the id the fetch uses.
        currentClub = getClub(clubId);
        return view;
    }

    /**
     * Shows a message instead of the booking area. The time and status columns get empty adapters,
     * the status adapter with a time increment of 0, so no stale rows stay visible.
     */
    private void clearSchedule(String Message) {
        ArrayList<PickleBallCourtSchedule> courtSchedulesNulls = new ArrayList<PickleBallCourtSchedule>();
        ReservePBScheduleTimeAdapter timeAdapter = new ReservePBScheduleTimeAdapter(getActivity(), courtSchedulesNulls,rowHeight);
        lvTimes.setAdapter(timeAdapter);
        ReservePBScheduleStatusAdapter statusAdapter = new ReservePBScheduleStatusAdapter(getActivity(), courtSchedulesNulls, 0,rowHeight);
        lvStatus.setAdapter(statusAdapter);
        txtNoCourts.setVisibility(View.VISIBLE);
        txtNoCourts.setText(Message);
        llBookCourt.setVisibility(View.GONE);
    }

    /**
     * Draws the time and status columns for one court. courtIndex must be a valid index into
     * pickleBallSchedule.courts; GetSchedule clamps selectedCourt before calling this, and a court
     * tap calls it again without a new fetch.
     */
    private void showSchedule(final int courtIndex) {
        Log.d("krg","club: "+clubId+", Date: "+scheduleDate+
                ", Schedule Club: "+pickleBallSchedule.clubId+", Date: "+pickleBallSchedule.date);
        // A response for an earlier date is ignored. If the user moves from one day to another
        // while the first request is running, the late result carries the old date and its rows
        // are not drawn.
        if (scheduleDate.getTime() != pickleBallSchedule.date.getTime()) {
            Log.d("krg","Data for a different date");
            return;
        }
        txtNoCourts.setVisibility(View.GONE);
        llBookCourt.setVisibility(View.VISIBLE);
        ReservePBScheduleTimeAdapter timeAdapter = new ReservePBScheduleTimeAdapter(getActivity(), pickleBallSchedule.courts.get(courtIndex).courtSchedules,rowHeight);
        // How far ahead the calendar allows booking comes from the court being shown, so it can
        // change when another court is selected. One day is added for today.
        reserveCalendarWidget.setDaysToShow(pickleBallSchedule.courts.get(courtIndex).daysCanReserveAhead + 1);
        // A tap in the time column always goes to the plain booking dialog, even for event slots.
        timeAdapter.setOnTimeSelected(new ReservePBScheduleTimeAdapter.OnTimeSelected() {
            @Override
            public void onTimeSelected(PickleBallCourtSchedule selectedSchedule) {
                Log.d("krg", "Selected time " + new SimpleDateFormat("HH:mm", Locale.US).format(selectedSchedule.startTime));
                confirmReservation(selectedSchedule);
            }
        });
        lvTimes.setAdapter(timeAdapter);
        ReservePBScheduleStatusAdapter statusAdapter = new ReservePBScheduleStatusAdapter(getActivity(), pickleBallSchedule.courts.get(courtIndex).courtSchedules, pickleBallSchedule.timeIncrement,rowHeight);
        // In the status column the modify flag opens the edit dialog for an existing booking, an
        // eventId above 0 goes to the event flow, and anything else is a plain booking.
        statusAdapter.setOnTimeSelected(new ReservePBScheduleStatusAdapter.OnTimeSelected() {
            @Override
            public void onTimeSelected(PickleBallCourtSchedule selectedSchedule, boolean isModify) {
                if(isModify==true){
                    ModifyBooking(selectedSchedule.appointmentId, selectedSchedule.startTime,
                            selectedSchedule.WaitlistID);
                    return;
                }
                Log.d("krg", "Selected item " + new SimpleDateFormat("HH:mm", Locale.US).format(selectedSchedule.startTime));
                if(selectedSchedule.eventId > 0){
                    //event
                    confirmEventReservation(selectedSchedule);
                }
                else {
                    confirmReservation(selectedSchedule);
                }
            }
        });
        lvStatus.setAdapter(statusAdapter);
    }

    /**
     * Opens the edit dialog for a booking the user already has, passing the club, appointment id,
     * start time and waitlist id. Any exception while building or showing the dialog, such as a
     * detached activity, is only logged.
     */
    private void ModifyBooking(int appointmentId, Date startTime, int waitlistId) {
        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(context);
        db.getReservationByReservationID(appointmentId);
        db.close();
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ReservePBEditDialog dialog = ReservePBEditDialog
                    .newInstance(clubId, appointmentId, startTime,waitlistId);
            dialog.setOnChangeListener(new ReservePBEditDialog.OnChangeListener() {
                @Override
                public void onChange() {
                    Toast.makeText(context, "Pickleball Court reservation has been canceled", Toast.LENGTH_SHORT).show();
                }
            });
            // Shown with a null tag, so it cannot be found again by tag through the fragment
            // manager.
            dialog.show(fm, null);
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Called from every onResume, so the date listener and the pickleball type are set again each
     * time the screen returns.
     */
    private void addCalendar() {
        try {
            reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
                @Override
                public void onDateChangedListener(String newDate) {
                    selectedDate = newDate;
                    try {
                        format = new SimpleDateFormat(_DateFormat1, Locale.US);
                        // A string that does not match _DateFormat1 throws, which the empty catch
                        // swallows, leaving scheduleDate unchanged and starting no reload.
                        scheduleDate = format.parse(selectedDate);
                        new GetSchedule().execute();
                    } catch (Exception ex) {
                    }
                }
            });
            reserveCalendarWidget.setType(ReservationsDBOpenHelper.typePickleball);
        } catch (Exception ex) {
            Log.d("krg", "addCalendar: " + ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls ServiceLib.getCourtReservations on every resume, before the calendar and receiver
        // are set up.
        ServiceLib sl = new ServiceLib();
        sl.getCourtReservations(context);
        addCalendar();

        try {
            // The flag keeps the receiver from being registered twice and pairs this call with the
            // unregister in onPause.
            if (!registered) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                        ScheduleStatusChangeReceiver, ScheduleStatusChangeFilter);
                registered = true;
            }
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters only what onResume registered, so no broadcast reaches the fragment while it
        // is paused.
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(ScheduleStatusChangeReceiver);
            registered = false;
        }
    }
    /*************************************************************************************************/
    /* Schedule Status Change
    /*************************************************************************************************/

    boolean registered;
    /**
     * Created in onCreate and used only between onResume and onPause.
     */
    private IntentFilter ScheduleStatusChangeFilter;
    private BroadcastReceiver ScheduleStatusChangeReceiver;

    /**
     * Reloads the schedule when the reservation-done action is broadcast; other actions are
     * ignored, and any exception is swallowed.
     */
    public class ScheduleStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload uses whatever clubId and scheduleDate hold at that moment.
                if (intent.getAction().equals("com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE")) {
                    new GetSchedule().execute();
                }
            } catch (Exception ex) {
            }
        }
    }

    /*************************************************************************************************/
    /* Reserve Court
    /*************************************************************************************************/

    private void confirmReservation(final PickleBallCourtSchedule selectedSchedule) {
        // Stored in the field so the permission callback can resume the same slot after the prompt
        // closes.
        this.selectedSchedule = selectedSchedule;

        // Built with the slot and the club id being shown.
        ReservePBConfirmDialog dialog = ReservePBConfirmDialog.newInstance(selectedSchedule, clubId);

        dialog.setOnConfirmListener(new ReservePBConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                if (addToCalendar) {
                    // if we are adding appointments to the calendar,
                    // make sure we have calendar permissions
                    int calendarPermission = ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR);
                    // Without calendar permission the activity is asked to prompt and this flow
                    // stops. The booking then continues from OnPermessionPromptResult through
                    // bookOrChangeWaitlist, which picks booking or waitlist from the stored slot's
                    // flags. If the activity is neither base type, no prompt is shown and nothing
                    // further happens.
                    if (calendarPermission != PackageManager.PERMISSION_GRANTED) {
                        // prompt for calendar permission
                        if (getActivity() instanceof BaseNonFragmentActivity) {
                            ((BaseNonFragmentActivity) getActivity())
                                    .PromptForPermission((PermissionsPromptInterface) thisFragment,
                                            Manifest.permission.WRITE_CALENDAR, true, 1);
                        } else if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity())
                                    .PromptForPermission((PermissionsPromptInterface) thisFragment,
                                            Manifest.permission.WRITE_CALENDAR, true, 1);
                        }
                        return;
                    }
                }
                // Reads the field rather than the parameter; both refer to the slot set at the top
                // of this method.
                new MakeReservation(addToCalendar, ReservePBFragment.this.selectedSchedule).execute();
            }
        });
        dialog.setCancelable(false); //should not be cancel feature even on touch outside of dialog
        dialog.show(getActivity().getSupportFragmentManager(), "ReservePBConfirmDialog");
    }
    /**
     * Slot set by both confirm methods and read by bookOrChangeWaitlist and the permission
     * callback; a newer tap replaces it before an older prompt resolves.
     */
    PickleBallCourtSchedule selectedSchedule;
    /**
     * Confirm flow for an event slot. It follows the same permission check as confirmReservation,
     * but the final step goes through bookOrChangeWaitlist, so a full event can add or remove a
     * waitlist entry instead of booking.
     */
    public void confirmEventReservation(final PickleBallCourtSchedule selectedSchedule) {
        this.selectedSchedule = selectedSchedule;

        ReservePBEventConfirmDialog dialog = ReservePBEventConfirmDialog.newInstance(selectedSchedule, clubId);

        dialog.setOnCancelListener(new ReservePBEventConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancels the dialog's underlying Dialog to close it.
                dialog.getDialog().cancel();
            }
        });

        dialog.setOnConfirmListener(new ReservePBEventConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                if (addToCalendar) {
                    // if we are adding appointments to the calendar,
                    // make sure we have calendar permissions
                    int calendarPermission = ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR);
                    // Same permission gate as the plain booking. A missing grant stops here, and
                    // the flow is resumed by OnPermessionPromptResult.
                    if (calendarPermission != PackageManager.PERMISSION_GRANTED) {
                        // prompt for calendar permission
                        if (getActivity() instanceof BaseNonFragmentActivity) {
                            ((BaseNonFragmentActivity) getActivity())
                                    .PromptForPermission((PermissionsPromptInterface) thisFragment,
                                            Manifest.permission.WRITE_CALENDAR, true, 1);
                        } else if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity())
                                    .PromptForPermission((PermissionsPromptInterface) thisFragment,
                                            Manifest.permission.WRITE_CALENDAR, true, 1);
                        }
                        return;
                    }
                }
                // Routes to booking, joining the waitlist or leaving it, based on the stored
                // slot's flags.
                bookOrChangeWaitlist(addToCalendar);
            }
        });
        // Unlike the plain booking dialog, this one can be dismissed by a touch outside it.
        dialog.setCancelable(true);
        dialog.show(getActivity().getSupportFragmentManager(), "ReservePBConfirmDialog");
    }

    /**
     * Resumes the booking or waitlist change that was paused for the calendar prompt, using the
     * stored schedule and addToCalendar true whatever IsGranted is. MakeReservation checks the
     * permission again before it writes to the calendar.
     */
    @Override
    public void OnPermessionPromptResult(boolean IsGranted, int RequestCode) {
        bookOrChangeWaitlist(true);
    }

    private void bookOrChangeWaitlist(boolean addToCalendar) {
        // Read from the field rather than a parameter, because the permission flow and the
        // confirm listener both go through the stored schedule.
        PickleBallCourtSchedule current = ReservePBFragment.this.selectedSchedule;
        // An event that can't be booked is in waitlist mode when either flag is set. A
        // WaitlistID of 0 means the user is not on the list yet, so they are added; any
        // other id is the entry to remove.
        if (!current.reservable && (current.Waitlist == 1 || current.WaitlistID > 0)) {
            if (current.WaitlistID == 0) {
                new AddToWaitlist(addToCalendar, current).execute();
            }else{
                new RemoveFromWaitlist(addToCalendar, current).execute();
            }
        } else {
            // Reservable slots, and non-reservable ones with no waitlist flags, are booked
            // directly.
            new MakeReservation(addToCalendar, current).execute();
        }
    }



    /**
     * Books the slot on the server, then on success stores the booking in the local reservations
     * database and may add a device calendar entry. The schedule is reloaded in every success
     * case.
     */
    private class MakeReservation extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        /**
         * Evaluated when the task object is built on the UI thread, before execute. When false,
         * doInBackground returns a new ApiCallResults without calling the server.
         */
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;

        public MakeReservation(boolean addToCalendar, PickleBallCourtSchedule selectedSchedule) {
            super();
            this.addToCalendar = addToCalendar;
            this.schedule = selectedSchedule;
        }

        @Override
        protected void onPreExecute() {
            if (pBar != null) {
                pBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... params) {
            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // Start time is sent as year-month-day with a 24-hour time including seconds
                    // and milliseconds, in Locale.US so digits stay ASCII.
                    String reservationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(schedule.startTime);
                    // currentClub must be non-null here; a null makes this line throw, which the
                    // catch turns into an empty Message.
                    results = lib.CreatePickleballAppointment(getActivity(),
                                schedule.amenitiesId, reservationTime, schedule.timeToBeReserved, clubId,currentClub.getCity()+ " - "+currentClub.getAddress(),schedule.eventId);
                }
            } catch (Exception ex) {
                Log.d("krg", ex.getMessage());
                // The exception text goes to the log only, so the failure toast shows an empty
                // message.
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onTimeout() {

            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                if (results.Success == true) {
                    // The reload starts before the local save below, so the list refresh does not
                    // wait for it.
                    new GetSchedule().execute();
                    //upcoming details
                    UpcomingAmenityAppointment upcomingAppointment =
                            (UpcomingAmenityAppointment) new Json().ToObject((String) results.Data, UpcomingAmenityAppointment.class);
                    // save reservation
                    ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
                    ReservationsDBOpenHelper.Reservation r = db.newReservationObject();
                    r.reservationType = ReservationsDBOpenHelper.typePickleball;
                    // The server's appointment id becomes the local reservation id, which
                    // ModifyBooking later passes back as appointmentId.
                    r.reservationId = upcomingAppointment.AmenititesAppointmentID;
                    r.duration = schedule.timeToBeReserved;
                    r.className = "Pickleball";
                    try {
                        // The text before the first space of the description is read as the court
                        // number, and only when a space appears after index 0: "3 North" gives 3. A
                        // non-numeric prefix throws, which is caught and leaves courtId unset.
                        if (upcomingAppointment.AmenityDescription.indexOf(" ") > 0) {
                            r.courtId = Integer.parseInt(upcomingAppointment.AmenityDescription.substring(0, upcomingAppointment.AmenityDescription.indexOf(" ")));
                        }
                    } catch (Exception ex) {
                    }
                    r.courtName = upcomingAppointment.AmenityDescription;
                    // The server start time separates date and time with "T"; replacing it with a
                    // space lets the pattern below parse it. The pattern requires milliseconds,
                    // and a value it can't parse throws to the outer catch, which only logs.
                    String reservationTime = upcomingAppointment.StartTime.replace("T", " ");
                    r.reservationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(reservationTime).getTime();
                    // timeToBeReserved is in minutes: 60 minutes adds 3,600,000 ms. The stored
                    // duration uses the same value.
                    r.reservationEndDate = r.reservationDate + (schedule.timeToBeReserved * 60 * 1000);
                    r.clubId = upcomingAppointment.ClubID;
                    // Club details are copied from currentClub as it was when the booking
                    // finished, so the stored record does not depend on the club table later.
                    r.clubBrand = currentClub.BrandID;
                    r.clubName = currentClub.getDescription();
                    r.clubCountry = currentClub.getCountryCode();
                    r.clubAddress = currentClub.getAddress();
                    r.clubCity = currentClub.getCity();
                    r.clubState = currentClub.getState();
                    r.clubZip = currentClub.getZipCode();
                    r.clubPhone = currentClub.getPhone();
                    r.clubLatitude = currentClub.getLatitude();
                    r.clubLongitude = currentClub.getLongitude();
                    // The record is saved before the calendar step, so a calendar failure still
                    // leaves the local reservation.
                    db.saveReservation(r);
                    // add to calendar if applicable
                    if (addToCalendar) {
                        // make sure we have calendar permission
                        int calendarPermision = ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR);
                        if (calendarPermision == PackageManager.PERMISSION_GRANTED) {
                            try {
                                // get user calendar preferences
                                UserPreferences up = new AppUtil().GetUserPreferences(getActivity());
                                CalendarLib cl = new CalendarLib();
                                long uid = 0;
                                // An event entry uses the event description as its text; a plain
                                // court booking uses the word "Pickleball".
                                if(schedule.eventId > 0){
                                    uid = cl.AddAppointment(up.calendarId,
                                            "Pickleball Court",
                                            schedule.eventDescription,
                                            currentClub.getAddress() + " " + currentClub.getCityState(),
                                            schedule.startTime,
                                            schedule.timeToBeReserved,
                                            false,
                                            up.calendarReminderTime,
                                            1);
                                }
                                else {
                                    uid = cl.AddAppointment(up.calendarId,
                                    "Pickleball Court",
                                    "Pickleball",
                                    currentClub.getAddress() + " " + currentClub.getCityState(),
                                    schedule.startTime,
                                    schedule.timeToBeReserved,
                                    false,
                                    up.calendarReminderTime,
                                    1);
                                }
                                // A uid above 0 is taken as a created entry; otherwise no reminder
                                // toast is shown and the silent catch hides any exception.
                                if (uid > 0) {
                                    // This formatter has no Locale argument, so day and month
                                    // names follow the device default.
                                    String addedText = "Reminder Set for " + new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a").format(schedule.startTime);
                                    Toast.makeText(context, addedText, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                // Hidden only after the success work above; an exception thrown before this point
                // leaves the progress bar showing.
                if (pBar != null) {
                    pBar.setVisibility(View.GONE);
                }

                // On failure the server message is shown, which can be empty after an exception in
                // doInBackground.
                if (results.Success) {
                    Toast.makeText(App.AppContext(), "Reservation Made.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.d("GetClassSchedule - PostExecute", ex.getLocalizedMessage());
            }
        }
    }

    /*************************************************************************************************/
    /* Get Schedule
    /*************************************************************************************************/

    private class GetSchedule extends G2AsyncTask<String, ApiCallResults> {
        /**
         * Evaluated at construction on the UI thread; without a connection the result is a new
         * ApiCallResults and the else branch below shows the failure message.
         */
        boolean connected = Lib.WarnIfNoConnection();

        @Override
        protected ApiCallResults doInBackground(String... s) {

            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // clubId and scheduleDate are read from the fragment when the background work
                    // runs, not when the task is created.
                    results = lib.GetPBCourtAvalibility(clubId, scheduleDate);
                }
            } catch (Exception ex) {
                Log.d("krg", ex.getMessage());
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onPreExecute() {
            if (pBar != null) {
                pBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {

            try {
                // Hidden only if it is on screen; pBar is dereferenced without the null check the
                // other callbacks use, and a null here goes to the catch.
                if (pBar.isShown()) {
                    pBar.setVisibility(View.GONE);
                }
                if (results.Success == true) {
                    // On success Data holds the parsed schedule object, which replaces the
                    // previous one even when showSchedule then ignores it for a date mismatch.
                    pickleBallSchedule = (PickleBallSchedule) results.Data;
                    if (pickleBallSchedule.courts.size() > 0) {
                        //prepare the court list
                        ArrayList<PickleBallCourt> pickleBallCourts = new ArrayList<PickleBallCourt>();
                        for (int i = 0; i < pickleBallSchedule.courts.size(); i++) {
                            pickleBallCourts.add(pickleBallSchedule.courts.get(i));
                        }
                        // Keeps the index valid: with the fourth court selected (index 3) and a
                        // new day returning 2 courts, the index becomes 0.
                        if (selectedCourt >= pickleBallCourts.size()) {
                            selectedCourt = 0;
                        }
                        ReservePBCourtAdapter adapter = new ReservePBCourtAdapter(getActivity(), pickleBallCourts, selectedCourt);
                        adapter.setOnCourtSelected(new ReservePBCourtAdapter.OnCourtSelected() {
                            @Override
                            public void onCourtSelected(int selectedItemPosition, PickleBallCourt pickleBallCourt) {

                                Log.d("krg", "Selected court" + pickleBallCourt.courtId);
                                // A tap only redraws the rows from the schedule already loaded; no
                                // new fetch is made.
                                selectedCourt = selectedItemPosition;
                                showSchedule(selectedCourt);
                            }
                        });
                        lvCourtList.setAdapter(adapter);
                        showSchedule(selectedCourt);
                    } else {
                        // A successful reply with an empty court list hides the booking area and
                        // shows this message.
                        clearSchedule("No courts available.");
                    }
                } else {
                    // Any failed call, including the no-connection case, ends here.
                    clearSchedule("Unable to get schedule.");
                }
            } catch (Exception ex) {
                Log.d("GetClassSchedule - PostExecute", ex.getLocalizedMessage());
            }
        }

        /**
         * Clears the rows as well as showing a toast, so an older day's schedule is not left on
         * screen.
         */
        @Override
        protected void onTimeout() {
            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }
            clearSchedule("Not able to get court schedule at this time.");
            Toast.makeText(context, "Unable to retrieve Pickleball schedules, please try again!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks the club up in the local club database, opening and closing it on each call. The
     * result can be null, which onCreate and onCreateView check before using it.
     */
    private Club getClub(int clubID) {
        Club currentClub = null;
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        currentClub = db.getClubByClubID(clubID);
        db.close();
        return currentClub;
    }

    /**
     * Puts the user on the waitlist for an event, using only the event id. On success it calls
     * ServiceLib.getCourtReservations and reloads the schedule.
     */
    private class AddToWaitlist extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;

        public AddToWaitlist(boolean addToCalendar, PickleBallCourtSchedule selectedSchedule) {
            super();
            this.addToCalendar = addToCalendar;
            this.schedule = selectedSchedule;
        }

        @Override
        protected void onPreExecute() {
            if (pBar != null) {
                pBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... params) {
            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // The call receives only the event id; the slot's time and court are not sent.
                    results = lib.CreatePickleballWaitlist(schedule.eventId);
                }
            } catch (Exception ex) {
                Log.d("krg", ex.getMessage());
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onTimeout() {

            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                // Data is cast to the waitlist response before Success is checked; a null response
                // makes the message lines below throw, which the catch turns into a toast of
                // results.Message.
                PickleballWaitlistAddResponse response = (PickleballWaitlistAddResponse) results.Data;
                if (results.Success == true) {
                    ServiceLib sl = new ServiceLib();
                    sl.getCourtReservations(App.AppContext());
                    new GetSchedule().execute();
                }

                if (pBar != null) {
                    pBar.setVisibility(View.GONE);
                }
                String errorMesssage = "";
                if (response != null) {
                    errorMesssage = response.ErrorMessage;
                }
                // The added toast needs both a successful call and an empty server error message;
                // otherwise the server's error text is shown.
                if (results.Success && response.ErrorMessage.equalsIgnoreCase("")) {
                    Toast.makeText(App.AppContext(), "You have been added to waitlist.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), response.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the user's waitlist entry identified by the slot's WaitlistID. On success it calls
     * ServiceLib.getCourtReservations and reloads the schedule.
     */
    private class RemoveFromWaitlist extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;
        /**
         * Set on the background thread from the call result and read in onPostExecute to choose
         * the toast. It stays false when there was no connection or the call threw.
         */
        private boolean IsSuccess;

        public RemoveFromWaitlist(boolean addToCalendar, PickleBallCourtSchedule selectedSchedule) {
            super();
            this.addToCalendar = addToCalendar;
            this.schedule = selectedSchedule;
        }

        @Override
        protected void onPreExecute() {
            if (pBar != null) {
                pBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... params) {
            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // The entry is cancelled by the waitlist id alone; a WaitlistID of 0 never
                    // reaches here, because bookOrChangeWaitlist sends that case to AddToWaitlist.
                    results = lib.Pickleball_Waitlist_Cancel(schedule.WaitlistID);
                    IsSuccess = results.Success;
                }
            } catch (Exception ex) {
                Log.d("krg", ex.getMessage());
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onTimeout() {

            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                // Reload and reservation refresh follow the returned Success flag, while the toast
                // below follows IsSuccess; both come from the same call result.
                if (results.Success == true) {
                    ServiceLib sl = new ServiceLib();
                    sl.getCourtReservations(App.AppContext());
                    new GetSchedule().execute();
                }

                if (pBar != null) {
                    pBar.setVisibility(View.GONE);
                }
                if (IsSuccess) {
                    Toast.makeText(App.AppContext(), "You have been removed from waitlist.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any exception while updating the screen falls back to showing the result message
                // as a toast.
                Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
