/*
 * Hosts CheckinTermsFragment by returning a new instance from createFragment.
 */
package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinTermsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinTermsFragment();
    }
}
