/*
 * Finds classes near a position or in a chosen city and lists them; tapping one opens the clubs
 * offering that class. Callers set the location with a lookupNearestClubs overload and then call
 * refreshTable, which runs the database query on a background task. The city field decides both
 * which query runs and which extras the click passes on. After a non-empty result, the query text
 * is saved to shared preferences and the list adapter is replaced.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClassesFragment extends Fragment {
	
	private String city;
	private double latitude;
	private double longitude;
	private String zipcode;
	private ListView listView;
	private SearchClassesAdapter adapter;
	private ArrayList<AerobicClass> classes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.search_fragment_classes, container, false);


		
		listView = (ListView) v.findViewById(R.id.listView_SearchList);
		listView.setEmptyView(v.findViewById(R.id.View_EmptyView));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				App.TrackEvent(getResources().getString(R.string.event_cat_findclub), 
						"F_Classes", "F_Select_Class");
				
				// The adapter is only set after a non-empty load, so rows, and therefore clicks,
				// exist only once it is assigned.
				int classID = adapter.getClass(position).getClassID();
				
				
				Intent intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
				
				// In city mode, only the city travels with the intent. Otherwise latitude and
				// longitude are sent.
				if ((city == null)){
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
				} else {
					intent.putExtra("citySelection", city);
				}
				
				intent.putExtra("selectedClass", classID);
				
				AppUtil util = new AppUtil();
				
				// The user's search radius is sent along with the class id and location.
				int searchDistance= util.GetSearchRadious(App.AppContext());
				
				intent.putExtra("userDistanceSearch", searchDistance);
				
				startActivity(intent);

			}
		});
		
		return v;
		
	}

	/**
	 * The coordinate overload clears city, switching to coordinate mode. The city overload leaves
	 * the coordinates as they were, and a non-null city always takes precedence.
	 */
	public void lookupNearestClubs(double latitude, double longitude, String zipcode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zipcode = zipcode;
		city = null;
	}

	public void lookupNearestClubs(String city) {
		this.city = city;
	}

	private class ShowNearestClasses extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());

			String dbPath = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(dbPath);
			clubDb.open();
			// Writes classes from the background thread; onPostExecute reads it afterwards on the
			// main thread.
			if (city == null){
				classes = clubDb.getNearestClasses(latitude, longitude);			
			}else{
				classes = clubDb.getNearestClasses(city);
			}
			clubDb.close();

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			try{

				// An empty result keeps the current adapter, so earlier rows or the empty view
				// remain. The saved text is the zip code in coordinate mode, or the city
				// otherwise.
				if ((classes.size() > 0)){
					if (city == null){
						saveUserInput(zipcode);
					} else {
						saveUserInput(city);
					}
					
					adapter = new SearchClassesAdapter(getActivity(), classes);
					
					if (adapter != null){
						listView.setAdapter(adapter);
					}
				}
				
			}catch(Exception e){
				// Failures such as a null result or a missing list view are logged here, not
				// rethrown.
				Log.e("SearchClassesFragment", "Could not show the loaded classes", e);
			}
			
		}


	}
	
	private void saveUserInput(String query){
		SharedPreferences.Editor editor = 
			     PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			 editor.putString("userInputString", query);
			 // commit writes the preference synchronously before returning.
			 editor.commit();
		
	}
	
	public void refreshTable() {
		  ShowNearestClasses sncc = new ShowNearestClasses();
		  sncc.execute();
		 }
	
	
}
