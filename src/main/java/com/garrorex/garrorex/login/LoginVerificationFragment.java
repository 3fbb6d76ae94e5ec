/*
 * Asks a member for one piece of identifying information, checks it with the server, and on
 * success opens the account creation screen. newInstance puts the mode, zip code and account
 * summary into the arguments, and onCreate reads them back. preparePage uses the summary's flags
 * to choose whether to ask for an email address, a last name or five card or bank digits. A click
 * checks the input locally, fills the shared MemberAccount and runs VerifyAccount in the
 * background. The instance is retained, so the account data and the running flag survive a
 * configuration change while the task is still running.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Validators;

public class LoginVerificationFragment extends Fragment {
	private static final String LOG = "Login - Verification";
	private Lib lib;
	private AccountSummary summary;
	private MemberAccount ma;
	private BaseActivity base;
	/**
	 * mode is sent on to the next screen; on success it is compared with "create" ignoring case,
	 * and any other value is tracked as a reset.
	 */
	private String zipCode, mode;
	/**
	 * True from onPreExecute until onPostExecute; onCreateView reads it so a view rebuilt while
	 * the task runs starts out busy.
	 */
	private boolean isTaskRunning;

	private Button nextButton;
	private EditText userInput;
	private TextView header;
	private ProgressBar pBar;

	/**
	 * 1 is email, 2 is last name, 3 is five digits. preparePage sets it, and the click handler
	 * uses it to choose the validator and the MemberAccount field; for example IsPIF true with
	 * HasEmail false gives 2.
	 */
	private int verificationInfo;
	private String neededInfo;

	private Validators validator;
	/**
	 * Text for the next dialog; when it is empty on a failed verification, onPostExecute uses
	 * lib.getMessage() instead.
	 */
	private String message = "";

	/**
	 * The argument keys here must match the ones onCreate reads.
	 */
	public static LoginVerificationFragment newInstance(String mode,
			AccountSummary summary, String zipCode) {
		Bundle args = new Bundle();
		args.putString("com.garrorex.garrorex.login.Mode", mode);
		args.putString("com.garrorex.garrorex.login.ZipCode", zipCode);
		args.putSerializable("com.garrorex.garrorex.login.AccountSummary", summary);
		LoginVerificationFragment fragment = new LoginVerificationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		base = (BaseActivity) getActivity();
		mode = getArguments().getString("com.garrorex.garrorex.login.Mode");
		zipCode = getArguments().getString("com.garrorex.garrorex.login.ZipCode");
		summary = (AccountSummary) getArguments().getSerializable(
				"com.garrorex.garrorex.login.AccountSummary");
		ma = new MemberAccount();
		// A retained fragment does not get onCreate again after a configuration change, so ma, lib
		// and isTaskRunning carry over.
		setRetainInstance(true);
		lib = new Lib();
		validator = new Validators();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_fragment_verification,
				container, false);

		// Reassigned because a retained fragment can be attached to a new activity that onCreate
		// never saw.
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(
				getResources().getString(R.string.pageTitle_LoginVerification));
		nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		userInput = (EditText) v.findViewById(R.id.editText_LoginVerificaiton);
		header = (TextView) v.findViewById(R.id.textView_LoginHeader);
		preparePage();

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.garrorex.lib.Lib.HideKeyboard(v);
				boolean validated = false;

				// BarcodeID and zip code are copied in on each click, so they are set whatever
				// field the switch fills.
				ma.BarcodeID = summary.BarcodeID;
				ma.Zipcode = zipCode;

				String userInputString = userInput.getText().toString();
				// Empty input repeats the prompt in a dialog and never reaches the server.
				if (userInputString.length() == 0) {
					message = getString(R.string.login_verificationprompt,
							neededInfo);
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment
							.newInstance(message);
					loginDialog.show(fm, message);
				} else {
					switch (verificationInfo) {
					case 1:
						if (validator.isEMailAddress(userInputString)) {
							ma.Email = userInputString;
							validated = true;
						} else {
							message = getString(R.string.invalid_email);
						}
						break;
					case 2:
						if (validator.isPersonName(userInputString)) {
							ma.LastName = userInputString;
							validated = true;
						} else {
							message = getString(R.string.invalid_lastName);
						}
						break;
					case 3:
						if (validator.isFiveDigit(userInputString)) {
							ma.FirstFiveDigit = userInputString;
							validated = true;
						} else {
							message = getString(R.string.invalid_fiveDigit);
						}
						break;
					}
					if (validated) {
						// Drop any earlier validation message so a failed
						// verification shows the server's message
						message = "";
						// The task starts only when this call returns true.
						if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
							new VerifyAccount().execute();
						}
					} else {
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						LoginDialogFragment loginDialog = LoginDialogFragment
								.newInstance(message);
						loginDialog.show(fm, message);
					}
				}
			}
		});

		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Restores the progress bar and disabled inputs when the task outlives the previous view.
		if (isTaskRunning) {
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}

		return v;
	}

	private void preparePage() {
		// A null summary, or one that is not IsPIF, falls through to the five digit check.
		if (summary != null && summary.IsPIF) {
			if (summary.HasEmail) {
				neededInfo = "email address";
				header.setText(getString(R.string.login_verificationprompt,
						neededInfo));
				// Capitalises only the first letter, so "last name" becomes the hint "Last name".
				userInput.setHint(neededInfo.substring(0, 1).toUpperCase()
						+ neededInfo.substring(1));
				verificationInfo = 1;
				userInput.requestFocus();
			} else {
				neededInfo = "last name";
				header.setText(getString(R.string.login_verificationprompt,
						neededInfo));
				userInput.setHint(neededInfo.substring(0, 1).toUpperCase()
						+ neededInfo.substring(1));
				verificationInfo = 2;
				userInput.requestFocus();
			}
		} else {
			neededInfo = "first 5 digits of credit/debit card or bank account";
			header.setText(getString(R.string.login_verificationprompt,
					neededInfo));
			userInput.setHint(neededInfo.substring(0, 1).toUpperCase()
					+ neededInfo.substring(1));
			verificationInfo = 3;
			userInput.requestFocus();
		}
	}

	/**
	 * Used while the task runs so the input cannot change and Next cannot start a second request.
	 */
	private void enableItems(boolean value) {
		userInput.setEnabled(value);
		header.setEnabled(value);
		nextButton.setEnabled(value);
	}

	private class VerifyAccount extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			try {
				// Any exception counts as a failed verification and goes through the same dialog
				// path as a false result.
				b = lib.VerifyAccount(getActivity(), ma);
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Exceptions in this block are caught and ignored, for example when getActivity() or
			// getResources() is used after the fragment has left its activity.
			try {
				// The busy state is cleared whether or not the screen is shown, so a screen that
				// comes back, or a view rebuilt later, is usable again.
				isTaskRunning = false;
				pBar.setVisibility(View.GONE);
				enableItems(true);

				if (!result) {
					if (message.length() == 0)
						message = lib.getMessage();
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment
							.newInstance(message);
					loginDialog.show(fm, message);
				} else {
					Intent i = new Intent(getActivity(),
							LoginAccountCreationActivity.class);
					i.putExtra("com.garrorex.garrorex.login.Mode", mode);
					if (mode.equalsIgnoreCase("create"))
						App.TrackEvent(
								getResources().getString(
										R.string.event_cat_account),
								"Create Account", "CA_Memberinfo_Next");
					else
						App.TrackEvent(
								getResources().getString(
										R.string.event_cat_account),
								"Reset Account", "RA_MemInfo_Next");
					// The filled account and the summary go to the next screen with the mode.
					i.putExtra("com.garrorex.garrorex.login.MemberAccount", ma);
					i.putExtra("com.garrorex.garrorex.login.AccountSummary", summary);
					startActivity(i);
				}
			} catch (Exception e) {
			}

		}
	}

}
