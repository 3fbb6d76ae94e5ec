package com.garrorex.garrorex.checkin;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * Only chooses CheckinCannotReregisterFragment as the content of this screen.
 */
public class CheckinCannotReregisterActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinCannotReregisterFragment();
    }
}
