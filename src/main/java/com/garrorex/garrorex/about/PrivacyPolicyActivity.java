/*
 * Shows the privacy policy screen by giving BaseActivity a PrivacyPolicyFragment.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
	@Override
	protected Fragment createFragment() {
		return new PrivacyPolicyFragment();
	}
}
