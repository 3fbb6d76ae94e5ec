/*
 * Lists the class types on offer, either within a distance of a latitude and longitude or in a
 * named city. Tapping a type opens FindClassByTypeOneListActivity with the same search values plus
 * the chosen class ID. Both factories write the same argument keys; an empty city means a
 * coordinate search. The instance is retained, and ShowNearestClassType loads classes once, on the
 * first onResume. Later resumes bind the kept list to the recreated ListView.
 */
package com.garrorex.garrorex.search.findclass;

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
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.classes.SearchClassesAdapter;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassByTypeListFragment extends Fragment {

	private ArrayList<AerobicClass> classes;
	private SearchClassesAdapter adapter;
	private ListView listView;
	private int distance;
	private double latitude;
	private double longitude;
	private String city;

	public static Fragment newInstance(double latitude, double longitude,
			int distance) {
		Bundle args = new Bundle();
		
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);
		
		// The empty city is what ShowNearestClassType tests to choose the coordinate query.
		args.putString("citySelection", "");
		
		Fragment fragment = new FindClassByTypeListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static Fragment newInstance(String city,
			int distance) {
		Bundle args = new Bundle();
		
		// The city overload stores 0,0. A city that is not empty is searched by name instead.
		args.putDouble("latitude",0);
		args.putDouble("longitude",0);
		args.putInt("userDistanceSearch", distance);
		
		args.putString("citySelection", city);
		
		Fragment fragment = new FindClassByTypeListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");
		// The "" default keeps city non-null, so the equals test in the task cannot throw on it.
		city = getArguments().getString("citySelection", "");

		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment_classes, container,
				false);

		
		((BaseActivity) getActivity()).getSupportActionBar().setSubtitle("Find Class - By Class Type");
		
		// Each time the views are recreated, the subtitle is set again and a new ListView is
		// looked up, so onResume has to bind an adapter again.
		listView = (ListView) v.findViewById(R.id.listView_SearchList);

		// No adapter is set when the list is empty, so the empty view is what a search with no
		// results shows.
		listView.setEmptyView(v.findViewById(R.id.View_EmptyView));

		// listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					final View childView, int position, long id) {
				App.TrackScreenEvent("FindClass_SelectType");
				Intent i = new Intent(getActivity(),
						FindClassByTypeOneListActivity.class);

				// Coordinates and city are both passed on. The next activity picks coordinate mode
				// only when longitude is not 0, so the city factory's 0,0 leads to a city search
				// there.
				i.putExtra("latitude", latitude);
				i.putExtra("longitude", longitude);
				i.putExtra("userDistanceSearch", distance);
				i.putExtra("selectedClass", adapter.getClass(position).getClassID());
				i.putExtra("citySelection", city);
				
				startActivity(i);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (classes == null) {
			new ShowNearestClassType().execute();
		} else {
			// An empty result leaves the ListView without an adapter, keeping the empty view
			// visible.
			if (classes.size() > 0) {
				adapter = new SearchClassesAdapter(getActivity(), classes);
				if (adapter != null) {
					listView.setAdapter(adapter);
				}
			}
		}
	}

	private class ShowNearestClassType extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();

			// An empty city gives getNearestClasses(latitude, longitude, distance); a city such as
			// "Miami" gives getNearestClasses("Miami"). The result is written straight to the
			// fragment field.
			classes = city.equals("") ? clubDb.getNearestClasses(latitude, longitude,
					distance) : clubDb.getNearestClasses(city);

			clubDb.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// If classes is null, size() throws and is caught, so nothing is bound; the next
				// onResume, still seeing null, runs the task again.
				if (classes.size() > 0) {
					adapter = new SearchClassesAdapter(getActivity(), classes);
					if (adapter != null) {
						listView.setAdapter(adapter);
					}
				}
			} catch (Exception e) {

			}
		}
	}
}
