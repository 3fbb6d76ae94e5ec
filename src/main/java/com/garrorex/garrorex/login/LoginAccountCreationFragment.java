/*
 * Collects a user name, a password, a confirmation and sometimes an email, then checks them and
 * reports every failed rule in one dialog. When all checks pass, the values are written into the
 * member account taken from the arguments, and a background task creates or resets the account on
 * the server depending on the mode. After a successful change the task logs in, stores the
 * customer profile pieces locally and marks the user as logged in. The UI thread then either
 * offers PIN creation or returns to the main screen. The mode and summary must be read in onCreate
 * before onCreateView uses them, and the fields that validate() fills are later read by the
 * background task.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;

public class LoginAccountCreationFragment extends Fragment {

    /**
     * Log tag used when the background task catches an exception.
     */
    private static final String LOG = "Login - Creation";
    private EditText userNameEditText, passwordEditText, confirmEditText, emailEditText;
    private Button nextStepButton;
    private TextView headerTextView;
    /**
     * validate() fills these from the text fields; EstablishAccount later copies userName and
     * password into the saved user.
     */
    private String email, userName, password, passwordConfirm, mode;
    private ProgressBar pBar;
    private BaseActivity base;
    /**
     * Decides whether the email field is shown, read and checked; when it is null the email is
     * never collected.
     */
    private AccountSummary summary;
    /**
     * Mutated in place by validate() and then sent to the server by EstablishAccount.
     */
    private MemberAccount ma;
    private Util util;
    private Validators validate;
    private Lib lib;


    /**
     * Stores the arguments under the same keys that onCreate reads back, so the key strings in
     * both places must stay identical.
     */
    public static LoginAccountCreationFragment newInstance(String mode, MemberAccount ma, AccountSummary summary) {
        Bundle args = new Bundle();
        args.putString("com.garrorex.garrorex.login.Mode", mode);
        args.putSerializable("com.garrorex.garrorex.login.MemberAccount", ma);
        args.putSerializable("com.garrorex.garrorex.login.AccountSummary", summary);
        LoginAccountCreationFragment fragment = new LoginAccountCreationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();
        summary = (AccountSummary) getArguments().getSerializable("com.garrorex.garrorex.login.AccountSummary");
        mode = getArguments().getString("com.garrorex.garrorex.login.Mode");
        ma = (MemberAccount) getArguments().getSerializable("com.garrorex.garrorex.login.MemberAccount");
        util = new Util();
        validate = new Validators();
        lib = new Lib();
        // The fragment instance survives configuration changes, so ma, mode and the typed-in
        // fields persist, while onCreateView runs again and rebinds the views.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment_accountcreation, container, false);
        // Fetched again here because the hosting activity can be recreated while this retained
        // instance lives on.
        base = (BaseActivity) getActivity();
        base.getSupportActionBar()
                .setSubtitle(getResources().getString(R.string.pageTitle_LoginCreation));
        headerTextView = (TextView) v.findViewById(R.id.textView_LoginHeader);
        // Only "create" and "reset" (any case) change the header; any other mode keeps the
        // layout's default text.
        if (mode.equalsIgnoreCase("create")) {
            headerTextView.setText(getString(R.string.login_creationHeader));
        } else if (mode.equalsIgnoreCase("reset")) {
            headerTextView.setText(getString(R.string.login_resetHeader));
        }

        userNameEditText = (EditText) v.findViewById(R.id.editText_LoginUserName);
        passwordEditText = (EditText) v.findViewById(R.id.editText_LoginPassword);
        confirmEditText = (EditText) v.findViewById(R.id.editText_LoginPasswordConfirm);
        emailEditText = (EditText) v.findViewById(R.id.editText_LoginEmail);
        // The email field is made visible when a summary exists and it either has no email or is
        // not IsPIF. With a null summary the field keeps the layout's visibility.
        if (summary != null) {
            if (!summary.HasEmail || !summary.IsPIF)
                emailEditText.setVisibility(View.VISIBLE);
        }

        nextStepButton = (Button) v.findViewById(R.id.button_LoginNextStep);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.garrorex.lib.Lib.HideKeyboard(v);
                validate();
            }

        });

        pBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    private void validate() {
        // Each failed rule appends its own line, so several problems are shown together. For
        // example, an empty user name plus mismatched passwords yields two lines in one dialog.
        StringBuilder message = new StringBuilder();
        userName = userNameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        passwordConfirm = confirmEditText.getText().toString().trim();
        if (summary != null) {
            if (!summary.HasEmail || !summary.IsPIF)
                email = emailEditText.getText().toString().trim();
        }
        // The length check runs first and short-circuits, so the validator never sees an empty
        // string.
        if (userName.length() == 0 || !validate.isUserName(userName)) {
            message.append(getString(R.string.login_userNameRules) + "\n");
        }
        if (password.length() == 0 || !validate.isPassword(password)) {
            message.append(getString(R.string.login_passwordRules) + "\n");
        }

        if (passwordConfirm.length() == 0 || !validate.isPassword(passwordConfirm)) {
            message.append(getString(R.string.login_confirmPasswordRules) + "\n");
        }

        // Same condition as when the email was read above, so email is only checked when it was
        // collected.
        if (summary != null) {
            if (!summary.HasEmail || !summary.IsPIF) {
                if (email.length() == 0 || !validate.isEMailAddress(email))
                    message.append(getString(R.string.login_email) + "\n");
            }
        }

        // The comparison uses the trimmed values, so "abc " and "abc" count as equal.
        if (!password.equals(passwordConfirm)) {
            message.append(getString(R.string.login_passwordSame));
        }


        // A non-empty message shows the dialog, with the message also used as the fragment tag.
        // Otherwise the account data is committed and the task starts.
        if (message.length() != 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString());
            loginDialog.show(fm, message.toString());
        } else {
            ma.Username = userName;
            ma.Password = password;
            if (summary != null) {
                if (!summary.HasEmail || !summary.IsPIF)
                    ma.Email = email;
            }
            // The background task is started only when this call returns true.
            if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                new EstablishAccount().execute();
            }


        }

    }


    private void returnToHome() {
        // Records a successful creation event before leaving the screen.
        App.TrackEvent(getResources().getString(R.string.event_cat_account), "Successful Account Creation", "");

        Intent i = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the back stack, the activities above it are finished
        // instead of a new copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Turns every input and the button on or off together, used to block edits while the server
     * call runs.
     */
    private void enableItems(boolean value) {
        userNameEditText.setEnabled(value);
        passwordEditText.setEnabled(value);
        confirmEditText.setEnabled(value);
        emailEditText.setEnabled(value);
        nextStepButton.setEnabled(value);

    }

    private void CreatePinOption() {
        // offer pin creation when no pin is stored and the reminder is still on; otherwise go home
        DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
        // Defaults to true, so the PIN offer is made until this preference has been saved as
        // false.
        boolean IsPinCreationReminderLater = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("digitpincreationreminderlater", true);
        if (digitpin == null && IsPinCreationReminderLater) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // When the PIN dialog opens, returnToHome() is not called here.
            DigitPinDialogFragment.newInstance("", "", "", "", "create", "").show(fm, "");
        } else {
            //push to home screen
            returnToHome();
        }

    }

    /**
     * Runs the server work off the UI thread. The changed flag set in doInBackground is read again
     * in onPostExecute to pick between the PIN offer and the error dialog.
     */
    private class EstablishAccount extends AsyncTask<Void, Void, Boolean> {
        private boolean login = false;
        private boolean changed = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, showing progress and locking the
            // inputs.
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                //sync to server
                if (mode.equalsIgnoreCase("create"))
                    changed = lib.CreateAccount(getActivity(), ma);
                if (mode.equalsIgnoreCase("reset"))
                    changed = lib.ResetAccount(getActivity(), ma);

                if (changed) {
                    if (mode.equalsIgnoreCase("create"))
                        App.TrackEvent(App.AppContext().getResources().getString(R.string.event_cat_account), "Create Account", "CA_Login");
                    else
                        App.TrackEvent(App.AppContext().getResources().getString(R.string.event_cat_account), "Reset Account", "RA_Login");

                    // Logs in with the credentials validate() copied into ma.
                    login = lib.Login(getActivity(), ma.Username, ma.Password);
                    if (login) {
                        CustomerProfile cp = lib.GetCustomerProfile(getActivity());
                        AppUtil au = new AppUtil();

                        if (cp != null) {
                            if (cp.customerBasic != null) {
                                util.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);
                            }

                            if (cp.accountProfile != null) {
                                util.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);
                            }

                            if (cp.memberStatus != null) {
                                // The server time and expiry date are passed to setExpired before
                                // the status is saved.
                                cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
                                au.SaveMemberStatus(cp.memberStatus);
                            }

                            if (cp.MyZone != null) {
                                util.SaveObject(App.AppContext(), "myzone", cp.MyZone);
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor prefEditor = prefs.edit();
                            prefEditor.putBoolean("clubIsQRAvailableFromLastCheckin", cp.isQRCodeAvailableToMember);
                            prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode);
                            // This flag is written both to the default preferences and to
                            // "private_preferences". The private copy is committed by its own
                            // chained commit.
                            App.AppContext().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode).commit();
                            // loggedIn is set only on the path where the profile came back
                            // non-null.
                            prefEditor.putBoolean("loggedIn", true);
                            prefEditor.commit();

                            // A fresh account object holding only the user name and password is
                            // saved, so email is not part of the stored user.
                            MemberAccount m = new MemberAccount();
                            m.Username = userName;
                            m.Password = password;

                            lib.SaveUser(getActivity(), m);
                            App.TrackEvent(App.AppContext().getResources().getString(R.string.event_cat_login), "Login", "Login");
                            // True is returned only after a change, a successful login and a
                            // non-null profile; every other path returns false.
                            return true;
                        } else
                            return false;
                    } else
                        return false;
                }
            } catch (Exception e) {
                // Any failure in the server calls or local saves is logged and reported as false,
                // which leads to the error dialog.
                Log.e(LOG, "EstablishAccount failed", e);
                return false;
            }
            // Reached when the create or reset call did not report a change.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The progress bar is hidden and the inputs re-enabled only when the bar is
                // currently shown.
                if (pBar.isShown()) {
                    pBar.setVisibility(View.GONE);
                    enableItems(true);
                }

                // Both operands are evaluated; result is only true on the path where changed is
                // also true.
                if (result & changed) {
                    CreatePinOption();

                } else {
                    // The error text comes from lib after the failed call and doubles as the
                    // dialog's tag.
                    String message = lib.getMessage();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message);
                    loginDialog.show(fm, message);
                }
            } catch (Exception e) {

            }
        }
    }


}
