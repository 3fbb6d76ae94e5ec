/*
 * Builds the welcome AlertDialog and records in the default SharedPreferences that it has been
 * shown. Every way out of the dialog (Log In, Not Now or cancelling) passes through setShown.
 */
package com.garrorex.garrorex.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.Const;
import com.garrorex.garrorex.login.LoginActivity;

/**
 * Welcome shown on the first start of a logged-out user. Either answer stores firstRunDialog
 * false, so it is shown once.
 */
public class FirstTimeDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Welcome");
		builder.setMessage("Members can log in to check in with the app, reserve classes and training, and manage their account. You can log in any time from the menu.");
		builder.setPositiveButton("Log In", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setShown();
				// Opens login over the current screen; the dialog closes by itself after a button
				// tap.
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setShown();
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		setShown();
		super.onCancel(dialog);
	}

	private void setShown() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// apply writes in the background and returns at once.
		settings.edit().putBoolean(Const.firstRunDialog, false).apply();
	}
}
