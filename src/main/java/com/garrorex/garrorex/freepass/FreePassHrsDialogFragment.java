/*
 * Builds an AlertDialog with a fixed title and message and a single OK button that only closes it.
 * Nothing is handed back to the caller.
 */
package com.garrorex.garrorex.freepass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Explains the hours during which a guest pass can be used.
 */
public class FreePassHrsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Guest Pass Hours");
		builder.setMessage("Guest pass hours vary by club. A guest pass is valid only during the guest hours of the club selected for the pass; please check that club's hours before your visit.");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Closing is the button's only effect.
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
