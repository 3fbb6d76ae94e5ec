/*
 * Hosts the redesigned find-class screen by having the base activity show a new
 * FindClassRedesignFragment, created without arguments.
 */
package com.garrorex.garrorex.prototypes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClassRedesign extends BaseActivity {


    @Override
    protected Fragment createFragment() {

        String club = getIntent().getStringExtra("selectedClub");
        return FindClassRedesignFragment.newInstance();

    }


}
