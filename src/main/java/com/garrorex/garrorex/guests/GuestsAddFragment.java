/*
 * Collects a new VIP guest's name, phone, phone type and club, either typed in or filled from a
 * picked contact, validates them and submits them in a background task. Club selection and contact
 * picking both return through onActivityResult and are told apart by request codes 0 and 1.
 * OnClick_Save validates the input, then ProcessRequest locks the form, calls CreateVIPGuest off
 * the UI thread and shows a success or error dialog. The fragment is retained, and isTaskRunning
 * and pendingResult carry an in-flight request and its undelivered result into the next
 * onCreateView and onResume.
 */
package com.garrorex.garrorex.guests;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

public class GuestsAddFragment extends Fragment {

	public static final String SOURCE = "com.garrorex.garrorex.freepass.vip";
	
	BaseActivity base;
	Button btnSave, btnGetFromContacts;
	TextView tvClub;
	Spinner spinnerPhonetypes;	
	private EditText firstNameET, lastNameET, phoneET;
	/**
	 * club is static, so the chosen club is shared by every instance of this fragment and outlives
	 * any one of them.
	 */
	static Club club;
	private ProgressBar pBar;
	/**
	 * True from onPreExecute until onPostExecute. onCreateView reads it to restore the busy state
	 * on a rebuilt view.
	 */
	private boolean isTaskRunning;
	/**
	 * Holds a result that arrived while no dialog could be shown. onResume replays it and clears
	 * it.
	 */
	private String pendingResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) this.getActivity();
		// Arguments come from newInstance. Without them, the static club keeps whatever value it
		// already had.
		if (getArguments() != null) {
			club = (Club) getArguments().getSerializable("selectedClub");
		}
        // Because the instance is retained, a ProcessRequest started before a rotation still
        // updates this same fragment's fields, and it reaches the new views through pBar and the
        // other fields that onCreateView reassigns.
        setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.guests_fragment_add, container, false);
		
		base = (BaseActivity) this.getActivity();
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_GuestsAdd));
		
		btnSave = (Button) v.findViewById(R.id.btnActivityGuests_Process);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClick_Save(v);
			}
		});

		btnGetFromContacts = (Button) v.findViewById(R.id.btnActivityGuests_GetFromContacts);
		btnGetFromContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetFromContacts_Click(v);
			}
		});
		
		tvClub = (TextView) v.findViewById(R.id.tvActivityGuests_ClubName);
		tvClub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClick_Club(v);
			}
		});
		
		firstNameET = (EditText) v.findViewById(R.id.txtActivityGuests_FirstName);
		lastNameET = 	(EditText) v.findViewById(R.id.txtActivityGuests_LastName);
		phoneET = 	(EditText) v.findViewById(R.id.txtActivityGuests_Phone);
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// A request from before the view was rebuilt is still running, so the spinner is shown and
		// the form is locked again.
		if(isTaskRunning)
		{
			pBar.setVisibility(View.VISIBLE);
			disableItems();
		}

		spinnerPhonetypes = (Spinner) v	.findViewById(R.id.spinnerGuests_PhoneType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.phonetypes, android.R.layout.simple_spinner_item); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinnerPhonetypes.setAdapter(adapter);
		// The spinner starts on the last entry of the phonetypes array.
		spinnerPhonetypes.setSelection((adapter.getCount()-1));
		
		return v;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The club is set again here because the view may have been rebuilt while the static club
		// already holds a choice.
		if(club != null)
			tvClub.setText(club.getDescription());
		if(pendingResult != null)
		{
			// The result is cleared before it is replayed, so it is shown once. onPostExecute
			// stores it again if the state is still saved.
			String result = pendingResult;
			pendingResult = null;
			// A new ProcessRequest is used only for its onPostExecute. Calling it directly runs on
			// the UI thread and starts no background work.
			new ProcessRequest().onPostExecute(result);
		}
	}


