/*
 * Shows a dialog for one personal training reservation, with the trainer name and cropped photo,
 * the start date and the club address, and lets the user get directions, share it, close the
 * dialog or cancel the reservation. Cancelling takes two steps. A validation task asks the API
 * whether the appointment can be cancelled and, if so, shows a CancelDialogFragment targeted back
 * at this dialog. When that returns RESULT_OK through onActivityResult, a second task cancels
 * through the API, then removes the reservation from the calendar, the saved upcoming list and the
 * reservations database, and notifies the listener. Both tasks share the progress dialog field and
 * the static progress state.
 */
package com.garrorex.garrorex.reserve;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CancelAppointmentValidationResponse;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.CancelDialogFragment;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Date;

public class ReservePTEditDialog extends DialogFragment {
    public static final String RESERVATION_UPDATED = "com.garrorex.garrorex.reservation.reservationUpdated";

    private TextView mTrainerNameTextView;
    private TextView mDayTextView;
    private TextView mClubDescriptionTextView;
    private Button btnDirections;
    private Button btnShare;
    private Button btnClose;
    private Button btnCancel;
    private Button btnChange;
    private Club club;
    private G2AsyncTask task;
    private LafProgressDialog dialog;
    private String cameFrom = "";
    private String eventDay = "";
    private String eventTime = "";
    private int TypeID;
    /**
     * Static, so that after the fragment is rebuilt, onActivityCreated can see that a task is
     * still running and reuse the same static title and message.
     */
    private static boolean isTaskRunning;
    private static String title, message;
    Util util;
    private TextView mClubAddress;
    private TextView mClubCityState;
    private ImageView mProfileImageView;
    /**
     * newInstance sets this directly and it is not kept in the arguments; onCreate reloads it by
     * reservationId when the framework recreates the fragment and it is null.
     */
    public ReservationsDBOpenHelper.Reservation schedule;
    public static ReservePTEditDialog newInstance(ReservationsDBOpenHelper.Reservation schedule){
        ReservePTEditDialog fragment = new ReservePTEditDialog();
        fragment.schedule = schedule;
        Bundle args = new Bundle();
        args.putInt("reservationId", schedule.reservationId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Called after a successful cancellation, once local data is removed; any exception it throws
     * is swallowed.
     */
    OnChangeListener onChangeListener;
    public interface OnChangeListener{
        void onChange();
    }
    public void setOnChangeListener(OnChangeListener onChangeListener){
        this.onChangeListener = onChangeListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        ClubDBOpenHelper clubDataSource = ClubDBOpenHelper.getInstance(getActivity());
        // The club database is opened only to look up the club for schedule.clubId, which
        // onCreateView and the directions and share buttons read later.
        clubDataSource.open();
        // schedule is null when the fragment was recreated rather than built by newInstance; the
        // id kept in the arguments restores it.
        if (schedule == null)
            schedule = ReservationsDBOpenHelper.getInstance(getActivity()).getReservationByReservationID(getArguments().getInt("reservationId"));
        club = clubDataSource.getClubByClubID(schedule.clubId);
        clubDataSource.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reserve_pt_edit_dialog, container,
                false);

        mProfileImageView = rootView.findViewById(R.id.imageView_profilePicture);
        mTrainerNameTextView = rootView.findViewById(R.id.textView_trainerName);
        mDayTextView = rootView.findViewById(R.id.textView_dayDate);
        mClubDescriptionTextView = rootView.findViewById(R.id.textView_clubDescription);
        btnDirections = rootView.findViewById(R.id.btnDirections);
        btnDirections.setEnabled(false);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnShare = rootView.findViewById(R.id.btnShare);
        btnClose = rootView.findViewById(R.id.btnClose);
        mClubAddress=rootView.findViewById(R.id.textView_clubAddress);
        mClubCityState = rootView.findViewById(R.id.textView_clubCityState);
        mTrainerNameTextView.setText(schedule.instructorName);
        loadBitmap(schedule.instructorId,mProfileImageView);
        mDayTextView.setText(schedule.startDate);
        mClubDescriptionTextView.setText(club.getDescription());
        mClubAddress.setText(club.getAddress());
        mClubCityState.setText(club.getCityState());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A task still running from before the fragment was recreated gets its progress dialog
        // shown again with the same static title and message.
        if(isTaskRunning)
        {
            if(dialog == null || !dialog.isShowing())
            {
                dialog = LafProgressDialog.show(getActivity(), title, message);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Dialog dialog = getDialog();
        // Full width and content height; not cancelable, so back presses and taps outside do not
        // close it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        // loadListeners enables Directions, so the offline check must run after it or the
        // disabling below would be undone.
        loadListeners();
        // When ConnectionState returns -1, a toast is shown and Directions, Cancel and Share are
        // disabled, while Close stays usable.
        if(Lib.ConnectionState()==-1)
        {
            Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            btnDirections.setEnabled(false);
            btnCancel.setEnabled(false);
            btnShare.setEnabled(false);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dismissing here keeps the progress dialog from staying on the window of an activity that
        // is going away; isTaskRunning is left as it is.
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void loadListeners()
    {
        // Directions starts disabled in onCreateView and is only enabled here, after the listeners
        // are set.
        btnDirections.setEnabled(true);
        btnDirections.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AnalyticsLib.TrackScreenEvent("UpcomingRes_GetDirections");

                // The destination is the club's latitude and longitude, so 40.7 and -74.0 give
                // daddr=40.7,-74.0; ACTION_VIEW hands the URL to whatever app handles it.
                String addrString = "http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude();

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(addrString));
                startActivity(intent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only starts validation; the actual cancellation waits for the confirmation
                // dialog's result in onActivityResult.
                new CancelAppointmentValidation(schedule.reservationId).execute();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReservePTEditDialog.this.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent shareIntent =new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("message/rfc822");

                String appName = getActivity().getString(R.string.app_name);
                String subject = appName + ": Personal Training Reservation";
                String trainerName = schedule.instructorName;
                String facilityName = club.getDescription();

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // This second setType replaces message/rfc822, so the intent is sent as
                // text/plain.
                shareIntent.setType("text/plain");

                String text = facilityName + "\n";
                String trainerTxt =  trainerName + "\n";
                // The body reads "Facility\nTrainer\n<startDate> to <endTime>\n\n", and the dialog
                // closes once the share chooser is started.
                String dateTxt = schedule.startDate + " to "
                        + schedule.endTime + "\n\n";



                shareIntent.putExtra(Intent.EXTRA_TEXT, text + trainerTxt + dateTxt);

                getActivity().startActivity(shareIntent);

                ReservePTEditDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK, such as one from the CancelDialogFragment started with request code 1,
        // starts the cancel task; other results leave the reservation untouched.
        if (resultCode == Activity.RESULT_OK) {
            new CancelTrainingReservation(schedule).execute();
        }

    }

    public class CancelTrainingReservation extends G2AsyncTask<Void, ApiCallResults> {
        private UpcomingReservation reservation;
        private com.garrorex.api.Lib lib;

        public CancelTrainingReservation(ReservationsDBOpenHelper.Reservation res) {
            // Assigns the outer dialog's schedule field, which doInBackground and onPostExecute
            // then read.
            schedule = res;
        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            title = "Cancel Reservation";
            message = "Cancelling Personal Training Reservation...";
            // The title and message go into the statics first, so onActivityCreated can show the
            // same text if the fragment is recreated mid-task.
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            boolean makeUp = false;
            // makeUp is true only for durations over 30, so 60 gives true and 30 gives false; the
            // call also passes a fixed 0 with the reservation's id, start date, duration and club.
            if (schedule.duration > 30) {
                makeUp = true;
            }
            lib = new com.garrorex.api.Lib();
            return lib.CancelTrainingAppointment(getActivity(), schedule.reservationId, 0, schedule.startDate, schedule.duration, makeUp, schedule.clubId, schedule.clubName);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                // isTaskRunning is cleared whether or not a progress dialog was still showing.
                isTaskRunning = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (results.Success) {
                    try {
                        // A failure to remove the calendar event is only logged, so the local
                        // cleanup below still runs.
                        DeleteCalendar(schedule);
                    } catch (Exception e) {
                        Log.d("krg", String.valueOf(e.getMessage()));
                    }
                    // Drops the first saved upcoming entry whose AppointmentID matches and saves
                    // the list back; breaking right after remove stops the for-each from stepping
                    // over the changed list.
                    ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
                    if (upcomingReservations != null) {
                        for(UpcomingReservation u : upcomingReservations){
                            if(schedule.reservationId == u.AppointmentID){
                                upcomingReservations.remove(u);
                                break;
                            }
                        }
                        util.SaveObject(App.AppContext(), "upcomingReservations", upcomingReservations);
                    }

                    ReservationsDBOpenHelper reservationsDataSource = ReservationsDBOpenHelper.getInstance(getContext());
                    // The database row is deleted before the listener runs, so listeners already
                    // see the reservation gone.
                    reservationsDataSource.deleteReservation(schedule);

                    if(onChangeListener!=null){
                        try{
                            onChangeListener.onChange();
                        }catch(Exception e){

                        }
                    }
                    dismiss();
                } else if (results.Message.length() > 0) {
                    DiaplayDialog(results.Message);
                } else {
                    Toast.makeText(getActivity(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.d("krg", e.getMessage());
            }
        }
    }

    private void DeleteCalendar(ReservationsDBOpenHelper.Reservation item)
    {
        // Deletes the calendar event titled "Personal Training" at the Date built from
        // reservationDate.
        new CalendarLib().DeleteLAFEvent("Personal Training", new Date(item.reservationDate));
    }

    /**
     * Looks up the trainer by id in the cached photos. The first match is shown cropped, no match
     * shows the cropped placeholder, and a missing cache or photo list leaves the image unchanged.
     */
    public void loadBitmap(int id, ImageView imageView) {

        CacheTrainerPhoto trainerPictures = (CacheTrainerPhoto) util.LoadObject(getActivity(),
              "cachedTrainerPictures");

        if(trainerPictures!=null && trainerPictures.photos!=null){
            for(CacheTrainer trainer : trainerPictures.photos){
                if(trainer.trainerID == id){
                    imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(),trainer.photo));
                    return;
                }
            }
            imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
        }
    }

    public class CancelAppointmentValidation extends G2AsyncTask<Void, ApiCallResults> {
        private int  AppointmentID;
        private com.garrorex.api.Lib lib;
        public CancelAppointmentValidation(int appointmentId) {

            AppointmentID = appointmentId;

        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            title = "Cancel Reservation";
            message = "Validating ...";
            // Shares the dialog field with the cancel task, so whichever task showed its progress
            // dialog last is the one dismissed.
            dialog = LafProgressDialog.show(getActivity(), title, message);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            lib = new com.garrorex.api.Lib();
            return lib.CancelAppointmentValidation(getActivity(),AppointmentID);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                isTaskRunning = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (results.Success) {
                    // Success with an empty Message means the appointment can be cancelled; resp
                    // is handed to the confirmation dialog.
                    if(results.Message.equals("")){

                        try {

                            CancelAppointmentValidationResponse resp = (CancelAppointmentValidationResponse) results.Data;

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            CancelDialogFragment dialogfrag = CancelDialogFragment.newInstance(resp,"Cancel Personal Training");
                            // Targeting this fragment with request code 1 sends the confirmation's
                            // result to onActivityResult, which starts CancelTrainingReservation.
                            dialogfrag.setTargetFragment(ReservePTEditDialog.this, 1);
                            dialogfrag.setCancelable(false);
                            dialogfrag.show(fm, null);

                        } catch (Exception e) {
                            Log.d("lai", String.valueOf(e.getMessage()));
                            Toast.makeText(App.AppContext(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
                        }


                    }else{
                        // Success with a non-empty Message gets this toast; when Success is false,
                        // nothing is shown to the user.
                        Toast.makeText(getActivity(), "Unable to Vaidate,  Please try again later.", Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception e) {
                Log.d("lai", e.getMessage());
            }
        }
    }

    private void DiaplayDialog(String msg)
    {
        // Shows the API's failure message in a simple alert whose OK button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Cancel Personal Training");
        builder.setMessage(msg);
        builder.setTitle("Cancel Personal Training")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
        return;
    }
}
