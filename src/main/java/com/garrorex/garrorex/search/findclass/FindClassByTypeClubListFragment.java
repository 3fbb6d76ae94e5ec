/*
 * Shows where one class type is held at clubs near a location, as an expandable list grouped by
 * club. Tapping a class opens its description. The factory stores latitude, longitude, class ID
 * and search distance, and onCreate reads them back and retains the instance. The first onResume
 * starts GetClassSchedule: it shows the progress bar, queries the database on a worker thread into
 * ClassSchedule, then binds the adapter and hides the bar. Later resumes find ClassSchedule
 * already set and only rebind it to the recreated list.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubClassSchedule;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.classes.ClassScheduleDayAdapter;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassByTypeClubListFragment extends Fragment {

	private ExpandableListView eListView;
	private ClassScheduleDayAdapter classAdapter;
	private ArrayList<ClubClassSchedule> ClassSchedule;
	private int classID;
	private double latitude;
	private double longitude;
	private ProgressBar pBar;

	private int distance;

	/**
	 * The distance goes under "userDistanceSearch" and the class under "selectedClass", the keys
	 * onCreate reads.
	 */
	public static Fragment newInstance(double latitude, double longitude,
			int classID, int distance) {
		Bundle args = new Bundle();

		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		args.putInt("userDistanceSearch", distance);

		args.putInt("selectedClass", classID);

		Fragment fragment = new FindClassByTypeClubListFragment();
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

		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment_expandlist, parent,
				false);

		eListView = (ExpandableListView) v
				.findViewById(R.id.expandableView_SearchClass);
		pBar = (ProgressBar) v.findViewById(R.id.progressBar_expand);

		eListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						classAdapter.getGroup(groupPosition)
								.getClub().getClubId();

						classAdapter.getChild(groupPosition,
								childPosition).getClassID();
						
						// The child at groupPosition and childPosition is the AerobicClass sent as
						// the "classDetail" extra to FindClassDescriptionActivity.
						AerobicClass classDetail = classAdapter.getChild(groupPosition,childPosition);

						Intent i = new Intent(getActivity(),
								FindClassDescriptionActivity.class);

						i.putExtra("classDetail", classDetail);
						startActivity(i);

						// Returning true marks the child click as handled.
						return true;
					}
				});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ClassSchedule == null) {
			new GetClassSchedule().execute();
		} else {
			classAdapter = new ClassScheduleDayAdapter(getActivity(),
					ClassSchedule);
			eListView.setAdapter(classAdapter);
		}
	}

	private class GetClassSchedule extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {


			// The bar becomes visible before the query starts, and onPostExecute tests it to
			// decide whether to bind.
			pBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();

			// The schedule is written straight to the fragment field from the worker thread, so
			// onResume's null test sees it after the query returns.
			ClassSchedule = clubDb.getNearestClubsClassScheduleTimeSensitive(
					latitude, longitude, classID, distance);
			clubDb.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// isShown is true only while the bar and all its ancestors are visible. If it is
				// false, nothing is bound and the bar is left as is; a later onResume then finds
				// ClassSchedule set and binds it there.
				if (pBar.isShown()) {
					classAdapter = new ClassScheduleDayAdapter(getActivity(),
							ClassSchedule);
					eListView.setAdapter(classAdapter);
					
					((BaseActivity) getActivity()).getSupportActionBar()
							.setSubtitle(
									ClassSchedule
											.get(0)
											.getClasses()
											.get(1)
											.getClassName());
					
					// The bar is hidden only after the adapter and subtitle are set.
					pBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// The subtitle reads the second class of the first group, so it throws when there
				// is no group or the first group has fewer than two classes. The adapter has
				// already been set by then, so the list still shows, and only the bar is hidden
				// here.
				Log.e("FindClassByTypeClub", "Could not show class schedule", e);
				pBar.setVisibility(View.GONE);
			}
		}

	}

}
