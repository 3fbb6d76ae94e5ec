/*
 * Hosts WiFiDoYouWantToPurchaseFragment as the screen content through BaseActivity's
 * createFragment hook.
 */
package com.garrorex.garrorex.wifi;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class WiFiDoYouWantToPurchaseActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new WiFiDoYouWantToPurchaseFragment();
	}

}
