/*
 * Returns a new DigitPinManageFragment2 from BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinManageActivity2 extends BaseActivity {	

	@Override
	protected Fragment createFragment() {
		return new DigitPinManageFragment2();
	}

	
}
