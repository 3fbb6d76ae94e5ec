/*
 * Hosts MyCalendarHomeFragment as the single fragment of the workout calendar screen.
 */
package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Workout calendar screen.
 */
public class MyCalendarHomeActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new MyCalendarHomeFragment();
    }
}
