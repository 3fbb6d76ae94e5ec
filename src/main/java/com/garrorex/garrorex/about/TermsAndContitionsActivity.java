/*
 * Activity that hosts TermsAndConditionsFragment, returned from its createFragment override.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class TermsAndContitionsActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new TermsAndConditionsFragment();
	}
}
