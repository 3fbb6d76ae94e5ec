/*
 * Signs the user in with the saved four-digit PIN. The login button compares the typed text with
 * the DigitPin loaded from the "4-digitpin" file. A match sets the logged-in flag and opens
 * MainActivity, while a mismatch counts the failure and shows a DigitPinDialogFragment. The forgot
 * button simply opens LoginActivity.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class DigitPinLoginFragment extends Fragment {

    private Button button_digitpinlogin;
    private Button button_digitpinForgot;
    private EditText editText_digitpinlogin;
    private Util util;
    /**
     * Failed attempts for this fragment instance. setRetainInstance keeps the count across
     * rotation, and it is reset only in onCreate.
     */
    private int numOfTry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        numOfTry = 0;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.digitpin_login, container, false);
        ((BaseActivity)getActivity()).getSupportActionBar()
                .setSubtitle(getResources().getString(R.string.pageTitle_Login));
        editText_digitpinlogin = (EditText)v.findViewById(R.id.editText_digitpinlogin);
        button_digitpinlogin = (Button) v.findViewById(R.id.button_digitpinlogin);
        button_digitpinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                if (DigitPinLogin()) {
                    Lib lib = new Lib();
                    lib.SetLoggedInFlag(getActivity(), true);
                    returnToHome();
                } else {
                    numOfTry++;
                    // Attempts 1 to 9 show "Invalid pin." with mode "error", which only dismisses.
                    // On the tenth the login button is disabled and mode "" is sent, so the
                    // dialog's Ok falls to its "more than 10 times" branch, which deletes the
                    // saved PIN and opens LoginActivity.
                    if (numOfTry < 10) {
                        editText_digitpinlogin.setText("");
                        message = "Invalid pin.";
                    } else {
                        message = "You’ve entered an incorrect PIN more than 10 times. Please login with your username/password.";
                        button_digitpinlogin.setEnabled(false);
                    }
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Empty cancel and neutral labels leave the dialog with only an Ok button
                    // under the title "Sign in".
                    DigitPinDialogFragment.newInstance(message, "Ok", "", "", numOfTry < 10 ? "error" : "", "Sign in").show(fm, "");
                    editText_digitpinlogin.setText("");
                }
            }
        });
        button_digitpinForgot = (Button)v.findViewById(R.id.button_digitpinForgot);
        button_digitpinForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
            }
        });
        return v;
    }

    /**
     * An exact string comparison, so leading zeros count. When LoadObject returns null, every
     * attempt fails.
     */
    private boolean DigitPinLogin() {

        boolean success = false;
        String digitpin;

        try {

            digitpin = editText_digitpinlogin.getText().toString();
            DigitPin SavedDigitPin = (DigitPin)util.LoadObject(getActivity(), "4-digitpin");

            if ((SavedDigitPin != null && (digitpin.equals(SavedDigitPin.DigitPin)))) {
                success = true;
            }

        } catch (NumberFormatException ex) {
            System.out.println("Could not parse " + ex);
        }

        return success;

    }

    /**
     * Starts MainActivity with a plain intent, leaving this screen on the back stack.
     */
    private void returnToHome() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

}
