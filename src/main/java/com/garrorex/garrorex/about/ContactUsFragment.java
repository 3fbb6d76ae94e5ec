/*
 * Shows a phone number and email address for contacting a club and acts on taps on either one.
 * Search fills in the phone from the local club database, either the first club found for given
 * coordinates or city on a background task, or a random Canadian club when no location is given
 * and the brand id is 1. Tapping the phone opens the dialer, and tapping the email opens a chooser
 * for a message addressed to the layout's email text.
 */
package com.garrorex.garrorex.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("deprecation")
public class ContactUsFragment extends Fragment {
	/***********************************
	 * Fields
	 ***********************************/
	private TextView txtPhone, txtEmail;

	/***********************************
	 * Overridden Methods
	 ***********************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_fragment_contactus, container,
				false);

		txtPhone = (TextView) v.findViewById(R.id.txtPhone);

		txtPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {

					App.TrackEvent(getResources().getString(R.string.event_cat_contactus),
							"Contact Us", "ContactUs_ClickPhone#");
                    TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    // Dialing is offered only on devices with a phone radio; on other devices the
                    // tap is tracked but does nothing else.
                    if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // The number is whatever the phone text shows at tap time, so it reflects
                        // the latest Search result.
                        callIntent.setData(Uri.parse("tel:"
										+ txtPhone.getText().toString().trim()));
                        startActivity(callIntent);
                    }
				} catch (ActivityNotFoundException activityException) {
				}
			}
		});

		txtEmail = (TextView) v.findViewById(R.id.txtEmail);

		String emailstr = txtEmail.getText().toString();
		// Read once when the view is built; text later set on txtEmail does not change the address
		// used.
		final String contactemail = emailstr.trim();

		txtEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				App.TrackEvent(getResources().getString(R.string.event_cat_contactus),
						"Contact Us", "ContactUs_ClickEmailLink");

				Intent email = new Intent(Intent.ACTION_SEND);
                Util util = new Util();
                CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                // The subject line carries the member's barcode only when a saved CustomerBasic
                // object can be loaded; otherwise no subject is set.
                if(customerBasic!=null) {
                    email.putExtra(Intent.EXTRA_SUBJECT, "Barcode:"
                            + customerBasic.BarcodeID);
                }
				email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { contactemail });
				email.setType("text/html");
				startActivity(Intent.createChooser(email,
						"Choose an Email client:"));
			}
		});
		return v;
	}

	/***********************************
	 * Public Methods
	 ***********************************/
	public void Search(double latitude, double longitude, int search,
			String zipCode) {
		// Only a latitude above 0 counts as a real location, so 0 or a negative value falls
		// through to the brand check.
		if (latitude > 0) {
			new RetreiveByLatLong().execute(latitude, longitude);
		} else {
			// For any brand id other than 1, no location means the phone text is left as it was.
			if(App.BrandId == 1){
				// canada
				PickRandomCanadianClub();
			}
		}
	}

	/**
	 * Runs on the calling thread, not in a background task like the other two lookups, so the
	 * database work happens on the UI thread when called from there.
	 */
	private void PickRandomCanadianClub(){
		String phone = "";
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		String path = App.AppContext().getFilesDir().getPath();
		// The database must be initialized at the files directory and opened before it is queried,
		// and it is closed before the result is used.
		clubDb.initializeDatabase(path);
		clubDb.open();
		ArrayList<Club> clubs = (ArrayList<Club>) clubDb.getCanadianClubs();
		clubDb.close();

		if (clubs.size() > 0) {
			Random rand = new Random();
			// nextInt(size) gives an index from 0 to size minus 1; for example, with 5 clubs it is
			// 0 to 4.
			int idx = rand.nextInt(clubs.size());
			phone = clubs.get(idx).getPhone();
		}

		// An empty club list leaves phone as the empty string, which clears the phone text.
		txtPhone.setText(phone);
	}

	public void Search(String city, int search) {
		// An empty city string takes the same fallback as a non-positive latitude.
		if (city.length() > 0) {
			new RetreiveByCity().execute(city);
		}else{
			if(App.BrandId == 1){
				// canada
				PickRandomCanadianClub();
			}
		}
	}



	/***********************************
	 * Private Classes
	 ***********************************/
	private class RetreiveByCity extends AsyncTask<String, Void, String> {
		/***********************************
		 * Fields
		 ***********************************/
		private String phone = "";

		/***********************************
		 * Overridden Methods
		 ***********************************/
		@Override
		protected String doInBackground(String... args) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper
					.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			ArrayList<Club> clubs = (ArrayList<Club>) clubDb
					.getNearestClubs(args[0]);
			clubDb.close();

			if (clubs.size() > 0) {
				// Only the first club in the returned list is used.
				phone = clubs.get(0).getPhone();
			}

			return phone;
		}

		@Override
		protected void onPostExecute(String result) {
			// Exceptions from updating the view after the task finishes are caught and ignored,
			// leaving the phone text unchanged.
			try {
				txtPhone.setText(result);
			} catch (Exception e) {
			}
		}
	}

	private class RetreiveByLatLong extends AsyncTask<Double, Void, String> {
		/***********************************
		 * Fields
		 ***********************************/
		private String phone = "";
		private double latitude, longitude;

		/***********************************
		 * Overridden Methods
		 ***********************************/
		@Override
		protected String doInBackground(Double... args) {
			// The coordinates arrive as the first two varargs, in the order execute was called
			// with.
			latitude = args[0];
			longitude = args[1];
			ClubDBOpenHelper clubDb = ClubDBOpenHelper
					.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			ArrayList<Club> clubs = (ArrayList<Club>) clubDb.getNearestClubs(
					latitude, longitude);
			clubDb.close();

			if (clubs.size() > 0) {
				phone = clubs.get(0).getPhone();
			}

			return phone;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				txtPhone.setText(result);
			} catch (Exception e) {
			}
		}
	}

}
