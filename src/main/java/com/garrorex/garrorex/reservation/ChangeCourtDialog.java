/*
 * Shows a one-tap list of alternate courts, read back from a serializable list in the fragment
 * arguments. Labels come from each court's Description in list order, so the tapped row index
 * selects the matching court to return. For country code "can", compared case-insensitively, the
 * labels swap "Racquetball" for "Squash". Only the displayed text changes; the returned
 * AmenityAvailability keeps its own Description.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.api.AmenityAvailability;

import java.util.ArrayList;

/**
 * Lists alternate courts. Picking one returns that court to the target fragment as the
 * "alternateCourt" extra, with request code
 * ReservationUpcomingFragment.CHANGE_COURT_REQUEST and result code CHANGE_COURT_RESULT. Cancel returns nothing.
 */
public class ChangeCourtDialog extends DialogFragment {
	public final static String TITLE = "com.garrorex.garrorex.android.title";
	public final static String COURTS = "com.garrorex.garrorex.android.courts";
	/**
	 * Private key, so the country code can be set only through newInstance.
	 */
	private final static String COUNTRYCODE = "com.garrorex.garrorex.android.countrycode";
	private String title;
	private ArrayList<AmenityAvailability> courts;
	private String CountryCode;
	
	public static ChangeCourtDialog newInstance(String title, ArrayList<AmenityAvailability> altCourts, String countryCode) {
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(COUNTRYCODE, countryCode);
	    // putSerializable needs the list and every AmenityAvailability in it to be serializable,
	    // or saving the arguments fails.
	    args.putSerializable(COURTS, altCourts);
	    
	    ChangeCourtDialog f = new ChangeCourtDialog();
	    f.setArguments(args);
	    return f;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	App.TrackScreenEvent("UpcomingRes_ChangeCourt_SelectCourt");
		title = getArguments().getString(TITLE);
		// Unchecked cast back to the list stored by newInstance; the row order built below depends
		// on this list's order.
		courts = (ArrayList<AmenityAvailability>) getArguments().getSerializable(COURTS);
		CountryCode = getArguments().getString(COUNTRYCODE);
		
		ArrayList<String> courtsString = new ArrayList<String>();
		for(AmenityAvailability aa : courts)
		{
			String description = aa.Description;
			// Putting the literal first means a null country code simply gives false instead of
			// throwing.
			if("can".equalsIgnoreCase(CountryCode))
			{
				// Replaces every case-sensitive occurrence, so "Racquetball Court 2" shows as
				// "Squash Court 2", while "racquetball" stays as it is.
				description = aa.Description.replace("Racquetball", "Squash");
			}
			
			courtsString.add(description);
		}
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setItems(courtsString.toArray(new CharSequence[courtsString.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes courtsString, and courtsString was filled in the same order as
				// courts, so it picks the tapped court.
				AmenityAvailability altCourt = courts.get(which);
				Intent i = new Intent();
				i.putExtra("com.garrorex.garrorex.reservation.alternateCourt", altCourt);
				// Sends fixed request and result codes rather than getTargetRequestCode, so the
				// target must handle CHANGE_COURT_REQUEST whatever code it set.
				getTargetFragment().onActivityResult(ReservationUpcomingFragment.CHANGE_COURT_REQUEST, ReservationUpcomingFragment.CHANGE_COURT_RESULT, i);
				ChangeCourtDialog.this.dismiss();
			}
		});
		// Cancel only dismisses; the target gets no onActivityResult call.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChangeCourtDialog.this.dismiss();
			}
		});
		
		
		AlertDialog dialog = builder.create();
    	
    	return dialog;
    }
}
