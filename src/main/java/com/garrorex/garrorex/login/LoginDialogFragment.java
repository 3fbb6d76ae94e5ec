/*
 * Shows a login error alert whose positive button label also acts as a navigation command. With a
 * mode given and a label of "reset" or "create", the button opens the verification screen in the
 * opposite mode, carrying the summary and zip code. Any other label only closes the dialog. Cancel
 * always starts MainActivity. The one-argument factory sets the label to "OK", so its dialogs
 * never navigate.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AccountSummary;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

public class LoginDialogFragment extends DialogFragment {

    /**
     * Argument keys shared by both factories and onCreateDialog.
     */
    public static final String MESSAGE = "com.garrorex.garrorex.login.message";
    public static final String OK_BUTTON = "com.garrorex.garrorex.login.button";

    private String message;
    private String okButton;
    private String mode;
    private AccountSummary summary;
    private String zipCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All state is read back from the arguments here, so a recreated dialog rebuilds the same
        // buttons and navigation target.
        message = getArguments().getString(MESSAGE);
        okButton = getArguments().getString(OK_BUTTON);
        mode = getArguments().getString("com.garrorex.garrorex.login.Mode");
        summary = (AccountSummary) getArguments().getSerializable("com.garrorex.garrorex.login.AccountSummary");
        zipCode = getArguments().getString("com.garrorex.garrorex.login.ZipCode");
        // When no label was stored, the platform's OK text is used.
        if (okButton == null)
            okButton = getString(android.R.string.ok);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.login_error))
                .setMessage(message)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        navigate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        returnToHome();
                    }
                })
                .create();
    }

    /**
     * The "OK" label makes navigate() do nothing, so this dialog only closes or goes home.
     */
    public static LoginDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(OK_BUTTON, "OK");
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button label chooses the navigation in navigate(). The mode, summary and zip code are
     * stored so they can be forwarded to the verification screen.
     */
    public static LoginDialogFragment newInstance(String message, String button, String mode, AccountSummary summary, String zipcode) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(OK_BUTTON, button);
        args.putString("com.garrorex.garrorex.login.Mode", mode);
        args.putSerializable("com.garrorex.garrorex.login.AccountSummary", summary);
        args.putString("com.garrorex.garrorex.login.ZipCode", zipcode);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

    private void returnToHome() {
        // No flags are set, so MainActivity is started on top of the current stack.
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

    /**
     * Labels and modes are compared ignoring case. For example, mode "create" with label "Reset"
     * switches to "reset" and opens verification. Mode "create" with label "Create", or a null
     * mode, does nothing.
     */
    private void navigate() {
        if (!okButton.equalsIgnoreCase("ok") && mode != null) {
            if (mode.equalsIgnoreCase("create")) {
                if (okButton.equalsIgnoreCase("reset")) {
                    // The field is switched before the extra is added, so the verification screen
                    // receives the opposite of the dialog's original mode.
                    mode = "reset";
                    Intent i = new Intent(getActivity(), LoginVerificationActivity.class);
                    i.putExtra("com.garrorex.garrorex.login.Mode", mode);
                    i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
                    i.putExtra("com.garrorex.garrorex.login.ZipCode", zipCode);
                    startActivity(i);
                }
            } else if (mode.equalsIgnoreCase("reset")) {
                if (okButton.equalsIgnoreCase("create")) {
                    mode = "create";
                    Intent i = new Intent(getActivity(), LoginVerificationActivity.class);
                    i.putExtra("com.garrorex.garrorex.login.Mode", mode);
                    i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
                    i.putExtra("com.garrorex.garrorex.login.ZipCode", zipCode);
                    startActivity(i);
                }
            }
        }
    }

}
