package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;

import com.App;

/**
 * Confirmation dialog for cancelling an upcoming reservation. "Yes" reports RESULT_OK to the
 * target fragment, and "No" only dismisses without sending any result.
 */
public class CancelDialogFragment extends DialogFragment { 
	public final static String MESSAGE = "com.garrorex.garrorex.android.message";
	public final static String TITLE = "com.garrorex.garrorex.android.title";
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	App.TrackScreenEvent("UpcomingRes_Cancel_Confirm");
    	message = getArguments().getString(MESSAGE);
    	title = getArguments().getString(TITLE);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(title);
    	// The message is parsed as HTML, so markup in the string is rendered rather than shown as
    	// text.
    	builder.setMessage(Html.fromHtml(message));
    	
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				App.TrackScreenEvent("UpcomingRes_Cancel_Yes");
				// The caller must set a target fragment and request code before showing the
				// dialog, or this throws. The result Intent is always null.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				dialog.dismiss();
			}
		});
	        
    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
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
