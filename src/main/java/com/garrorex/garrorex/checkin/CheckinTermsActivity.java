package com.garrorex.garrorex.checkin;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * Only chooses CheckinTermsFragment as the content of this screen.
 */
public class CheckinTermsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinTermsFragment();
    }
}
