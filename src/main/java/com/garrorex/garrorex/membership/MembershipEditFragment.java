/*
 * Lets the member view and change contact and address details. onCreate starts
 * RetrieveCustomerInfo, whose result fills the fields through onTaskFinished. Editing any field
 * turns on the options menu, and Save runs validate, which either shows a dialog listing the bad
 * fields or copies the values into customerBasic and starts SaveCustomerInfo. isTaskRunning is
 * shared by the tasks and onCreateView, so the progress bar stays up and the fields stay disabled
 * while a task is out, even when the view is rebuilt on the retained instance. A successful save
 * returns an "updated" extra and closes the activity.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;

import java.util.ArrayList;

public class MembershipEditFragment extends Fragment implements TextWatcher
{

	private ProgressBar pBar;
	private EditText emailEditText, addresssEditText, address2EditText, cityEditText, stateEditText, zipEditText;
	private EditText homeEditText, cellEditText, workEditText;
	private TextView barcodeTextView;
	private Lib lib;
	private Util util;
	private CustomerBasic customerBasic;
	/**
	 * Set in onCreate and onTaskStarted and cleared when a task ends; onCreateView reads it so a
	 * rebuilt view still shows the progress bar while a load or save is pending.
	 */
	private boolean isTaskRunning;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		lib = new Lib();
		util = new Util();
		
		// The load starts before any view exists; the flag set next lets onCreateView show the
		// progress bar once the view is built.
		new RetrieveCustomerInfo().execute();
		
		isTaskRunning = true;

		// With the instance retained, onCreate is not run again on a configuration change, so
		// customerBasic, the flag and the running task carry over and the load is not restarted.
		setRetainInstance(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.membership_fragment_edit, container, false);
		 
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		emailEditText = (EditText) v.findViewById(R.id.editText_MembershipEmail);
		homeEditText = (EditText) v.findViewById(R.id.editText_MembershipHome);
		cellEditText = (EditText) v.findViewById(R.id.editText_MembershipCell);
		workEditText = (EditText) v.findViewById(R.id.editText_MembershipWork);
		addresssEditText = (EditText) v.findViewById(R.id.editText_MembershipAddress);
		address2EditText = (EditText) v.findViewById(R.id.editText_MembershipAddress2);
		cityEditText = (EditText) v.findViewById(R.id.editText_MembershipCity);
		stateEditText = (EditText) v.findViewById(R.id.editText_MembershipState);
		zipEditText = (EditText) v.findViewById(R.id.editText_MembershipZip);
		
		barcodeTextView = (TextView) v.findViewById(R.id.textView_barcodeID);
		
		// Disabling the fields here stops edits before onTaskFinished overwrites them with the
		// loaded values.
		if (isTaskRunning)
		{
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{		
		super.onCreateOptionsMenu(menu, inflater);
		// Reached only after setHasOptionsMenu(true), which onTextChanged calls on the first edit,
		// so Save appears only once the member has changed something.
		inflater.inflate(R.menu.membership_menu_edit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menu_MembershipSave)
		{
			validate();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
		
	/**
	 * Builds one line per failing field in message. Email and the three phones are checked only
	 * when non-empty, while address, city and a two-letter state are required; address2 is never
	 * checked. For example, a cell of "12" and an empty city give two lines, so the dialog opens
	 * and nothing is saved.
	 */
	private void validate()
	{
		Validators valid = new Validators();
		StringBuilder message = new StringBuilder();
		
		String email = emailEditText.getText().toString().trim();
		if (email.length() > 0)
		{
			if (!valid.isEMailAddress(email))
			{
				message.append(getString(R.string.membership_email) + "\n");
			}
		}

		String home = homeEditText.getText().toString().trim();
		if (home.length() > 0)
		{
			if (!valid.isPhoneNumber(home))
			{
				message.append(getString(R.string.membership_home) + "\n");
			}
		}

		String cell = cellEditText.getText().toString().trim();
		if (cell.length() > 0)
		{
			if (!valid.isPhoneNumber(cell))
			{
				message.append(getString(R.string.membership_cell) + "\n");
			}
		}
		
		String work = workEditText.getText().toString().trim();
		if (work.length() > 0)
		{
			if (!valid.isPhoneNumber(work))
			{
				message.append(getString(R.string.membership_work) + "\n");
			}
		}
		
		String address = addresssEditText.getText().toString().trim();
		if (address.length() == 0)
		{
			message.append(getString(R.string.membership_address) + "\n");
		}

		String address2 = address2EditText.getText().toString().trim();

		String city = cityEditText.getText().toString().trim();
		if (city.length() == 0)
		{
			message.append(getString(R.string.membership_city) + "\n");
		}
		
		String state = stateEditText.getText().toString().trim();
		// The length test runs first, so a state such as "Ohio" fails without reaching isState.
		if (state.length() != 2 || !valid.isState(state))
		{
			message.append(getString(R.string.membership_state) + "\n");
		}
		
		String zip = zipEditText.getText().toString().trim();
		// Zip is optional and its format follows the state: US states use isZipCode and Canadian
		// ones isCanadianPostalCode. For any other state the zip is saved unchecked.
		if (valid.isStateUS(state))
		{
			if (zip.length() > 0)
			{
				if (!valid.isZipCode(zip))
				{
					message.append(getString(R.string.membership_zip) + "\n");
				}
			}
		}
		else if (valid.isStateCanada(state))
		{
			if (zip.length() > 0)
			{
				if (!valid.isCanadianPostalCode(zip))
				{
					message.append(getString(R.string.membership_zip) + "\n");
				}
			}
		}

		if (message.length() != 0)
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			MembershipDialogFragment dialogPrompt = MembershipDialogFragment.newInstance(message.toString());
			// The message text also serves as the fragment tag.
			dialogPrompt.show(fm, message.toString());
		}
		else
		{
			// customerBasic is non-null here: Save only appears after a watched field changes, and
			// the watchers are attached only by onTaskFinished, which runs only when
			// RetrieveCustomerInfo got a record.
			customerBasic.Email = email;
			customerBasic.HomePhone = home;
			customerBasic.MobilePhone = cell;
			customerBasic.WorkPhone = work;
			customerBasic.Address = address;
			customerBasic.Address2 = address2;
			customerBasic.City = city;
			customerBasic.State = state;
			customerBasic.Zipcode = zip;
			
			new SaveCustomerInfo().execute();
			
			// The event is tracked when the save starts, before its outcome is known.
			App.TrackEvent(getResources().getString(R.string.event_cat_membership), "M_Profile_Edit", "Profile_Edit_Save");
		}
	}
	
	/**
	 * Loads the customer record off the main thread. If it throws, customerBasic keeps its
	 * previous value (null on first open), and onTaskFinished is skipped when that is null. The
	 * progress bar then goes, the fields stay disabled and the member is told.
	 */
	private class RetrieveCustomerInfo extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				customerBasic = lib.GetCustomerInfo(getActivity());
			}
			catch (Exception e)
			{
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (customerBasic != null)
					onTaskFinished();
				else
				{
					isTaskRunning = false;
					pBar.setVisibility(View.GONE);
					MembershipDialogFragment.newInstance("Unable to load your account information. Please try again later.").show(getActivity().getSupportFragmentManager(), null);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Passes the edited customerBasic to lib.UpdatedMemberInfo. On success it fetches the account
	 * profile again, stores it under "AccountProfile" and raises
	 * MembershipProfileFragment.updateContent. An exception keeps the current value of updated, so
	 * a failure in the refresh after a successful update still returns true.
	 */
	private class SaveCustomerInfo extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			onTaskStarted();
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean updated = false;
			
			try
			{
				updated = lib.UpdatedMemberInfo(App.AppContext(), customerBasic);
				
				if (updated)
				{
					ArrayList<AccountProfile> accountProfile = lib.GetAccountProfile(App.AppContext());
					
					util.SaveObject(App.AppContext(), "AccountProfile", accountProfile);
					
					// This static flag is read by the profile screen; once it is true, that screen
					// skips starting its refresh service.
					MembershipProfileFragment.updateContent = true;
				}
				
			}
			catch (Exception e)
			{
			}
			
			return updated;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				 if (result)
				 {
					// The bar shown by onPreExecute is still up, so onTaskFinished refills the
					// fields from customerBasic and hides it.
					onTaskFinished();
					
					Intent i = new Intent();
					// The profile fragment decides whether to reload from this extra alone and
					// does not look at the result code.
					i.putExtra("updated", result);
					getActivity().setResult(Activity.RESULT_CANCELED, i);
					
					getActivity().finish();
				 }
				 else 
				 {
					isTaskRunning = false;
					// Fields are re-enabled only if the progress bar is on screen; otherwise they
					// keep their current state.
					if (pBar.isShown())
					{
						pBar.setVisibility(View.GONE);
						enableItems(true);
					}
					// The dialog shows whatever lib.getMessage() returns after the update call.
					MembershipDialogFragment.newInstance(lib.getMessage()).show(getActivity().getSupportFragmentManager(), null);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public void onTaskStarted()
	{
		isTaskRunning = true;
		pBar.setVisibility(View.VISIBLE);
		enableItems(false);
	}
	
	/**
	 * Acts only while the progress bar is shown. The fields are filled before the watchers are
	 * attached, so loading the values does not fire onTextChanged and does not reveal the Save
	 * menu.
	 */
	public void onTaskFinished()
	{
		if (pBar.isShown())
		{
			isTaskRunning = false;

			emailEditText.setText(customerBasic.Email);
			homeEditText.setText(customerBasic.HomePhone);
			cellEditText.setText(customerBasic.MobilePhone);
			workEditText.setText(customerBasic.WorkPhone);
			addresssEditText.setText(customerBasic.Address);
			address2EditText.setText(customerBasic.Address2);
			cityEditText.setText(customerBasic.City);
			stateEditText.setText(customerBasic.State);
			zipEditText.setText(customerBasic.Zipcode);
			
			barcodeTextView.setText(customerBasic.BarcodeID);
			
			emailEditText.addTextChangedListener(this);
			homeEditText.addTextChangedListener(this);
			cellEditText.addTextChangedListener(this);
			workEditText.addTextChangedListener(this);
			addresssEditText.addTextChangedListener(this);
			address2EditText.addTextChangedListener(this);
			cityEditText.addTextChangedListener(this);
			stateEditText.addTextChangedListener(this);
			zipEditText.addTextChangedListener(this);
			
			enableItems(true);
			pBar.setVisibility(View.GONE);
		}
    }

	@Override
	public void afterTextChanged(Editable s)
	{}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any change in a watched field turns on the options menu that holds Save.
		setHasOptionsMenu(true);
	}
		
	/**
	 * The barcode view is display-only and is not toggled here.
	 */
	private void enableItems(boolean value)
	{
		emailEditText.setEnabled(value);
		homeEditText.setEnabled(value);
		cellEditText.setEnabled(value);
		workEditText.setEnabled(value);
		addresssEditText.setEnabled(value);
		address2EditText.setEnabled(value);
		cityEditText.setEnabled(value);
		stateEditText.setEnabled(value);
		zipEditText.setEnabled(value);
	}
}
