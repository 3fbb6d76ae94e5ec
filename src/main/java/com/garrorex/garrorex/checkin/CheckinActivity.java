/*
 * Hosts CheckinFragment, the QR check-in screen, by returning it from createFragment.
 */
package com.garrorex.garrorex.checkin;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class CheckinActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new CheckinFragment();
    }
}
