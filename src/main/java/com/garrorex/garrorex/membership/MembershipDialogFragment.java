/*
 * Shows a one-button alert whose message and title come from the fragment's arguments, which both
 * newInstance factories fill. onCreateDialog reads them back, so the dialog can be rebuilt from
 * its arguments.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;

public class MembershipDialogFragment extends DialogFragment{
	public final static String MESSAGE = "com.garrorex.garrorex.membership.message";
	public final static String TITLE = "com.garrorex.garrorex.membership.title";
	
	private String message;
	private String title;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The message must not be null because replace is called on it; newlines become <br>
		// because Html.fromHtml treats raw newlines as spaces.
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
	
	    // Use the Builder class for convenient dialog construction
	    AlertDialog dialog = new AlertDialog.Builder(getActivity())
	        .setTitle(title)
	    	.setMessage(Html.fromHtml(message.replace("\n", "<br>")))
	        .setPositiveButton(android.R.string.ok, null)
	        .create();
	    
	    
	    // Create the AlertDialog object and return it
	    return dialog;
	}
	
	public static MembershipDialogFragment newInstance(String message, String title){
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		MembershipDialogFragment fragment = new MembershipDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Same as the two-argument factory, with the title fixed to "Membership".
	 */
	public static MembershipDialogFragment newInstance(String message){
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, "Membership");
		MembershipDialogFragment fragment = new MembershipDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}


	
	
}
