/*
 * Passes the intent's "pinlogin" extra, null when absent, to DigitPinLoginFragment2.newInstance to
 * get the fragment it hosts.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinLoginActivity2 extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        String mode = getIntent().getStringExtra("pinlogin");
        return DigitPinLoginFragment2.newInstance(mode);
    }
}
