/*
 * An ArrayAdapter that renders each set of one activity as a row titled "Set n". Each row holds a
 * G2GridLayoutNoScroll filled by a WorkoutSummaryMetricsAdapter with that set's responses. Rows
 * report themselves as disabled, and each call inflates a fresh row without reusing convertView.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.g2.lib.G2GridLayoutNoScroll;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.WorkoutSetData;

import java.util.ArrayList;

public class WorkoutSummarySetAdapter extends ArrayAdapter<WorkoutSetData> {

    ArrayList<WorkoutSetData> items;
    int layoutId;
    Context context;

    public WorkoutSummarySetAdapter(Context context, int layoutId, ArrayList<WorkoutSetData> items){
        super(context, layoutId, items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

    }

    @Override
    public WorkoutSetData getItem(int position) {
        return items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(layoutId, parent, false);

        // 3. Get the title and repeater views from the rowView
        TextView txtTitle = rowView.findViewById(R.id.tvTitle);
        // The local named G2Repeater holds the grid layout; its clickable field is cleared below
        // so the nested metrics are display only.
        G2GridLayoutNoScroll G2Repeater = rowView.findViewById(R.id.g2Repeater);

        // 4. Set the text for textView
        txtTitle.setText("Set " + (position + 1));
        G2Repeater.clickable = false;

        WorkoutSummaryMetricsAdapter repeaterSummary;

        // Each getView call builds a new metrics adapter over this set's WorkoutResponses.
        repeaterSummary = new WorkoutSummaryMetricsAdapter(context, R.layout.workout_detail_list_metrics, items.get(position).WorkoutResponses);
        G2Repeater.setAdapter(repeaterSummary);

        // 5. return rowView
        return rowView;
    }

    /**
     * Every row reports disabled, and areAllItemsEnabled below returns false, so containers that
     * check these methods treat no row as selectable or clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled(){
        return false;
    }

}
