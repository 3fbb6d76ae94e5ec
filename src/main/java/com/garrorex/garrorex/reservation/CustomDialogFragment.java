/*
 * Builds a single-button alert whose title and message are stored in the arguments that
 * newInstance sets. Because of that, they come back after the system recreates the dialog. Create
 * instances through newInstance, since onCreateDialog reads those arguments.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

/**
 * Message dialog with a title and an OK button, used for reservation errors and notices.
 */
public class CustomDialogFragment extends DialogFragment {
	/**
	 * These package-prefixed keys are used only for this fragment's argument bundle.
	 */
	public final static String MESSAGE = "com.garrorex.garrorex.customdialog.message";
	public final static String TITLE = "com.garrorex.garrorex.customdialog.title";
	private String message;
	private String title;

	public static CustomDialogFragment newInstance(String message, String title) {
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		CustomDialogFragment f = new CustomDialogFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The values are read from the arguments on every creation rather than kept from
		// newInstance, which is what lets a recreated dialog show the same text.
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
