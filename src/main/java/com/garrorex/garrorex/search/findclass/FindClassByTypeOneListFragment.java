/*
 * Lists the scheduled sessions of one class type across clubs, found near a latitude and longitude
 * or in a city. Tapping one opens its description. Both factories store the same keys: the city
 * form writes 0,0 coordinates and the coordinate form an empty city. onCreate reads them and
 * retains the instance. GetClassSchedule fills classes once on a worker thread, and onPostExecute
 * binds the list and sets the subtitle. Later resumes rebind the kept list to the recreated
 * ListView.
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
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassByTypeOneListFragment extends Fragment {

	private ArrayList<AerobicClass> classes;
	private FindClassListAdapter adapter;
	private int distance;
	private double latitude;
	private double longitude;
	private int classID;
	private ListView listView;
	private String city;

	public static Fragment newInstance(String city, int classID, int distance) {
		Bundle args = new Bundle();

		args.putDouble("latitude", 0);
		args.putDouble("longitude", 0);
		args.putInt("userDistanceSearch", distance);

		args.putInt("selectedClass", classID);

		args.putString("citySelection", city);
		
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newInstance(double latitude, double longitude,
			int classID, int distance) {
		Bundle args = new Bundle();

		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);

		args.putInt("selectedClass", classID);

		args.putString("citySelection", "");
		
		Fragment fragment = new FindClassByTypeOneListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		classID = getArguments().getInt("selectedClass");
		latitude = getArguments().getDouble("latitude");
		longitude = getArguments().getDouble("longitude");
		distance = getArguments().getInt("userDistanceSearch");
		// There is no default here, so city is non-null only because both factories store it. The
		// equals tests in onResume and onPostExecute rely on that.
		city = getArguments().getString("citySelection");
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.findclass_fragment_list, parent, false);

		listView = (ListView) v.findViewById(R.id.listView_findclass);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					final View childView, int position, long id) {

				App.TrackScreenEvent("FindClass_SelectSchedulebyClassType");
				Intent i = new Intent(getActivity(),
						FindClassDescriptionActivity.class);

				AerobicClass classSelected = adapter.getClass(position);
				i.putExtra("classDetail", classSelected);
				startActivity(i);

			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (classes == null) {
			new GetClassSchedule().execute();

		} else {
			// Unlike onPostExecute, this rebinds even an empty list, and it leaves the subtitle
			// unchanged.
			adapter = new FindClassListAdapter(getActivity(), classes);
			// A city search has no user position, so the distance column is turned off.
			if (!city.equals("")) {
				adapter.ShowDistance = false;
			}
			listView.setAdapter(adapter);
		}
	}

	private class GetClassSchedule extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();

			// This is the same longitude-not-zero test the activity uses, so the query follows the
			// factory that was called.
			if (longitude != 0) {
				classes = clubDb.getNearestClubsClassScheduleTimeSensitive2(
						latitude, longitude, classID, distance);
			} else {
				classes = clubDb.getNearestClubsClassScheduleTimeSensitive2(
						city, classID, distance);
			}

			clubDb.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// An empty result binds nothing and leaves the subtitle unchanged. A null one
				// throws here and is caught, and the next onResume loads again.
				if (classes.size() > 0) {
					adapter = new FindClassListAdapter(getActivity(), classes);

					if (!city.equals("")) {
						adapter.ShowDistance = false;
					}
					
					((BaseActivity) getActivity()).getSupportActionBar()
					.setSubtitle(
							classes.get(0).getClassName());

					// The subtitle comes from the first row's class name and is set before the
					// adapter is bound.
					listView.setAdapter(adapter);

				}
			} catch (Exception e) {

			}
		}
	}
}
