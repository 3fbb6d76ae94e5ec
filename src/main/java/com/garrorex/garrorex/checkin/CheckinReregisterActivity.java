package com.garrorex.garrorex.checkin;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * Only chooses CheckinReregisterFragment as the content of this screen.
 */
public class CheckinReregisterActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinReregisterFragment();
    }
}
