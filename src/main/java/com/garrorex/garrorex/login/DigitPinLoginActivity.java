/*
 * Hosts PIN login by returning a new DigitPinLoginFragment from BaseActivity's createFragment
 * hook.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinLoginActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new DigitPinLoginFragment();
    }
}
