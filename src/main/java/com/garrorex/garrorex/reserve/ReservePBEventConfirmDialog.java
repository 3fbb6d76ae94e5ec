/*
 * Shows a bottom sheet that confirms a booking or waitlist action for one pickleball event slot.
 * newInstance(slot, clubId) puts the slot and club id in the arguments. onCreateView reads them
 * back, loads the club and several message texts from the local club database, and fills the
 * layout. It then labels or hides the confirm button according to the slot's waitlist state.
 * Confirm passes the calendar switch state to the confirm listener and dismisses the sheet, while
 * Cancel only calls the cancel listener and leaves closing to it.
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
import com.garrorex.garrorex.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class ReservePBEventConfirmDialog extends BottomSheetDialogFragment {
    public static final String TAG = "EmailOrdersDialogFrag";
    /**
     * Public and also set by newInstance, but onCreateView overwrites both from the arguments, so
     * the argument values are the ones used.
     */
    public PickleBallCourtSchedule dateSchedule;
    public int clubId;
    CheckBox cbAddToCalendar;
    /**
     * Bound in onCreateView; its checked state is the value handed to onConfirm.
     */
    Switch swAddToCalendar;
    /**
     * These four texts are filled by GetDynamicWaitlistMessge before the confirm button is
     * labelled, and one of them is shown in tvWaitlistMessage depending on the slot's waitlist
     * state.
     */
    String Waitlist_Cancel;
    String Waitlist_EventFull;
    String Waitlist_WaitlistFull;
    String Waitlist_EventFull_NoWaitlist;

    /**
     * Both stay null until their setters are called; a click with a null listener does nothing
     * but, for confirm, still dismisses.
     */
    OnConfirmListener mOnConfirmListener = null;
    OnCancelListener mOnCancelListener = null;
    TextView tvWaitlistMessage;
    public interface OnConfirmListener {
        void onConfirm(boolean addToCalendar);
    }
    public interface OnCancelListener {
        void onCancel();
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Reads each message by key between open and close of the shared helper. It uses getActivity,
     * so it needs the fragment to be attached, which holds when onCreateView calls it.
     */
    private void GetDynamicWaitlistMessge(){
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
        clubDB.open();

        Waitlist_Cancel = clubDB.GetDynamic("Pickleball_Waitlist_CancelMessage");
        Waitlist_EventFull = clubDB.GetDynamic("Pickleball_Waitlist_EventFull");
        Waitlist_WaitlistFull = clubDB.GetDynamic("Pickleball_Waitlist_WaitlistFull");
        Waitlist_EventFull_NoWaitlist = clubDB.GetDynamic("Pickleball_Waitlist_EventFull_NoWaitlist");

        clubDB.close();
    }

    public static ReservePBEventConfirmDialog newInstance() {
        return new ReservePBEventConfirmDialog();
    }

    /**
     * The slot and club id travel in the arguments, so an instance that the system recreates still
     * has them.
     */
    public static ReservePBEventConfirmDialog newInstance(PickleBallCourtSchedule slot, int clubId) {
        Bundle args = new Bundle();
        args.putSerializable("dateSchedule", slot);
        args.putInt("clubId", clubId);
        ReservePBEventConfirmDialog fragment = new ReservePBEventConfirmDialog();
        fragment.setArguments(args);
        // Also set directly so the fields hold values before onCreateView runs.
        fragment.dateSchedule = slot;
        fragment.clubId = clubId;
        return fragment;
    }
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than relying on the fields, so an instance rebuilt from
        // saved state gets the same slot and club.
        dateSchedule = (PickleBallCourtSchedule) getArguments().getSerializable("dateSchedule");
        clubId = getArguments().getInt("clubId");

        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        // The club id is looked up as a string; the club found supplies the key for the
        // club-specific booking message and, later, the club name shown in tvClubName.
        Club club = clubDB.getClubByClubID(String.valueOf(clubId));
        String CancelWarning = clubDB.GetDynamic("BookingMessagePickleballEventClubSpecific", club.getClubId());
        clubDB.close();

        GetDynamicWaitlistMessge();

        AppUtil au = new AppUtil();
        au.GetUserPreferences(getActivity());

        View view = inflater.inflate(R.layout.reserve_pb_event_confirmation_dialog, null);

        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
        TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
        TextView tvFee = (TextView)view.findViewById(R.id.tvFee);
        TextView tvNoFee = (TextView)view.findViewById(R.id.tvNoFee);
        TextView tvMeets = (TextView)view.findViewById(R.id.tvMeets);
        TextView tvLocation = (TextView)view.findViewById(R.id.tvLocation);
        TextView tvClubName = (TextView)view.findViewById(R.id.tvClubName);
        TextView tvFull = (TextView)view.findViewById(R.id.tvFull);
        TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);
        TextView btnCancel = (TextView)view.findViewById(R.id.btnCancel);

        Button btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
        tvWaitlistMessage = (TextView)view.findViewById(R.id.tvWaitlistMessage);
        TextView tvCancelWarning = (TextView)view.findViewById(R.id.tvCancelWarning);


        tvCancelWarning .setText(CancelWarning);


        // Only an event slot that cannot be booked directly gets a waitlist look. Waitlist 1 with
        // no WaitlistID offers "Add To Waitlist". Any WaitlistID above 0 offers removal. Waitlist
        // 0 or 2 hides the confirm button and shows the full message. Any other combination, such
        // as Waitlist 3 with WaitlistID 0, leaves the button and message as laid out.
        if(dateSchedule.eventId > 0 && !dateSchedule.reservable) {
            if (dateSchedule.Waitlist == 1 && dateSchedule.WaitlistID == 0) {
                //  Waitlist1 =  ADD TO WAITLIST
                btnConfirm.setText("Add To Waitlist");
                tvWaitlistMessage.setVisibility(View.VISIBLE);
                tvWaitlistMessage.setText(Waitlist_EventFull);
            } else if (dateSchedule.WaitlistID > 0) {
                //  ON WAITLIST
                btnConfirm.setText("Remove From Waitlist");

                tvWaitlistMessage.setVisibility(View.VISIBLE);
                tvWaitlistMessage.setText(Waitlist_Cancel);
            } else {
                //  Waitlist0 = WAITLIST IS FULL
                if (dateSchedule.Waitlist == 0 && dateSchedule.WaitlistID == 0) {

                    btnConfirm.setVisibility(View.GONE);

                    tvWaitlistMessage.setVisibility(View.VISIBLE);
                    tvWaitlistMessage.setText(Waitlist_WaitlistFull);
                }
                //  Waitlist2 = NO WAITLIST AVAILABLE AND EVENT IS FULL
                else if (dateSchedule.Waitlist == 2) {
                    btnConfirm.setVisibility(View.GONE);


                    tvWaitlistMessage.setVisibility(View.VISIBLE);
                    tvWaitlistMessage.setText(Waitlist_EventFull_NoWaitlist);
                }

            }
        }

        swAddToCalendar = (Switch) view.findViewById(R.id.swAddToCalendar);

        // Cancel does not dismiss the sheet itself; the listener is expected to do that.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });

        // The switch is read at click time, so the listener gets its state at that moment; dismiss
        // follows the callback whether or not a listener is set.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm(swAddToCalendar.isChecked());
                }
                dismiss();
            }
        });

        // All text filling sits in one try. An exception on any line skips the rest, and the view
        // is returned with only part of its text filled.
        try {
            // Pattern gives full weekday and month names with an unpadded day, in the default
            // locale.
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            tvTitle.setText(dateSchedule.eventName);
            tvDate.setText(df2.format(dateSchedule.startTime));
            tvTime.setText(dateSchedule.eventTime);

            // Currency format follows the default locale, so a fee of 10 shows as "$10.00" in a US
            // locale.
            NumberFormat n = NumberFormat.getCurrencyInstance();
            // A free slot still shows the normal fee, struck through with HTML, plus the no-fee
            // label; a paid slot hides that label.
            if(dateSchedule.noCharge){
                String s = "<strike> " + n.format(dateSchedule.courtFee) + " </strike>";
                tvFee.setText(Html.fromHtml(s,0));
                tvNoFee.setVisibility(View.VISIBLE);
            }
            else{
                tvFee.setText(n.format(dateSchedule.courtFee));
                tvNoFee.setVisibility(View.GONE);
            }
            tvMeets.setText(dateSchedule.eventTime);
            tvLocation.setText(dateSchedule.eventlocation);
            tvClubName.setText(club.getDescription());
            // Non-event slots are handled only here and event slots only in the waitlist block
            // above, so the two never both change the confirm button; capacity 0 means full and
            // hides it.
            if(dateSchedule.eventId <= 0) {
                if (dateSchedule.capacity == 0) {
                    tvFull.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.GONE);
                } else {
                    tvFull.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.VISIBLE);
                }
            }
            // The description is parsed as HTML with flags 0, the legacy mode.
            tvDescription.setText(Html.fromHtml(dateSchedule.eventDescription,0));


        }
        catch (Exception ex){

        }
        return view;
    }
}
