/*
 * Feeds a list of pool hours, pairing each hours string with the day at the same index in a
 * separate list. Only the hours list goes to ArrayAdapter, so it sets the row count. The days list
 * must be at least as long, or getView goes out of bounds.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

/**
 * One row per pool hours entry, with the day beside its open and close times. Uses the same row
 * layout as the whirlpool hours.
 */
public class ClubHoursPoolAdapter extends ArrayAdapter<String> {

    private ArrayList<String> poolDays;
    private ArrayList<String> poolHours;

    private final Context context;

    public ClubHoursPoolAdapter(Context context, ArrayList<String> days, ArrayList<String> hours) {
        // ArrayAdapter counts the hours list, so the row count equals hours.size().
        super(context, R.layout.search_fragment_clubhourswhirlpooldetail, hours);
        this.context = context;
        this.poolDays = days;
        this.poolHours = hours;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated fresh; convertView is not reused.
        View rowView = inflater.inflate(R.layout.search_fragment_clubhourswhirlpooldetail, parent, false);

        TextView dayTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourDay);
        TextView startTimeTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourStartTime);
        TextView endTimeTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourEndTime);
        TextView dashTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourDash);

        // Splitting on "-" separates start and end, so "6:00 AM - 9:00 PM" becomes "6:00 AM" and
        // "9:00 PM" after trimming. With no dash, only the start is filled and the dash and end
        // keep their layout text. With more than one dash, only the first two pieces are shown.
        String[] time = poolHours.get(position).split("-");

        dayTextView.setText(poolDays.get(position));
        startTimeTextView.setText(time[0].trim());

        if (time.length > 1) {
            dashTextView.setText("-");
            endTimeTextView.setText(time[1].trim());
        }

        return rowView;
    }
}
