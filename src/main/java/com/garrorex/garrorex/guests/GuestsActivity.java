package com.garrorex.garrorex.guests;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class GuestsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new GuestsFragment();
    }
}
