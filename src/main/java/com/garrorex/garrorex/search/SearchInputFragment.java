package com.garrorex.garrorex.search;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.PostalCodeDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Validators;

import java.util.ArrayList;
import java.util.List;

public class SearchInputFragment extends Fragment {
	// The fragment's view components
	private Button gpsButton;
	private AutoCompleteTextView userInputEditText;

	// User's input
	private String userInput;
	private ArrayList<String> cities;

	private Validators validator;
	/**
	 * Static, so the value is shared by every instance; onCreate resets it from the arguments and
	 * setSearchFrom changes it for all of them.
	 */
	private static boolean fromMap = false;

	/**
	 * When true, a Canadian lookup that finds nothing falls back to 0.0, 0.0 instead of the
	 * default Canada coordinates.
	 */
	public boolean ContactUs = false;

	// We need a listener named after our parent's activity that way we can
	// get notified when any click happens and manage the communication
	// between fragments.
	// @formatter:off
	public interface OnNewSearchRequestListener {
		/**
		 * The GPS button sends flag 0; a postal code lookup from RetreiveLatLong sends flag 1.
		 */
		public void onNewSearchRequest(double latitude, double longitude,
				int flag, String zip);

		/**
		 * The flag is always 1 here, for a city name search.
		 */
		public void onNewSearchRequest(String city, int flag);
	}

