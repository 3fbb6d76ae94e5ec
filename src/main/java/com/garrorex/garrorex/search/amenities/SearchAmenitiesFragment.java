package com.garrorex.garrorex.search.amenities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchAmenitiesFragment extends Fragment {
	// The fragment's view components
	private ListView listView;
	// The adapter used to fill our ListView
	private SearchAmenitiesAdapter adapter;
	// The currently selected city
	private String city;
	// Amenities arraylist that's used to populate the adapter
	private ArrayList<String> amenities;
	private double latitude, longitude;
	private String zipcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the fragment keeps the city, coordinates and loaded amenities across
		// configuration changes.
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.search_fragment_list, container,
				false);
		// Get a reference to our listView and set in the Empty view
		listView = (ListView) v.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(v.findViewById(R.id.View_EmptyView));

		// Define a listener that responds to clicks on an item in the listView
		// and use id to get item detail
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position,
					long id) {
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),
						"Amenities", "S_SelectAmenity");
				String amenityName = adapter.getAmenity(position);
				Intent i = new Intent(getActivity(), AmenityResultActivity.class);
				// With no city, the coordinates are sent instead. AmenityResultActivity treats a
				// missing city extra as a coordinate search.
				if(city==null){
					i.putExtra("latitude", latitude);
					i.putExtra("longitude", longitude);
				}else{
					i.putExtra("citySelection", city);
				}
				i.putExtra("selectedAmenity", amenityName);
				startActivity(i);
			}
		});

		return v;
	}

	// Provide two polymorphic methods
	// One takes a latitude and longitude and the other just takes a city name
	public void lookupNearestClubs(double latitude, double longitude,
			String zipcode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		// Clearing the city makes the coordinate branch win everywhere else.
		city = null;
	}

	/**
	 * The coordinates and zipcode from an earlier call are kept, but a non-null city always takes
	 * precedence over them.
	 */
	public void lookupNearestClubs(String city) {
		this.city = city;
	}

	private void saveUserInput(String userInput) {
		try {
			PreferenceManager
					.getDefaultSharedPreferences(App.AppContext()).edit()
					.putString("userInputString", userInput).commit();
		} catch (Exception e) {
		}
	}

	public void refreshTable() {
		// Each call starts a new task; earlier tasks are not cancelled.
		new ShowNearestAmenities().execute();
	}

	private class ShowNearestAmenities extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
			// Init the file system and CRUD to the database
			ClubDBOpenHelper club = ClubDBOpenHelper.getInstance(App
					.AppContext());
			String relativeFilePath = App.AppContext().getFilesDir().getPath();
			club.initializeDatabase(relativeFilePath);
			club.open();
			// Launch the query to get the nearest amenities
			if(city==null){
				// The database is queried off the UI thread. The adapter is only replaced in
				// onPostExecute.
				amenities = club.getNearestAmenities(latitude, longitude);
			}else{
				amenities = club.getNearestAmenities(city);
			}
			
			club.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// An empty or null result leaves the previous list and saved input untouched.
				if (amenities != null && amenities.size() > 0) {
					if (city == null) {
						// Saved under "userInputString" so SearchInputFragment shows it and
						// searches it again on its next view creation.
						saveUserInput(zipcode);
					} else {
						saveUserInput(city);
					}
					if (getActivity() != null && listView != null) {
						adapter = new SearchAmenitiesAdapter(getActivity(),
								amenities);
						if (adapter != null) {
							listView.setAdapter(adapter);
						}
					}
				}
			} catch (Exception e) {
				Log.e("SearchAmenitiesFragment", "Failed to show amenities", e);
			}
		}
	}
}
