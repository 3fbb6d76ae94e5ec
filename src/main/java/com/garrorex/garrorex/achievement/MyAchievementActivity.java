/*
 * createFragment gives BaseActivity a new MyAchievementFragment as this screen's content.
 */
package com.garrorex.garrorex.achievement;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * The member's achievements screen.
 */
public class MyAchievementActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new MyAchievementFragment();
    }
}
