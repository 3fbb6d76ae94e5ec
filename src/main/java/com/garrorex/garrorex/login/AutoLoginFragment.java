/*
 * Runs the account create-or-reset flow for a customer ID received through the fragment arguments.
 * Creating the view starts GetAutoLoginInfo in the background, which fills the shared fields
 * (autoLogin, mode, HasLogin, IsPIF, the digit strings and email) that every later handler reads.
 * The user may first pass a challenge on the first five card digits (validateEFT), then enters
 * credentials (validate), which starts EstablishAccount to create or reset the account, log in and
 * cache the profile. The flow ends in a PIN offer or the home screen. ShowDialog reports every
 * outcome and chooses where to go next from autoLogin, HasError and mode, so it relies on the
 * fetch having finished first.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.App;
import com.garrorex.api.AutoLoginInfo;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;

public class AutoLoginFragment extends Fragment {
		
	/**
	 * Bundle key that newInstance writes the customer ID under and onCreate reads it back from.
	 */
	private static final String CUSTOMERID = "com.garrorex.garrorex.login.CustomerID";
	View v;	
	private EditText 
		editText_First5Digits,
		editText_LoginUserName, 
		editText_LoginPassword, 
		editText_LoginPasswordConfirm;

	private TextView textView_Last4Digit, textView_LoginHeader;
	private Button LoginButton;
	private Button NextButton;
	private LinearLayout linearlayout_CreateLogin;
	private ProgressBar pBar;
	private boolean isTaskRunning;
	//Class methods and handlers
	private Lib lib;
	private Util util;
	/**
	 * Steers the dialog button labels in ShowDialog. It becomes true on a failed fetch, wrong
	 * digits, invalid fields or a failed account change, and false after a valid fetch or a
	 * successful change.
	 */
	private boolean HasError;
	private Validators validate;
	
	//Data variables
	private String CustomerID,userName, password, passwordConfirm, mode,FirstFiveDigits,LastFourDigits, email,title;
	private AutoLoginInfo autoLogin;
	private boolean HasLogin, IsPIF;
	/**
	 * Built by validate and then read by EstablishAccount on its background thread.
	 */
	private MemberAccount ma;
		
	public static AutoLoginFragment newInstance(String customerID) {
		Bundle args = new Bundle();
		args.putString(CUSTOMERID,customerID);
		AutoLoginFragment fragment = new AutoLoginFragment();
		fragment.setArguments(args);
		return fragment;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With setRetainInstance, the same fragment instance and its fields survive activity
		// recreation, so results written by a running task are not lost on rotation.
		CustomerID = getArguments().getString(CUSTOMERID);
		setRetainInstance(true);
		lib = new Lib();
		util = new Util();
		HasError = false;
		validate = new Validators();
		// Until the fetch completes, autoLogin is an empty object rather than null. The fetch
		// later replaces it with its result, which can be null.
		autoLogin = new AutoLoginInfo();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.auto_login_fragment, container, false);
									
		//Initialize controls		
		pBar = (ProgressBar)v.findViewById(R.id.progressBar);
		
		linearlayout_CreateLogin = (LinearLayout)v.findViewById(R.id.linearlayout_CreateLogin);
		
		textView_Last4Digit = (TextView)v.findViewById(R.id.textView_Last4Digit);
		editText_First5Digits = (EditText) v.findViewById(R.id.editText_First5Digits);
		
		editText_LoginUserName = (EditText) v.findViewById(R.id.editText_LoginUserName);
		editText_LoginPassword = (EditText) v.findViewById(R.id.editText_LoginPassword);
		editText_LoginPasswordConfirm = (EditText) v.findViewById(R.id.editText_LoginPasswordConfirm);
		
		textView_LoginHeader =(TextView) v.findViewById(R.id.textView_LoginHeader);
		NextButton = (Button) v.findViewById(R.id.button_LoginNextStep);
		// Fills the user name from the fetched email before checking the digits, so the
		// credentials form appears prefilled when the check passes.
		NextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Hide the keyboard
				com.garrorex.lib.Lib.HideKeyboard(v);
				
				if (email != null){
					editText_LoginUserName.setText(email.toLowerCase());
				}
				
				validateEFT();
			}
			
		});
		LoginButton = (Button) v.findViewById(R.id.button_LoginCreate);
		LoginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Hide the keyboard
				com.garrorex.lib.Lib.HideKeyboard(v);
				
				validate();
			}
			
		});
		
		//Check internet connection
		if(com.garrorex.lib.Lib.WarnIfNoConnection()){
			new GetAutoLoginInfo().execute();
		}
			
		return v;
	}
	/**
	 * Button labels are chosen in layers. Without an error, a "Reset" mode gives Yes/No and any
	 * other mode gives Ok/Cancel. An error gives Ok/Cancel. An invalid autoLogin overrides both:
	 * Ok only when its brand differs from App.BrandId, and Ok/Cancel otherwise. mode must be
	 * non-null when HasError is false, because it is compared without a null check.
	 */
	private void ShowDialog(String message){
		// Use AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String buttontext,buttoncancel;
		if (!HasError){
			if(mode.equalsIgnoreCase("Reset")){
				buttontext="Yes";
				buttoncancel="No";
			}else{
				buttontext="Ok";
				buttoncancel="Cancel";
			}
			
		} else{
			buttontext="Ok";
			buttoncancel="Cancel";
		}
		//If CB shows the client
		if (autoLogin!=null && !autoLogin.IsValid){
			if(App.BrandId != autoLogin.CustBrandID){
				buttontext="Ok";
				buttoncancel="";
			}else{
				buttontext="Ok";
				buttoncancel="Cancel";
			}
		}
		
		// The positive action navigates away when autoLogin is null or belongs to another brand.
		// For an invalid login of the same brand, it opens LoginIdentificationActivity in Reset
		// mode if a login exists and in Create mode if not, passing the barcode. For a valid
		// autoLogin it only closes the dialog.
		builder.setPositiveButton(buttontext, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
            	// Close dialog
				dialog.dismiss();
				
				//If CB login is not valid, navigate to the correct home
				if (autoLogin !=null){
					if (!autoLogin.IsValid){
						if(App.BrandId != autoLogin.CustBrandID){								
							navigate();
							
						}else{
							//If yes load login
							if (HasLogin){
								//Track happenings
								App.TrackEvent(getResources().getString(R.string.event_cat_account), "Login","Forgot Password");
								//Hide the keyboard
								com.garrorex.lib.Lib.HideKeyboard(v);
								
								//Load the memberinfo fragment
								Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
								i.putExtra("com.garrorex.garrorex.login.Mode","Reset");
								i.putExtra("com.garrorex.garrorex.login.BARCODE",autoLogin.BarcodeID);
								startActivity(i);
							}else{
								//Track happenings
								App.TrackEvent(getResources().getString(R.string.event_cat_account), "Login","Create New");
								
								//Hide the keyboard
								com.garrorex.lib.Lib.HideKeyboard(v);
								//Load the memberinfo fragment
								Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
								i.putExtra("com.garrorex.garrorex.login.Mode","Create");
								i.putExtra("com.garrorex.garrorex.login.BARCODE",autoLogin.BarcodeID);
								startActivity(i);
							}
						}
					}//End if Is valid
				}else{
					navigate();				
				}
			}
        });
		// The empty label is set only in the other-brand case, so that dialog gets no cancel
		// button.
		if (buttoncancel != ""){
			builder.setNegativeButton(buttoncancel, new DialogInterface.OnClickListener() 
			{
	            public void onClick(DialogInterface dialog, int which) 
	            {
					// Close dialog
					dialog.dismiss();
					//If user is logged in return to homepage, else load login page.
					navigate();
							
	            }
	        });
		}
		
		builder.setMessage(message);
		
		// The title reads, for example, "Create Account" when a mode is set and "Login Error"
		// before the fetch has set one. An invalid autoLogin then replaces it with "Error".
		if (mode !="" && mode !=null){
			builder.setTitle(mode + " Account");
		}else{
			builder.setTitle("Login Error");
		}
		
		//If Club brand...
		if (autoLogin != null){
			if (!autoLogin.IsValid){
				builder.setTitle("Error");
			}
		}
		AlertDialog dialog = builder.create();
		// Show error dialog
		dialog.show();
		
	}
	/**
	 * A signed-in user goes home. Otherwise the PIN login opens when a PIN exists, and the
	 * password login opens when it does not.
	 */
	private void navigate(){
		if (lib.IsUserLoggedIn(getActivity())){
			returnToHome();
		}else{
			AppUtil util = new AppUtil();
			if (!util.HasPin(getActivity())){
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}else{
				Intent i = new Intent(getActivity(), DigitPinLoginActivity2.class);
				startActivity(i);
			}
		}
	}
	private void returnToHome(){
		Intent i = new Intent(getActivity(), MainActivity.class);
		startActivity(i);
	}
	/**
	 * doInBackground writes the outer fragment's fields from a worker thread, and onPostExecute
	 * reads them on the UI thread after that work is done. message starts empty so that
	 * post-execute can tell whether an exception supplied the text.
	 */
	private class GetAutoLoginInfo extends AsyncTask<Void,Void,AutoLoginInfo>{
		private String message = new String();
    	@Override 
    	protected void onPreExecute () {
    		isTaskRunning = true;
        	pBar.setVisibility(View.VISIBLE); // show progress Bar
        } 
		@Override
		protected AutoLoginInfo doInBackground(Void... params) {
    		AutoLoginInfo info = null;
			try{
						
				// The outer autoLogin is assigned directly, so a null result also replaces the
				// placeholder object set in onCreate.
				autoLogin = lib.GetCustomerAutoLoginInfo(getActivity(),CustomerID);
				
				if (autoLogin != null){
					
					HasLogin = autoLogin.HasLogin;
					IsPIF = autoLogin.IsPIF;
					FirstFiveDigits = autoLogin.FirstFiveDigit;
					LastFourDigits = autoLogin.Last4Digit;
					email = autoLogin.Email;
					
					if (autoLogin.HasLogin){
						mode = "Reset";
					}else{
						mode = "Create";					
					}
				}
				info = autoLogin;
				
			} catch (Exception e) {
				// On an exception, info stays null and the exception text becomes the message, so
				// post-execute takes the failure branch.
				message = e.getMessage() != null ? e.getMessage() : e.toString();
			} 
			return info;
		}
		@Override 
		protected void onPostExecute (AutoLoginInfo result) {
			try{
				if (pBar.isShown()){
					isTaskRunning = false;
					pBar.setVisibility(View.GONE); // hide progress Bar
				}
				//Verify valid account information...
				if (result == null){	
						
					HasError = true;	
					if (message.length() == 0){
						message = lib.getMessage();
					}
					
					ShowDialog(message);
				}else if (!autoLogin.IsValid){
					message = autoLogin.Message;
					ShowDialog(message);
				}else{
					HasError = false;
					//Verify the correct form...					
					if (HasLogin){
						message = getString(R.string.wrong_modeCreateAutoLogin);
						ShowDialog(message);
					}	
					//Warn user we are verifying their identity...
					if (mode.equalsIgnoreCase("Create")){
						textView_LoginHeader.setText("Create Account");
					}else{
						textView_LoginHeader.setText("Reset Account");
					}					
					//Show the appropriate form...	
					if (IsPIF){
						linearlayout_CreateLogin.setVisibility(View.VISIBLE);					
					}else{	
						//Show the form for entering first five digits..
						textView_Last4Digit.setVisibility(View.VISIBLE);
						String last4digitheader ="For verification, please enter the first five digits of your associated credit/debit card or bank account on file which ends with ";
						textView_Last4Digit.setText(last4digitheader + LastFourDigits);
						editText_First5Digits.setVisibility(View.VISIBLE);
						NextButton.setVisibility(View.VISIBLE);	
					}
					
					if (autoLogin.HasEmail){					
						editText_LoginUserName.setText(autoLogin.Email.toLowerCase());
					}
				}
			}catch (Exception e){
				//Do nothing...
			}
		}
	}
	//Verify first digits
	private void validateEFT(){
		// Overwrites FirstFiveDigits with the trimmed user input and compares it, ignoring case,
		// with the value from the fetch. autoLogin must be non-null here. A match swaps the
		// challenge for the credentials form, and a mismatch shows an error dialog.
		FirstFiveDigits = editText_First5Digits.getText().toString().trim();	
		if (FirstFiveDigits.equalsIgnoreCase(autoLogin.FirstFiveDigit)){	
			textView_Last4Digit.setVisibility(View.GONE);
			editText_First5Digits.setVisibility(View.GONE);
			NextButton.setVisibility(View.GONE);	
			//Show the user name and password request.
			linearlayout_CreateLogin.setVisibility(View.VISIBLE);
		}else{
			String message = "Incorrect first five digits.";
			HasError = true;
			ShowDialog(message);
		}
	}	
	
	/**
	 * Every failed rule adds one line to a single message. For example, if the password passes
	 * isPassword but the confirmation is empty, the message holds the confirm-rules line and the
	 * passwords-same line. Only an empty message lets the account be built.
	 */
	private void validate(){
		//Verify fields and continue to final step.
		StringBuilder message = new StringBuilder();
		userName = editText_LoginUserName.getText().toString().trim();
		password = editText_LoginPassword.getText().toString().trim();
		passwordConfirm = editText_LoginPasswordConfirm.getText().toString().trim();		
		//validate user name...
		if (userName.length() == 0 || !validate.isUserName(userName)){
			message.append(getString(R.string.login_userNameRules) +"\n");
		}
		// Validate Password
		if (password.length() == 0 || !validate.isPassword(password)){
			message.append(getString(R.string.login_passwordRules) +"\n");
		}
			
		// Validate password confirm
		if (passwordConfirm.length() == 0 || !validate.isPassword(passwordConfirm)){
			message.append(getString(R.string.login_confirmPasswordRules) +"\n");
		}	
		// Check passwords are the same
		if (!password.equals(passwordConfirm)){
			message.append(getString(R.string.login_passwordSame));
		}
		if (message.length() != 0){	
			HasError = true;
			ShowDialog(message.toString());
		} else {
			// Combines the typed credentials with the identity fields from the fetch into the
			// request that EstablishAccount sends.
			ma = new MemberAccount();
			ma.Username = userName;
			ma.Password = password;	
			
			//pass values along from import...
			ma.BarcodeID = autoLogin.BarcodeID;
			ma.Email = autoLogin.Email;
			ma.CustomerID = autoLogin.CustomerID;		
			ma.FirstName = autoLogin.FirstName;
			ma.LastName = autoLogin.LastName;
			ma.Zipcode = autoLogin.Zipcode;
			ma.FirstFiveDigit = autoLogin.FirstFiveDigit;				
			
			//Check internet connection
			if( com.garrorex.lib.Lib.WarnIfNoConnection()){
				new EstablishAccount().execute();
			} 
		}
	}
	
	//Create or reset account
	private class EstablishAccount extends AsyncTask<Void, Void, Boolean> {
		private String msg;
		private boolean login = false;
		private boolean changed = false;
		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {				
				// These are two independent checks, but mode holds one value, so at most one call
				// runs. A mode that is neither value leaves changed false.
				if (mode.equalsIgnoreCase("create")){
					changed = lib.CreateAccount(getActivity(),ma);
				}
				if (mode.equalsIgnoreCase("reset")){
					changed = lib.ResetAccount(getActivity(), ma);
				}
				//update to current lib msg
				msg = lib.getMessage();
				
				if (changed ) {
						HasError = false;
						
						//Track happenings
						if (mode.equalsIgnoreCase("create")){
							//Reporting
							App.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account", "CA_Login");
						}else{
							//Reporting
							App.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account", "RA_Login");
						}
						
						// Logs in with the same credentials that were just created or reset.
						login = lib.Login(getActivity(),ma.Username,ma.Password);
						
						if (login) {									
							//Now create a instance of the app userProfile
							//Download profile - store it.
							CustomerProfile cp = lib.GetCustomerProfile(getActivity());
							
				    		AppUtil au = new AppUtil();
							// A null profile counts as failure even though the account was changed
							// and the login succeeded.
							if(cp != null){
								if(cp.customerBasic != null){
									util.SaveObject(App.AppContext(), "CustomerBasic", cp.customerBasic);									
								}
								
								if(cp.accountProfile != null){
									util.SaveObject(App.AppContext(), "AccountProfile", cp.accountProfile);									
								}	
								
								if(cp.memberStatus != null){
									cp.memberStatus.setExpired(cp.memberStatus.ServerTime, cp.memberStatus.ExpDate);
						            au.SaveMemberStatus(cp.memberStatus);
								}								
								
								if(cp.MyZone != null){
									util.SaveObject(App.AppContext(), "myzone", cp.MyZone);
								}
								// The QR flags and loggedIn go to the default preferences. The
								// device flag is also written to private_preferences. Both use
								// commit, which writes synchronously on this worker thread.
								SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
								prefEditor.putBoolean("clubIsQRAvailableFromLastCheckin", cp.isQRCodeAvailableToMember);
								prefEditor.putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode);
								App.AppContext().getSharedPreferences("private_preferences", android.content.Context.MODE_PRIVATE).edit().putBoolean("IsCustomerDeviceActiveForQRCode", cp.isCustomerDeviceActiveForQRCode).commit();
								prefEditor.putBoolean("loggedIn", true);		
								prefEditor.commit();
								
								// Save username / password to login
				        		// automatically.
								MemberAccount m = new MemberAccount();
								m.Username = userName;
								m.Password = password;
								lib.SaveUser(getActivity(), m);						
								
								//Track happenings
								App.TrackEvent(getResources().getString(R.string.event_cat_login), "Login", "Login");
								return true;
			
							} else {
								HasError = true;
								msg = lib.getMessage();								
								return false;
							}
						}
					} 
							
			} catch (Exception e) {
				msg = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {	
			try{
				if (pBar.isShown()) {				
					pBar.setVisibility(View.GONE);
				}
				// The non-short-circuit AND needs both flags true. A true result already implies
				// changed. Any failure shows msg with HasError set, so the dialog offers
				// Ok/Cancel.
				if (result&changed) {
					//present option to finish setup with digit pin creation
					CreatePinOption();
				}else{		
					HasError = true;
					ShowDialog(msg);
				}
			}catch (Exception e){
				
			}
		}
	}
	
	/**
	 * The PIN dialog is offered only when no "4-digitpin" object is stored and the reminder
	 * preference is true. That preference defaults to true when it was never written, so a
	 * first-time user gets the dialog. Otherwise the user goes home.
	 */
	private void CreatePinOption(){
		//Check to see if a pin has been previously created...
		DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		//Now get the shared preferences...
		boolean IsPinCreationReminderLater = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("digitpincreationreminderlater", true);
		//Check that all conditions are met to present DigitPin dialog 
		//1) Pin was not previously created
		//2) Reminder has not been set to never ask
		if (digitpin==null && IsPinCreationReminderLater){
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
	        DigitPinDialogFragment.newInstance("", "", "", "", "create","").show(fm, "");
		}else{			
			//Default to Home
			returnToHome();
		}		
	}

	

	
}
