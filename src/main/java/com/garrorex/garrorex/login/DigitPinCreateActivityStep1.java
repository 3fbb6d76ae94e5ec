package com.garrorex.garrorex.login;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class DigitPinCreateActivityStep1 extends BaseActivity{
	protected Fragment createFragment(){
		return new DigitPinCreateFragmentStep1();		
	}

}
