/*
 * Shows a pickleball court booking in a bottom sheet and reports whether the user confirms or
 * cancels it. A caller builds it with newInstance(schedule, clubId) and sets its listeners.
 * onCreateView then reads the club and a club-specific booking message from the club database,
 * loads the user preferences, and fills the layout with fee, date, time, duration, club name and
 * address. Cancel calls the cancel listener if one is set, and confirm passes the calendar switch
 * state to the confirm listener. Both buttons then dismiss the sheet.
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.text.Html;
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

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * Bottom sheet that shows the pickleball court booking for confirmation. onCreateView reads
 * dateSchedule and clubId from the arguments that newInstance(schedule, clubId) sets.
 */
public class ReservePBConfirmDialog extends BottomSheetDialogFragment {

    public static final String TAG = "EmailOrdersDialogFrag";
    CheckBox cbAddToCalendar;
    Switch swAddToCalendar;
    OnConfirmListener mOnConfirmListener = null;
    OnCancelListener mOnCancelListener = null;
    public PickleBallCourtSchedule dateSchedule;
    public int clubId;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.mOnConfirmListener = listener;
    }
    public void setOnCancelListener(OnCancelListener listener) {
        this.mOnCancelListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(boolean addToCalendar);
    }
    public interface OnCancelListener {
        void onCancel();
    }


    public ReservePBConfirmDialog() {
        // need empty constructor
    }

    public static ReservePBConfirmDialog newInstance() {
        return new ReservePBConfirmDialog();
    }

    /**
     * The schedule and club id travel in the arguments, so an instance that the system recreates
     * still has them.
     */
    public static ReservePBConfirmDialog newInstance(PickleBallCourtSchedule dateSchedule, int clubId ) {
        Bundle args = new Bundle();
        args.putSerializable("dateSchedule", dateSchedule);
        args.putInt("clubId", clubId);
        ReservePBConfirmDialog fragment = new ReservePBConfirmDialog();
        fragment.setArguments(args);
        // The fields are also set here, but onCreateView reads both values back from the arguments
        // and overwrites them.
        fragment.dateSchedule = dateSchedule;
        fragment.clubId = clubId;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dateSchedule = (PickleBallCourtSchedule) getArguments().getSerializable("dateSchedule");
        clubId = getArguments().getInt("clubId");

        // The database is opened only for these two lookups and is closed before any view work.
        // The club is found by its id as a string, and the warning text is fetched for the key
        // "BookingMessagePickleballClubSpecific" and that club's id.
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        Club club = clubDB.getClubByClubID(String.valueOf(clubId));
        String warningMessage =  clubDB.GetDynamic("BookingMessagePickleballClubSpecific",club.getClubId() );
        clubDB.close();

        // The preferences supply addReminderForCourt, which later sets the initial state of the
        // calendar checkbox.
        UserPreferences up = new AppUtil().GetUserPreferences(getActivity());

        View view = inflater.inflate(R.layout.reserve_pb_confirmation_dialog, null);

        TextView tvConfirmClubName = (TextView) view.findViewById(R.id.tvConfirmClubName);
        TextView tvFee = (TextView) view.findViewById(R.id.tvFee);
        TextView tvNoFee = (TextView) view.findViewById(R.id.tvNoFee);

        TextView tvConfirmClubAddress = (TextView) view.findViewById(R.id.tvConfirmClubAddress);
        TextView tvConfirmDate = (TextView) view.findViewById(R.id.tvConfirmDate);
        TextView tvConfirmTime = (TextView) view.findViewById(R.id.tvConfirmTime);
        TextView tvConfirmDuration = (TextView) view.findViewById(R.id.tvConfirmDuration);
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        cbAddToCalendar = (CheckBox) view.findViewById(R.id.cbAddToCalendar);
        swAddToCalendar = (Switch) view.findViewById(R.id.swAddToCalendar);
        TextView tvCancelWarning = (TextView) view.findViewById(R.id.tvCancelWarning);
        // The club-specific message fetched above fills the cancellation warning.
        tvCancelWarning.setText(warningMessage);
        // This is the same view as cbAddToCalendar, held again in a final local for use below.
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cbAddToCalendar);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The cancel listener is optional, and the sheet is dismissed whether or not one is
            // set.
            if (mOnCancelListener != null )
                mOnCancelListener.onCancel();
            dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The value passed on is the switch's checked state, not the checkbox's.
                    if (mOnConfirmListener != null )
                        mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());

                    dismiss();
            }
        });

        // The checkbox starts checked. If the try block reaches the preference line, that
        // preference replaces this state.
        cb.setChecked(true);

        try {
            // This pattern gives the hour without a leading zero, two-digit minutes and the AM/PM
            // marker. The date pattern gives the full weekday, the full month name, the day and
            // the four-digit year.
            SimpleDateFormat stf = new SimpleDateFormat("h:mm a");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            // The currency format follows the device's default locale, so a fee of 12.5 shows as
            // "$12.50" in a US locale.
            NumberFormat priceFormat = NumberFormat.getCurrencyInstance();

            // For a no-charge slot, the fee is still shown but struck through by the HTML strike
            // tag, and the no-fee label becomes visible. Otherwise the plain fee is shown and the
            // label is removed from the layout.
            if (dateSchedule.noCharge) {
                tvFee.setText(Html.fromHtml("<strike> " +priceFormat.format(dateSchedule.courtFee) + " </strike>" , Html.FROM_HTML_MODE_LEGACY));
                tvNoFee.setVisibility(View.VISIBLE);
            } else {
                tvFee.setText(priceFormat.format(dateSchedule.courtFee));
                tvNoFee.setVisibility(View.GONE);
            }
            // An exception from any call in this block skips every call after it, and the view is
            // still returned.
            tvConfirmDate.setText(sdf.format(dateSchedule.startTime));
            cb.setChecked(up.addReminderForCourt);
            tvConfirmClubName.setText(club.getDescription());
            tvConfirmClubAddress.setText(club.getAddress());
            tvConfirmTime.setText(stf.format(dateSchedule.startTime)); //  start time
            // The duration is shown as timeToBeReserved followed by the word "minutes", so 60
            // shows as "60 minutes".
            tvConfirmDuration.setText(dateSchedule.timeToBeReserved + " minutes");  // Duration
        } catch (Exception e) {
        }



        return view;

    }
}
