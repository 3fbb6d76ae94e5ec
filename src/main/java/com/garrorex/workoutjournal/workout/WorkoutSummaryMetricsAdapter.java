/*
 * An ArrayAdapter that renders the responses of a single workout set, one row each. A row shows
 * the response's description, its value formatted by data type, and its unit of measure when that
 * is non-empty. Every getView call inflates a new row and ignores convertView, so rows carry no
 * state from earlier use.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutResponseData;

import java.util.ArrayList;

public class WorkoutSummaryMetricsAdapter extends ArrayAdapter<WorkoutResponseData> {

    /**
     * This is the same list handed to the ArrayAdapter superclass, so getItem and the superclass
     * count read the same entries.
     */
    ArrayList<WorkoutResponseData> items;
    int layoutId;
    Context context;
    WorkoutLogDBOpenHelper db;


    public WorkoutSummaryMetricsAdapter(Context context, int layoutId, ArrayList<WorkoutResponseData> items){
        super(context, layoutId, items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

    }

    @Override
    public WorkoutResponseData getItem(int position) {
        return items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(layoutId, parent, false);

        // 3. Get the name and value views from the rowView
        TextView tvName = rowView.findViewById(R.id.tvName);
        TextView tvValue = rowView.findViewById(R.id.tvValue);

        // 4. Set the text for textView
        tvName.setText(items.get(position).ResponseSetDescription );
        // Type 3 rounds to a whole number, e.g. "12.6" shows "13". Type 4 keeps one decimal, e.g.
        // "12.46" shows "12.5". Any other type shows TextValue. A value that is null or won't
        // parse shows an empty string, and String.format uses the default locale, so the decimal
        // separator can be a comma.
        int dTypeId = items.get(position).ResponseDataTypeId;
        float value;
        switch (dTypeId) {

            case 3: //numeric
                try {
                    value = Float.valueOf(items.get(position).NumericValue);
                    tvValue.setText(String.format("%.0f", value));
                } catch (Exception e) {
                    tvValue.setText("");
                }
                break;
            case 4: //decimal
                try {
                    value = Float.valueOf(items.get(position).NumericValue);
                    tvValue.setText(String.format("%.1f", value));
                } catch (Exception e) {
                    tvValue.setText("");
                }
                break;
            default: //Set the text to the TextValue if not a decimal or numeric type
                tvValue.setText(items.get(position).TextValue);
                break;
        }



        // 5. return rowView
        String uom = items.get(position).UnitOfMeasure;
        // The unit view is made visible only when a unit exists; otherwise it keeps the visibility
        // set in the layout.
        if (uom.length()>0){
            TextView tvUOM = rowView.findViewById(R.id.tvUOM);
            tvUOM.setVisibility(View.VISIBLE);
            tvUOM.setText(items.get(position).UnitOfMeasure);
        }

        return rowView;
    }



}
