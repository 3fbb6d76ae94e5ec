/*
 * Shows a plain alert dialog whose title and message come from fragment arguments. newInstance
 * stores both strings under the MESSAGE and TITLE keys, and onCreateDialog reads them back.
 * Because the text lives in the arguments, it is still there when the fragment is recreated.
 */
package com.garrorex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class GenericDialog extends DialogFragment {

	public static final String MESSAGE = "com.garrorex.garrorex.genericdialog.message";
	public static final String TITLE = "com.garrorex.garrorex.genericdialog.title";

	private String message;
	private String title;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.create();

	}

	public static Fragment newInstance(String message, String title) {
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);

		Fragment fragment = new GenericDialog();
		fragment.setArguments(args);
		return fragment;
	}
}
