package com.garrorex.garrorex.clubstudio;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Room layout on which the member picks a position for a class.
 */
public class BookLocationActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new BookLocationFragment();
    }
}
