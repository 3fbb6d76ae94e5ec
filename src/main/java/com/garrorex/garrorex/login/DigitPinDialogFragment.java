/*
 * Builds a configurable alert dialog for PIN flows from string arguments: a message, three button
 * labels, a mode and a title. The factory methods pack these into the argument bundle.
 * onCreateDialog unpacks them, adds only the non-empty title, message and buttons, and the button
 * handlers branch on the mode. Mode "create" swaps in fixed labels and a fixed message and leads
 * to PIN creation or to the reminder preference. "forgot" deletes the saved PIN file and logs out,
 * while "error" and "delete" just dismiss.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;

import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class DigitPinDialogFragment extends DialogFragment {

    /**
     * Argument keys for the bundle. The first four are public, while MODE and TITLE are private
     * and set only by the six-argument newInstance.
     */
    public static final String MESSAGE =  "com.garrorex.garrorex.digitpin.message";
    public static final String OK_BUTTON = "com.garrorex.garrorex.digitpin.okutton";
    public static final String CANCEL_BUTTON = "com.garrorex.garrorex.digitpin.cancelutton";
    public static final String NEUTRAL_BUTTON = "com.garrorex.garrorex.digitpin.neutralutton";
    private static final String MODE = "com.garrorex.garrorex.digitpin.mode";
    private static final String TITLE = "com.garrorex.garrorex.digitpin.title";
    /**
     * These fields are refilled from the arguments every time onCreateDialog runs, so a recreated
     * dialog rebuilds the same content.
     */
    private String message;
    private String okButton;
    private String cancelButton;
    private String neutralButton;
    private String mode;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The one-argument factory stores only MESSAGE, so every other field reads null here and
        // the dialog has no title, no buttons and no mode.
        message = getArguments().getString(MESSAGE);
        okButton = getArguments().getString(OK_BUTTON);
        mode = getArguments().getString(MODE);
        title = getArguments().getString(TITLE);
        cancelButton = getArguments().getString(CANCEL_BUTTON);
        neutralButton = getArguments().getString(NEUTRAL_BUTTON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Each element is added only if its string is neither null nor empty, so passing "" for a
        // label leaves that button out. DigitPinLoginFragment passes "" for cancel and neutral to
        // get a single Ok button.
        if (!(title == null || title.equals(""))) builder.setTitle(title);
        // In create mode the caller's message is replaced by the createpinmessage resource before
        // the emptiness check.
        if ("create".equals(mode)) message = getResources().getString(R.string.createpinmessage);
        if (!(message == null || message.equals(""))) builder.setMessage(message);
        if (!(okButton == null || okButton.equals(""))) {
            builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Branches are tested in order. The message check is reached only when the
                    // mode is none of create, forgot or error, such as the "" mode sent after the
                    // tenth failed PIN login.
                    if ("create".equals(mode)) {
                        CreatePin();
                    }
                    else if ("forgot".equals(mode)) {
                        forgotpin();
                    }
                    else if ("error".equals(mode)) {
                        dialog.dismiss();
                    }
                    else if (message.contains("more than 10 times")) {
                        dialog.dismiss();
                        // Deletes the stored PIN file only if it loads as a DigitPin, then opens
                        // LoginActivity.
                        Util util = new Util();
                        DigitPin digitpin = (DigitPin)util.LoadObject(getActivity(), "4-digitpin");
                        if (digitpin != null) {
                            getActivity().deleteFile("4-digitpin");
                        }
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                    }
                }
            });
        }
        if (!(cancelButton == null || cancelButton.equals(""))) {
            builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if ("create".equals(mode)) {
                        // In create mode No stores false and goes home. In other modes the handler
                        // adds nothing, since AlertDialog already dismisses itself when a button
                        // is clicked.
                        SetIsPinCreationReminderLater(false);
                    }
                    else if ("delete".equals(mode)) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (!(neutralButton == null || neutralButton.equals(""))) {
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The neutral button stores true whatever the mode, and the helper then starts
                    // MainActivity.
                    SetIsPinCreationReminderLater(true);
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Order of steps: the PIN file is removed, the reminder flag is set to true (which itself
     * starts MainActivity), the logged-in flag is cleared, and LoginActivity is started last.
     */
    private void forgotpin() {
        deletepin();
        SetIsPinCreationReminderLater(true);
        Lib lib = new Lib();
        lib.SetLoggedInFlag(getActivity(), false);
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);

    }

    /**
     * Loads the object first and deletes the app-private file only when the load returns non-null.
     */
    private void deletepin() {
        Util util = new Util();
        DigitPin digitpin = (DigitPin)util.LoadObject(getActivity(), "4-digitpin");
        if (digitpin != null) {
            getActivity().deleteFile("4-digitpin");
        }

    }

    public static DigitPinDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        DigitPinDialogFragment fragment = new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create mode discards the caller's title and all three labels for fixed ones, so only the
     * mode matters. For example, newInstance(null, null, null, null, "create", null) yields a
     * "Create Pin" dialog with Yes, No and Remind Me Later.
     */
    public static DigitPinDialogFragment newInstance(String message, String okbutton, String cancelbutton, String neutralbutton, String mode, String title) {
        Bundle args = new Bundle();
        if ("create".equals(mode)) {
            title = "Create Pin";
            neutralbutton = "Remind Me Later";
            cancelbutton = "No";
            okbutton = "Yes";
        }
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(OK_BUTTON, okbutton);
        args.putString(CANCEL_BUTTON, cancelbutton);
        args.putString(NEUTRAL_BUTTON, neutralbutton);
        args.putString(MODE, mode);
        DigitPinDialogFragment fragment = new DigitPinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void CreatePin() {
        Intent i = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
        startActivity(i);
    }

    private void returnToHome() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

    /**
     * Same key and commit() as in DigitPinCreationOptionFragment. Every call also starts
     * MainActivity, so each caller leaves the dialog for the home screen.
     */
    private void SetIsPinCreationReminderLater(boolean ReminterLater) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("digitpincreationreminderlater", ReminterLater);
        prefEditor.commit();
        returnToHome();
    }

}
