/*
 * Builds a confirm-cancel alert from its fragment arguments and reports a confirm back to the
 * target fragment. The plain factory stores only a message and a title. The validation factory
 * also adds the button labels and whether confirming is allowed. onCreateDialog reads everything
 * from the arguments, so a recreated dialog rebuilds the same alert. A confirm calls the target's
 * onActivityResult with its own target request code and RESULT_OK, so the caller must set a target
 * fragment before showing it.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;

import com.App;
import com.garrorex.api.CancelAppointmentValidationResponse;

public class CancelDialogFragment extends DialogFragment { 
	/**
	 * Only the validation factory sets YES, NO and CANCANCEL, so a dialog from the plain factory
	 * falls back to "Yes", "No" and a visible confirm button.
	 */
	public final static String MESSAGE = "com.garrorex.garrorex.android.message";
	public final static String TITLE = "com.garrorex.garrorex.android.title";
	public final static String YES = "com.garrorex.garrorex.android.yes";
	public final static String NO = "com.garrorex.garrorex.android.no";
	public final static String CANCANCEL = "com.garrorex.garrorex.android.cancancel";
	private String message;
    private String title;

    public static CancelDialogFragment newInstance(String message, String title) {
    	Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        CancelDialogFragment f = new CancelDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Built from the server's cancel validation: its messages (Message2 on a second line when
     * present), Action2 as the confirm button, shown only when CanCancel is 1, and Action1 as the
     * other button.
     */
    public static CancelDialogFragment newInstance(CancelAppointmentValidationResponse validation, String title) {
    	String message = validation.Message1;
    	// An empty Message2 leaves Message1 alone; otherwise "A" and "B" become "A<br>B", which
    	// Html.fromHtml later renders as two lines.
    	if (!validation.Message2.equals("")) {
    		message = validation.Message1 + "<br>" + validation.Message2;
    	}
    	CancelDialogFragment f = newInstance(message, title);
    	// Adds to the same arguments bundle that the plain factory already attached, so the
    	// message and title stay alongside the labels.
    	f.getArguments().putString(YES, validation.Action2);
    	f.getArguments().putString(NO, validation.Action1);
    	// Any CanCancel other than 1 stores false, which hides the confirm button and leaves only
    	// Action1.
    	f.getArguments().putBoolean(CANCANCEL, validation.CanCancel == 1);
    	return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	App.TrackScreenEvent("UpcomingRes_Cancel_Confirm");
    	message = getArguments().getString(MESSAGE);
    	title = getArguments().getString(TITLE);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(title);
    	builder.setMessage(Html.fromHtml(message));
    	
    	// The default of true covers the plain factory, where the key is absent. The if guards
    	// only the single setPositiveButton statement.
    	if (getArguments().getBoolean(CANCANCEL, true))
    	builder.setPositiveButton(getArguments().getString(YES, "Yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				App.TrackScreenEvent("UpcomingRes_Cancel_Yes");
				// No Intent is sent, so the target tells the outcome apart only by its request
				// code and RESULT_OK.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				dialog.dismiss();
			}
		});
	        
    	builder.setNegativeButton(getArguments().getString(NO, "No"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				App.TrackScreenEvent("UpcomingRes_Cancel_No");
				dialog.dismiss();
			}
		});
    	
	    AlertDialog dialog = builder.create();
	    
	    
	    return dialog;
    }

}
