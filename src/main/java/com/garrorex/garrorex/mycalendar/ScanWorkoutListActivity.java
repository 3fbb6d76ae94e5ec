package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.WorkoutItem;

import java.util.ArrayList;

/**
 * Lets the member pick which of several scanned-in workouts ("MyCalendar_WORKOUTLIST") to save.
 */
public class ScanWorkoutListActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        ArrayList<WorkoutItem> list = (ArrayList<WorkoutItem>) getIntent().getSerializableExtra("MyCalendar_WORKOUTLIST");
        return ScanWorkoutListFragment.newInstance(list);
    }
}
