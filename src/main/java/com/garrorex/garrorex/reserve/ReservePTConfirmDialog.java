/*
 * Asks the user to confirm a personal-training booking in a bottom sheet, using a PTDateSchedule
 * passed in the fragment arguments. onCreateView reads that schedule and CustomerBasic, looks up
 * the club by the schedule's clubID, and fills in the trainer, club name and address, date, time
 * and duration. Confirm reports the add-to-calendar switch state to OnConfirmListener, and Cancel
 * calls OnCancelListener; either button then dismisses the sheet. A weekly-limit note is shown
 * only for a customer whose PTWeeklyLimited is non-zero.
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
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.PTDateSchedule;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReservePTConfirmDialog extends BottomSheetDialogFragment
{
    public static final String TAG = "EmailOrdersDialogFrag";
    /**
     * Argument key under which newInstance(PTDateSchedule) stores the schedule and onCreateView
     * reads it back.
     */
    public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
    public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
    private PTDateSchedule schedule;
    private Util util;
    CustomerBasic customerBasic;
    CheckBox cbAddToCalendar;
    Switch swAddToCalendar;

    public interface OnConfirmListener
    {
        void onConfirm(boolean addToCal);
    }
    OnConfirmListener mOnConfirmListener = null;
    public void setOnConfirmListener(OnConfirmListener listener)
    {
        mOnConfirmListener = listener;
    }

    public interface OnCancelListener
    {
        void onCancel();
    }
    OnCancelListener mOnCancelListener = null;
    public void setOnCancelListener(OnCancelListener listener)
    {
        mOnCancelListener = listener;
    }

    /**
     * Sets no arguments, while onCreateView reads the schedule from getArguments(), so a dialog
     * made this way needs arguments supplied before it is shown.
     */
    public static ReservePTConfirmDialog newInstance()
    {
        ReservePTConfirmDialog dialog = new ReservePTConfirmDialog();
        return dialog;
    }

    public static ReservePTConfirmDialog newInstance(PTDateSchedule schedule)
    {
        Bundle args = new Bundle();
        args.putSerializable(SCHEDULE, schedule);
        ReservePTConfirmDialog dialog = new ReservePTConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AnalyticsLib.TrackScreenEvent("Reserve_PT_ConfirmPopup");
        // Requires arguments holding a PTDateSchedule under SCHEDULE; without them getArguments()
        // returns null and the next line throws.
        Bundle mArgs = getArguments();
        schedule = (PTDateSchedule) mArgs.getSerializable(SCHEDULE);
        util = new Util();
        customerBasic = ((CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic"));

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        // The database is opened only for the club lookup and closed straight after; the club must
        // exist for that clubID because its description and address are read below without a null
        // check.
        db.open();

        Club club = db.getClubByClubID(String.valueOf(schedule.clubID));
        db.close();

        AppUtil appUtil = new AppUtil();
        appUtil.GetUserPreferences(getActivity());

        View v = inflater.inflate(R.layout.reserve_pt_confirmation_dialog, null);
        TextView txtTrainer = (TextView)v.findViewById(R.id.tvConfirmTrainer);
        TextView txtClubName = (TextView)v.findViewById(R.id.tvConfirmClubName);
        TextView txtClubAddress = (TextView)v.findViewById(R.id.tvConfirmClubAddress);
        TextView txtDate = (TextView)v.findViewById(R.id.tvConfirmDate);
        TextView txtTime = (TextView)v.findViewById(R.id.tvConfirmTime);
        TextView txtDuration = (TextView)v.findViewById(R.id.tvConfirmDuration);
        TextView btnCancel = (TextView) v.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button)v.findViewById(R.id.btnConfirm);
        cbAddToCalendar = (CheckBox)v.findViewById(R.id.cbAddToCalendar);
        swAddToCalendar = (Switch) v.findViewById(R.id.swAddToCalendar);
        // This refers to the same view as cbAddToCalendar; it is final so it can be used later in
        // this method.
        final CheckBox addToCalendar = (CheckBox)v.findViewById(R.id.cbAddToCalendar);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnCancelListener != null)
                {
                    mOnCancelListener.onCancel();
                }
                dismiss();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnConfirmListener != null)
                {
                    // The value passed on is the switch's state, not the checkbox that is checked
                    // further down.
                    mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());
                }
                dismiss();
            }
        });


        // Checks the checkbox only; the switch keeps the state set by the layout.
        addToCalendar.setChecked(true);

        txtClubName.setText(club.getDescription());
        txtClubAddress.setText(club.getAddress());


        try
        {
            // The string from Lib.FormatDateString is parsed as month-day-year with dashes and
            // shown as weekday, month name, day and year; if parsing fails, that string is shown
            // as it is.
            String sFormattedDate = Lib.FormatDateString(schedule.dateTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
            Date dateobj = sdf1.parse(sFormattedDate);

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            txtDate.setText(dateFormat.format(dateobj));
        }
        catch(Exception ex)
        {
            txtDate.setText(Lib.FormatDateString(schedule.dateTime));
        }

        txtTrainer.setText(schedule.trainerName);
        // The duration is the minute count set by the adapter button that was tapped, e.g. 50
        // shows as "50 min".
        txtDuration.setText(schedule.duration + " min");
        String sFormattedTime = Lib.FormatTimeString(schedule.dateTime);
        txtTime.setText(sFormattedTime);


        TextView txtNote = (TextView)v.findViewById(R.id.tvNote);
        // The note text comes from the dynamic-content table; it is hidden when there is no
        // CustomerBasic or PTWeeklyLimited is 0, and otherwise keeps the layout's visibility.
        txtNote.setText(ClubDBOpenHelper.getInstance(getActivity()).GetDynamic("PTWeeklyLimitedBookingMessage"));
        if (customerBasic == null || customerBasic.PTWeeklyLimited == 0)
        {
            txtNote.setVisibility(View.GONE);
        }


        return v;
    }

}
