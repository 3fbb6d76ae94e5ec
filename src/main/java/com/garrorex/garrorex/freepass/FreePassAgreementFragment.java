/*
 * Shows the agreement terms, asks the guest to sign by typing their name, and on a match sends the
 * registration to the guest-pass service. newInstance packs the fields into arguments, onCreate
 * unpacks them, and onCreateView wires the button to validateForm. validateForm copies the fields
 * into the static guest and starts ProcessRequest, which locks the form while it runs. On success
 * it stores the barcode and shows a dialog leading to the barcode screen; otherwise it shows the
 * error and unlocks the form. onDestroy cancels any task still held.
 */
package com.garrorex.garrorex.freepass;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BaseActivity;
import com.garrorex.api.Guest;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.GuestPassBarcode;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

import java.util.Date;

public class FreePassAgreementFragment extends Fragment{
	
	/**
	 * Static, so one Guest object is shared by every instance of this fragment; validateForm
	 * overwrites each of its fields before every request.
	 */
	static Guest guest = new Guest();
	
	String terms;
	TextView textviewFreePassVerbiage;
	EditText textviewFreePassSigName;
	Button submitButton;
	String firstName;
	String lastName;
	String email; 
	String phoneType;
	String phoneNumber;
	int clubId;
	ProgressBar pBar;
	
	/**
	 * The keys must match those read in onCreate; clubID is stored as an int and the others as
	 * strings.
	 */
	public static Fragment newInstance(String firstName, String lastName, String email, String phoneType, String phoneNumber, int clubId, String terms) {
		Bundle args = new Bundle();
		args.putString("firstName", firstName);
		args.putString("lastName", lastName);
		args.putString("email", email);
		args.putString("phoneType", phoneType);
		args.putString("phoneNumber", phoneNumber);
		args.putString("terms", terms);
		args.putInt("clubID", clubId);
		Fragment fragment = new FreePassAgreementFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the unpacked fields and the task reference survive a configuration change.
		setRetainInstance(true);
		if(getArguments() != null){
			firstName = getArguments().getString("firstName");
			lastName = getArguments().getString("lastName");
			email = getArguments().getString("email");
			phoneType = getArguments().getString("phoneType");
			phoneNumber = getArguments().getString("phoneNumber");
			terms = getArguments().getString("terms");
			clubId = getArguments().getInt("clubID");
		}
		// -1 is the default FreePassAgreementActivity uses when clubID is absent from its intent;
		// that value or any null string sends the user back to MainActivity with CLEAR_TOP and
		// finishes this activity.
		if(firstName == null || lastName == null || email == null || phoneType == null || phoneNumber == null || terms == null || clubId == -1){
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.freepass_fragment_agreement, container, false);
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_FreePass));
		textviewFreePassVerbiage = (TextView) v.findViewById(R.id.textviewFreePassVerbiage);
		textviewFreePassSigName = (EditText) v.findViewById(R.id.textviewFreePassSigName);
		// The terms are rendered as HTML, and a null value leaves the box empty.
		textviewFreePassVerbiage.setText(terms == null ? "" : Html.fromHtml(terms));
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		submitButton = (Button) v.findViewById(R.id.btnActivityFreepass_Process);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {validateForm();}
		});
		return v;
	}
	
	//When the "Process" button is pressed, it performs the following to validate the users signature
	private void validateForm()
	{
		// Case is ignored and only the ends of the signature are trimmed: first "Ann" and last
		// "Lee" give "Ann Lee", so " ann lee " matches but "Ann  Lee" with two inner spaces does
		// not.
		String regName = firstName + " " + lastName;
		String sigName = textviewFreePassSigName.getText().toString().trim();
		if(!regName.equalsIgnoreCase(sigName))
		{
			String error = "The name you signed must match '"+regName+"'";
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FreePassDialogFragment.newInstance(error, "Guess Pass Error").show(fm, "guestpass");
		}
		else
		{
			guest.FirstName = firstName;
			guest.LastName = lastName;
			guest.Email = email;
			guest.PhoneNumber = phoneNumber;
			guest.ClubID = clubId;
			guest.PhoneType = phoneType;
			// The task is kept so onDestroy can cancel it.
			task = new ProcessRequest().execute();
		}
	}

	AsyncTask task;
	
	//On the destruction of this fragment cancel out the task
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(task != null){
			task.cancel(true);
		}
	}
	
	//Sends the guest's information through the Lib library to create a guest pass and get its barcode back.
	private class ProcessRequest extends AsyncTask<String, Void, String> {
		/**
		 * One Lib per task; getMessage is read right after CreateGuestPass, so it reports that
		 * call's outcome.
		 */
		Lib l = new Lib();
		String GuestPassBarcode;
		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		boolean success = false;
		@Override
		protected String doInBackground(String... arg0) {
			// Returns "error" only if the call throws. Otherwise it returns the barcode, or the
			// server's reason when the message is not "success"; onPostExecute shows that reason.
			String s = "error";
			try{
				GuestPassBarcode = l.CreateGuestPass(getActivity().getApplicationContext(), guest);
				if(l.getMessage().equalsIgnoreCase("success")){
					success = true;
				}
				s = success ? GuestPassBarcode : l.getMessage();
			}catch(Exception e){}
			return s;
		}
		
		//While the task is executing, disable the Process button, show the progress bar, and make the signature field not editable
		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
			textviewFreePassSigName.setEnabled(false);
			submitButton.setEnabled(false);
		}
		
		@Override
		protected void onPostExecute(String result){
			try{
				//after the task is executed hide the progress bar
				pBar.setVisibility(View.GONE);
				// On success the barcode is saved with the current time through AppUtil. The
				// dialog gets source "barcode", so its OK button opens FreePassBarcodeActivity
				// with this barcode.
				if(success){
					AppUtil u = new AppUtil();
					GuestPassBarcode gp = new GuestPassBarcode();
					gp.Barcode = GuestPassBarcode;
	                Date now = new Date();
					gp.CreatedDate = now;
					u.SaveGuestPassBarcode(gp);
					//create a new FreePassDialogFragment to dislpay the results of the form created
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// commitAllowingStateLoss lets the dialog be added even if the activity's
					// state was saved while the task ran.
					fm.beginTransaction().add(FreePassDialogFragment.newInstance(getString(R.string.freePass_passEmail), getString(R.string.freePass_guestPassCreated), "barcode", GuestPassBarcode), "guestpass").commitAllowingStateLoss();
				}else{
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Source "freepass" makes the OK button reopen FreePassActivity; result is the
					// server's message, or "error" if the call threw.
					FreePassDialogFragment dialog = FreePassDialogFragment.newInstance(result, getString(R.string.freePass_guestPassError), "freepass", "Please try again later");
					// The result text also serves as the fragment tag.
					fm.beginTransaction().add(dialog, result).commitAllowingStateLoss();
					// The fields are re-enabled only on failure, so the user can correct the
					// signature or retry, while after success the form stays locked.
					textviewFreePassSigName.setEnabled(true);
					submitButton.setEnabled(true);
				}
			}catch(Exception e){}
		}
	}
}
