package com.garrorex.garrorex.clubstudio;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Profile page built from the profile page's homepage sections.
 */
public class MyProfileActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new MyProfileFragment();
    }
}
