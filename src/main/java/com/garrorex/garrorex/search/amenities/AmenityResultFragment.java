package com.garrorex.garrorex.search.amenities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.clubs.SearchClubsAdapter;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class AmenityResultFragment extends Fragment {
	// Search location (GPS or city) and the selected amenity
	private double latitude, longitude;
	private String amenity, city;
	// ListView
	private ListView listView;
	// The adapter that fills our ListView
	private SearchClubsAdapter adapter;

	// All Clubs and our reference to the parent activity
	private ArrayList<Club> clubs;
	private BaseActivity base;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so onCreateView can set the action bar subtitle; the activity must be a
		// BaseActivity.
		this.base = (BaseActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys match both newInstance overloads. The coordinate overload never sets
		// "citySelection", so city reads null.
		amenity = getArguments().getString("selectedAmenity");
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		city = getArguments().getString("citySelection");
		// Without an amenity the user is sent back to SearchActivity and clubs stays null, so the
		// list gets no data.
		if (amenity == null) {
			Intent i = new Intent(getActivity(),SearchActivity.class);
			startActivity(i);
		} else {
			ClubDBOpenHelper club = ClubDBOpenHelper.getInstance(App
					.AppContext());
			club.initializeDatabase(this.getActivity().getFilesDir().getPath());
			club.open();
			// A null city means the coordinate query is used.
			if(city==null){
				clubs = (ArrayList<Club>) club.getNearestClubs(latitude, longitude, amenity);
			}else{
				clubs = (ArrayList<Club>) club.getNearestClubs(city, amenity);
			}
			
			club.close();
		}
		// A retained fragment keeps its club list across configuration changes, so this query is
		// not repeated.
		setRetainInstance(true);
	}

	public static AmenityResultFragment newInstance(double latitude,
			double longitude, String amenitiy) {
		Bundle args = new Bundle();
		args.putString("selectedAmenity", amenitiy);
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);

		AmenityResultFragment fragment = new AmenityResultFragment();
		fragment.setArguments(args);
		return fragment;
	}
	public static AmenityResultFragment newInstance(String city,
			String amenitiy) {
		Bundle args = new Bundle();
		args.putString("selectedAmenity", amenitiy);
		args.putString("citySelection", city);

		AmenityResultFragment fragment = new AmenityResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.search_fragment_list, parent,
				false);
		base.getSupportActionBar().setSubtitle(
				amenity);
		// Stores a reference to the ListView in Club List
		listView = (ListView) rootView.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(rootView.findViewById(R.id.View_EmptyView));
		// Create the adapter which needs to know the context and our
		// ArrayList of clubs
		adapter = new SearchClubsAdapter(getActivity(), clubs);
		// Finally populate our ListView with our adapter and make list
		// clickable
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// Create an onItemClickListener to detect and grab the click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				App.TrackEvent(
						getResources().getString(R.string.event_cat_amenities),
						"Amenities", "Select Club w.amenity");
				Intent i = new Intent(getActivity(), ClubDetailActivity.class);
				// Before sending the user to the club, get the selected clubId
				i.putExtra("selectedClub", adapter.getClub(position)
						.getClubId());
				startActivity(i);
			}
		});
		return rootView;
	}
}
