/*
 * Binds WorkoutItem rows into the mycal_scan_listitem layout and caches each row's text views in a
 * ViewHolder stored as the view's tag.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

/**
 * Rows for the workouts of the day selected on the calendar: time and instructor, workout name,
 * club, and the member's notes when there are any.
 */
public class MyCalWorkoutDetailAdapter extends ArrayAdapter<WorkoutItem> {

    private Context mContext;
    /**
     * This is the same list handed to the superclass, so getItem and getCount read the same
     * entries; changes show after notifyDataSetChanged.
     */
    private ArrayList<WorkoutItem> ItemList;

    public MyCalWorkoutDetailAdapter(Context context, ArrayList<WorkoutItem> ItemList) {
        super(context, R.layout.mycal_scan_listitem, ItemList);
        this.mContext = context;
        this.ItemList = ItemList;
    }

    @Override
    public int getCount() {
        return ItemList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder;
        WorkoutItem wi = getItem(position);

        // Recycled views come from this adapter, so their tag is always a ViewHolder.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.mycal_scan_listitem, group, false);
            holder = new ViewHolder();
            // The row layout's checkbox is hidden once, at inflation; a recycled row keeps it
            // hidden.
            view.findViewById(R.id.checkboxSelect).setVisibility(View.GONE);
            holder.timeAndInstructor = (TextView) view.findViewById(R.id.textViewTimeInstructor);
            holder.className = (TextView) view.findViewById(R.id.textViewWorkoutName);
            holder.location = (TextView) view.findViewById(R.id.textViewWorkoutLocation);
            view.setTag(holder);
        }

        // The instructor is appended only when present, giving "6:00 PM - " followed by the name;
        // otherwise only the time shows.
        if (wi.InstructorName != null && wi.InstructorName.length() > 0) {
            holder.timeAndInstructor.setText(wi.WorkoutTime + " - " + wi.InstructorName);
        } else {
            holder.timeAndInstructor.setText(wi.WorkoutTime);
        }
        holder.className.setText(wi.EventDescription);
        // Notes go on a second line under the club name, in the same view.
        if (wi.Notes != null && wi.Notes.length() > 0) {
            holder.location.setText(wi.ClubName + "\n" + wi.Notes);
        } else {
            holder.location.setText(wi.ClubName);
        }

        return view;
    }

    static class ViewHolder {
        TextView timeAndInstructor;
        TextView className;
        TextView location;
    }
}
