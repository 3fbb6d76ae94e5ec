package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

/**
 * Club search screen. Its layout holds, besides the fragment container, the clubSearchFragment
 * container that FindClubRedesignFragment shows the search in.
 */
public class FindClubRedesignActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clubsearch;
    }

    @Override
    protected Fragment createFragment() {
        return FindClubRedesignFragment.newInstance();
    }
}
