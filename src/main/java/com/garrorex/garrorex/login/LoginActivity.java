package com.garrorex.garrorex.login;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * The only content of this screen is a new LoginFragment.
 */
public class LoginActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
