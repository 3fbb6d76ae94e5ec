/*
 * Passes the launching intent's "firstpin" extra, which may be null, to the
 * DigitPinCreateFragmentStep2 this activity hosts.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinCreateActivityStep2 extends BaseActivity{
	protected Fragment createFragment(){
		String firstpin = getIntent().getStringExtra("firstpin");
		
		return DigitPinCreateFragmentStep2.newInstance(firstpin);		
	}

}
