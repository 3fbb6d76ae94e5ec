/*
 * Loads, on a background task, the schedule of nearby clubs for one selected class and shows it
 * grouped by club through ClassScheduleDayAdapter. Arguments from one of the two factories choose
 * a lookup by coordinates or by city, and a missing city selects coordinates. The fragment is
 * retained, and the loading flag plus the stored schedule let whichever comes later, task
 * completion or view creation, build the list. Once the list is shown, an options item opens the
 * description of the class whose name becomes the action bar subtitle.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.App;
import com.BaseActivity;
import com.garrorex.app.ClubClassSchedule;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.lafitnesslib.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassScheduleFragment extends Fragment  {
	
	
	private ClassScheduleDayAdapter classAdapter;
	private ExpandableListView eListView;
	private double longitude;
	private double latitude;
	private String city;
	private boolean loading;
	private ProgressBar pBar;
	private int classID;
	private ArrayList<ClubClassSchedule> classSchedule;
	private BaseActivity base;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a BaseActivity, or this cast throws. Arguments are read again on every
		// attach. With the coordinate factory, the city key is absent and getString yields null.
		// With the city factory, latitude and longitude default to 0.0.
		this.base = ((BaseActivity) activity);
		this.classID = this.getArguments().getInt("selectedClass");

		this.latitude = this.getArguments().getDouble("latitude");
		this.longitude = this.getArguments().getDouble("longitude");
		this.city = this.getArguments().getString("citySelection");

		// A class id of 0, which is also what getInt returns when the key is missing, starts
		// SearchActivity. The fragment itself carries on.
		if (this.classID == 0) {
			Intent i = new Intent(this.getActivity(), SearchActivity.class);
			startActivity(i);
		}
	}

	public static ClassScheduleFragment newInstance(int classID, double lat, double longi) {
		// create bundle and add its attributes
		Bundle args = new Bundle();
		args.putInt("selectedClass", classID);
		args.putDouble("latitude", lat);
		args.putDouble("longitude", longi);
		// create new fragment and add bundle
		ClassScheduleFragment fragment = new ClassScheduleFragment();
		fragment.setArguments(args);
		// return fragment
		return fragment;
	}

	public static ClassScheduleFragment newInstance(int classID, String city) {
		// create bundle and add its attributes
		Bundle args = new Bundle();
		args.putInt("selectedClass", classID);
		args.putString("citySelection", city);
		// create new fragment and add bundle
		ClassScheduleFragment fragment = new ClassScheduleFragment();
		fragment.setArguments(args);
		// return fragment
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The task starts before any view exists, so its result may arrive before or after
		// onCreateView. Setting loading right after execute still precedes onPostExecute, which
		// runs on the main thread only after this method returns.
		new GetClassSchedule().execute();
		this.loading = true;
		
		// Retaining the instance keeps the schedule and the running task across activity
		// recreation. onAttach then reads the arguments again for the new host.
		setRetainInstance(true);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.search_fragment_expandlist, parent, false);
		
		
		this.eListView = (ExpandableListView) v.findViewById(R.id.expandableView_SearchClass);
		
		this.pBar = (ProgressBar) v.findViewById(R.id.progressBar_expand);

		// While loading, only the progress bar shows. After a load that produced a schedule, the
		// list is built here for the new view.
		if (this.loading){
			this.pBar.setVisibility(View.VISIBLE);
		} else if (this.classSchedule != null){	
			
			this.classAdapter = new ClassScheduleDayAdapter(this.getActivity(), this.classSchedule);
			
		    // The subtitle needs at least one club whose class list has two or more entries; it
		    // uses the second entry of the first club.
		    this.base.getSupportActionBar().setSubtitle(this.classSchedule.get(0).getClasses().get(1).getClassName());

			this.eListView.setAdapter(this.classAdapter);
			this.setHasOptionsMenu(true);
		}

		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_class_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.menu_ShowInformation) {

			Intent intent = new Intent(this.getActivity(),
					ClassDescriptionActivity.class);
			// Passes the same entry whose name is the subtitle. The cast selects the Serializable
			// overload of putExtra.
			intent.putExtra("selectedClass", (Serializable) this.classSchedule
					.get(0).getClasses().get(1));
			startActivity(intent);

			handled = true;
		}

		return handled;
	}
	
	private class GetClassSchedule extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... voids) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());

			String dbPath = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(dbPath);
			clubDb.open();
			if (ClassScheduleFragment.this.city == null){
				
				// The database is opened, queried and closed within this background call. A null
				// city means the coordinate query is used.
				ClassScheduleFragment.this.classSchedule = clubDb.getNearestClubsClassScheduleTimeSensitive(ClassScheduleFragment.this.latitude, ClassScheduleFragment.this.longitude, ClassScheduleFragment.this.classID);
			
			}else{
				ClassScheduleFragment.this.classSchedule = clubDb.getNearestClubsClassScheduleTimeSensitive(ClassScheduleFragment.this.city, ClassScheduleFragment.this.classID);
			}
			clubDb.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{

				// The result is applied only while the fragment has a view; otherwise a recreated
				// view builds the list from the loaded schedule.
				ClassScheduleFragment.this.loading = false;
				// Without a view, nothing is drawn here, and onCreateView later builds the list
				// from the stored schedule.
				if (ClassScheduleFragment.this.getView() != null){
					
		
					ClassScheduleFragment.this.classAdapter = new ClassScheduleDayAdapter(ClassScheduleFragment.this.getActivity(), ClassScheduleFragment.this.classSchedule);
					
					ClassScheduleFragment.this.base.getSupportActionBar().setSubtitle(ClassScheduleFragment.this.classSchedule.get(0).getClasses().get(1).getClassName());

					ClassScheduleFragment.this.eListView.setAdapter(ClassScheduleFragment.this.classAdapter);
		
					ClassScheduleFragment.this.pBar.setVisibility(View.GONE);
					ClassScheduleFragment.this.setHasOptionsMenu(true);
				}
			}catch(Exception e){
				// Any failure, for example an empty schedule reaching get(0), only hides the
				// progress bar. The list stays without an adapter and the options menu stays off.
				ClassScheduleFragment.this.pBar.setVisibility(View.GONE);
			}
			
		}


	}

}
