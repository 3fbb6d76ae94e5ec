package com.garrorex.garrorex.wifi;

import android.support.v4.app.Fragment;

import com.BaseActivity;

public class WiFiPurchaseActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new WiFiPurchaseFragment();
	}

}
