/*
 * Lets a member pick a club and a day, lists open court time slots for them and books one.
 * onCreate settles the club from the launch intent, saved search criteria or the home club.
 * onCreateView and onResume then start GetAvaiableTimes, which calls the API in the background and
 * fills the list. Choosing a slot opens a confirm dialog. ReserveCourt then books it, saves a
 * local reservation row, can add a calendar event and restarts MainActivity. The criteria, the
 * chosen date strings and the pending confirmation are fields shared by the callbacks and tasks.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.CustomDialogFragment;
import com.garrorex.garrorex.reservation.RQDateSchedule;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReserveCourtsFragment extends Fragment implements PermissionsPromptInterface {

    /**
     * Key under which Util.SaveObject and LoadObject persist the search criteria, so the last
     * chosen club comes back on the next visit.
     */
    final String SAVED_SEARCH = "saved_search_reserve_court";
    LinearLayout bottomSheet;
    TextView btnCancel;
    Button btnBrand, btnClub;
    private LafProgressDialog dialog;
    /**
     * Midnight Date of the chosen day, kept in step with strDateSelected by parsing it with
     * format.
     */
    Date DateSelected;
    SimpleDateFormat format;
    Club selectedClub;
    private ListView scheduleListView;
    ProgressBar pBar;
    LinearLayout btnSearch;
    String strDateSelected;
    Context context;
    /**
     * Remembered from the confirm dialog so OnPermessionPromptResult can resume the booking after
     * the calendar permission prompt.
     */
    boolean mAddToCalendar;
    /**
     * Slot waiting to be booked while the permission prompt is open; set only in the confirm
     * callback.
     */
    RQDateSchedule mDateSchedule;
    /**
     * Passed to the activity's permission prompt as the PermissionsPromptInterface that gets the
     * result.
     */
    Fragment thisFragment;

    private ReserveViewModel reserveData;

    String _DateFormat1 = "MM/dd/yyyy";
    ReserveCalendarWidget2 reserveCalendarWidget;

    SearchForClubCriteria previousSearchCriteria;

    /**
     * "MM/dd/yyyy" string sent to the availability fetch; getAvaiableTimes reads this field, so it
     * must be set before the first fetch.
     */
    String dateSelected;
    /**
     * Declared but never assigned or read in the code shown.
     */
    private G2AsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        Intent intent = getActivity().getIntent();
        // A positive RESERVE_CLUBID extra overrides any saved club; 0 means none was passed.
        int clubId = intent.getIntExtra("RESERVE_CLUBID", 0);
        reserveData = new ViewModelProvider(requireActivity()).get(ReserveViewModel.class);
        thisFragment = this;


        Util util = new Util();
        // Criteria saved by an earlier visit or by the search sheet; null on first use, so
        // defaults are built below.
        previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);
        if (previousSearchCriteria == null) {

            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.courts;
        }
        if (clubId > 0) {
            // This override is kept in memory; it is saved only if the branch at 124 saves the
            // criteria.
            previousSearchCriteria.clubId = clubId;

        }
        // With no club yet, the home club is tried; if the local club table has no row for it,
        // clubId goes back to 0 with the app's default brand and method unknown. That leaves
        // nothing to fetch until the user searches.
        if (previousSearchCriteria.clubId == 0) {

            previousSearchCriteria.clubId = (App.homeClubId);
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
            // Older saved criteria may lack these enums; filling them in and saving keeps the
            // search sheet from getting nulls.
            if (previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null) {
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.courts;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;

                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        }

        // Looked up again after every branch above, so selectedClub always matches the final
        // clubId, which may be 0.
        selectedClub = getClub(previousSearchCriteria.clubId);


        format = new SimpleDateFormat(_DateFormat1);
        DateSelected = Calendar.getInstance().getTime();
        try {
            // strip the time of day from the current date
            strDateSelected = format.format(DateSelected);
            // Formatting then parsing with the date-only pattern drops the time, so DateSelected
            // is midnight today; a parse failure keeps the full current time.
            DateSelected = format.parse(strDateSelected);
        } catch (Exception e) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.reserve_courts, container, false);
        btnBrand = (Button) rootView.findViewById(R.id.btnBrand);
        btnClub = (Button) rootView.findViewById(R.id.btnClub);

        reserveCalendarWidget = (ReserveCalendarWidget2) rootView.findViewById(R.id.reserveCalendarWidget);
        // Limits the date strip to 14 days starting from the widget's first day.
        reserveCalendarWidget.setDaysToShow(14);
        pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        btnSearch = (LinearLayout) rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced to courts each time, since the saved criteria may have been written by
                // another search.
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.courts;

                SearchForClubMiniFragment fragment = SearchForClubMiniFragment.newInstance(previousSearchCriteria);
                fragment.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
                    @Override
                    public void onCancel() {

                    }
                });
                fragment.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club club, SearchForClubCriteria searchCriteria) {

                        // The sheet's criteria replace the fragment's own. The clubId is then
                        // taken from the club, whose getClubId is a string, and parsed to an int;
                        // a non-numeric id would throw here.
                        previousSearchCriteria = searchCriteria;

                        btnBrand.setText(brandName(club.BrandID));
                        btnClub.setText(club.getDescription());
                        previousSearchCriteria.clubId = Integer.parseInt(club.getClubId());
                        selectedClub = club;
                        // Uses the current dateSelected, so changing club keeps the chosen day.
                        getAvaiableTimes(previousSearchCriteria.clubId, dateSelected);

                        Util util = new Util();
                        util.SaveObject(getActivity(), SAVED_SEARCH, searchCriteria);

                    }
                });
                fragment.setOnSaveSearchCriteria(new SearchForClubMiniFragment.OnSaveSearchCriteria() {
                    @Override
                    public void onSaveSearchCriteriaListener(SearchForClubCriteria criteria) {
                        // Updates the in-memory criteria only; saving to storage happens on club
                        // selection.
                        previousSearchCriteria = criteria;
                    }
                });
                fragment.show(getActivity(), fragment, com.garrorex.garrorex.R.id.clubSearchFragment);

            }
        });

        scheduleListView = (ListView) rootView.findViewById(R.id.listView_scheduleList);
        bottomSheet = (LinearLayout) rootView.findViewById(R.id.bottomSheet);
        btnCancel = (TextView) rootView.findViewById(R.id.btnCancel);

        // The buttons are labelled only when a known club is set; otherwise they keep their layout
        // text.
        if (previousSearchCriteria.clubId != 0) {
            Club club = getClub(previousSearchCriteria.clubId);
            if (club != null) {
                btnBrand.setText(brandName(club.BrandID));
                btnClub.setText(club.getDescription());
            }
        }
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Must run before getAvaiableTimes, which calls length() on this field; on first show both
        // this call and onResume request today's slots.
        dateSelected = simpleDateFormat.format(calendar.getTime());
        getAvaiableTimes(previousSearchCriteria.clubId, dateSelected);
        return rootView;
    }

    /**
     * Maps brand ids 3, 4 and 5 to their labels; any other id, including 0, gets the default
     * label.
     */
    private String brandName(int id) {
        switch (id) {
            case 3:
                return "City Sports";
            case 4:
                return "Esporta";
            case 5:
                return "Club Studio";
            default:

        }
        return "LA Fitness";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the date listener and re-sets the widget type on every resume, then
        // refreshes the slots so returning to the screen shows current availability.
        addCalendar();
        getAvaiableTimes(previousSearchCriteria.clubId, dateSelected);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void addCalendar() {
        reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
            @Override
            public void onDateChangedListener(String strTime) {
                // Both string fields take the widget's string, which is parsed with format, so the
                // widget must send "MM/dd/yyyy".
                strDateSelected = strTime;
                dateSelected = strTime;
                try {
                    DateSelected = format.parse(strDateSelected);
                    // No fetch before a club is chosen; a string that fails to parse skips the
                    // fetch and keeps the old list.
                    if (selectedClub != null)
                        getAvaiableTimes(previousSearchCriteria.clubId, dateSelected);

                } catch (Exception e) {


                }
            }

        });

        reserveCalendarWidget.setType(ReservationsDBOpenHelper.typeCourt);
    }

    private void getAvaiableTimes(int clubId, String dateSelected) {
        // Runs only for a positive club id, a non-empty date in the field and a live connection
        // (Lib.WarnIfNoConnection). The task is sent previousSearchCriteria.clubId and the
        // dateSelected argument.
        if (clubId > 0 && this.dateSelected.length() > 0 && Lib.WarnIfNoConnection()) {
            new GetAvaiableTimes().execute(String.valueOf(previousSearchCriteria.clubId), dateSelected);
        }
    }

    /**
     * Takes a club id and a "MM/dd/yyyy" date as strings and yields one RQDateSchedule per slot
     * the API returns, or an empty list.
     */
    private class GetAvaiableTimes extends G2AsyncTask<String, ArrayList<RQDateSchedule>> {
        @Override
        protected ArrayList<RQDateSchedule> doInBackground(String... params) {
            com.garrorex.api.Lib api = new com.garrorex.api.Lib();
            int clubId = Integer.parseInt(params[0]);
            String date = params[1];
            // Locale.US keeps the numeric pattern parsing the same whatever the device locale.
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date DateSelected;
            try {
                DateSelected = format.parse(date);
            } catch (Exception e) {
                // An unparsable date gives an empty list, which shows the no-result view instead
                // of crashing the task.
                return new ArrayList<>();
            }
            // A null result from the API is treated like no slots.
            ArrayList<CourtAvaibility> timeSlots = api.GetAmenityAvailability(getActivity(), DateSelected, 1, clubId);

            ArrayList<RQDateSchedule> scheduleDates = new ArrayList<RQDateSchedule>();

            if (timeSlots != null) {
                for (CourtAvaibility s : timeSlots) {
                    RQDateSchedule sched = new RQDateSchedule();

                    // Copies the slot's ids and times so the confirm dialog and ReserveCourt can
                    // book it without another lookup.
                    sched.clubID = clubId;
                    sched.amenityID = s.AmenitiesID;
                    sched.Description = s.Description;
                    sched.DateandTime = s.DateAndTime;
                    sched.date = s._Date;
                    sched.time = s._Time;

                    // a slot with more minutes available also allows every shorter session
                    if (s.MinsAvailable == 120) {

                        sched.sessionTwo = true;
                        sched.sessionOneAndHalf = true;
                        sched.sessionOne = true;
                        sched.sessionHalf = true;
                    } else if (s.MinsAvailable == 90) {

                        sched.sessionTwo = false;
                        sched.sessionOneAndHalf = true;
                        sched.sessionOne = true;
                        sched.sessionHalf = true;
                    } else if (s.MinsAvailable == 60) {

                        sched.sessionTwo = false;
                        sched.sessionOneAndHalf = false;
                        sched.sessionOne = true;
                        sched.sessionHalf = true;
                    } else if (s.MinsAvailable == 30) {

                        sched.sessionTwo = false;
                        sched.sessionOneAndHalf = false;
                        sched.sessionOne = false;
                        sched.sessionHalf = true;
                    }

                    scheduleDates.add(sched);
                }

            }
            return scheduleDates;
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner on the UI thread; onPostExecute hides it.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final ArrayList<RQDateSchedule> RQdatesSchedule) {
            try {

                pBar.setVisibility(View.GONE);

                // A fresh adapter replaces any earlier list, so the slots of the previous club or
                // day disappear.
                if (RQdatesSchedule != null) {

                    ReserveCTAdapter adapter = new ReserveCTAdapter(getActivity(), RQdatesSchedule);


                    scheduleListView.setAdapter(adapter);
                    // The empty view is set only when there are no slots, so the no-result text
                    // appears only then.
                    if (RQdatesSchedule.isEmpty()) {
                        scheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
                    }

                    adapter.setOnTimeSelected(new ReserveCTAdapter.OnTimeSelected() {
                        @Override
                        public void onTimeSelected(RQDateSchedule sched) {
                            confirmReservation(sched);
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Shows a confirm dialog for the slot; on confirm it either books at once or, when a calendar
     * entry is wanted without WRITE_CALENDAR, asks for the permission first and books from the
     * prompt result.
     */
    private void confirmReservation(RQDateSchedule sched) {
        ReserveCTConfirmDialog dialog = ReserveCTConfirmDialog.newInstance(sched);
        dialog.setOnConfirmListener(new ReserveCTConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                mDateSchedule = sched;
                mAddToCalendar = addToCalendar;
                if (mAddToCalendar) {
                    // Checked here so the prompt comes before booking; ReserveCourt checks again
                    // before writing the event.
                    if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        FragmentActivity activity = getActivity();
                        // Only these two activity types can prompt; under any other activity no
                        // prompt is shown and, because of the return below, nothing is booked.
                        if (activity instanceof BaseNonFragmentActivity) {
                            ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                        } else if (activity instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                        }
                        // Stops here so booking waits for OnPermessionPromptResult, which uses
                        // mDateSchedule and mAddToCalendar.
                        return;
                    }
                }
                new ReserveCourtsFragment.ReserveCourt(addToCalendar, sched).execute();
            }
        });
        // Not cancelable, so the dialog closes only through its own buttons.
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "ReserveCTConfirmDialog");

    }

    @Override
    public void OnPermessionPromptResult(boolean isGranted, int request) {
        // Books whether the permission was granted or not; without it ReserveCourt saves the
        // reservation but adds no calendar event.
        new ReserveCourtsFragment.ReserveCourt(mAddToCalendar, mDateSchedule).execute();
    }


    /**
     * Books one slot on the server and, on success, records it locally, can add a calendar event
     * and returns to the main screen.
     */
    private class ReserveCourt extends G2AsyncTask<Void, ApiCallResults> {
        private boolean addToCalendar;
        private RQDateSchedule schedule;
        private com.garrorex.api.Lib lib;
        /**
         * Loaded in onPreExecute on the UI thread so doInBackground can build the location text
         * from the club's city and address.
         */
        private Club club;

        public ReserveCourt(boolean _addToCalendar, RQDateSchedule _schedule) {
            addToCalendar = _addToCalendar;
            schedule = _schedule;
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            lib = new com.garrorex.api.Lib();
            // The location string is "city - address" from the local club row. duration is the
            // slot's own value, which GetAvaiableTimes does not set.
            ApiCallResults api = lib.CreateAmenityAppointment(getActivity(), schedule.amenityID, schedule.DateandTime, schedule.duration, schedule.clubID, club.getCity() + " - " + club.getAddress());

            return api;
        }

        @Override
        protected void onPreExecute() {

            club = getClub(schedule.clubID);
            // Uses the fragment's dialog field, so onPostExecute dismisses this one.
            dialog = LafProgressDialog.show(getActivity(), "Court Reservation", "Reserving your court ...");

        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            try {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                // On success, result.Data holds the new appointment as JSON; it is turned into an
                // UpcomingAmenityAppointment to fill the local row.
                if (result.Success == true) {
                    Json json = new Json();
                    UpcomingAmenityAppointment appt = (UpcomingAmenityAppointment) json.ToObject(((String) result.Data), UpcomingAmenityAppointment.class);

                    ReservationsDBOpenHelper d = ReservationsDBOpenHelper.getInstance(getContext());
                    ReservationsDBOpenHelper.Reservation reserve = d.newReservationObject();
                    // The court number is the text before the first space of the description, and
                    // only when a space appears after index 0; "3 North" gives courtId 3. A
                    // non-numeric prefix leaves courtId and courtName unset.
                    reserve.reservationType = 1;

                    reserve.reservationId = appt.AmenititesAppointmentID;
                    try {
                        // court number is taken from the text before the first space of the description
                        if (appt.AmenityDescription.indexOf(" ") > 0) {
                            reserve.courtId = Integer.parseInt(appt.AmenityDescription.substring(0, appt.AmenityDescription.indexOf(" ")));
                            reserve.courtName = appt.AmenityDescription;
                        }
                    } catch (Exception e) {
                    }

                    // StartTime uses a 'T' between date and time; swapping it for a space fits the
                    // pattern below. A parse failure goes to the outer catch, so none of the later
                    // steps run.
                    String myDate = appt.StartTime.replace("T", " ");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    Date date = sdf.parse(myDate);
                    long millis = date.getTime();
                    reserve.reservationDate = millis;
                    // A slot without a positive duration is saved as 30 minutes.
                    if (schedule.duration > 0) {
                        reserve.duration = schedule.duration;
                    } else {
                        reserve.duration = 30;
                    }

                    reserve.clubId = appt.ClubID;
                    // Club details come from the local club row, so saved reservations can show
                    // the club's details without another lookup.
                    reserve.clubBrand = club.BrandID;
                    reserve.clubName = club.getDescription();
                    reserve.clubCountry = club.getCountryCode();
                    reserve.clubAddress = club.getAddress();
                    reserve.clubCity = club.getCity();
                    reserve.clubState = club.getState();
                    reserve.clubZip = club.getZipCode();
                    reserve.clubPhone = club.getPhone();
                    reserve.clubLatitude = club.getLatitude();
                    reserve.clubLongitude = club.getLongitude();

                    d.saveReservation(reserve);
                    if (addToCalendar) {
                        // Checked again because the user may have declined the prompt; any
                        // calendar error is dropped without undoing the saved booking.
                        if (ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                CalendarLib calendarLib = new CalendarLib();
                                AppUtil appUtil = new AppUtil();
                                UserPreferences pref = appUtil.GetUserPreferences(getActivity());

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                                Date dateTime = simpleDateFormat.parse(schedule.DateandTime);

                                // Uses the calendar and reminder time from the user's preferences
                                // and the slot's own start time and duration.
                                calendarLib.AddAppointment(pref.calendarId, "Court Reservation", schedule.Description, club.getAddress() + " " + club.getCityState(), dateTime, schedule.duration, false, pref.calendarReminderTime, 1);
                            } catch (Exception e) {
                            }

                        }
                    }

                    // Asks the reservations service to refresh so the new booking reaches the
                    // synced reservation list.
                    ServiceUtil.GetReservationsService(true);
                    Toast.makeText(context, "Reservation confirmed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // Clearing the task and starting MainActivity fresh drops this screen and the
                    // search screens from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else {
                    // A non-empty server message is shown as a conflict; an empty one gets a
                    // generic error.
                    if (result.Message.length() > 0) {
                        CustomDialogFragment.newInstance(result.Message, "Reservation Conflict").show(getActivity().getSupportFragmentManager(), null);
                    } else {
                        CustomDialogFragment.newInstance("Unable to book court reservation. Please try again later.", "Reservation Error").show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the club database for each lookup and closes it after; returns null for an id with no
     * row, which callers check for.
     */
    private Club getClub(int clubID) {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());

        db.open();
        Club club = db.getClubByClubID(clubID);
        db.close();

        return club;
    }
}
