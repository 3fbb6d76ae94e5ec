/*
 * Builds an alert dialog whose title comes from the arguments and whose body is either the message
 * or, for source "terms", an inflated layout. Its OK button is routed by source. The two-argument
 * factory sets no source, so source stays "" and OK just dismisses. The four-argument factory also
 * carries a source and a barcode, which returnToPage uses to start the next activity.
 */
package com.garrorex.garrorex.freepass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;

import com.garrorex.garrorex.guests.GuestsActivity;
import com.garrorex.lafitnesslib.R;

public class FreePassDialogFragment  extends DialogFragment{

	public static final String MESSAGE = "com.garrorex.garrorex.freepass.message";
	public static final String TITLE = "com.garrorex.garrorex.freepass.title";
	/**
	 * This key holds the routing source; its value, such as "barcode", "freepass" or "vip",
	 * chooses what OK does.
	 */
	private static final String SOURCE = "com.garrorex.garrorex.freepass.vip";
	/**
	 * The empty defaults stay in place when the two-argument factory is used, so a missing key
	 * never leaves source or the barcode null.
	 */
	private String message = "";
	private String title = "";
	private String source = "";
	private String GuestPassbarcode = "";
	
	public static FreePassDialogFragment newInstance(String message, String title) {
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		FreePassDialogFragment fragment = new FreePassDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static FreePassDialogFragment newInstance(String message, String title, String Source, String barcode) {
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		args.putString(TITLE, title);
		args.putString(SOURCE, Source);
		// FreePassBarcodeActivity reads this same key from its intent, and returnToPage forwards
		// the value under it.
		args.putString("GuestPassbarcode", barcode);
		FreePassDialogFragment fragment = new FreePassDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the builder class for convenient dialog construction
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
		// The containsKey guards keep the empty defaults when the short factory built the
		// arguments.
		if(getArguments().containsKey(SOURCE)){
			source = getArguments().getString(SOURCE);
		}
		if(getArguments().containsKey("GuestPassbarcode")){
			GuestPassbarcode = getArguments().getString("GuestPassbarcode");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		//if the source of the request is the terms and conditions of the app, inflate a view to 
		//display the Agreement Terms in a scrollable box
		if(source.equalsIgnoreCase("terms"))
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			//set the contents to the freepass_dialog_fragment xml file
			builder.setView(inflater.inflate(R.layout.freepass_dialog_fragment, null));
		}else
		{
			builder.setMessage(message);
		}
	
		builder.setTitle(title)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// "error" and "terms" only close the dialog; every other source, including "",
				// goes through returnToPage.
				if(source.equals("error")||source.equals("terms"))
				{
					dialog.dismiss();
				}
				else
				{
					returnToPage();
				}
			}
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	private void returnToPage() {
		// Each branch adds CLEAR_TOP, so if the target activity is already in the back stack, the
		// activities above it are closed.
		if(source.equalsIgnoreCase("vip")){
			Intent intent = new Intent(getActivity(), GuestsActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}else if(source.equalsIgnoreCase("barcode")){
			Intent intent = new Intent(getActivity(), FreePassBarcodeActivity.class);
			intent.putExtra("GuestPassbarcode", GuestPassbarcode);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
		//if navigated from the Free Pass Form, go back to it
		else if(source.equalsIgnoreCase("freepass")){
			Intent intent = new Intent(getActivity(), FreePassActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
		//if it is empty, just dismiss the dialog
		else if(source.equalsIgnoreCase("")){
			dismiss();
		}
	}
}
