/*
 * Hosts a new DigitPinCreateFragmentStep1, created without arguments, as this activity's fragment.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinCreateActivityStep1 extends BaseActivity{
	protected Fragment createFragment(){
		return new DigitPinCreateFragmentStep1();		
	}

}
