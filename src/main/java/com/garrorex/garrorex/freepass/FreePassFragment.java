/*
 * Collects a guest's name, email, phone and phone type for a free pass at a chosen club, checks
 * them, and passes them with the terms text to FreePassAgreementActivity. The club comes from the
 * fragment arguments or from FindClubActivity, which is started with request code 0 and read back
 * in onActivityResult. On resume, if the terms text is not loaded yet and a connection exists,
 * GetGuestPassVerbiage fetches it in the background and disables the inputs while it runs.
 * Submitting either shows a dialog listing every input problem or fills the shared guest and opens
 * the agreement screen.
 */
package com.garrorex.garrorex.freepass;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Guest;
import com.garrorex.app.Club;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

public class FreePassFragment extends Fragment {
	Spinner spinnerPhonetypes;	
	
	/**
	 * guest and club are static, so every instance of this fragment shares them; club is read by
	 * onResume, the checks in OnClick_DoIt and the club id parsing.
	 */
	static Guest guest = new Guest();
	/**
	 * Terms HTML set by GetGuestPassVerbiage; it stays null until that task has run, which is what
	 * makes onResume ask for it.
	 */
	String verbiage;	
	static Club club;
	boolean processing = false;
	TextView tvClub;
	Button btnDoIt;
	Button tvTerms;
	private ProgressBar pBar;
	private boolean isTaskRunning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Overwrites the shared club whenever the fragment has arguments, including with null
			// if newInstance was given null.
			club = (Club) getArguments().getSerializable("selectedClub");										
		}
		
		// The instance is kept across configuration changes, so fields such as verbiage survive a
		// rotation and are not fetched again.
		setRetainInstance(true);
	}
	

	/**
	 * Stores the club under "selectedClub", the key onCreate reads back.
	 */
	public static FreePassFragment newInstance(Club club) {
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", club);
		
		FreePassFragment f = new FreePassFragment();
		f.setArguments(args);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
				
		View v = inflater.inflate(R.layout.freepass_fragment, container, false);		
				
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle((getResources().getString(R.string.pageTitle_FreePass)));

        
		
		btnDoIt = (Button) v.findViewById(R.id.btnActivityFreepass_Process);
		btnDoIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The event is logged before the checks run, so failed submissions are counted
				// too.
				App.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_Submit Pass", "");
				
				OnClick_DoIt(view);
			}
		});				

		tvClub = (TextView) v.findViewById(R.id.tvActivityFreepass_ClubName);
		tvClub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnClick_Club(view);
			}
		});
		
		tvTerms = (Button) v.findViewById(R.id.tvFreepass_terms);
		tvTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_T&C", "");
				App.TrackScreen(getClass().getName() + ".terms");
				OnClick_Terms(view);
			}
		});

		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		if (isTaskRunning)
			pBar.setVisibility(View.VISIBLE);		

		spinnerPhonetypes = (Spinner) v.findViewById(R.id.spinnerFreepass_PhoneType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.phonetypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPhonetypes.setAdapter(adapter);		
        // Starts on the last entry of the phonetypes array; OnClick_DoIt treats any entry whose
        // text contains "Type" as no choice made.
        spinnerPhonetypes.setSelection(adapter.getCount() - 1);	 
        
		Button hsrDetails = (Button) v.findViewById(R.id.btnHsrCodes);
        // Only brand 1 gets the HRS details dialog; other brands hide both the button and its
        // message.
        if (App.BrandId == 1)
        	hsrDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	FragmentManager fm = getActivity().getSupportFragmentManager();
        		FreePassHrsDialogFragment dialog = new FreePassHrsDialogFragment();
        		dialog.show(fm, "");                
            }
        });
        else
        {
        	TextView hsrMsg = (TextView) v.findViewById(R.id.txtHsrMsg);
        	hsrDetails.setVisibility(View.GONE);
        	hsrMsg.setVisibility(View.GONE);
        }
			
		return v;
	}	
	
	
	@Override
	public void onResume()
	{
	    super.onResume(); //always call the superclass method first
	    // Refreshes the label on each resume because the club may have come from the arguments or
	    // from the club picker.
	    if (club != null)
	    	tvClub.setText(club.getDescription());
	    
	    // The fetch runs only while verbiage is null, so if there is no connection the next resume
	    // tries again.
	    if (verbiage == null)
	    {
	        //Request the guest pass verbiage if we don't already have it.
			if (Lib.WarnIfNoConnection()) 
				new GetGuestPassVerbiage().execute();
	    }
	}
	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		switch (requestCode) {
		// 0 is the request code OnClick_Club uses to start FindClubActivity.
		case 0: {
			//club (select club for freepass)
			
			if (data != null) {
				
				club = (Club) data.getSerializableExtra("club");
				tvClub.setText(club.getDescription());			
				tvClub.setTextColor(Color.BLACK);
			}
			
			break; // REQUEST_CLUB
		}
		}
	}
	
		
	private void OnClick_Club(View view) {
		App.TrackEvent(getResources().getString(R.string.event_cat_freepass), "FP_Select Club", "");
		Intent i = new Intent(getActivity(), FindClubActivity.class);		
		i.putExtra("startforresult", "x");
		startActivityForResult(i, 0);			
	}
	
	
	private void OnClick_DoIt(View view) {
						
		// Fields are looked up through the activity's views, so they must be in the activity's
		// layout when the button is tapped.
		String firstName = ((EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName)).getText().toString().trim();
		String lastName = ((EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName)).getText().toString().trim();
		String phone = ((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone)).getText().toString().trim();
		String email = ((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email)).getText().toString().trim();
		String phonetype = spinnerPhonetypes.getSelectedItem().toString();
		
		// Gathers one line per problem; an empty builder means every check passed. For example, a
		// blank first name and a bad email give two lines.
		StringBuilder msg = new StringBuilder();
		
		
		Validators v = new Validators();
		
		if (club == null)
			msg.append(getString(R.string.freePass_club) + "\n");
		
		// Each field is checked for blank first and for format only when not blank, so it adds at
		// most one message.
		if (firstName.equals(""))
			msg.append(getString(R.string.freePass_firstName) + "\n");
		else
			if (!v.isPersonName(firstName)) 
				msg.append(getString(R.string.freePass_iFirstName) + "\n");
		
		if (lastName.equals(""))
			msg.append(getString(R.string.freePass_lastName) + "\n");
		else
			if (!v.isPersonName(lastName)) 
				msg.append(getString(R.string.freePass_iLastName) + "\n");
		
		if (email.equals(""))
			msg.append(getString(R.string.freePass_email) + "\n");
		else
			if (!v.isEMailAddress(email)) 
				msg.append(getString(R.string.freePass_iEmail) + "\n");
					
		if (phone.equals(""))
			msg.append(getString(R.string.freePass_phone) + "\n");
		else		
			if(!v.isPhoneNumber(phone)) 
				msg.append(getString(R.string.freePass_iPhone) + "\n");
		
		if (phonetype.contains("Type"))
			msg.append(getString(R.string.phonetype) + "\n");
		
						
		String msgName = firstName + " " + lastName;
		
		if (msg.length() != 0) {
			//fail: show error
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FreePassDialogFragment dialog = FreePassDialogFragment.newInstance(msg.toString(), getString(R.string.freePass_inputError), "error", "");
			dialog.show(fm, msg.toString());
		}
		else {
			//success: run freepass
										
			guest.FirstName = firstName;				
			guest.LastName = lastName;				
			guest.Email = email;								
			guest.PhoneNumber = phone;		
			
			// getClubId returns text; a value that is not a number throws NumberFormatException
			// here.
			guest.ClubID = Integer.parseInt(club.getClubId());
			
			guest.PhoneType = phonetype;
	
			// The guest fields are already written at this point, so they stay in the shared guest
			// even when there is no connection and nothing is started.
			if (Lib.WarnIfNoConnection()) {
				
				Intent i = new Intent(getActivity(), FreePassAgreementActivity.class);											
				i.putExtra("firstName", guest.FirstName);
				i.putExtra("lastName", guest.LastName);
				i.putExtra("email", guest.Email);
				i.putExtra("phoneNumber", guest.PhoneNumber);
				i.putExtra("clubID", guest.ClubID);
				i.putExtra("phoneType", guest.PhoneType);
				// Passes whatever terms text has loaded; this is null if the fetch has not
				// finished or never started.
				i.putExtra("terms", verbiage);				
				startActivity(i);
			}
			
		}
	}
	
		
	private void OnClick_Terms(View view) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FreePassDialogFragment dialog = FreePassDialogFragment.newInstance("", getString(R.string.freePass_TermsAndConditions_caption), "terms", "");
		dialog.show(fm, "xx");
	}
	
	
	/**
	 * Loads the terms off the main thread; onPreExecute disables the form and onPostExecute turns
	 * it back on.
	 */
	private class GetGuestPassVerbiage extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Network call on the worker thread; its result goes straight into the fragment field
			// that OnClick_DoIt later reads on the main thread.
			verbiage = lib.GetGuestPassVerbiage(getActivity());
			
			String searstring = "<h2>ASSUMPTION OF RISK AND WAIVER OF LIABILITY:</h2>";		
			// replace removes every copy of the heading; the indexOf check only decides whether
			// replace runs at all.
			int originalPos = verbiage.indexOf(searstring);
			
			if (originalPos != -1) 
				verbiage = verbiage.replace(searstring, "");
			
			
			return null;
		}
				
	    @Override
	    protected void onPreExecute() {
	    	pBar.setVisibility(View.VISIBLE);	    	
	    	((EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName)).setEnabled(false);
			((EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName)).setEnabled(false);
			((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone)).setEnabled(false);
			((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email)).setEnabled(false);
			((Spinner) getActivity().findViewById(R.id.spinnerFreepass_PhoneType)).setEnabled(false);
			btnDoIt.setEnabled(false);
	    }
	    

		@Override
	    protected void onPostExecute(Void result) {      

			try {
				// Controls are turned back on only while the progress bar is still shown. Any
				// exception, such as calling findViewById on a null activity after the fragment is
				// detached, is swallowed so the task ends quietly.
				if (pBar.isShown()) {	    	
					pBar.setVisibility(View.GONE);
					btnDoIt.setEnabled(true);
					((EditText) getActivity().findViewById(R.id.txtActivityFreepass_FirstName)).setEnabled(true);
					((EditText) getActivity().findViewById(R.id.txtActivityFreepass_LastName)).setEnabled(true);
					((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Phone)).setEnabled(true);
					((EditText) getActivity().findViewById(R.id.txtActivityFreepass_Email)).setEnabled(true);
					((Spinner) getActivity().findViewById(R.id.spinnerFreepass_PhoneType)).setEnabled(true);
				}
			}
			catch(Exception e) {}
		     		
	    }
	}
	
}