	// @formatter:on
	// Our listener and other variables
	private OnNewSearchRequestListener mListener;
	// Used to lookup our Latitude and Longitude
	private AsyncTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Since we need to make sure the class is initialized, lets store our
		// mListeners in the class initialization
		try {
			mListener = (OnNewSearchRequestListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewSearchRequestListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		validator = new Validators();
		if (this.getArguments() != null) {
			fromMap = this.getArguments().getBoolean("fromMap");
		} else {
			fromMap = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.search_fragment_input, container,
				false);

		// Store our views in our class
		gpsButton = (Button) v.findViewById(R.id.button_SearchGps);
		userInputEditText = (AutoCompleteTextView) v
				.findViewById(R.id.editText_SearchZipCode);

		// Search from the current GPS location
		gpsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GPSTracker gps = new GPSTracker(getActivity());
				Location gpsLocation = gps.getLocation();
				if (gpsLocation != null) {
					// getZipCode also saves the code to preferences and writes it into the text
					// box, so this runs on the UI thread.
					String postalCode = getZipCode(gpsLocation.getLatitude(),
							gpsLocation.getLongitude());
					mListener.onNewSearchRequest(gpsLocation.getLatitude(),
							gpsLocation.getLongitude(), 0, postalCode);
				} else {
					Toast.makeText(getActivity(), getString(R.string.search_nogps), Toast.LENGTH_SHORT).show();
				}

				// Called whether or not a location was found, so the tracker is released on both
				// paths.
				gps.stopUsingGPS();
			}
		});

		// Gets the data from shared preferences. If there is no saved data, we
		// default.
		userInput = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("userInputString",
						getString(R.string.search_default_postal_code));

		// Set the text of the EditText to be the previous zip code.
		userInputEditText.setText(userInput);

		// If we came from the map activity and pushed back, we don't want to
		// fire off this event twice
		if (!fromMap) {
			// See if we have a valid zipcode to look up first before we update
			// the edittext
			if (userInput.length() > 0
					&& (validator.isZipCode(userInput) || (App.BrandId == 1 && validator
							.isCanadianPostalCode(userInput)))) {
				// Searches once, at view creation, with the saved input. Canadian postal codes
				// count only when App.BrandId is 1, and they pass the same way in the editor
				// listener.
				task = new RetreiveLatLong()
						.execute(new String[] { userInput });
			} else if (validator.isPersonName(userInput)) {
				mListener.onNewSearchRequest(userInput, 1);
			}
		}

		
		//ZIP CODE code.
		// Set up the onEditorActionListener specifically for the zip code
		// editText.
		userInputEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean returnValue = false;
						// Compatibility with hard key press and software press
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

							// Don't let them press it twice since ACTION_DOWN
							// and ACTION_UP will fire.
							if (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
									&& event.getAction() == KeyEvent.ACTION_UP) {
								// Only the key down (or an IME action) runs the search; the
								// matching key up is consumed without searching again.
								return true;
							}

							Lib.HideKeyboard(v);

							// Get the current text from the EditText
							userInput = userInputEditText.getText()
									.toString();
							// See if it's a valid zip and look it up
							if (userInput.length() > 0
									&& (validator.isZipCode(userInput) || (App.BrandId == 1 && validator
											.isCanadianPostalCode(userInput)))) {
								// Kept in the field so onPause can cancel it; a newer lookup
								// replaces the reference, and only that newest task can be
								// cancelled.
								task = new RetreiveLatLong()
										.execute(new String[] { userInputEditText
												.getText().toString() });
							} else if (validator
									.isPersonName(userInputEditText
											.getText().toString())) {
								mListener.onNewSearchRequest(
										userInputEditText.getText()
												.toString(), 1);
							} else {
								// The input is neither a valid postal code nor a name, so nothing
								// is searched.
								Toast.makeText(getActivity(),
										getString(R.string.search_postal),
										Toast.LENGTH_SHORT).show();
							}
							returnValue = true;
						}
						return returnValue;
					}
				});

		// Used to capture the user's selection of a city from the AutoComplete
		// TextView
		userInputEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (validator.isPersonName(userInputEditText.getText()
								.toString())) {
							mListener.onNewSearchRequest(userInputEditText
									.getText().toString(), 1);
							Lib.HideKeyboard(view);
						}
					}
				});

		// Fill the AutoComplete suggestions with all city names
		ClubDBOpenHelper club = ClubDBOpenHelper.getInstance(App.AppContext());
		// The city list is read on the UI thread every time the view is created, and the database
		// is closed again straight after.
		club.initializeDatabase(App.AppContext().getFilesDir().getPath());
		club.open();
		cities = club.getAllCityNames();
		club.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, cities);
		userInputEditText.setAdapter(adapter);
		// END OF ZIP CODE

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancelling a running lookup stops onPostExecute, so the listener is not called after the
		// fragment pauses.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	private void saveUserInput(String userInput) {
		// commit() writes synchronously, so the value is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putString("userInputString", userInput).commit();
	}

	/**
	 * Must run on the UI thread because it sets the text box, and the looked-up code replaces the
	 * saved "userInputString".
	 */
	private String getZipCode(double latitude, double longitude) {
		PostalCodeDBOpenHelper pc = new PostalCodeDBOpenHelper(App.AppContext());
		pc.initializeDatabase(App.AppContext().getFilesDir().getPath());
		pc.open();
		
		String userInput = pc.getZipCode(latitude, longitude);
		
		saveUserInput(userInput);
		userInputEditText.setText(userInput);
		
		pc.close();
		
		return userInput;
	}

	public void setSearchFrom(boolean map) {
		fromMap = map;
	}

	// Used to launch the super expensive lookup functionality so we don't cause
	// lag
	private class RetreiveLatLong extends AsyncTask<String, Void, String> {
		private double latitude, longitude;
		private List<Address> addressList;

		@Override
		protected String doInBackground(String... zip) {
			// Five characters means a US zip, taken from the local postal code database. Input of
			// any other length outside 6 to 7 leaves both coordinates at 0.0.
			if (zip[0].length() == 5) {
				PostalCodeDBOpenHelper pc = new PostalCodeDBOpenHelper(
						App.AppContext());
				pc.initializeDatabase(App.AppContext().getFilesDir().getPath());
				pc.open();
				longitude = pc.getLongitude(zip[0]);
				latitude = pc.getLatitude(zip[0]);
				pc.close();
			}

			// Six or seven characters covers Canadian codes with or without the space, for example
			// 7 for "A1A 1A1".
			if (zip[0].length() == 6 || zip[0].length() == 7) { // Canadian
																// postal codes
				if (Lib.ConnectionState() == -1) { // No connection, so we
													// need to default them.
					if (!ContactUs) {
						latitude = Double
								.parseDouble(getResources().getString(
										R.string.contactUs_defaultCanadaLatitude));
						longitude = Double
								.parseDouble(getResources().getString(
										R.string.contactUs_defaultCanadaLongitude));
					} else {
						latitude = 0.0;
						longitude = 0.0;
					}
				} else {
					Geocoder geocoder = new Geocoder(App.AppContext());
					try {
						// Up to 10 matches are asked for and only the first is used. If the lookup
						// throws, the same defaults as for no match are used.
						addressList = geocoder.getFromLocationName(zip[0], 10);
						if (addressList.size() > 0) {
							latitude = addressList.get(0).getLatitude();
							longitude = addressList.get(0).getLongitude();
						} else {
							if (!ContactUs) {
								latitude = Double
										.parseDouble(getResources().getString(
												R.string.contactUs_defaultCanadaLatitude));
								longitude = Double
										.parseDouble(getResources().getString(
												R.string.contactUs_defaultCanadaLongitude));
							} else {
								latitude = 0.0;
								longitude = 0.0;
							}
						}
					} catch (Exception ee) {
						if (!ContactUs) {
							latitude = Double
									.parseDouble(App.AppContext().getString(
											R.string.contactUs_defaultCanadaLatitude));
							longitude = Double
									.parseDouble(App.AppContext().getString(
											R.string.contactUs_defaultCanadaLongitude));
						}
					}
				}
			}

			// The input is returned unchanged and reaches the listener as the zip.
			return zip[0];
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Exceptions from the listener are swallowed, so a failed callback shows nothing.
				mListener
						.onNewSearchRequest(latitude, longitude, 1, result);
			} catch (Exception e) {
			}
		}
	}

	// This is used as a parameter/argument for the FragmentManager
		public static Fragment newInstance(boolean fromMap) {
			// onCreate reads the "fromMap" key.
			Bundle args = new Bundle();
			args.putBoolean("fromMap", fromMap);

			Fragment fragment = new SearchInputFragment();
			fragment.setArguments(args);
			return fragment;
		}
}
