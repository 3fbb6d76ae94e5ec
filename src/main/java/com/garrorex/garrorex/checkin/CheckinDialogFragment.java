/*
 * Shows a confirm dialog titled "Check-in" whose message and positive-button label come from the
 * arguments that newInstance sets. The positive button reports RESULT_OK with a true "Response"
 * extra to the target fragment, then closes the dialog. The cancel button starts MainActivity
 * instead. Callers must create the dialog through newInstance, since onCreateDialog reads both
 * strings from getArguments.
 */
package com.garrorex.garrorex.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.garrorex.garrorex.navigation.MainActivity;

public class CheckinDialogFragment extends DialogFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads
     * them.
     */
    public final static String MESSAGE = "checkin.message";
    public final static String POSITIVEBUTTON = "checkin.positive";

    private String message;
    private String positive;

    public Dialog onCreateDialog(Bundle savedInstanceState){
        message = getArguments().getString(MESSAGE);
        positive = getArguments().getString(POSITIVEBUTTON);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Check-in")
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK);

                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        returnToHome();
                    }
                })
                .create();
    }

    /**
     * Both strings go into the argument bundle, so they come back when the fragment is recreated.
     */
    public static CheckinDialogFragment newInstance(String message, String positiveButton){
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(POSITIVEBUTTON, positiveButton);

        CheckinDialogFragment fragment = new CheckinDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void returnToHome() {
        Intent i = new Intent(getActivity(), MainActivity.class);

        startActivity(i);
    }

    /**
     * Does nothing when no target fragment was set, so the positive button then only closes the
     * dialog. The intent just carries data: the target gets its own request code, the given result
     * code and "Response" set to true.
     */
    private void sendResult(int resultCode){
        if(getTargetFragment() == null){
            return;
        }

        Intent i = new Intent(getActivity(), CheckinTermsFragment.class);

        boolean boolResult = true;

        i.putExtra("Response", boolResult);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
