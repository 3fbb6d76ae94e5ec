/*
 * Reads the registration fields, club id and terms from the launching intent and passes them to
 * FreePassAgreementFragment's factory. A missing clubID becomes -1, which the fragment, like any
 * missing string, treats as a reason to return to MainActivity.
 */
package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FreePassAgreementActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		
		//Grab all variables from the intent and send them to the FreePassAgreementFragment
		String firstName = getIntent().getStringExtra("firstName");
		String lastName = getIntent().getStringExtra("lastName");
		String email = getIntent().getStringExtra("email");
		String phoneType = getIntent().getStringExtra("phoneType");
		String phoneNumber = getIntent().getStringExtra("phoneNumber");
		int clubId = getIntent().getIntExtra("clubID", -1);
		String terms = getIntent().getStringExtra("terms");
		
		return FreePassAgreementFragment.newInstance(firstName, lastName, email, phoneType, phoneNumber, clubId, terms);
	}
}
