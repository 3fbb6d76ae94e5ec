package com.garrorex.garrorex.login;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class DigitpinCreationOptionActivity extends BaseActivity {	

	@Override
	protected Fragment createFragment() {
		return new DigitPinCreationOptionFragment();
	}

	
}
