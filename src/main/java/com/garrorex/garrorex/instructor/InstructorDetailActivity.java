package com.garrorex.garrorex.instructor;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * An instructor's page; InstructorDetailFragment reads the instructor from the "id" extra.
 */
public class InstructorDetailActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new InstructorDetailFragment();
    }
}
