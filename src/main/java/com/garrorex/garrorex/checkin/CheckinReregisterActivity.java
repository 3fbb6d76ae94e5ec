/*
 * Hosts CheckinReregisterFragment, the re-register prompt, by returning a new one from
 * createFragment.
 */
package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinReregisterActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinReregisterFragment();
    }
}
