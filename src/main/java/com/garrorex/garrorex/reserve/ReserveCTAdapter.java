package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.RQDateSchedule;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

/**
 * ReserveCTAdapter is an adapter for displaying court reservation times, each
 * with its available session lengths.
 */
public class ReserveCTAdapter extends ArrayAdapter<RQDateSchedule> {

    /**
     * Callback fired when a session card is tapped; the schedule passed in already has its
     * duration set to that card's length.
     */
    public interface OnTimeSelected{
        void onTimeSelected(RQDateSchedule rqDateSchedule);
    }
    /**
     * Stays null until set. Taps are then ignored by timeSelected.
     */
    OnTimeSelected mOnTimeSelected=null;
    public void setOnTimeSelected(OnTimeSelected OnTimeSelected){
        mOnTimeSelected = OnTimeSelected;
    }

    /**
     * Our context
     */
    private Context mContext;

    /**
     * An array of reservation information will instantiate itself with this
     * information.
     */
    private ArrayList<RQDateSchedule> schedule;

    //structure for storing previously used views efficiently
    static class ViewHolder {
        TextView time;
        MaterialCardView session120;
        MaterialCardView session90;
        MaterialCardView session60;
        MaterialCardView session30;
    }

    /**
     * Constructor
     *
     * @param pContext
     *            activity's context
     * @param pClubInfo
     *            array of reservation information
     */
    public ReserveCTAdapter(Context pContext,
                             ArrayList<RQDateSchedule> pClubInfo) {

        // The same list goes to the base class, but getCount and getItem below read the stored
        // reference directly. Changes the caller makes to that list show up here.
        super(pContext, R.layout.reserve_adapter_ct, pClubInfo);

        mContext = pContext;
        schedule = pClubInfo;
    }

    /**
     * Returns the number of rows in this adapter
     *
     * @return number of rows in this adapter
     */
    @Override
    public int getCount() {
        return schedule.size();
    }

    /**
     * returns the object at a specified position
     *
     * @return reserve information
     */
    @Override
    public RQDateSchedule getItem(int position) {
        return schedule.get(position);
    }

    /**
     * returns a View for the specified position listView will display the item
     * returned in the row at position
     *
     * @return a View for specified row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView=convertView;
        ViewHolder viewHolder;
        //if convert view exists then use previously created object from there
        if (rowView != null) {
            // A recycled row carries the ViewHolder attached when it was first inflated.
            viewHolder = (ViewHolder) rowView.getTag();
        }
        //if convert view doesn't exist then create a new object and inflate rowView
        else{
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate view for each row
            rowView = inflater.inflate(R.layout.reserve_adapter_ct, parent,false);

            //structure for quick view binding
            viewHolder= new ViewHolder();
            viewHolder.time = (TextView) rowView
                    .findViewById(R.id.textView_time);
            viewHolder.session120= (MaterialCardView)rowView
                    .findViewById(R.id.relativeLayout_reserve120);
            viewHolder.session90= (MaterialCardView)rowView
                    .findViewById(R.id.relativeLayout_reserve90);
            viewHolder.session60= (MaterialCardView)rowView
                    .findViewById(R.id.relativeLayout_reserve60);
            viewHolder.session30= (MaterialCardView)rowView
                    .findViewById(R.id.relativeLayout_reserve30);
            rowView.setTag(viewHolder);
        }

        // Each card's visibility is set both ways because a recycled row still holds the previous
        // item's state.
        viewHolder.time.setText(getItem(position).time);
        RQDateSchedule sched = getItem(position);
        if (!sched.sessionTwo) {
            // INVISIBLE rather than GONE keeps the card's space, so the remaining cards stay in
            // their columns.
            viewHolder.session120.setVisibility(View.INVISIBLE);
        }
        else{viewHolder.session120.setVisibility(View.VISIBLE);}
        if (!sched.sessionOneAndHalf) {
            viewHolder.session90.setVisibility(View.INVISIBLE);
        }
        else {viewHolder.session90.setVisibility(View.VISIBLE);}
        if (!sched.sessionOne) {
            viewHolder.session60.setVisibility(View.INVISIBLE);
        }
        else{viewHolder.session60.setVisibility(View.VISIBLE);}
        if (!sched.sessionHalf) {
            viewHolder.session30.setVisibility(View.INVISIBLE);
        }
        else{viewHolder.session30.setVisibility(View.VISIBLE);}


        // The item travels on the card's tag and is read back on click, so a recycled card always
        // acts on the item it was last bound to.
        viewHolder.session120.setTag(getItem(position));
        viewHolder.session120.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection goes ahead only when Lib.WarnIfNoConnection() returns true.
                if(Lib.WarnIfNoConnection()) {
                    RQDateSchedule s = (RQDateSchedule) v.getTag();
                    // This writes into the list's own item, not a copy. The duration stays on it,
                    // and the next tap on any card in this row overwrites it.
                    s.duration = 120;
                    timeSelected(s);
                }
            }
        });

        viewHolder.session90.setTag(getItem(position));
        viewHolder.session90.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Lib.WarnIfNoConnection()) {
                    RQDateSchedule s = (RQDateSchedule) v.getTag();
                    s.duration = 90;
                    timeSelected(s);
                }
            }
        });

        viewHolder.session60.setTag(getItem(position));
        viewHolder.session60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Lib.WarnIfNoConnection()) {
                    RQDateSchedule s = (RQDateSchedule) v.getTag();
                    s.duration = 60;
                    timeSelected(s);
                }
            }
        });

        viewHolder.session30.setTag(getItem(position));
        viewHolder.session30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Lib.WarnIfNoConnection()) {
                    RQDateSchedule s = (RQDateSchedule) v.getTag();
                    s.duration = 30;
                    timeSelected(s);
                }
            }
        });

        return rowView;
    }

    /**
     * Does nothing if no listener is set.
     */
    private void timeSelected(RQDateSchedule s){
        if(null!=mOnTimeSelected){
            mOnTimeSelected.onTimeSelected(s);
        }
    }

    /**
     * we don't want the user to select this like a other views
     */
    @Override
    public boolean isEnabled(int position) {
        // Whole rows never respond to selection; only the session cards handle taps.
        return false;
    }

}
