/*
 * Binds a list of RQDateSchedule time slots to rows that show the slot time and up to four
 * duration buttons, for 120, 90, 60 and 30 minutes, each visible only when the slot's matching
 * flag is set. Tapping a button writes that duration onto the slot object itself. It then opens
 * RQReserveConfirmDialogFragment with the constructor's fragment as its target, so the reservation
 * result goes back to that fragment. Rows are recycled through a ViewHolder kept in the row's tag,
 * and every bind resets all visibilities, tags and listeners.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class RQReserveDateAdapter extends ArrayAdapter<RQDateSchedule> {

    private Context mContext;
    /**
     * getCount and getItem read this list directly.
     */
    private ArrayList<RQDateSchedule> schedule;
    /**
     * Target for each confirm dialog; its onActivityResult receives the Reserve result.
     */
    private Fragment fragment;

    public RQReserveDateAdapter(Context context, ArrayList<RQDateSchedule> s, Fragment f) {
        super(context, R.layout.reservation_adapter_ptbydate, s);
        mContext = context;
        schedule = s;
        fragment = f;
    }

    @Override
    public int getCount() {
        return schedule.size();
    }

    @Override
    public RQDateSchedule getItem(int position) {
        return schedule.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // A recycled row keeps its holder in the tag. Every field below is set again on each bind,
        // so nothing from the row's previous slot carries over.
        if (convertView != null) {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.reservation_adapter_rq, parent, false);
            holder = new ViewHolder();

            holder.time = (TextView) rowView.findViewById(R.id.textView_time);
            holder.session120 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve120);
            holder.session90 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve90);
            holder.session60 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve60);
            holder.session30 = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_reserve30);

            rowView.setTag(holder);
        }

        holder.time.setText(getItem(position).time);

        if (getItem(position).sessionTwo == false) {
            // INVISIBLE rather than GONE keeps the button's layout space even when the slot lacks
            // that duration.
            holder.session120.setVisibility(View.INVISIBLE);
        } else {
            holder.session120.setVisibility(View.VISIBLE);
        }

        if (getItem(position).sessionOneAndHalf == false) {
            holder.session90.setVisibility(View.INVISIBLE);
        } else {
            holder.session90.setVisibility(View.VISIBLE);
        }

        if (getItem(position).sessionOne == false) {
            holder.session60.setVisibility(View.INVISIBLE);
        } else {
            holder.session60.setVisibility(View.VISIBLE);
        }

        if (getItem(position).sessionHalf == false) {
            holder.session30.setVisibility(View.INVISIBLE);
        } else {
            holder.session30.setVisibility(View.VISIBLE);
        }

        // The item goes into the button's tag, so the listener reads the slot from the clicked
        // view instead of capturing position.
        holder.session120.setTag(getItem(position));
        holder.session120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only when Lib.WarnIfNoConnection() returns true; otherwise the
                // tap goes no further here.
                if (Lib.WarnIfNoConnection()) {
                    App.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule dateSchedule = (RQDateSchedule) v.getTag();
                    // The adapter's context must be a BaseActivity, or this cast throws when the
                    // button is tapped.
                    FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();

                    // Writes into the list item itself, so the last tapped duration stays on that
                    // slot and is what the dialog shows and returns.
                    dateSchedule.duration = 120;

                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(dateSchedule);
                    // Request code CONFIRM_RESERVE ties the dialog's result back to the fragment given to
                    // this adapter.
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });


        // Same flow as the 120-minute button, with duration 90.
        holder.session90.setTag(getItem(position));
        holder.session90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Lib.WarnIfNoConnection()) {
                    App.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule dateSchedule = (RQDateSchedule) v.getTag();
                    FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();

                    dateSchedule.duration = 90;

                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(dateSchedule);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        // Same flow, with duration 60.
        holder.session60.setTag(getItem(position));
        holder.session60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Lib.WarnIfNoConnection()) {
                    App.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule dateSchedule = (RQDateSchedule) v.getTag();
                    FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();

                    dateSchedule.duration = 60;

                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(dateSchedule);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        // Same flow, with duration 30.
        holder.session30.setTag(getItem(position));
        holder.session30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Lib.WarnIfNoConnection()) {
                    App.TrackScreenEvent("Reserve_Rcqtball_SelectDate_Duration");
                    RQDateSchedule dateSchedule = (RQDateSchedule) v.getTag();
                    FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();

                    dateSchedule.duration = 30;

                    RQReserveConfirmDialogFragment dialog = RQReserveConfirmDialogFragment.newInstance(dateSchedule);
                    dialog.setTargetFragment(fragment, RQReserveStepTwoFragment.CONFIRM_RESERVE);
                    dialog.show(fm, null);
                }
            }
        });

        return rowView;
    }

    @Override // rows are not selectable; the session buttons handle clicks
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Caches a row's views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView time;
        RelativeLayout session120;
        RelativeLayout session90;
        RelativeLayout session60;
        RelativeLayout session30;
    }

}
