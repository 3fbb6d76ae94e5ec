/*
 * Shows a message as HTML in an alert dialog with a title and an OK button. The factory methods
 * put message and title into the arguments bundle and onCreateDialog reads them back, so a
 * recreated dialog rebuilds from its arguments.
 */
package com.garrorex.garrorex.membership;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.webkit.WebView;

public class MembershipReceiptDialogFragment extends DialogFragment
{
	public static final String MESSAGE = "com.garrorex.garrorex.membership.message";
	public static final String TITLE = "com.garrorex.garrorex.membership.title";
	
	private String message, title;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)	
	{
	    message = getArguments().getString(MESSAGE);
	    title = getArguments().getString(TITLE);
	    
	    WebView wv = new WebView(getActivity());
	    // With a null base URL and history URL, the message is rendered as text/html in UTF-8.
	    wv.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
	    
	    return new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setView(wv)
        .setPositiveButton(android.R.string.ok, null)
        .create();
	}

	public static MembershipReceiptDialogFragment newInstance(String message, String title)
	{
	    Bundle args = new Bundle();
	    args.putString(MESSAGE, message);
	    args.putString(TITLE, title);
	    MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public static MembershipReceiptDialogFragment newInstance(String message)
	{
	    Bundle args = new Bundle();
	    args.putString(MESSAGE, message);
	    // Without a title argument, "Membership" is used.
	    args.putString(TITLE, "Membership");
	    MembershipReceiptDialogFragment fragment = new MembershipReceiptDialogFragment();
	    fragment.setArguments(args);
	    return fragment;
	}
}
