/*
 * Signs a member in with a user name and password, and also sends them to the identification
 * screen to create an account or reset a password. A click on Login checks both fields and then
 * starts the Login task. That task calls lib.Login, fetches the customer profile and caches its
 * parts to files, App fields and preferences on a background thread. onPostExecute then shows
 * lib's failure message, or handles the four-digit pin file and moves on to the pin creation
 * dialog or MainActivity. The userName and password fields carry the input from the click handler
 * to the task.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class LoginFragment extends Fragment {
	private static final String LOG = "Login";	
	private Lib lib;
	private Util util;
	
	private EditText userNameEditText;
	private EditText pwdEditText;
	private Button loginButton;
	private Button createButton;
	private Button forgotButton;
	private ProgressBar pBar;
	/**
	 * Set by the login click handler and read later by Login.doInBackground on a worker thread.
	 */
	private String userName;
	private String password;
	/**
	 * Holds lib.getMessage() after a failed login, for the error dialog.
	 */
	private String message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lib = new Lib();
		util = new Util();
		// Keeps this instance, with lib, util and the typed credentials, across configuration
		// changes, so a Login task that is still running refers to the live fragment.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.login_fragment, container, false);
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Login));
		pBar = (ProgressBar) v.findViewById(R.id.progressBar_login);
		loginButton = (Button) v.findViewById(R.id.button_Login);
		createButton = (Button) v.findViewById(R.id.button_LoginCreate);
		forgotButton = (Button) v.findViewById(R.id.button_LoginForgotPwd);
		userNameEditText = (EditText) v.findViewById(R.id.editText_LoginUserName);
		pwdEditText = (EditText) v.findViewById(R.id.editText_LoginPassword);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuilder message = new StringBuilder();
				com.garrorex.lib.Lib.HideKeyboard(v);
				userName = userNameEditText.getText().toString();
				// Empty fields are gathered into one message, with the user name prompt ending in
				// a newline; with both fields empty the dialog shows the two prompts on separate
				// lines.
				if (userName.equalsIgnoreCase(""))	{
					message.append(getString(R.string.login_userName) + "\n");
				}
				password = pwdEditText.getText().toString();
				if (password.equalsIgnoreCase(""))	{
					message.append(getString(R.string.login_password));
				}
				
				// Any empty field opens LoginDialogFragment with the gathered message, which is
				// also its tag, instead of contacting the server; the task only starts when
				// WarnIfNoConnection returns true.
				if (userName.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {	
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message.toString());
					loginDialog.show(fm, message.toString());
				} else {
					if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
						new Login().execute();
					}
				}
				
			}
		});
		
		createButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App.TrackEvent(getResources().getString(R.string.event_cat_account), "Login", "Create New");
				com.garrorex.lib.Lib.HideKeyboard(v);
				// LoginIdentificationFragment treats "Create", in any case, as account creation
				// and any other mode as a reset; the empty barcode leaves its key tag field
				// unfilled.
				Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
				i.putExtra(LoginIdentificationFragment.MODE, "Create");
				i.putExtra(LoginIdentificationFragment.BARCODE, "");
				startActivity(i);
			}
		});
		
		forgotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App.TrackEvent(getResources().getString(R.string.event_cat_account), "Login", "Forgot Password");
				com.garrorex.lib.Lib.HideKeyboard(v);
				Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
				i.putExtra(LoginIdentificationFragment.MODE, "Reset");
				i.putExtra(LoginIdentificationFragment.BARCODE, "");
				startActivity(i);
			}
		});
		
		return v;
	}
	
	/**
	 * Turns every button and input on or off together; the Login task turns them off while a
	 * request is running, so a click cannot start a second login.
	 */
	private void enableItems (boolean value) {
		loginButton.setEnabled(value);
		createButton.setEnabled(value);
		forgotButton.setEnabled(value);
		userNameEditText.setEnabled(value);
		pwdEditText.setEnabled(value);
	}
	
	/**
	 * Runs the sign-in off the main thread: onPreExecute shows the progress bar, doInBackground
	 * talks to lib and caches the profile, and onPostExecute restores the controls and routes the
	 * user.
	 */
	private class Login extends AsyncTask<Void, Void, Boolean> {
		private CustomerProfile cp;
		private boolean success;
		
		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every branch below assigns b, including the catch, so the value is never null when
			// onPostExecute unboxes it.
			Boolean b = null;
			
			try {
				AppUtil au = new AppUtil();
				// A false result from lib.Login ends in false; only a successful login goes on to
				// fetch the profile, and a null profile also counts as a failure.
				success = lib.Login(getActivity(), userName, password);
				if (success)
				{
			    	cp = lib.GetCustomerProfile(getActivity());
			    	if (cp != null)
			    	{		
			    		// Each profile section is saved only when present; CustomerBasic also sets
			    		// App.homeClubId and App.memberAccessList for the rest of the app.
			    		if (cp.customerBasic != null) {
			    			util.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);
			    			App.homeClubId = cp.customerBasic.ClubID;
			    			App.memberAccessList = cp.customerBasic.MemberAccessList;
			    		}
			    		if (cp.accountProfile != null) 
			    			util.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);
			    		if (cp.memberStatus != null) {
			    			cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
			    			au.SaveMemberStatus(cp.memberStatus);
			    		}
			    		if (cp.MyZone != null) 
			    			util.SaveObject(App.AppContext(), "myzone", cp.MyZone);
			    		
			    		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				        prefEditor.putBoolean("clubIsQRAvailableFromLastCheckin", cp.isQRCodeAvailableToMember);
				        prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode);
				        // The device QR flag goes into the default preferences and also into a
				        // separate private_preferences file, which is committed at once rather
				        // than with prefEditor.
				        App.AppContext().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode).commit();
				        // loggedIn is stored only after the profile has been cached, in the same
				        // commit as the QR flags.
				        prefEditor.putBoolean("loggedIn", true);
				        prefEditor.commit();
				        
			    		App.TrackEvent(getResources().getString(R.string.event_cat_login), "Login", "Login");
			    		
			    		b = true;
			    	} else {
			    		b = false;
			    	}
			    } else {
			    	b = false;
			    }
			} catch (Exception e) {
				// Logging is skipped when the exception has no message; any exception still counts
				// the login as failed.
				if (e.getMessage() != null){
	        		Log.e(LOG, e.getMessage());
	        	}
				b = false;
			}
			
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The controls are turned back on only while the progress bar is on screen.
				if (pBar.isShown()) {
		    		enableItems(true);
					pBar.setVisibility(View.GONE);
				}
				
				// After a successful login, the saved pin file is deleted unless IsUserPwdChanged
				// reports true, and the password-changed flag is then cleared.
				if (result) {
					util = new Util();
					DigitPin digitpin =  (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
					if (digitpin != null) {
						if (!lib.IsUserPwdChanged(getActivity())) {
							getActivity().deleteFile("4-digitpin");
						}
					}
					lib.SetPwdChangedFlag(getActivity(), false);
					// The pin is loaded again because the file may just have been removed. With no
					// pin and the reminder preference true (its default when never set), the pin
					// creation dialog opens; otherwise the logged-in flag is set and MainActivity
					// is started.
					boolean IsPinCreationReminderLater = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("digitpincreationreminderlater", true);
					DigitPin digitpin1 =  (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
					if ((digitpin1 == null) && (IsPinCreationReminderLater)) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						DigitPinDialogFragment.newInstance("","","","", "create", "").show(fm, "");
					} else {
						Lib lib = new Lib();
						lib.SetLoggedInFlag(getActivity(), true);
						returnToHome();
					}						
			        
			    }
				else {
					// On failure the dialog text comes from lib, the same instance that ran the
					// login, and also serves as the dialog's tag.
					message = lib.getMessage();		
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(message);
					loginDialog.show(fm, message);
				}
			} catch (Exception e) {
        		
        	}
		}
	}
	
	private void returnToHome() {
		Intent i = new Intent (getActivity(), MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
		// task, so the login screens are not left stacked behind it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * Deletes the pin file only when LoadObject finds a saved DigitPin under the same name.
	 */
	private void deletepin() {
		Util util = new Util();
		DigitPin digitpin =  (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		if (digitpin != null) {
			getActivity().deleteFile("4-digitpin");
		}
	}
}
