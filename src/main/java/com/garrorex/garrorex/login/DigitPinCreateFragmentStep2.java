/*
 * Reuses the step-1 keypad to confirm a PIN against the one handed to newInstance. On a match it
 * stores the PIN with the current customer's id and returns to MainActivity; on a mismatch it asks
 * again.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

/**
 * Second step of creating the four digit PIN: the PIN is entered again and, when it matches the
 * first one, saved as "4-digitpin" for the current customer.
 */
public class DigitPinCreateFragmentStep2 extends DigitPinCreateFragmentStep1 {

	private String firstPin;

	/**
	 * Use this factory: onCreate reads the "firstpin" argument it stores, and the system keeps
	 * arguments when it recreates the fragment.
	 */
	public static DigitPinCreateFragmentStep2 newInstance(String firstpin) {
		Bundle args = new Bundle();
		args.putString("firstpin", firstpin);
		DigitPinCreateFragmentStep2 fragment = new DigitPinCreateFragmentStep2();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstPin = getArguments().getString("firstpin");
	}

	@Override
	protected String getPrompt() {
		return "Confirm your four digit PIN";
	}

	@Override
	protected void onPinEntered(String pin) {
		// A null first PIN counts as a mismatch; the entry is cleared and the prompt stays red
		// until the Clear button resets it.
		if (firstPin == null || !firstPin.equals(pin)) {
			clearPin();
			statusView.setTextColor(Color.RED);
			statusView.setText(getResources().getString(R.string.pinnotmatchprompt));
			return;
		}

		Util util = new Util();
		DigitPin digitpin = new DigitPin();
		digitpin.DigitPin = pin;
		CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
		// With no saved CustomerBasic the PIN is stored under customer id 0.
		digitpin.CustomerID = customerBasic != null ? customerBasic.ID : 0;
		util.SaveObject(getActivity(), "4-digitpin", digitpin);

		Intent i = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TOP finishes the PIN screens above an existing MainActivity instead of stacking
		// another one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
