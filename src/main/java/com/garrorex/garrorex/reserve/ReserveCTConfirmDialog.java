/*
 * Shows a bottom sheet that asks the user to confirm a court reservation. newInstance stores an
 * RQDateSchedule in the fragment's arguments, and onCreateView reads it back, looks up its club in
 * the club database, and fills in the club's name and address and the date, time and duration.
 * Confirm passes the calendar switch state to the OnConfirmListener if one is set, then dismisses;
 * Cancel only dismisses. onCreateView needs the DATESCHEDULE argument, so the dialog must be
 * created with newInstance(RQDateSchedule).
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.App;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.RQDateSchedule;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveCTConfirmDialog extends BottomSheetDialogFragment {

    public static final String TAG = "EmailOrdersDialogFrag";
    /**
     * Bundle key under which newInstance stores the schedule and onCreateView reads it back.
     */
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";

    Switch swAddToCalendar;
    CheckBox cbAddToCalendar;
    private RQDateSchedule dateSchedule;

    /**
     * Receives the checked state of swAddToCalendar when the user taps Confirm.
     */
    public interface OnConfirmListener{
        void onConfirm(boolean addReminder);
    }

    OnConfirmListener mOnConfirmListener = null;
    public void setOnConfirmListener(OnConfirmListener OnConfirmListener) {
        this.mOnConfirmListener = OnConfirmListener;
    }

    public interface OnCancelListener{
        void onCancel();
    }

    OnCancelListener mOnCancelListener = null;
    public void setOnCancelListener(OnCancelListener OnCancelListener) {
        mOnCancelListener = OnCancelListener;
    }


    public static ReserveCTConfirmDialog newInstance(){
        return new ReserveCTConfirmDialog();
    }

    
    public static ReserveCTConfirmDialog newInstance(RQDateSchedule sDateSchedule){
        Bundle bundle = new Bundle();

        // putSerializable requires RQDateSchedule to be Serializable.
        bundle.putSerializable(DATESCHEDULE, sDateSchedule);

        ReserveCTConfirmDialog fragment = new ReserveCTConfirmDialog();
        fragment.setArguments(bundle);

        return fragment;
    }
    



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       AnalyticsLib.TrackScreenEvent("Reserve_Rcqtball_ConfirmPopup");

        // Without arguments, getArguments() returns null and this line throws.
        dateSchedule = (RQDateSchedule) getArguments().getSerializable(DATESCHEDULE);

        // Get the current club we are displaying events for
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        // The club ID is turned into a String because the lookup takes its key as a String.
        Club currentClub = db.getClubByClubID(String.valueOf(dateSchedule.clubID));
        db.close();

        // Preferences
        AppUtil dba = new AppUtil();
        // Supplies addReminderForCourt, the default for the calendar checkbox below.
        UserPreferences appPreferences = dba.GetUserPreferences(getActivity());

        //create a view with our layout
        View v = inflater.inflate(R.layout.reserve_courts_confirmation_dialog, null);

        // get all the views
        TextView tvConfirmClubName = (TextView) v.findViewById(R.id.tvConfirmClubName);
        TextView tvConfirmClubAddress = (TextView) v.findViewById(R.id.tvConfirmClubAddress);
        TextView tvConfirmDate = (TextView) v.findViewById(R.id.tvConfirmDate);
        TextView tvConfirmTime = (TextView) v.findViewById(R.id.tvConfirmTime);
        TextView tvConfirmDuration = (TextView) v.findViewById(R.id.tvConfirmDuration);
        TextView btnCancel = (TextView) v.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
        cbAddToCalendar = (CheckBox) v.findViewById(R.id.cbAddToCalendar);
        swAddToCalendar = (Switch) v.findViewById(R.id.swAddToCalendar);
        // This local shadows the field, but both point to the same view because they use the same
        // id.
        CheckBox cbAddToCalendar = (CheckBox) v.findViewById(R.id.cbAddToCalendar);


        // set onclick listeners for buttons
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user clicked cancel so nothing should happen
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user clicked confirm so send back the data they selected
                if(null!=mOnConfirmListener)
                mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());
                dismiss();
            }
        });

        // Checked by default; the saved preference replaces this only if the steps before it in
        // the try block succeed.
        cbAddToCalendar.setChecked(true);

        //we have schedule and date info so show this
        try {
            // Converts a month-day-year string with two-digit month and day into the full weekday,
            // the month name, the day without padding, and the year.
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            // If any step throws, whether a parse failure or a null club, the catch shows the raw
            // date string, and every step after the failing one is skipped.
            Date date = inputFormat.parse(dateSchedule.date);
            tvConfirmDate.setText(outputFormat.format(date)); //only date and it is in the
            // new format
            //now default the checkbox to the saved setting
            cbAddToCalendar.setChecked(appPreferences.addReminderForCourt);
            tvConfirmClubName.setText(currentClub.getDescription());
            tvConfirmClubAddress.setText(currentClub.getAddress());
            tvConfirmTime.setText(dateSchedule.time);
            // Duration is in minutes, so a 90 from the adapter's session card shows as "90
            // minutes".
            tvConfirmDuration.setText(dateSchedule.duration +" minutes");
        } catch (Exception e) {
            // make sure print something for the user
            tvConfirmDate.setText(dateSchedule.date);
        }

        return v;
    }

}
