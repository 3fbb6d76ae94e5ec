/*
 * Lists pickleball courts in a RecyclerView, each row showing two title lines. The row at list
 * position selectedCourt is drawn bold black and every other row plain gray. Tapping a row reads
 * its position from the row's tag, stores it as the new selection, reports that position and court
 * to the OnCourtSelected listener, and rebinds every row so the highlight moves. Taps change
 * nothing when no listener is set.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ReservePBCourtAdapter extends RecyclerView.Adapter<ReservePBCourtAdapter.Viewholder>  {

    /**
     * The list passed to the constructor is kept by reference, so clear() empties the caller's
     * list as well.
     */
    private ArrayList<PickleBallCourt> schedule;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is a list position, not a court id. A value outside 0 to size-1 leaves every row gray.
     */
    private int selectedCourt;

    public ReservePBCourtAdapter(Context context, ArrayList<PickleBallCourt> clubs, int selectedCourt) {
        this.context = context;
        this.schedule = clubs;
        this.selectedCourt = selectedCourt;
    }

    OnCourtSelected mOnCourtSelected = null;
    public void setOnCourtSelected(OnCourtSelected onCourtSelected) {
        this.mOnCourtSelected = onCourtSelected;
    }

    @NonNull
    @Override
    public ReservePBCourtAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context on each call and kept in the field.
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reserve_pickleball_court_list_item, parent, false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ReservePBCourtAdapter.Viewholder viewholder, final int position) {
        final PickleBallCourt court = schedule.get(position);

        viewholder.clubId = court.courtId;
        // The position is stored as the tag so the click handler can read the row's position from
        // the tapped view.
        viewholder.llSearchBox.setTag(position);
        viewholder.tvLine1.setText(court.title1);
        viewholder.tvLine2.setText(court.title2);

        if (selectedCourt == position) {
            viewholder.tvLine1.setTextColor(Color.BLACK);
            viewholder.tvLine1.setTypeface(Typeface.DEFAULT_BOLD);
            viewholder.tvLine2.setTextColor(Color.BLACK);
            viewholder.tvLine2.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewholder.tvLine1.setTextColor(Color.GRAY);
            viewholder.tvLine1.setTypeface(Typeface.DEFAULT);
            viewholder.tvLine2.setTextColor(Color.GRAY);
            viewholder.tvLine2.setTypeface(Typeface.DEFAULT);
        }


        viewholder.llSearchBox.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is updated only inside this check, so without a listener a tap
                // leaves the highlight where it was.
                if (mOnCourtSelected != null ) {

                    selectedCourt = (int) view.getTag();
                    PickleBallCourt court = schedule.get(selectedCourt);
                    mOnCourtSelected.onCourtSelected(selectedCourt, court);
                    // A full rebind is needed so the previously selected row goes back to gray and
                    // the tapped row turns bold.
                    dataChanged();
                }
            }
        }));


    }


    private void dataChanged() {
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return schedule.size();
    }

    public void clear() {
        schedule.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the two title views and the clickable container found in each row layout.
     */
    static class Viewholder extends RecyclerView.ViewHolder {
        TextView tvLine1;
        TextView tvLine2;
        LinearLayout llSearchBox;
        PickleBallCourt court;
        int clubId;
        public Viewholder(View itemView) {
            super(itemView);
            this.tvLine1 = (TextView) itemView.findViewById(R.id.tvLine1);
            this.tvLine2 = (TextView) itemView.findViewById(R.id.tvLine2);
            this.llSearchBox = (LinearLayout)  itemView.findViewById(R.id.llSearchBox);
        }
    }


    /**
     * The callback receives the tapped position and the court at that position in the adapter's
     * list.
     */
    public interface OnCourtSelected {
        void onCourtSelected(int position, PickleBallCourt PBCourt);
    }

}
