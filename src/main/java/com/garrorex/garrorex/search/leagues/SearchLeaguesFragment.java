/*
 * Callers set the search point with one of the lookupNearestClubs overloads and then call
 * refreshTable. That queries the local club database in a background task and builds the list
 * adapter when results arrive. A null city selects the coordinate search, both for the query and
 * for the extras sent on a tap. The fragment is retained, so leagues and adapter outlive view
 * recreation, and onCreateView reattaches them.
 */
package com.garrorex.garrorex.search.leagues;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Leagues tab of the search screen: the sports played in leagues at clubs near a point or in a
 * city. A tap lists the clubs offering that league.
 */
public class SearchLeaguesFragment extends Fragment {
	private ListView listView;
	private SearchLeaguesAdapter adapter;
	private String city;
	private ArrayList<String> leagues;
	private double latitude, longitude;
	private String zipcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment_list, container, false);
		listView = (ListView) v.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(v.findViewById(R.id.View_EmptyView));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position, long id) {
				App.TrackEvent(getResources().getString(R.string.event_cat_amenities),
						"Leagues", "S_SelectLeague");
				String league = adapter.getLeague(position);
				Intent i = new Intent(getActivity(), LeagueResultActivity.class);
				// The tap extras follow the same rule as the query: coordinates when city is null,
				// otherwise the city name.
				if (city == null) {
					i.putExtra("latitude", latitude);
					i.putExtra("longitude", longitude);
				} else {
					i.putExtra("citySelection", city);
				}
				i.putExtra("selectedLeague", league);
				startActivity(i);
			}
		});

		// A rebuilt view reuses the retained adapter, or builds one from leagues that are already
		// loaded, so a rotation needs no new query.
		if (adapter == null && leagues != null && leagues.size() > 0) {
			adapter = new SearchLeaguesAdapter(getActivity(), leagues);
		}
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		return v;
	}

	public void lookupNearestClubs(double latitude, double longitude, String zipcode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		// Clearing city is what switches later queries and taps to the coordinates.
		city = null;
	}

	public void lookupNearestClubs(String city) {
		// Setting only the city leaves earlier coordinates in place; they are ignored while city
		// is non-null.
		this.city = city;
	}

	public void refreshTable() {
		new ShowNearestLeagues().execute();
	}

	private class ShowNearestLeagues extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
			ClubDBOpenHelper club = ClubDBOpenHelper.getInstance(App.AppContext());
			String relativeFilePath = App.AppContext().getFilesDir().getPath();
			// The database is initialized from the app's files directory, then opened and closed
			// around each query.
			club.initializeDatabase(relativeFilePath);
			club.open();
			if (city == null) {
				leagues = club.getNearestLeagues(latitude, longitude);
			} else {
				leagues = club.getNearestLeagues(city);
			}
			club.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Only a non-empty result replaces the adapter. An empty result, a detached
				// fragment or any exception, such as a null leagues list, leaves the previous
				// adapter in place.
				if (leagues.size() > 0 && getActivity() != null) {
					adapter = new SearchLeaguesAdapter(getActivity(), leagues);
					if (listView != null) {
						listView.setAdapter(adapter);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
