/*
 * Shows the membership contact screen by giving BaseActivity a ContactUsMembershipFragment.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ContactUsMembershipActivity extends BaseActivity {
	@Override
	protected Fragment createFragment() {
		return new ContactUsMembershipFragment();
	}

}
