/*
 * Binds AerobicClass items to rows of the findclass_adapter_list layout, one class per row, and
 * reuses recycled row views. Two public flags set by the caller decide whether the class name
 * leads the time line and whether a distance text is shown.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassListAdapter extends ArrayAdapter<AerobicClass> {


    /**
     * The same list given to ArrayAdapter, so positions here match the adapter's items.
     */
    private ArrayList<AerobicClass> classes;
    private LayoutInflater inflater;

    public boolean ShowDistance = true;
    public boolean showClassName = false;

    public FindClassListAdapter(Context context, ArrayList<AerobicClass> c) {

        super(context, R.layout.findclass_adapter_list, c);
        classes = c;

    }

    /**
     * Returns the item at position straight from the list; an out-of-range position throws.
     */
    public AerobicClass getClass(int position) {
        return classes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A recycled row already holds text from another class, so every text view is set below.
        if (convertView != null) {
            v = convertView;
        } else {
            v = inflater.inflate(R.layout.findclass_adapter_list, parent, false);
        }

        TextView hours = (TextView) v.findViewById(R.id.textView_hours);
        TextView club = (TextView) v.findViewById(R.id.textView_club);
        TextView address = (TextView) v.findViewById(R.id.textView_address);
        TextView instructor = (TextView) v.findViewById(R.id.textView_instructor);

        // With showClassName the line joins name, day and start time with " - ", e.g. Yoga -
        // Monday - 6:00 PM; otherwise it shows only day and start time.
        if (showClassName)
            hours.setText(classes.get(position).getClassName() + " - " + classes.get(position).getDay() + " - " + classes.get(position).getStartTime());
        else
            hours.setText(classes.get(position).getDay() + " - " + classes.get(position).getStartTime());
        club.setText(classes.get(position).getclubname());
        address.setText(classes.get(position).getclubAddress());

        String ins = classes.get(position).getIntructor();
        // Any instructor text containing CXL anywhere is shown as Class Cancelled instead.
        if (ins.contains("CXL"))
            ins = "Class Cancelled";
        instructor.setText(ins);

        TextView distance = (TextView) v.findViewById(R.id.textView_distance);
        // Cleared rather than hidden, so a recycled row does not keep an earlier distance.
        if (ShowDistance)
            distance.setText(classes.get(position).getDistanceText());
        else
            distance.setText("");


        return v;
    }

}
