/*
 * Builds one row per whirlpool-hours entry for a ListView. The ArrayAdapter is backed by the hours
 * list, so the row count equals the size of that list. getView takes the day at the same position
 * from the parallel days list and splits the hours string at '-' into a start time and an optional
 * end time.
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

public class ClubHoursWhirlpoolAdapter extends ArrayAdapter<String> {

    private ArrayList<String> whirlpoolDays;
    private ArrayList<String> whirlpoolHours;

    private final Context context;
    private LayoutInflater inflater;

    /**
     * The days list must hold at least as many entries as the hours list, because row positions
     * come from the hours list that backs the adapter.
     */
    public ClubHoursWhirlpoolAdapter(Context context, ArrayList<String> days, ArrayList<String> hours) {
        super(context, R.layout.search_fragment_clubhourswhirlpooldetail, hours);
        this.context = context;
        this.whirlpoolDays = days;
        this.whirlpoolHours = hours;


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and leaves convertView unused, so no stale text carries
        // over from a recycled row.
        View rowView = inflater.inflate(R.layout.search_fragment_clubhourswhirlpooldetail, parent, false);


        TextView whirlpoolDayTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourDay);
        TextView whirlpoolStartTimeTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourStartTime);
        TextView whirlpoolEndTimeTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourEndTime);
        TextView whirlpoolDashTextView = (TextView) rowView.findViewById(R.id.textView_SearchWhirlpoolHourDash);

        // For example, "6:00 AM - 10:00 PM" splits into "6:00 AM " and " 10:00 PM", which are
        // trimmed into the two fields. A value with no dash gives one part and fills only the
        // start field. Any parts after the second are ignored.
        String[] time = whirlpoolHours.get(position).split("-");

        whirlpoolDayTextView.setText(whirlpoolDays.get(position));
        whirlpoolStartTimeTextView.setText(time[0].trim());

        if (time.length > 1) {
            // time can be a single item; only set end time if it exists
            whirlpoolDashTextView.setText("-");
            whirlpoolEndTimeTextView.setText(time[1].trim());
        }







        return rowView;

    }

}
