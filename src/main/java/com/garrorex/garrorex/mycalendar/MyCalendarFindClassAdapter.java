/*
 * Binds AerobicClass entries into findclass_adapter_list rows and turns a tap on a row into an
 * in-app broadcast that carries the row's position. It keeps no selection state: the receiver
 * looks the position up in its own list of classes.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.AerobicClass;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

/**
 * Today's classes at a club. Tapping a row broadcasts "com.garrorex.garrorex.AddWorkoutCalendar"
 * with the row's position as "ClassID", which MyCalendarFindClassFragment turns into a workout to
 * confirm.
 */
public class MyCalendarFindClassAdapter extends ArrayAdapter<AerobicClass> {

    /**
     * The same list handed to the superclass; getView reads it by position.
     */
    private ArrayList<AerobicClass> classes;

    public MyCalendarFindClassAdapter(Context context, ArrayList<AerobicClass> c) {
        super(context, R.layout.findclass_adapter_list, c);
        classes = c;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView != null) {
            v = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.findclass_adapter_list, parent, false);
        }

        TextView hours = (TextView) v.findViewById(R.id.textView_hours);
        TextView name = (TextView) v.findViewById(R.id.textView_club);
        TextView address = (TextView) v.findViewById(R.id.textView_address);
        TextView instructor = (TextView) v.findViewById(R.id.textView_instructor);
        TextView distance = (TextView) v.findViewById(R.id.textView_distance);

        AerobicClass ac = classes.get(position);
        hours.setText(ac.getStartTime() + " - " + ac.getEndTime());
        name.setText(ac.getClassName());
        // The layout's address and distance fields are always left blank for class rows.
        address.setText("");
        String ins = ac.getIntructor();
        // An instructor text with "CXL" anywhere in it marks a cancelled class and is shown as a
        // readable label instead.
        if (ins.contains("CXL"))
            ins = "Class Cancelled";
        instructor.setText(ins);
        distance.setText("");

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first created for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.garrorex.garrorex.AddWorkoutCalendar");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Only the position is sent, so the receiver's list must be in the same order as
                // this adapter's.
                intent.putExtra("ClassID", position);
                // LocalBroadcastManager delivers only inside this app's process.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        return v;
    }
}
