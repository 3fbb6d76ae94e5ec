/*
 * List adapter for calendar entries: each row is freshly inflated and filled from the WorkoutData
 * at its position. Type 3 entries get a red divider and, when a workout is linked to their
 * SourceID in the local database, a link that opens that workout's summary; type 1 entries hide
 * the link. Times, trainer and club appear only when present, and the day number and weekday only
 * on the first row.
 */
package com.garrorex.workoutjournal.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends ArrayAdapter<WorkoutData> {
    Context context;
    LayoutInflater inflater;
    ArrayList<WorkoutData> WorkoutList;

    /**
     * Keeps its own reference to the same list passed to the superclass, and get reads from it, so
     * both see the same items.
     */
    CalendarAdapter(Context context, ArrayList<WorkoutData> workoutList) {
        super(context, 0, workoutList);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.WorkoutList = workoutList;
    }


    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        // Get the data item for this position
        View view = inflater.inflate(R.layout.calendar_list_item, parent, false);

        WorkoutData data = get(position);

        TextView txtDay = (TextView)view.findViewById(R.id.txtDay);
        TextView txtWeekDay = (TextView)view.findViewById(R.id.txtWeekDay);
        View viewDivider = view.findViewById(R.id.viewDivider);
        TextView txtViewWorkout = (TextView)view.findViewById(R.id.txtViewWorkout);

        if (data.WorkoutType == 3){

            int red = Color.RED;
            viewDivider.setBackgroundColor(red);
            // An empty result means no workout is recorded for this appointment, or SourceID is
            // not positive.
            String WorkoutID = SelectWorkoutIDWithPT(data.SourceID);


            if (!WorkoutID.isEmpty()){
                txtViewWorkout.setVisibility(View.VISIBLE);

                txtViewWorkout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                        // WorkoutID is effectively final, so each listener captures its own row's
                        // id.
                        intent.putExtra(Const.Extra_WorkoutId, WorkoutID);
                        context.startActivity(intent);
                    }
                });
            } else {
                txtViewWorkout.setVisibility(View.INVISIBLE);
            }
        } else if (data.WorkoutType == 1){
            txtViewWorkout.setVisibility(View.INVISIBLE);
        }

        TextView txtName = (TextView)view.findViewById(R.id.txtName);
        TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
        TextView txtTrainer = (TextView) view.findViewById(R.id.txtTrainer);
        TextView txtClub = (TextView) view.findViewById(R.id.txtClub);
        TextView txtNotes = (TextView) view.findViewById(R.id.txtNotes);

        txtNotes.setText(data.Notes);

        // Populate the subviews with the item's data
        txtName.setText(data.Name);

        Date startdate = Lib.getDateFromAPIDate(data.StartDate);
        String Day = (String) DateFormat.format("d", startdate);
        txtDay.setText(Day);
        // Only position 0 shows day and weekday; other rows use INVISIBLE, which unlike GONE still
        // keeps their layout space.
        if (position == 0) {
            txtDay.setVisibility(View.VISIBLE);
        } else {
            txtDay.setVisibility(View.INVISIBLE);
        }
        String Weekday = (String) DateFormat.format("EEE", startdate);
        txtWeekDay.setText(Weekday);
        if (position == 0) {
            txtWeekDay.setVisibility(View.VISIBLE);
        } else {
            txtWeekDay.setVisibility(View.INVISIBLE);
        }

        String StartTime = "";
        String EndTime = "";
        // A date string containing 00:00:00 is treated as having no time of day; a start at
        // 00:00:00 with a 10:30 end leaves StartTime empty, so the time view is hidden even though
        // EndTime is set.
        if (data.StartDate != null && !data.StartDate.isEmpty() && data.StartDate.indexOf("00:00:00") < 0) {
            StartTime = Lib.FormatTimeForSchedule(Lib.getDateFromAPIDate(data.StartDate));
        }
        if (data.EndDate != null && !data.EndDate.isEmpty() && data.EndDate.indexOf("00:00:00") < 0) {
            EndTime = Lib.FormatTimeForSchedule(Lib.getDateFromAPIDate(data.EndDate));
        }

        Log.d("krg", "StartDate:" + data.StartDate + ", EndDate:" + data.EndDate);

        if (!StartTime.isEmpty()) {
            if (EndTime.isEmpty()) {
                txtTime.setText(StartTime);
            } else {
                txtTime.setText(StartTime + " - " + EndTime);
            }
        } else {
            txtTime.setVisibility(View.GONE);
        }

        if (data.InstructorName != null && !data.InstructorName.isEmpty()) {
            txtTrainer.setVisibility(View.VISIBLE);
            txtTrainer.setText(data.InstructorName);
        } else {
            txtTrainer.setVisibility(View.GONE);
        }

        if (data.LocationName != null && !data.LocationName.isEmpty()) {
            txtClub.setVisibility(View.VISIBLE);
            txtClub.setText(data.LocationName);
        } else {
            txtClub.setVisibility(View.GONE);
        }

        return view;
    }

    public WorkoutData get(int position) {
        return WorkoutList.get(position);
    }

    /**
     * Returns an empty string for appointment ids of zero or below without querying the database;
     * otherwise returns what SelectWorkoutIDForPT gives.
     */
    private String SelectWorkoutIDWithPT(int appointmentId){
        String WorkoutId="";
        if (appointmentId>0) {
            WorkoutId = WorkoutDataOpenHelper.getInstance(context).SelectWorkoutIDForPT(appointmentId);
        }
        return WorkoutId;
    }
}
