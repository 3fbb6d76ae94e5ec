/*
 * Lists open personal-training time slots in a RecyclerView, one row per slot, showing its
 * formatted time and trainer name with a 50-minute and a 25-minute booking button. Which buttons
 * show depends on a CustomerBasic object read once in the constructor. A tap on a visible button
 * first passes Lib.WarnIfNoConnection, then writes the duration onto the slot, and timeSelected
 * copies the slot into a PTDateSchedule for the listener set through setOnTimeSelected. The slot
 * list is the caller's own list, so clear() empties it for the caller too.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.PTDateSchedule;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class ReservePTByDateAdapter extends RecyclerView.Adapter<ReservePTByDateAdapter.Viewholder>
{
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference, not copied: clear() and the duration writes in the click handlers change
     * the caller's list and its elements.
     */
    private ArrayList<PTAvailableSchedule> schedule;
    /**
     * Stays null until setOnTimeSelected is called; until then a button tap still sets the
     * duration on the slot, but nothing is reported.
     */
    OnTimeSelected mOnTimeSelected = null;
    private Fragment fragment;
    Util util;
    CustomerBasic customerBasic;

    public ReservePTByDateAdapter(Context context, ArrayList<PTAvailableSchedule> schedule, Fragment fragment)
    {
        mContext = context;
        this.schedule = schedule;
        this.fragment = fragment;

        util = new Util();
        // Read once here, so later changes to the stored customer are not seen by this adapter;
        // when it is null every visibility check below fails and both buttons are hidden.
        customerBasic = ((CustomerBasic)util.LoadObject(context, "CustomerBasic"));

    }


    public interface OnTimeSelected
    {
        void onTimeSelected(PTDateSchedule schedule);
    }

    public void setOnTimeSelected(OnTimeSelected listener)
    {
        mOnTimeSelected = listener;
    }

    static class Viewholder extends RecyclerView.ViewHolder
    {
        TextView txtTime;
        TextView txtTrainer;
        ImageView ivTrainer;
        LinearLayout btn50Mins;
        LinearLayout btn25Mins;
        public Viewholder(View itemView)
        {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtTrainer = (TextView) itemView.findViewById(R.id.txtTrainer);
            ivTrainer = (ImageView) itemView.findViewById(R.id.ivTrainer);
            btn50Mins = (LinearLayout)itemView.findViewById(R.id.btn50Mins);
            btn25Mins = (LinearLayout)itemView.findViewById(R.id.btn25Mins);
        }

    }


    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.reserve_adapter_ptbydate, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position)
    {

        final PTAvailableSchedule s = schedule.get(position);
        holder.txtTime.setText(Lib.FormatTimeString(s.dateTime));
        holder.txtTrainer.setText(s.trainerName);

        // Package totals set the first visibility; INVISIBLE keeps the button's space so rows stay
        // aligned, e.g. Total60MinSessions 3 and Total30MinSessions 0 show only the 50-minute
        // button.
        if(customerBasic != null && customerBasic.Total60MinSessions > 0)
            holder.btn50Mins.setVisibility(View.VISIBLE);
        else
            holder.btn50Mins.setVisibility(View.INVISIBLE);

        if(customerBasic != null && customerBasic.Total30MinSessions > 0)
            holder.btn25Mins.setVisibility(View.VISIBLE);
        else
            holder.btn25Mins.setVisibility(View.INVISIBLE);

        // Per-session purchases decide which durations are offered
        if(customerBasic != null && (customerBasic.PerSessionPt50 > 0 || customerBasic.PerSessionPt25 > 0))
        {
            // Once any per-session count is positive, these override the package result entirely,
            // e.g. Total60MinSessions 2, PerSessionPt50 0, PerSessionPt25 1 hides the 50-minute
            // button and shows the 25-minute one.
            if(customerBasic.PerSessionPt50 > 0)
                holder.btn50Mins.setVisibility(View.VISIBLE);
            else
                holder.btn50Mins.setVisibility(View.INVISIBLE);

            if(customerBasic.PerSessionPt25 > 0)
                holder.btn25Mins.setVisibility(View.VISIBLE);
            else
                holder.btn25Mins.setVisibility(View.INVISIBLE);
        }

        // The slot is re-tagged on every bind because holders are recycled; the click handler
        // reads the slot from the tag, so it always acts on the row's current item.
        holder.btn50Mins.setTag(s);
        holder.btn50Mins.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The booking only goes ahead when Lib.WarnIfNoConnection returns true; otherwise
                // the tap has no further effect here.
                if(Lib.WarnIfNoConnection())
                {
                    PTAvailableSchedule s = (PTAvailableSchedule)v.getTag();
                    // This writes to the shared list element itself, so the chosen duration stays
                    // on the slot after the callback.
                    s.duration = 50;
                    timeSelected(s);
                }
            }
        });

        holder.btn25Mins.setTag(s);
        holder.btn25Mins.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Recorded on every tap of the 25-minute button, before the connection check, so it
               // is logged even when the booking does not proceed.
               AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
                if(Lib.WarnIfNoConnection())
                {
                    PTAvailableSchedule s = (PTAvailableSchedule)v.getTag();
                    s.duration = 25;
                    timeSelected(s);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return schedule.size();
    }



    /**
     * Builds a new PTDateSchedule from the slot's fields (clubId to clubID, proposedScheduleId to
     * proposedScheduleID, trainerId to trainerID) and passes it on; with no listener it does
     * nothing.
     */
    private void timeSelected(PTAvailableSchedule s)
    {

        if(mOnTimeSelected != null)
        {
            PTDateSchedule schedule = new PTDateSchedule();
            schedule.trainerName = s.trainerName;
            schedule.clubID = s.clubId;
            schedule.duration = s.duration;
            schedule.proposedScheduleID = s.proposedScheduleId;
            schedule.dateTime = s.dateTime;
            schedule.trainerID = s.trainerId;
            schedule.trainerName = s.trainerName;
            schedule.dateTimeLong = s.dateTimeLong;
            schedule.session30 = s.session30;
            schedule.session60 = s.session60;
            mOnTimeSelected.onTimeSelected(schedule);
        }
    }


    private void SelectDuration()
    {

    }


    /**
     * Empties the caller's list as well, since the adapter holds that same list, and then redraws
     * the now empty view.
     */
    public void clear()
    {
        schedule.clear();
        notifyDataSetChanged();
    }
}
