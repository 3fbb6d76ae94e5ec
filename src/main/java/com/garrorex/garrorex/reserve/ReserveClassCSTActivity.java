package com.garrorex.garrorex.reserve;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

/**
 * Class schedule and booking on its own screen, outside the reserve tabs. The fragment reads the
 * optional "type" and "classids" extras from this activity's intent. The layout also holds the
 * clubSearchFragment container the club picker opens in.
 */
public class ReserveClassCSTActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clubsearch;
    }

    @Override
    protected Fragment createFragment() {
        return new ReserveClassCSTFragment();
    }
}
