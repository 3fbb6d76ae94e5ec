/*
 * Passes the "GuestPassbarcode" intent extra, which FreePassDialogFragment supplies, to
 * FreePassBarcodeFragment for display.
 */
package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FreePassBarcodeActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		String guestPassbarcode = getIntent().getStringExtra("GuestPassbarcode");
		
        FreePassBarcodeFragment fragment = FreePassBarcodeFragment.newInstance(guestPassbarcode);
		return fragment;
	}
	
}
