/*
 * Shows one stored court reservation in a dialog and lets the user get directions, share it, move
 * it to another court or cancel it. onCreate resolves the reservation and its club, onCreateView
 * fills the views and derives the day and time strings that sharing uses, and onResume wires the
 * buttons and disables the network actions when offline. Changing runs GetAlternateCourts, opens
 * ReserveCTChangeCourt, and the court picked there starts ChangeAppointmentCourt, which updates
 * the local record. Cancelling asks for confirmation, then CancelCourtReservation removes the
 * calendar event, the cached upcoming entry and the database row. Both success paths notify the
 * OnChangeListener and close the dialog, and all three tasks share one progress dialog field.
 */
package com.garrorex.garrorex.reserve;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AmenityAvailability;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReserveCTEditDialog extends DialogFragment {
    public static final String RESERVATION_UPDATED = "com.garrorex.garrorex.reservation.reservationUpdated";
    public static final String ALTER_COURT = "com.garrorex.garrorex.reservation.alternateCourt";
    public static final int CHANGE_COURT_REQUEST = 3000;
    public static final int CHANGE_COURT_RESULT = 4000;

    /**
     * Set directly by newInstance; it is null when the system rebuilt the fragment without
     * newInstance, which onCreate handles by reloading from the stored id.
     */
    public ReservationsDBOpenHelper.Reservation schedule;
    private Club club;

    private TextView mTrainerNameTextView;
    private TextView mDayTextView;
    private TextView mClubDescriptionTextView;

    private Button btnCancel;
    private Button btnDirections;
    private Button btnSshare;
    private Button btnChange;
    private Button btnClose;

    private TextView mClubAddress;
    private TextView mClubCityState;

    private String eventDay = "";
    private String eventTime = "";
    private String endTime = "";
    /**
     * Progress dialog shared by the three tasks; each onPreExecute replaces it, and onDetach
     * dismisses whichever one is still showing.
     */
    private LafProgressDialog dialog;
    /**
     * Called after a court change or cancellation succeeds; it is set only through
     * setOnChangeListener, so it stays null unless a caller sets it.
     */
    OnChangeListener onChangeListener;

    /**
     * Static, so shared by every instance of this dialog; each task overwrites title and message
     * just before showing its progress dialog.
     */
    private static String title;
    private static String message;

    public interface OnChangeListener {
        void onChange();
    }

    /**
     * The reservation is kept in a field, and its id in arguments for an instance that the system
     * recreates. onCreate reads schedule.clubId straight away, so the schedule passed in must not
     * be null.
     */
    public static ReserveCTEditDialog newInstance(ReservationsDBOpenHelper.Reservation schedule) {
        ReserveCTEditDialog o = new ReserveCTEditDialog();
        o.schedule = schedule;
        Bundle args = new Bundle();
        args.putInt("reservationId", schedule.reservationId);
        o.setArguments(args);
        return o;
    }

    public void setOnChangeListener(OnChangeListener l) {
        onChangeListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps schedule and club across configuration changes, so the
        // database lookups below run again only for a new instance.
        setRetainInstance(true);
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
        clubDB.open();
        // Reload by the id newInstance put in the arguments.
        if (schedule == null)
            schedule = ReservationsDBOpenHelper.getInstance(getActivity()).getReservationByReservationID(getArguments().getInt("reservationId"));
        club = clubDB.getClubByClubID(schedule.clubId);
        clubDB.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reserve_courts_edit_dialog, container, false);
        mTrainerNameTextView = v.findViewById(R.id.textView_trainerName);
        mDayTextView = v.findViewById(R.id.textView_dayDate);
        mClubDescriptionTextView = v.findViewById(R.id.textView_clubDescription);
        btnDirections = v.findViewById(R.id.button_directions);
        // Kept off until loadListeners enables it in onResume.
        btnDirections.setEnabled(false);
        btnChange = v.findViewById(R.id.button_changeCourt);
        btnCancel = v.findViewById(R.id.button_cancel);
        btnSshare = v.findViewById(R.id.button_share);
        btnClose = v.findViewById(R.id.btnClose);
        mClubAddress = v.findViewById(R.id.textView_clubAddress);
        mClubCityState = v.findViewById(R.id.textView_clubCityState);

        // Uses the default locale for output, while the parser below uses Locale.US, so weekday
        // names follow the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE MM-dd-yyyy");

        String MyFormat = "EEEE MM-dd-yyyy h:mm a";
        SimpleDateFormat sdformat = new SimpleDateFormat(MyFormat, Locale.US);

        // startDate and endDate must match the weekday, month-day-year and 12-hour time pattern;
        // eventDay keeps weekday and date, and eventTime and endTime keep only the time, such as
        // 9:30 AM.
        try {
            Date dDate = sdformat.parse(schedule.startDate);
            eventDay = formatter.format(dDate);

            formatter = new SimpleDateFormat("h:mm a");
            eventTime = formatter.format(dDate);

            dDate = sdformat.parse(schedule.endDate);
            endTime = formatter.format(dDate);
        } catch (Exception e) {
            Log.d("la",e.getMessage());
        }

        // The raw stored start string is shown, not the reformatted eventDay.
        mDayTextView.setText(schedule.startDate);
        mClubDescriptionTextView.setText(club.getDescription());
        mClubAddress.setText(club.getAddress());
        mClubCityState.setText(club.getCityState());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog d = getDialog();
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside touches do not close the dialog; only the close button, sharing or a
        // successful change or cancel do.
        d.setCancelable(false);

        // Listeners are set again on every resume, and this re-enables directions before the
        // offline check below can turn it off again.
        loadListeners();

        // A connection state of -1 is treated as offline; all actions but close are disabled for
        // this resume.
        if (Lib.ConnectionState() == -1) {
            Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            btnDirections.setEnabled(false);
            btnChange.setEnabled(false);
            btnCancel.setEnabled(false);
            btnSshare.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Prevents a progress dialog from outliving the activity it was shown on.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void loadListeners() {
        btnDirections.setEnabled(true);
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A maps directions URL whose destination is the club's latitude and longitude.
                String add = "http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(add));
                startActivity(intent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Cancel Court Reservation")
                        .setMessage("Are you sure you want to cancel this reservation?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the schedule field as it is when Yes is pressed.
                                new CancelCourtReservation(schedule).execute();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task reads only the reservationId of the reservation passed here.
                new GetAlternateCourts().execute(schedule);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog closes first; the share sheet is then started from the hosting
                // activity.
                dismiss();

                Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                mIntent.setType("message/rfc822");
                String title = getActivity().getString(R.string.app_name) + ": Court Reservation";
                String name = schedule.courtName;
                String clubName = schedule.clubName;
                String spacer = "\n";
                mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                // This second setType replaces message/rfc822, so the intent goes out as plain
                // text.
                mIntent.setType("text/plain");
                // Body is club name, court name, day, then start and end times, e.g. 9:30 AM to
                // 10:30 AM, followed by a blank line.
                StringBuilder emailMessage = new StringBuilder();
                emailMessage.append(clubName);
                emailMessage.append(spacer);
                emailMessage.append(name);
                emailMessage.append(spacer);
                emailMessage.append(eventDay);
                emailMessage.append(spacer);
                emailMessage.append(eventTime);
                emailMessage.append(" to ");
                emailMessage.append(endTime);
                emailMessage.append(spacer);
                emailMessage.append(spacer);

                mIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMessage.toString());
                getActivity().startActivity(mIntent);
            }
        });
    }

    /**
     * Asks the server for other courts free at this reservation's slot; a null result is treated
     * as none available.
     */
    private class GetAlternateCourts extends G2AsyncTask<ReservationsDBOpenHelper.Reservation, ArrayList<AmenityAvailability>> {
        @Override
        protected ArrayList<AmenityAvailability> doInBackground(ReservationsDBOpenHelper.Reservation... reservations) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            // Only the first reservation passed to execute is used.
            return lib.GetAlternateCourtsForAppointment(getActivity(), reservations[0].reservationId);
        }

        @Override
        protected void onPreExecute() {
            title = "Alternate Courts";
            message = "Retrieving alternate courts...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected void onPostExecute(ArrayList<AmenityAvailability> amenityAvailabilities) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A non-null list opens the picker even if it is empty; only null gives the
                // no-court toast.
                if (amenityAvailabilities != null){
                    // This local dialog hides the progress dialog field within this block.
                    ReserveCTChangeCourt dialog = ReserveCTChangeCourt.newInstance("Change Court", amenityAvailabilities);
                    dialog.setOnChangeListener(new ReserveCTChangeCourt.OnChangeListener() {
                        @Override
                        public void onChange(AmenityAvailability amenity, int courtId, String courtName) {
                            // Everything is packed as strings because the task takes String
                            // parameters; doInBackground parses the ids back to ints.
                            String[] params = {String.valueOf(schedule.reservationId), String.valueOf(amenity.AmenitiesID), String.valueOf(courtId), courtName};
                            new ChangeAppointmentCourt().execute(params);
                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), null);
                } else {
                    Toast.makeText(getActivity(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }

    private class ChangeAppointmentCourt extends G2AsyncTask<String, Boolean>{
        /**
         * Filled in doInBackground so onPostExecute can copy them into the local record.
         */
        int courtId;
        String courtName;

        @Override
        protected void onPreExecute() {
            title = "Change Court";
            message = "Changing Court Reservation...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            int reservationId = Integer.parseInt(strings[0]);
            int amenityId = Integer.parseInt(strings[1]);
            courtId = Integer.parseInt(strings[2]);
            courtName = strings[3];
            // The server call gets only the reservation and amenity ids; court id and name are
            // applied locally on success.
            return lib.ChangeAppointmentCourt(getActivity(), reservationId, amenityId);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog != null){
                dialog.dismiss();
            }
            // Only a true result updates and saves the local reservation, notifies the listener
            // and closes the dialog; otherwise the dialog stays open with a toast.
            if (aBoolean){
                ReservationsDBOpenHelper reservationsDB = ReservationsDBOpenHelper.getInstance(getContext());
                // Updates the same reservation object this dialog holds before saving it.
                schedule.courtId = courtId;
                schedule.courtName = courtName;
                reservationsDB.saveReservation(schedule);
                if (onChangeListener != null){
                    try {
                        onChangeListener.onChange();
                    } catch (Exception e){

                    }
                }
                dismiss();
            } else {
                Toast.makeText(getActivity(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps its own reference to the reservation given by the confirm handler rather than reading
     * the dialog's field.
     */
    public class CancelCourtReservation extends G2AsyncTask<Void, Boolean> {
        private ReservationsDBOpenHelper.Reservation schedule;

        public CancelCourtReservation(ReservationsDBOpenHelper.Reservation schedule) {
            this.schedule = schedule;
        }

        @Override
        protected void onPreExecute() {
            title = "Cancel Reservation";
            message = "Cancelling Court Reservation...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            return lib.DeleteAmenityAppointment(getActivity(), schedule.reservationId);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (aBoolean) {
                    // Local cleanup runs in order: calendar event, cached upcoming list, database
                    // row, then the listener.
                    DeleteCalendar(schedule);
                    Util u = new Util();
                    // Loads the saved list of upcoming court reservations and removes the first
                    // entry whose AppointmentID matches.
                    ArrayList<UpcomingReservation> DBupcoming_reservations = (ArrayList<UpcomingReservation>) u.LoadObject(getActivity(), "upcomingCTReservations");
                    for (UpcomingReservation res : DBupcoming_reservations) {
                        if (schedule.reservationId == res.AppointmentID) {
                            DBupcoming_reservations.remove(res);
                            // Stopping right after the removal is required, since continuing a
                            // for-each loop over a list changed this way throws
                            // ConcurrentModificationException.
                            break;
                        }
                    }

                    // The list is written back whether or not a match was removed.
                    u.SaveObject(App.AppContext(), "upcomingCTReservations", DBupcoming_reservations);

                    ReservationsDBOpenHelper reservationsDB = ReservationsDBOpenHelper.getInstance(getContext());
                    reservationsDB.deleteReservation(schedule);

                    if (onChangeListener != null) {
                        try {
                            onChangeListener.onChange();
                        } catch (Exception e) {

                        }
                    }
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception during cleanup is logged and the remaining steps are skipped, so
                // the dialog stays open.
                Log.d("krg", e.getMessage());
            }

        }

        @Override
        protected void onTimeout() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void DeleteCalendar(ReservationsDBOpenHelper.Reservation schedule) {
        CalendarLib cal = new CalendarLib();
        // The event is matched by the title "Court Reservation" and the reservation's date.
        cal.DeleteLAFEvent("Court Reservation", new Date(schedule.reservationDate));
    }
}
