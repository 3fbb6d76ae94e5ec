/*
 * Hosts the identification screen, passing the MODE and BARCODE extras from the starting intent
 * (for example "Create" and "") into a new LoginIdentificationFragment.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class LoginIdentificationActivity extends BaseActivity {
	
	@Override
	protected Fragment createFragment() {
		String mode = getIntent().getStringExtra(LoginIdentificationFragment.MODE);
		String barcode = getIntent().getStringExtra(LoginIdentificationFragment.BARCODE);
		return LoginIdentificationFragment.newInstance(mode, barcode);
	}

}
