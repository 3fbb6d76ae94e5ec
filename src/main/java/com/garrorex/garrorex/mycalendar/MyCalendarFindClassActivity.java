package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Today's classes at the club passed as "selectedClub", to add one to the workout calendar.
 */
public class MyCalendarFindClassActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        String clubId = getIntent().getStringExtra("selectedClub");
        return MyCalendarFindClassFragment.newInstance(clubId);
    }
}
