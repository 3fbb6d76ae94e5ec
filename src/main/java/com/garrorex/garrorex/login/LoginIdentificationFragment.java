/*
 * Collects a member key tag for account creation or password reset and checks it with the server
 * before the verification step. Clicking Next runs validate, which rejects an empty tag and starts
 * IdentifyAccount when WarnIfNoConnection allows. The task calls lib.GetAccountSummary in the
 * background and keeps the result in the summary field. onPostExecute then shows lib's error,
 * offers the other mode when HasLogin contradicts the chosen one, or opens
 * LoginVerificationActivity with the mode and summary. isTaskRunning, together with the retained
 * instance, lets a recreated view show the busy state again.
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
import com.garrorex.lafitnesslib.R;

public class LoginIdentificationFragment extends Fragment {
	private static final String LOG = "Login - Identification";
	/**
	 * Extra and argument keys shared with LoginIdentificationActivity and
	 * LoginVerificationActivity.
	 */
	public static final String MODE = "com.garrorex.garrorex.login.Mode";
	public static final String BARCODE = "com.garrorex.garrorex.login.BARCODE";
	public static final String MEMBER_ACCOUNT = "com.garrorex.garrorex.login.MemberAccount";
	public static final String ACCOUNT_SUMMARY = "com.garrorex.garrorex.login.AccountSummary";
	public static final String ZIPCODE = "com.garrorex.garrorex.login.ZipCode";
	private BaseActivity base;
	private EditText keyTagEditText;
	private String mode;
	private String barcode;
	private Button nextButton;
	private TextView textViewHeader;
	private Lib lib;
	private ProgressBar pBar;
	private AccountSummary summary;
	/**
	 * True from onPreExecute until onPostExecute resets it; onCreateView reads it to restore the
	 * busy state.
	 */
	private boolean isTaskRunning;
	
	/**
	 * The first argument is stored as the mode, for example "Create" or "Reset" from
	 * LoginFragment; a null or empty barcode leaves the key tag field as laid out.
	 */
	public static LoginIdentificationFragment newInstance(String message, String Barcode) {
		Bundle args = new Bundle();
		args.putString(MODE, message);
		args.putString(BARCODE, Barcode);
		LoginIdentificationFragment fragment = new LoginIdentificationFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		mode = getArguments().getString(MODE);
		barcode = getArguments().getString(BARCODE);
		setRetainInstance(true);
		lib = new Lib();
		
		// Tracks the screen per mode, for example
		// com.garrorex.garrorex.login.LoginIdentificationFragment.create for mode "Create"; mode
		// must not be null here.
		App.TrackScreen(getClass().getName() + "." + mode.toLowerCase());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_fragment_identification, container, false);		
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_LoginIdentification));
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		textViewHeader = (TextView) v.findViewById(R.id.textView_LoginHeader);
		// Only "create", in any case, selects the create header; every other mode gets the reset
		// header.
		if (mode.equalsIgnoreCase("create")) {
			textViewHeader.setText(getResources().getString(R.string.login_CreateAccount));
		} else {
			textViewHeader.setText(getResources().getString(R.string.login_ResetAccount));
		}
		keyTagEditText = (EditText) v.findViewById(R.id.editText_LoginMemberKeyTag);
		if (barcode != null && barcode.length() > 0) {
			keyTagEditText.setText(barcode);
		}
		nextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mode.equalsIgnoreCase("create")) {
					App.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account", "CA_Key,Zip_Next");
				} else {
					App.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account", "RA_Key,Zip_Next");
				}
				com.garrorex.lib.Lib.HideKeyboard(v);
				validate();
			}
		});
		
		// After a rotation the retained fragment builds a new view while IdentifyAccount may still
		// be running, so the spinner and disabled controls are restored here.
		if (isTaskRunning) {
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}
		
		return v;
	}
	
	/**
	 * Reads the tag into barcode, which the background task then sends; only an empty tag is
	 * rejected here, with the invalid_barcode text shown in a dialog.
	 */
	private void validate() {
		StringBuilder message = new StringBuilder();
		barcode = keyTagEditText.getText().toString();
		if (barcode.length() == 0) {
			message.append(getString(R.string.invalid_barcode));
		}
		if (message.length() != 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString());
			loginDialog.show(fm, message.toString());
		} else {
			if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
				new IdentifyAccount().execute();
			}
		}						
	}

	private void navigateToNextPage() {
		try {
			Intent i = new Intent (getActivity(), LoginVerificationActivity.class);
			i.putExtra(LoginIdentificationFragment.MODE, mode);
			// The summary is put in as a Serializable, which LoginVerificationActivity reads back
			// with getSerializableExtra, and the zip code travels as its own extra; any exception
			// here is caught and leaves the user on this screen.
			i.putExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY, summary);
			i.putExtra(LoginIdentificationFragment.ZIPCODE, summary.Zipcode);
			startActivity(i);
		} catch (Exception e) {

		}
	}		
	
	private void enableItems(boolean value) {
		keyTagEditText.setEnabled(value);
		nextButton.setEnabled(value);
	}
	
	private class IdentifyAccount extends AsyncTask<Void, Void, AccountSummary> {
		private StringBuilder message = new StringBuilder();		
		
		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}
		
		@Override
		protected AccountSummary doInBackground(Void... params) {
			AccountSummary summary = null;
			
			try {
				// The result is also kept in the fragment's summary field, because onPostExecute
				// and navigateToNextPage read HasLogin, Zipcode and the object from there; an
				// exception leaves the result null.
				summary = LoginIdentificationFragment.this.summary = lib.GetAccountSummary(getActivity(), barcode, "0");
			} catch (Exception e) {
				
			}
			
			return summary;
		}
		
		@Override
		protected void onPostExecute(AccountSummary result) {
			try {
				if (result == null) {
					// A null result means the lookup failed or threw, so the dialog shows
					// lib.getMessage().
					if (message.length() == 0) {
						message.append(lib.getMessage());
					}
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString());
					loginDialog.show(fm, message.toString());
				} else if (mode.equalsIgnoreCase("create") && summary.HasLogin) {
					message.append(getString(R.string.wrong_modeCreate));
					String button = "Reset";
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString(), button, 
							mode, summary, summary.Zipcode);
					loginDialog.show(fm, message.toString());
				} else if (mode.equalsIgnoreCase("reset") && !summary.HasLogin) {
					message.append(getString(R.string.wrong_modeReset));
					String button = "Create";
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString(), button, 
							mode, summary, summary.Zipcode);
					loginDialog.show(fm, message.toString());
				} else {
					navigateToNextPage();
				}
				// The controls come back only when the progress bar is showing; the catch below
				// resets them in every case if any step throws.
				if (pBar.isShown()) {
					isTaskRunning = false;
					pBar.setVisibility(View.GONE);
					enableItems(true);
				}
			} catch (Exception e) {
				isTaskRunning = false;
				pBar.setVisibility(View.GONE);
				enableItems(true);
				
			}		
			
		}
	}
}
