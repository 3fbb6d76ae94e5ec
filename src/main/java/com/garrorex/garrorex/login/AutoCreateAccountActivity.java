package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/** Hosts AutoCreateAccountFragment, which reads the "token" and "conf" extras of this activity's intent. */
public class AutoCreateAccountActivity extends BaseActivity {

	protected Fragment createFragment(){
		return new AutoCreateAccountFragment();
	}

}
