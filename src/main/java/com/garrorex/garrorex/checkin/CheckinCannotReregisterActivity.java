/*
 * Hosts CheckinCannotReregisterFragment by returning a new instance from createFragment for
 * BaseActivity.
 */
package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinCannotReregisterActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinCannotReregisterFragment();
    }
}