@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	// Request code 0 is the club picker from OnClick_Club, whose reply carries the Club under the
	// club extra. The club text turns black once a club is chosen.
	if (requestCode == 0 && data != null)  
	{
		club = (Club)data.getSerializableExtra("club");
		tvClub.setText(club.getDescription());
		tvClub.setTextColor(Color.BLACK);
	}
	// Request code 1 is the contact picker from GetFromContacts_Click, and data.getData() is the
	// URI of the picked contact.
	if (requestCode == 1 && data != null)  
	{
		Uri contact = data.getData();

        if (contact == null) {
        	return;
		}
		else
		{
		    Cursor c = null;
		    ContentResolver cr = App.AppContext().getContentResolver();   
			String firstName = "";
			String lastName = "";
			String phone = "";
			int phoneTypeID=0;
		    try{
			    // Columns are read by position (0 is _ID, 1 is DISPLAY_NAME, 2 is
			    // HAS_PHONE_NUMBER), so the order of this array must match the indexes used below.
			    String[] projection = new String[] {
			        ContactsContract.Contacts._ID,
			        ContactsContract.Contacts.DISPLAY_NAME, 
			        ContactsContract.Contacts.HAS_PHONE_NUMBER, };    	
			    
			    c = App.AppContext().getContentResolver().query(contact, projection, null, null, null); 
			    if (c != null && c.moveToFirst()) {
					String id = c.getString(0);
					int hasPhone = c.getInt(2);
					String name = c.getString(1);
					// With a comma, the text before it is the last name, so Smith, Jane gives last
					// Smith and first Jane. Otherwise the first space splits the name, so Jane Ann
					// Smith gives first Jane and last Ann Smith. A single word becomes the first
					// name only.
					int idx = name.indexOf(",");
					if (idx > -1){
						lastName = name.substring(0,idx).trim();
						firstName = name.substring(idx + 1).trim();
					}
					else{
						idx = name.indexOf(" ");
						if (idx > -1){
							firstName = name.substring(0,idx).trim();
							lastName = name.substring(idx).trim();
						}
						else
							firstName = name;
					}

					// Phone rows are queried by the contact's ID. Each row overwrites phone and
					// phoneTypeID, so the last number listed is the one kept.
					if (hasPhone > 0) {
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[]{id}, null);
						
						while (pCur.moveToNext()) 
						{
							phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							// Contact phone types map to spinner positions 0, 1 and 2 for home,
							// mobile and work. Every other type also maps to 2.
							switch(type)
							{
							   case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							       phoneTypeID=0;
							       break;
							   case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							       phoneTypeID=1;
							       break;
							   case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							       phoneTypeID=2;
							       break;
							   default:
							       phoneTypeID=2;
							       break;
							}
						}      
						pCur.close();
					}
					// The fields are filled only when the contact row was found. An exception
					// thrown earlier skips these lines and leaves the form as it was.
					firstNameET.setText(firstName);
					lastNameET.setText(lastName);
					phoneET.setText(phone);
					spinnerPhonetypes.setSelection(phoneTypeID);
			    }
			} catch (Exception ex) {
			}
		    finally {
		    	// The contact cursor is closed whether or not the lookup succeeded.
		    	if(c != null)
		    		c.close();
		     }	
		}
	}		
}


	private void OnClick_Club(View v) {
		App.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectClub");
		Intent i = new Intent(getActivity(), FindClubActivity.class);
	    i.putExtra("startforresult", "x");
	    // Request code 0 sends the reply to the club branch of onActivityResult.
	    startActivityForResult(i, 0);
	}
	
	private void GetFromContacts_Click(View v) {
        App.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectfromContacts");
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 sends the picked contact to the contact branch of onActivityResult.
        startActivityForResult(intent, 1);
	}
	
	
	private void OnClick_Save(View v) {
        App.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_Submit");
		String firstName = firstNameET.getText().toString().trim() ;
		String lastName = lastNameET.getText().toString().trim();
		String phone = phoneET.getText().toString().trim();
		String phonetype = spinnerPhonetypes.getSelectedItem().toString();
		
		// Each failed check adds one line to the message. An empty builder after all the checks
		// means the input passed.
		StringBuilder msg = new StringBuilder();
		
		Validators v1 = new Validators();
		if(club == null) msg.append(getString(R.string.freePass_club) + "\n");
		
		// A blank field and a malformed one get different messages, and the format check runs only
		// on non-empty text.
		if(firstName.equals(""))
			msg.append(getString(R.string.freePass_firstName) + "\n");
		else if(!v1.isPersonName(firstName))
			msg.append(getString(R.string.freePass_iFirstName) + "\n");
		
		if(lastName.equals(""))
			msg.append(getString(R.string.freePass_lastName) + "\n");
		else if(!v1.isPersonName(lastName))
			msg.append(getString(R.string.freePass_iLastName) + "\n");
		
		if(phone.equals(""))
			msg.append(getString(R.string.freePass_phone) + "\n");
		else if(!v1.isPhoneNumber(phone))
			msg.append(getString(R.string.freePass_iPhone) + "\n");

		// The phone-type check is text-based: any selected item whose text contains Type counts as
		// not chosen.
		if(phonetype.contains("Type"))
			msg.append(getString(R.string.phonetype) + "\n");
		
		// All errors are shown together in one dialog, whose fragment tag is the message text
		// itself.
		if (msg.length() != 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FreePassDialogFragment dialog = FreePassDialogFragment.newInstance(msg.toString(), getString(R.string.freePass_inputError), "error", "");
			dialog.show(fm, msg.toString());
		}
		else
		{
		    // The guest is submitted only when WarnIfNoConnection returns true. doInBackground
		    // reads the five arguments by position. club is non-null here, because a null club
		    // would have added an error above.
		    if (Lib.WarnIfNoConnection()){
		        new ProcessRequest().execute(firstName, lastName, phone, phonetype,club.getClubId());
		    }	
		}
	}

	/**
	 * enableItems and disableItems toggle the same six controls. The phone-type spinner is in
	 * neither method.
	 */
	private void enableItems()
	{
		tvClub.setEnabled(true);
		btnGetFromContacts.setEnabled(true);
		btnSave.setEnabled(true);
		firstNameET.setEnabled(true);
		lastNameET.setEnabled(true);
		phoneET.setEnabled(true);
	}

	private void disableItems()
	{
		tvClub.setEnabled(false);
		btnGetFromContacts.setEnabled(false);
		btnSave.setEnabled(false);
		firstNameET.setEnabled(false);
		lastNameET.setEnabled(false);
		phoneET.setEnabled(false);
	}

    /**
     * Sends the guest off the UI thread. An empty-string result means success, and any other text
     * is shown as the error message. An exception leaves the default error.
     */
    private class ProcessRequest  extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            String ret = "error";
            try
            {
            	Guest guest = new Guest();
            	guest.FirstName = args[0];
            	guest.LastName = args[1];
            	guest.PhoneNumber = args[2];
            	guest.PhoneType = args[3];
            	// args[4] is the club ID as text. A non-numeric value throws, which is caught and
            	// returns error.
            	guest.ClubID = Integer.parseInt(args[4]);

                com.garrorex.api.Lib l=new com.garrorex.api.Lib();
                ret = l.CreateVIPGuest(getActivity().getApplicationContext(), guest);
            }
            catch(Exception ex){}

            return ret;
        }
        
        @Override
        protected void onPreExecute() {
        	pBar.setVisibility(View.VISIBLE);
        	// This is set on the UI thread before doInBackground starts, so a view rebuilt during
        	// the request restores the busy state.
        	isTaskRunning = true;
        	disableItems();

        }
        
        @Override
        protected void onPostExecute(String result) {
        	try
        	{
        		// The progress bar is hidden and the controls re-enabled even when the view is
        		// not on screen, so the form is usable when it returns.
        		isTaskRunning = false;
        		pBar.setVisibility(View.GONE);
        		enableItems();

        		// When no dialog can be shown now, the result is kept and shown from onResume.
        		if(getActivity() == null || getActivity().getSupportFragmentManager().isStateSaved())
        		{
        			pendingResult = result;
        			return;
        		}


            	// On success the vip dialog is shown. Otherwise the returned text is used as both
            	// the dialog message and its fragment tag.
            	if(result.equals("")){
	    			FragmentManager fm = getActivity().getSupportFragmentManager();
					FreePassDialogFragment dialog = FreePassDialogFragment.newInstance(getString(R.string.guessPass_guestPassCreatedMessage), getString(R.string.freePass_guestPassCreated), "vip", "");
					dialog.show(fm, getString(R.string.guessPass_guestPassCreatedMessage));        
					
	    		}
            	else
            	{
	    			FragmentManager fm = getActivity().getSupportFragmentManager();
					FreePassDialogFragment dialog = FreePassDialogFragment.newInstance(result, getString(R.string.freePass_errorAdding), "error", "");
					dialog.show(fm, result);
            	}
        	}
        	catch(Exception e){}
        
        }
    }
    
    /**
     * Creates the fragment with the club stored in its arguments under selectedClub, which
     * onCreate reads back. A null club is stored as it is.
     */
    public static GuestsAddFragment newInstance(Club selectedClub) {

		Bundle args = new Bundle();
		args.putSerializable("selectedClub", selectedClub);
		GuestsAddFragment fragment = new GuestsAddFragment();

		fragment.setArguments(args);
		return fragment;

	}
}
