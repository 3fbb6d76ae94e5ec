/*
 * Returns a new DigitPinCreationOptionFragment from BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitpinCreationOptionActivity extends BaseActivity {	

	@Override
	protected Fragment createFragment() {
		return new DigitPinCreationOptionFragment();
	}

	
}
