/*
 * Shows one club's classes, read from the local club database, in a list. Tapping a row opens the
 * class description, and the menu item opens map directions to the club. onCreate reads the club
 * ID and retains the instance, so classes, club and loading survive a recreation. onResume then
 * either rebinds the kept list to the new views or starts one RetriveClasses task. The task reads
 * the classes and the club on a worker thread and publishes both to the fragment on the main
 * thread in onPostExecute.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubClassesAdapter2;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassByClubIDFragment extends Fragment {

	private ArrayList<AerobicClass> classes;
	private ListView listView;
	private ClubClassesAdapter2 classAdapter;
	private ListView classView;
	private Club club;
	private String clubID;
	private boolean loading;

	/**
	 * The ID goes under "selectedClub", the same key the activity reads from its intent and
	 * onCreate reads back here.
	 */
	public static Fragment newInstance(String clubID) {
		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);

		Fragment fragment = new FindClassByClubIDFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.TrackScreenEvent("FindClass_Club_ClassSchedule");

		clubID = getArguments().getString("selectedClub");

		// Retaining keeps the loaded data but not the views, which onCreateView inflates again.
		// That is why onResume builds a new adapter for the new ListView instead of reusing the
		// old one.
		setRetainInstance(true);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null classes means a load has already run. The club is set on the main thread
		// together with classes.
		if (classes != null) {
			((BaseActivity) getActivity()).getSupportActionBar()
					.setSubtitle(club.getAddress());

			classAdapter = new ClubClassesAdapter2(getActivity(), classes);
			classView.setAdapter(classAdapter);
		} else if (!loading) {
			// The task loads on a background thread, and onPostExecute stores and binds the
			// results on the main thread.
			loading = true;
			new RetriveClasses().execute();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment_clubclasses2,
				parent, false);

		// classView and listView are looked up by the same ID, so they are one ListView: classView
		// receives the adapter and listView the click listener.
		classView = (ListView) view.findViewById(R.id.listView_findclass);

		// On Click Listener
		listView = (ListView) view.findViewById(R.id.listView_findclass);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,
					final View childView, int position, long id) {

				App.TrackEvent(getResources().getString(
						R.string.event_cat_findclass), "F_ClassNearMe",
						"F_ClassNearMe_SelectClass(3)");

				Intent i = new Intent(getActivity(),
						FindClassDescriptionActivity.class);

				// The position indexes the adapter last built in onResume or onPostExecute, the
				// same list the visible rows come from.
				AerobicClass classSelected = classAdapter.getClass(position);
				i.putExtra("classDetail", classSelected);
				startActivity(i);
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_class_nearme_directions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		// The directions item is reported as consumed even while club is still null and no map
		// opens. Other items return false and are left to the activity.
		if (item.getItemId() == R.id.menu_SearchDirections) {

			App.TrackScreenEvent("FindClass_Club_Directions");

			if (club != null) {
				// daddr takes "lat,lng". A club at 26.1 and -80.2 gives daddr=26.1,-80.2, and the
				// view intent lets a maps handler route to it.
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?f=d&daddr="
								+ club.getLatitude() + "," + club.getLongitude()));
				startActivity(intent);
			}
			consume = true;
		}
		return consume;
	}

	/**
	 * Results are kept in the task's own fields rather than the fragment's. The fragment's classes
	 * therefore stays null until onPostExecute assigns it on the main thread, which keeps
	 * onResume's null test tied to a finished load.
	 */
	private class RetriveClasses extends AsyncTask<Void, Void, Void> {

		private ArrayList<AerobicClass> loadedClasses;
		private Club loadedClub;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The helper is a shared instance from the app context. It must be initialized
				// with the files directory path and opened before it is queried, and both queries
				// run on that one open connection.
				ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
				clubDb.open();
				loadedClasses = clubDb.getClassesByClubIdTimeSensitive2(clubID);

				loadedClub = clubDb.getClubByClubID(clubID);
				clubDb.close();
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing loading before publishing lets a later onResume retry when the load yields
			// null. For example, if a query throws, loadedClasses stays null, classes becomes null
			// and the next resume starts a new task.
			loading = false;
			classes = loadedClasses;
			club = loadedClub;
			try {

				// A null list skips binding and the subtitle, so the list stays empty until a
				// retry succeeds.
				if (classes != null) {
					classAdapter = new ClubClassesAdapter2(getActivity(),
							classes);
					classView.setAdapter(classAdapter);
					((BaseActivity) getActivity()).getSupportActionBar()
							.setSubtitle(club.getAddress());

				}
			} catch (Exception e) {

			}
		}
	}

}
