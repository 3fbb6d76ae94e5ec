/*
 * Builds a two-button alert. One button opens the system location settings. The other tracks an
 * event and opens FindClassDialog for a postal-code search. Neither handler dismisses explicitly,
 * because AlertDialog buttons close the dialog by default.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.lafitnesslib.R;

/**
 * Shown instead of FindClassDialog when no location is available. It offers the system location
 * settings, or the postal-code search of FindClassDialog.
 */
public class FindClassGPSDialog extends DialogFragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Find Class");
		builder.setMessage(getString(R.string.search_nogps));
		builder.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// This only opens the settings screen; nothing here repeats the search when the
				// user comes back.
				startActivity(intent);
			}
		});
		builder.setNegativeButton("Postal Code", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				App.TrackScreenEvent("FindClass_NoGPS");
				// The postal-code dialog is shown through this dialog's fragment manager under the
				// "Find Class Dialog" tag.
				DialogFragment classDialog = new FindClassDialog();
				classDialog.show(getFragmentManager(), "Find Class Dialog");
			}
		});
		return builder.create();
	}
}
