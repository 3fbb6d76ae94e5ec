/*
 * Shows a four-box PIN pad, collects the digits tapped on its buttons in userEntered, and passes
 * the PIN to onPinEntered once four are in. The prompt, the reaction to a full PIN and clearing
 * are protected methods, so a subclass keeps the whole keypad and overrides only getPrompt and
 * onPinEntered.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.lafitnesslib.R;

/**
 * First step of creating the four digit PIN: the PIN is entered on the keypad and passed to
 * DigitPinCreateActivityStep2 as "firstpin" to be confirmed there.
 */
public class DigitPinCreateFragmentStep1 extends Fragment {

	final int PIN_LENGTH = 4;
	TextView statusView;
	TextView[] pinBoxArray;
	String userEntered = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across configuration changes; onCreateView still runs
		// again and rebinds every view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_pin_entry_view, parent, false);

		// Nothing to forget while the PIN is being created.
		v.findViewById(R.id.btnForgotPin).setVisibility(View.GONE);
		v.findViewById(R.id.progressBar_pin).setVisibility(View.GONE);

		// Box i stands for the (i+1)th digit, so the array must follow the on-screen order of the
		// boxes.
		pinBoxArray = new TextView[PIN_LENGTH];
		pinBoxArray[0] = (TextView) v.findViewById(R.id.pinBox0);
		pinBoxArray[1] = (TextView) v.findViewById(R.id.pinBox1);
		pinBoxArray[2] = (TextView) v.findViewById(R.id.pinBox2);
		pinBoxArray[3] = (TextView) v.findViewById(R.id.pinBox3);

		statusView = (TextView) v.findViewById(R.id.statusMessage);
		statusView.setTextColor(Color.BLACK);
		statusView.setText(getPrompt());

		OnClickListener handler = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap after a full PIN that onPinEntered did not clear starts a new PIN instead
				// of indexing past the last box.
				if (userEntered.length() >= PIN_LENGTH) clearPin();
				userEntered += ((Button) v).getText().toString();
				// Each box gets the same placeholder character, never the digit itself; the index
				// is the new length minus one, so the second digit fills pinBoxArray[1].
				pinBoxArray[userEntered.length() - 1].setText("8");
				if (userEntered.length() == PIN_LENGTH) {
					onPinEntered(userEntered);
				}
			}
		};
		int[] buttonIds = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
		for (int id : buttonIds) {
			v.findViewById(id).setOnClickListener(handler);
		}

		v.findViewById(R.id.buttonDeleteBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userEntered.length() > 0) {
					// After "123" becomes "12", the new length 2 is the index of the box to blank.
					userEntered = userEntered.substring(0, userEntered.length() - 1);
					pinBoxArray[userEntered.length()].setText("");
				}
			}
		});

		v.findViewById(R.id.buttonClear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPin();
				// Clear also resets the status line, which a subclass may have turned red.
				statusView.setTextColor(Color.BLACK);
				statusView.setText(getPrompt());
			}
		});

		return v;
	}

	protected String getPrompt() {
		return "Enter a four digit PIN";
	}

	protected void onPinEntered(String pin) {
		Intent i = new Intent(getActivity(), DigitPinCreateActivityStep2.class);
		i.putExtra("firstpin", pin);
		startActivity(i);
		// Cleared after starting step 2, so coming back to this screen shows an empty keypad.
		clearPin();
	}

	protected void clearPin() {
		for (TextView box : pinBoxArray) {
			box.setText("");
		}
		userEntered = "";
	}
}
