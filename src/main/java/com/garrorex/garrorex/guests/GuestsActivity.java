/*
 * Hosts the guest list screen by handing BaseActivity a new GuestsFragment.
 */
package com.garrorex.garrorex.guests;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class GuestsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new GuestsFragment();
    }
}
