/*
 * Builds the status column of a court schedule list, one row per slot, drawing a slot that lasts
 * several time increments as one tall row and returning null for the rows it covers. A first chain
 * of checks picks each row's look from the slot's reservable flag, event id, waitlist fields and
 * appointment id. Later checks attach click handlers that report the slot through OnTimeSelected,
 * with editMode true for the user's own appointment. numberToSkip carries over between getView
 * calls, so the skip count only lines up when rows are requested in order from the top. The
 * listener has to be set before a row is tapped, since handlers call it without a null check.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.g2.lib.G2ScreenLib;
import com.google.android.material.card.MaterialCardView;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ReservePBScheduleStatusAdapter extends ArrayAdapter {

    /**
     * Same list passed to ArrayAdapter; clear() empties it for both.
     */
    private ArrayList<PickleBallCourtSchedule> schedule;
    private Context context;
    private int timeIncrement;
    /**
     * Height of one time increment, in sp; a row is this times the number of increments its slot
     * spans.
     */
    private int rowHeight;
    /**
     * btnEdit and slot hold whatever row was built last. Click handlers therefore read the slot
     * from the view's tag, not these fields, which later rows overwrite.
     */
    Button btnEdit;
    FragmentActivity activity;
    PickleBallCourtSchedule slot;
    /**
     * Rows still covered by the last drawn slot, counting that slot. After a slot sets it to 3,
     * the next two calls decrement it to 2 and then 1 and return null, and the third call draws a
     * row again.
     */
    private int numberToSkip = 0;


    //1-Pt, 2-Court, Event-3
    int ScheduleType_Class = 3;
    int ScheduleType_Court = 2;
    int ScheduleType_Pt = 1;
    int ScheduleType_Pickleball = 4;
    OnTimeSelected mOnTimeSelected = null;

    public interface OnTimeSelected {
        void onTimeSelected(PickleBallCourtSchedule slot, boolean editMode);
    }
    public void setOnTimeSelected(OnTimeSelected listener) {
        mOnTimeSelected = listener;
    }

    public ReservePBScheduleStatusAdapter(Context context, ArrayList<PickleBallCourtSchedule> schedule, int timeIncrement, int rowHeight) {
        super(context, R.layout.reserve_pickleball_court_status_item, schedule);
        this.context = context;
        this.schedule = schedule;
        this.timeIncrement = timeIncrement;
        this.rowHeight = rowHeight;
        // The context must be a FragmentActivity or this cast throws ClassCastException.
        activity = (FragmentActivity)context;
    }

    @Override
    public int getCount() {
        return this.schedule.size();
    }

    public PickleBallCourtSchedule get(int position) {
        return this.schedule.get(position);
    }

    /**
     * convertView is ignored and a new row is inflated on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // rows covered by a longer slot above are not drawn
            if (this.numberToSkip > 1) {
                this.numberToSkip -= 1;
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.reserve_pickleball_court_status_item, parent, false);
            this.slot = this.schedule.get(position);

            MaterialCardView cvStatus = rowView.findViewById(R.id.cvStatus);
            TextView tvStatus1 = rowView.findViewById(R.id.tvStatus1);
            TextView tvStatus2 = rowView.findViewById(R.id.tvStatus2);
            TextView tvStatus3 = rowView.findViewById(R.id.tvStatus3);
            LinearLayout llEvent = rowView.findViewById(R.id.tvEvent);
            TextView tvEvent1 = rowView.findViewById(R.id.tvEvent1);
            TextView tvEvent2 = rowView.findViewById(R.id.tvEvent2);
            this.btnEdit = (Button) rowView.findViewById(R.id.btnModify);

            LinearLayout llMain  = rowView.findViewById(R.id.llMain);
            // Integer division with a floor of 1: 90 min over 30-minute slots gives 3 rows, and 20
            // min over 30 gives 0, raised to 1. A timeSlotLength of 0 with a positive duration
            // throws ArithmeticException, and the outer catch returns null.
            if (this.slot.occupiedDuration > 0)
                this.numberToSkip = Math.max(1, this.slot.occupiedDuration / this.slot.timeSlotLength);
            else {
                this.numberToSkip = 1;
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            // The row grows to cover every increment the slot spans before converting from sp to
            // pixels.
            layoutParams.height = G2ScreenLib.spToPx(this.context, this.rowHeight * this.numberToSkip);
            llMain.setLayoutParams(layoutParams);

            // First chain sets the look. The available branch shows a coloured card, with the
            // event message and "time (N min)" for an event, or just the message for a plain court
            // slot.
            if (this.slot.reservable && this.slot.WaitlistID == 0) {
                // court is available for booking
                if (this.slot.eventId > 0) {
                    cvStatus.setVisibility(View.VISIBLE);
                    llEvent.setVisibility(View.VISIBLE);
                    tvStatus1.setVisibility(View.GONE);
                    tvStatus2.setVisibility(View.GONE);

                    // Colours are stored as hex digits without the leading '#'. A bad value makes
                    // parseColor throw IllegalArgumentException, and the outer catch then returns
                    // null for the row.
                    cvStatus.setCardBackgroundColor(Color.parseColor("#" + this.slot.backgroundColor));
                    tvEvent1.setTextColor(Color.parseColor("#" + this.slot.messageColor));
                    tvEvent1.setText(this.slot.message);
                    tvEvent2.setText(this.slot.eventTime + " (" + this.slot.occupiedDuration + " min)");
                }
                else {
                    cvStatus.setVisibility(View.VISIBLE);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#" + this.slot.backgroundColor));
                    tvStatus1.setText(this.slot.message);
                    tvStatus2.setVisibility(View.GONE);
                    llEvent.setVisibility(View.GONE);
                }
            }
            else if ((this.slot.appointmentId <= 0) && (this.slot.eventId > 0) && (this.slot.Waitlist == 1) && (this.slot.WaitlistID == 0)) {
                //WAITLIST ONE (ADD ME TO WAITLIST)
                cvStatus.setVisibility(View.VISIBLE);
                llEvent.setVisibility(View.VISIBLE);
                tvStatus1.setVisibility(View.GONE);
                tvStatus2.setVisibility(View.GONE);

                cvStatus.setCardBackgroundColor(Color.parseColor("#" + this.slot.backgroundColor));
                tvEvent1.setTextColor(Color.parseColor("#" + this.slot.messageColor));
                tvEvent1.setText(this.slot.message);
                tvEvent2.setText(this.slot.eventTime + " (" + this.slot.occupiedDuration + " min)");

                // The slot goes in the tag, so the handler reports this row's slot and not the
                // adapter's slot field.
                llEvent.setTag(this.slot);
                llEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickleBallCourtSchedule slot = (PickleBallCourtSchedule)v.getTag();
                        mOnTimeSelected.onTimeSelected(slot, false);
                    }
                });
            }
            else if(this.slot.eventId > 0 &&  this.slot.WaitlistID > 0 && this.slot.Waitlist != 3) {
                // I am on waitlist
                cvStatus.setVisibility(View.GONE);
                tvStatus3.setVisibility(View.VISIBLE);
                tvStatus3.setText(this.slot.eventName);
                tvStatus3.setTextColor(Color.parseColor("#" + this.slot.messageColor));
                tvStatus2.setVisibility(View.VISIBLE);
                tvStatus2.setText(this.slot.message);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                btnEdit.setTag(this.slot);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                        mOnTimeSelected.onTimeSelected(slot, false);
                    }
                });
                tvStatus3.setTag(this.slot);
                tvStatus3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                        mOnTimeSelected.onTimeSelected(slot, false);
                    }
                });
            }
            // court is reserved
            else if (((this.slot.eventId > 0) && (this.slot.WaitlistID == 0) && (this.slot.appointmentId <= 0))) {
                cvStatus.setVisibility(View.VISIBLE);
                llEvent.setVisibility(View.VISIBLE);
                tvStatus1.setVisibility(View.GONE);
                tvStatus2.setVisibility(View.GONE);

                cvStatus.setCardBackgroundColor(Color.parseColor("#" + this.slot.backgroundColor));
                tvEvent1.setTextColor(Color.parseColor("#" + this.slot.messageColor));
                tvEvent1.setText(this.slot.message);
                tvEvent2.setText(this.slot.eventTime + " (" + this.slot.occupiedDuration + " min)");

                if (this.slot.Waitlist != 3) {
                    tvEvent1.setTag(this.slot);
                    tvEvent1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                            mOnTimeSelected.onTimeSelected(slot, false);
                        }
                    });
                }
            }
            else {
                // RESERVED BY ANOTHER USER OR BY ME


                cvStatus.setVisibility(View.GONE);
                tvStatus2.setVisibility(View.VISIBLE);
                tvStatus2.setText(this.slot.message);

                // The edit button appears only for the user's own appointment. The status-area
                // listener set just below is replaced by the appointment block further down, which
                // tests the same two conditions, so tapping the status area opens edit mode.
                if (this.slot.reservedByMe && this.slot.appointmentId > 0) {
                    btnEdit.setVisibility(View.VISIBLE);
                    btnEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                    btnEdit.setTag(this.slot);
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                                mOnTimeSelected.onTimeSelected(slot, true);
                            }
                            catch (Exception ex){
                                Log.e("la", "Edit selection failed", ex);
                            }
                        }
                    });

                    LinearLayout llStatus = rowView.findViewById(R.id.llStatus);
                    llStatus.setTag(this.slot);
                    llStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                            mOnTimeSelected.onTimeSelected(slot, false);
                        }
                    });



                }
                else {
                    btnEdit.setVisibility(View.GONE);
                }
                llEvent.setVisibility(View.GONE);
            }

            // Second chain only attaches handlers, repeating the conditions of the first so each
            // look gets matching click targets. A plain court slot needs eventId exactly 0 here.
            if (this.slot.reservable && this.slot.WaitlistID == 0) {
                // court is available for booking
                if (this.slot.eventId == 0) {
                    tvStatus1.setTag(this.slot);
                    tvStatus1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                            mOnTimeSelected.onTimeSelected(slot, false);
                        }
                    });
                }
                if (this.slot.eventId > 0 && this.slot.Waitlist != 3) {

                    llEvent.setTag(this.slot);
                    llEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                            mOnTimeSelected.onTimeSelected(slot, false);
                        }
                    });
                }
            }
            // I am on waitlist
            else if (this.slot.eventId > 0 &&  this.slot.WaitlistID > 0 && this.slot.Waitlist != 3) {
                llEvent.setTag(this.slot);
                llEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                        mOnTimeSelected.onTimeSelected(slot, false);
                    }
                });
            }

            else if (this.slot.eventId > 0 && this.slot.Waitlist == 0 && this.slot.Waitlist != 3) {
                LinearLayout llStatus = rowView.findViewById(R.id.llStatus);
                llStatus.setTag(this.slot);
                llStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                        mOnTimeSelected.onTimeSelected(slot, false);
                    }
                });
            }



            // my own appointment opens in edit mode
            if (this.slot.appointmentId > 0) {
                if (this.slot.reservedByMe) {
                    // Runs after both chains, so this listener replaces any earlier one on
                    // llStatus and makes a tap open the user's own appointment in edit mode.
                    LinearLayout llStatus = rowView.findViewById(R.id.llStatus);
                    llStatus.setTag(this.slot);
                    llStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickleBallCourtSchedule slot = (PickleBallCourtSchedule) v.getTag();
                            mOnTimeSelected.onTimeSelected(slot, true);
                        }
                    });
                }
            }


            return rowView;
        }
        catch (Exception ex){
            return null;
        }
    }


    /**
     * Empties the list shared with ArrayAdapter and notifies observers so the list redraws with no
     * rows.
     */
    public void clear() {
        schedule.clear();
        notifyDataSetChanged();
    }
}
