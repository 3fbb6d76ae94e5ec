/*
 * Opens the verification screen by reading the mode, AccountSummary and zip code extras under
 * LoginIdentificationFragment's keys, as navigateToNextPage puts them, and handing them to
 * LoginVerificationFragment.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;

public class LoginVerificationActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		String mode = getIntent().getStringExtra(LoginIdentificationFragment.MODE);
		AccountSummary summary = (AccountSummary) getIntent().getSerializableExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY);
		String zipCode = getIntent().getStringExtra(LoginIdentificationFragment.ZIPCODE);
		return LoginVerificationFragment.newInstance(mode, summary, zipCode);
	}

}
