/*
 * Hosts the membership edit screen by returning a new MembershipEditFragment from createFragment.
 */
package com.garrorex.garrorex.membership;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class MembershipEditActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new MembershipEditFragment();
    }

}
