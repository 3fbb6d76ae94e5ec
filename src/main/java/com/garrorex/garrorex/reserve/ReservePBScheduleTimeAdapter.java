/*
 * Builds one row per schedule slot showing only its start time, with every row at the same height
 * of rowHeight sp. Unlike the status adapter, it keeps no state between getView calls and never
 * merges rows for longer slots. clear() empties the shared list and asks the list to redraw.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.lib.G2ScreenLib;
import com.garrorex.garrorex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReservePBScheduleTimeAdapter extends ArrayAdapter {

    private ArrayList<PickleBallCourtSchedule> schedule;
    private Context context;
    private int rowHeight;

    OnTimeSelected mOnTimeSelected = null;
    public interface OnTimeSelected {
        void onTimeSelected(PickleBallCourtSchedule slot);
    }

    public void setOnTimeSelected(OnTimeSelected listener) {
        mOnTimeSelected = listener;
    }


    /**
     * The list passed in is shared with ArrayAdapter and is emptied by clear().
     */
    public ReservePBScheduleTimeAdapter(Context context, ArrayList<PickleBallCourtSchedule> schedule, int rowHeight){
        super(context, R.layout.reserve_pickleball_court_time_item, schedule);
        this.context = context;
        this.schedule = schedule;
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {
        return this.schedule.size();
    }

    public PickleBallCourtSchedule get(int i) {
        return this.schedule.get(i);
    }

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.reserve_pickleball_court_time_item, parent, false);

        LinearLayout llMain  = rowView.findViewById(R.id.llMain);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
        // Height is converted from sp to pixels so each row lines up with one increment of a row
        // in the status column.
        layoutParams.height = G2ScreenLib.spToPx(this.context, this.rowHeight);
        llMain.setLayoutParams(layoutParams);

        PickleBallCourtSchedule slot = this.schedule.get(position);
        // 12-hour pattern with no leading zero on the hour, so 21:05 shows as 9:05 PM in an
        // English locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");

        TextView t = rowView.findViewById(R.id.tvTime);
        t.setText(dateFormat.format(slot.startTime));

        return rowView;
    }

    /**
     * Clears the shared list and notifies observers, so getCount drops to 0.
     */
    public void clear() {
        schedule.clear();
        notifyDataSetChanged();
    }
}
