/*
 * Shows one pickleball reservation or waitlist entry with its start time and club details, and
 * lets the user open directions, close the dialog or cancel. A positive AppointmentID sends Cancel
 * through a server validation task, whose response builds a confirmation alert that starts the
 * actual cancel task. Otherwise a yes/no alert leads to the waitlist cancel task. After a
 * successful cancel, the tasks remove the entry from the saved upcoming list and the local
 * reservations database, call the OnChangeListener, dismiss, and broadcast ACTION_DONE. Every task
 * shares the progress dialog field and the static title and message strings.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AmenityAvailability;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CancelPickleballValidationResponse;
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

public class ReservePBEditDialog extends DialogFragment {
    /**
     * Progress dialog shared by every async task below; each onPreExecute replaces it, and
     * onPostExecute, onTimeout and onDetach dismiss it.
     */
    private LafProgressDialog dialog;
    /**
     * Sent through LocalBroadcastManager after a successful reservation or waitlist cancel, so
     * receivers in the same process can refresh.
     */
    public static final String ACTION_DONE = "com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE";
    public static final String RESERVATION_UPDATED = "com.garrorex.garrorex.reservation.reservationUpdated";
    /**
     * Static, so every instance of the dialog shares these; each task's onPreExecute overwrites
     * both just before showing progress.
     */
    private static String title, message;
    
    /**
     * ClubID picks the club that onCreate loads. AppointmentID above zero selects the
     * reservation-cancel path, and zero or less selects the waitlist path.
     */
    int             ClubID, AppointmentID, WaitlistID;
    Date            StartDateTime;
    /**
     * Null when built by the date-based newInstance; ShowValidationDialog then fills it from the
     * local database, and ChangeAppointmentCourt edits and saves it.
     */
    public  ReservationsDBOpenHelper.Reservation schedule;
    private Club                                 club;
    /**
     * Shown as is in the day view; the reservation overload copies startDate unchanged, while the
     * date overload formats it.
     */
    String strStartDateTime;


    private TextView mDayTextView;
    private TextView mClubDescriptionTextView;
    private Button   btnDirections;
    private Button   btnChange;
    private Button   btnCancel;
    private TextView mClubAddress;
    private TextView mClubCityState;
    private Button   btnSshare;
    private Button btnClose;
    private String eventDay            = "";
    private String eventTime           = "";
    private String endTime             = "";


    /**
     * Called after a successful cancel or court change; any exception it throws is caught and
     * ignored so dismissal still happens.
     */
    OnChangeListener onChangeListener;

    /**
     * State goes straight into fields rather than an arguments Bundle; setRetainInstance(true) in
     * onCreate keeps this instance, and so these fields, across activity recreation.
     */
    public static ReservePBEditDialog newInstance(ReservationsDBOpenHelper.Reservation reservation)
    {
        ReservePBEditDialog f = new ReservePBEditDialog();

        f.schedule = reservation;
        f.strStartDateTime = reservation.startDate;
        f.ClubID = reservation.clubId;
        f.AppointmentID = reservation.reservationId;
        f.WaitlistID = reservation.WaitlistID;

        return f;
    }
    /**
     * The pattern gives the full weekday name, an unpadded month, a two-digit day, a four-digit
     * year and a 12-hour time with an AM/PM marker, in US English.
     */
    public static ReservePBEditDialog newInstance(int clubID, int appointmentID, Date startDateTime, int waitlistID)
    {
        ReservePBEditDialog f = new ReservePBEditDialog();

        f.AppointmentID = appointmentID;
        f.StartDateTime = startDateTime;
        f.WaitlistID = waitlistID;
        f.ClubID = clubID;

        String pattern = "EEEE M-dd-yyyy h:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

        f.strStartDateTime = sdf.format(startDateTime);
        return f;
    }

    public interface OnChangeListener
    {
        public void onChange();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }


    /**
     * Opens the club database only around the single lookup. onCreateView reads club without a
     * null check, so ClubID must match a stored club.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        ClubDBOpenHelper clubDB_helper = ClubDBOpenHelper.getInstance(getActivity());
        clubDB_helper.open();
        club = clubDB_helper.getClubByClubID(this.ClubID);
        clubDB_helper.close();
    }

    /**
     * Directions starts disabled and is enabled by loadListeners in onResume; change and share are
     * hidden, so only directions, cancel and close show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.reserve_courts_edit_dialog, container, false);

        mDayTextView = (TextView) view.findViewById(R.id.textView_dayDate);
        mClubDescriptionTextView = (TextView) view.findViewById(R.id.textView_clubDescription);
        btnDirections = (Button) view.findViewById(R.id.button_directions);
        btnDirections.setEnabled(false);
        btnChange = (Button) view.findViewById(R.id.button_changeCourt);
        btnChange.setVisibility(View.GONE);
        btnCancel = (Button) view.findViewById(R.id.button_cancel);
        btnSshare = (Button) view.findViewById(R.id.button_share);
        btnSshare.setVisibility(View.GONE);
        btnClose = (Button) view.findViewById(R.id.btnClose);
        mClubAddress = (TextView) view.findViewById(R.id.textView_clubAddress);
        mClubCityState = (TextView) view.findViewById(R.id.textView_clubCityState);

        mDayTextView.setText(strStartDateTime);
        mClubDescriptionTextView.setText(club.getDescription());
        mClubAddress.setText(club.getAddress());
        mClubCityState.setText(club.getCityState());


        return view;
    }

    /**
     * Runs on every resume, so listeners are reattached each time. The no-network check must
     * follow loadListeners, because loadListeners re-enables directions and this block disables it
     * again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With cancelable off, back presses and outside touches do not close the dialog; only the
        // close button or a task's dismiss do.
        dialog.setCancelable(false);
        loadListeners();

        // A ConnectionState of -1 triggers the no-network toast and disables every action button
        // but close.
        if (Lib.ConnectionState() == -1)
        {
            Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork),
                    Toast.LENGTH_SHORT).show();
            btnDirections.setEnabled(false);
            btnChange.setEnabled(false);
            btnCancel.setEnabled(false);
            btnSshare.setEnabled(false);
        }
    }

    /**
     * Closes any visible progress dialog when the fragment leaves its activity, so it is not left
     * showing over a detached fragment.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void loadListeners()
    {
        btnDirections.setEnabled(true);
        btnDirections.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds a maps directions URL whose destination is the club's latitude and
                // longitude joined by a comma; ACTION_VIEW lets any installed handler open it.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?f=d&daddr="
                                + club.getLatitude()
                                + ","
                                + club.getLongitude()));
                startActivity(i);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppointmentID > 0)
                {
                    new CancelPBReservation_Validate(AppointmentID).execute();
                }
                else
                {
                    // The confirmation text comes from a stored dynamic setting, not from the
                    // server at click time.
                    ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(getActivity());
                    helper.open();
                    String cancelMessage = helper.GetDynamic("Pickleball_Waitlist_CancelMessage");
                    helper.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(cancelMessage);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // This path reads the WaitlistID field, which both overloads of
                            // newInstance set.
                            new CancelWaitlist(WaitlistID).execute();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Dismisses the whole edit dialog, not just the alert.
                            dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });
        btnChange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // GetAlternateCourts reads reservationId from this argument, so schedule must be
                // non-null here; the date-based newInstance leaves it null.
                new GetAlternateCourts().execute(schedule);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    /**
     * Calendar cleanup must not block the cancel flow, so any failure is swallowed, including a
     * null schedule. The event is matched by the fixed title and by a Date built from
     * reservationDate.
     */
    private void DeleteCalendar(ReservationsDBOpenHelper.Reservation schedule)
    {
        try
        {
            CalendarLib calendarlib = new CalendarLib();
            Date date = new Date(schedule.reservationDate);
            calendarlib.DeleteLAFEvent("Pickleball Court", date);
        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Its own WaitlistID field shadows the fragment's field of the same name, so the API call uses
     * the value given to the constructor.
     */
    public class CancelWaitlist extends G2AsyncTask<Void, ApiCallResults>
    {
        int WaitlistID = 0;

        public CancelWaitlist(int waitlistid)
        {
            WaitlistID = waitlistid;
        }

        @Override
        protected void onPreExecute()
        {
            //START SEND PROGRESS DIALOG
            title = "Cancel Waitlist";
            message = "Cancelling Waitlist...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected ApiCallResults doInBackground(Void... voids)
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            return lib.Pickleball_Waitlist_Cancel(WaitlistID);
        }

        /**
         * A timeout closes the progress dialog and nothing else; no toast is shown and the dialog
         * stays open.
         */
        @Override
        protected void onTimeout()
        {
            //DISMISS PROGRESS DIALOG
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected void onPostExecute(ApiCallResults result)
        {
            try
            {
                //DISMISS PROGRESS DIALOG
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                if (result.Success)
                {
                    //DELETE FROM THE MY REQUEST LIST
                    Util util = new Util();
                    // Entries are matched on the fragment's AppointmentID, not on the waitlist id.
                    // Breaking right after the removal avoids the ConcurrentModificationException
                    // that would follow if the for-each loop kept running.
                    ArrayList<UpcomingReservation> myRequests = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
                    for (UpcomingReservation item : myRequests)
                    {
                        if (AppointmentID == item.AppointmentID)
                        {
                            myRequests.remove(item);
                            break;
                        }
                    }
                    util.SaveObject(App.AppContext(), "upcomingCTReservations", myRequests);
                    //DELETE FROM THE RESERVATIONS LOCAL DATABASE
                    ReservationsDBOpenHelper resDB_helper = ReservationsDBOpenHelper.getInstance(getContext());
                    // Unlike the reservation path, the local row is removed through the schedule
                    // object, so a null schedule skips the database delete.
                    if (schedule != null)
                        resDB_helper.deleteReservation(schedule);

                    if (onChangeListener != null)
                    {
                        try
                        {
                            onChangeListener.onChange();
                        }
                        catch (Exception ex)
                        {
                        }
                    }

                    // The dialog is dismissed before the broadcast and toast, which still use
                    // getActivity.
                    dismiss();

                    Intent intent = new Intent();
                    intent.setAction(ReservePBEditDialog.ACTION_DONE);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    Toast.makeText(getActivity(), "You have been removed from waitlist.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Unable to cancel waitlist. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                // Any failure in the success or failure handling, including a null result, ends
                // here with only a debug log.
                Log.d("krg", ex.getMessage());
            }
        }
    }

    /**
     * First step of a reservation cancel: asks the server whether cancelling is allowed and which
     * texts and buttons to show, without cancelling anything yet.
     */
    public class CancelPBReservation_Validate extends G2AsyncTask<Void, ApiCallResults>
    {
        private int reservationId;

        public CancelPBReservation_Validate(int reservationId)
        {
            this.reservationId = reservationId;
        }

        @Override
        protected void onPreExecute()
        {
            //START SEND PROGRESS DIALOG
            title = "Cancel Reservation";
            message = "Validating...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected ApiCallResults doInBackground(Void... voids)
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            return lib.CancelPickleballValidation(getActivity(), reservationId);
        }

        @Override
        protected void onTimeout()
        {
            //DISMISS PROGRESS DIALOG
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected void onPostExecute(ApiCallResults result)
        {
            try
            {
                //DISMISS PROGRESS DIALOG
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // On success with null Data, the progress dialog closes and nothing else is shown.
                if (result.Success)
                {
                    CancelPickleballValidationResponse response = (CancelPickleballValidationResponse) result.Data;
                    if (response != null)
                    {
                        ShowValidationDialog(response);
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Log.d("krg", ex.getMessage());
            }
        }
    }

    /**
     * The server response decides the alert: CanCancel equal to 1 adds the confirm button labelled
     * Action2, and Action1 always labels the dismiss button.
     */
    private void ShowValidationDialog(CancelPickleballValidationResponse validationResponse)
    {
        boolean showCancel = (validationResponse.CanCancel == 1) ? true: false;
        String negativeButtonText = validationResponse.Action1;
        String positiveButtonText = validationResponse.Action2;

        String message = "";
        // If Message2 is empty only Message1 is shown; otherwise Message1 "A" and Message2 "B"
        // become "A<br>B", which renders as two lines.
        if (validationResponse.Message2.equals("")){
            message = validationResponse.Message1; }
        else {
            message = validationResponse.Message1 + "<br>" + validationResponse.Message2;
        }


        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is parsed as HTML, so tags sent by the server are rendered rather than shown
        // as text.
        builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));

        if(showCancel)
        {
            // add the positive button
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // When the date-based newInstance left schedule null, it is looked up by
                    // AppointmentID so the cancel task has a reservation for the calendar cleanup.
                    if(schedule == null)
                    {
                        ReservationsDBOpenHelper resDB_helper = ReservationsDBOpenHelper.getInstance(getActivity());
                        schedule = resDB_helper.getReservationByReservationID(AppointmentID);
                    }

                    // This local dialog variable shadows the progress dialog field, so only the
                    // alert is dismissed here.
                    new CancelPBReservation(schedule).execute();
                }
            });

        }

        // add the negative button
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Second step of a reservation cancel, reached only from the validation alert's confirm
     * button. Its schedule field is used only for calendar cleanup.
     */
    public class CancelPBReservation extends G2AsyncTask<Void, Boolean>
    {
        private ReservationsDBOpenHelper.Reservation schedule;

        public CancelPBReservation(ReservationsDBOpenHelper.Reservation schedule)
        {
            this.schedule = schedule;
        }

        @Override
        protected void onPreExecute()
        {
            //START SEND PROGRESS DIALOG
            title = "Cancel Reservation";
            message = "Cancelling Pickleball Court Reservation...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            // The server call uses the fragment's AppointmentID rather than the schedule, so a
            // missing schedule does not stop the cancel itself.
            return lib.DeleteAmenityAppointment(getActivity(), AppointmentID);
        }

        @Override
        protected void onTimeout()
        {
            //DISMISS PROGRESS DIALOG
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean bSuccess)
        {
            try
            {
                //DISMISS PROGRESS DIALOG
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (bSuccess)
                {
                    // Runs first on success; because DeleteCalendar swallows its own errors, the
                    // list and database cleanup below still run.
                    DeleteCalendar(schedule);

                    //DELETE FROM THE MY REQUEST LIST
                    Util util = new Util();
                    ArrayList<UpcomingReservation> myRequests = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
                    for (UpcomingReservation item : myRequests)
                    {
                        if (AppointmentID == item.AppointmentID)
                        {
                            myRequests.remove(item);
                            break;
                        }
                    }
                    util.SaveObject(App.AppContext(), "upcomingCTReservations", myRequests);
                    //DELETE FROM THE RESERVATIONS LOCAL DATABASE
                    ReservationsDBOpenHelper resDB_helper = ReservationsDBOpenHelper.getInstance(getContext());
                    // Deletes the local row by AppointmentID instead of by the schedule object, so
                    // it works even when schedule is null.
                    resDB_helper.deleteReservation(AppointmentID, 4);

                    if (onChangeListener != null)
                    {
                        try
                        {
                            onChangeListener.onChange();
                        }
                        catch (Exception ex)
                        {
                        }
                    }

                    // Unlike the waitlist path, a successful reservation cancel shows no toast;
                    // the dismissal and ACTION_DONE broadcast are the only signals.
                    dismiss();

                    Intent intent = new Intent();
                    intent.setAction(ReservePBEditDialog.ACTION_DONE);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Log.d("krg", ex.getMessage());
            }
        }
    }


    /**
     * Expects four string params in order: appointment id, amenity id, court number and court
     * name; the first three must parse as integers.
     */
    private class ChangeAppointmentCourt extends G2AsyncTask<String, Boolean>
    {
        int courtId;
        String courtName;

        @Override
        protected void onPreExecute()
        {
            //START SEND PROGRESS DIALOG
            title = "Change Court";
            message = "Changing Court Reservation...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

            int appointmentId = Integer.parseInt(params[0]);
            int amenityId = Integer.parseInt(params[1]);
            // Court number and name are stored in fields so that onPostExecute, which runs after
            // this, can write them into schedule.
            courtId = Integer.parseInt(params[2]);
            courtName = params[3];

            return lib.ChangeAppointmentCourt(getActivity(), appointmentId, amenityId);
        }

        @Override
        protected void onPostExecute(Boolean bSuccess)
        {
            // This handler has no try block and does not override onTimeout, so schedule must be
            // non-null for the success path.
            if (dialog != null) dialog.dismiss();

            if (bSuccess)
            {
                ReservationsDBOpenHelper resDB_helper = ReservationsDBOpenHelper.getInstance(getContext());
                // The in-memory schedule is updated first so that saveReservation writes the new
                // court back to the local database.
                schedule.courtId = courtId;
                schedule.courtName = courtName;
                resDB_helper.saveReservation(schedule);

                if (onChangeListener != null)
                {
                    try
                    {
                        onChangeListener.onChange();
                    }
                    catch (Exception ex)
                    {
                    }
                }

                dismiss();
            }
            else
            {
                Toast.makeText(getActivity(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Fetches the courts that could replace the current one and opens a picker; the picker's
     * choice then starts ChangeAppointmentCourt.
     */
    private class GetAlternateCourts extends G2AsyncTask<ReservationsDBOpenHelper.Reservation, ArrayList<AmenityAvailability>>
    {
        @Override
        protected void onPreExecute()
        {
            //START SEND PROGRESS DIALOG
            title = "Alternate Courts";
            message = "Retrieving alternate courts...";
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected ArrayList<AmenityAvailability> doInBackground(ReservationsDBOpenHelper.Reservation... params)
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
            return lib.GetAlternateCourtsForAppointment(getActivity(), params[0].reservationId);
        }

        @Override
        protected void onPostExecute(ArrayList<AmenityAvailability> result)
        {
            try
            {
                //DISMISS PROGRESS DIALOG
                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                // Only a null result counts as no courts; an empty list still opens the picker.
                if (result != null)
                {
                    ReserveCTChangeCourt reserveCTChangeCourt = ReserveCTChangeCourt.newInstance("Change Court", result);
                    reserveCTChangeCourt.setOnChangeListener(new ReserveCTChangeCourt.OnChangeListener()
                    {
                        @Override
                        public void onChange(AmenityAvailability amenityAvailability, int amenityNumber, String amenityName)
                        {
                            // Builds the params in the order ChangeAppointmentCourt reads them,
                            // using the picked court's amenity id, number and name.
                            String[] params = {String.valueOf(schedule.reservationId), String.valueOf(amenityAvailability.AmenitiesID), String.valueOf(amenityNumber), amenityName};
                            ChangeAppointmentCourt changeAppointmentCourt = new ChangeAppointmentCourt();
                            changeAppointmentCourt.execute(params);
                        }
                    });
                    reserveCTChangeCourt.show(getActivity().getSupportFragmentManager(), null);
                }
                else
                {
                    Toast.makeText(getActivity(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
