/*
 * Shows the classes of one club, whose id arrives as the "selectedClub" argument set by
 * newInstance. The classes are loaded from ClubDBOpenHelper when the view is created and shown
 * through ClubClassesAdapter2. Tapping a row opens FindClassDescriptionActivity with the chosen
 * AerobicClass passed as the "classDetail" extra.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubClassesFragment extends Fragment {
	private String clubID;
	private ListView listView;
	private ListView classView;
	private ArrayList<AerobicClass> classes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clubID = getArguments().getString("selectedClub");
		clubID = getArguments().getString("selectedClub");
		// A missing club id starts SearchActivity, but onCreate still continues with the null id.
		if (clubID == null) {
			Intent i = new Intent(getActivity(), SearchActivity.class);
			startActivity(i);
		}
		// Retaining the instance keeps clubID and the loaded fields across configuration changes.
		setRetainInstance(true);
	}

	/**
	 * Creating the fragment through this factory is what places the club id under the argument key
	 * that onCreate reads.
	 */
	public static ClubClassesFragment newInstance(String clubID) {
		Bundle args = new Bundle();
		args.putString("selectedClub", clubID);
		ClubClassesFragment fragment = new ClubClassesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.search_fragment_clubclasses2, parent, false);

		// load classes from db
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
		clubDb.open();
		// The database is opened only for this query and closed right after, so the adapter works
		// on the returned list.
		classes = clubDb.getClassesByClubIdTimeSensitive2(clubID);
		clubDb.close();
		
        // get reference to adapter
        final ClubClassesAdapter2 classAdapter = new ClubClassesAdapter2(getActivity(),classes);

        // try to set the adapter to the listview
        classView = (ListView) view.findViewById(R.id.listView_findclass); 
        classView.setAdapter(classAdapter);   
        
        // open the class details when a class is selected
        listView = (ListView) view.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(getActivity(),
						FindClassDescriptionActivity.class);
                // pass in the class object
			    AerobicClass classSelected = classAdapter.getClass(position);
			    // putExtra only accepts a non-primitive object like this as a Serializable or
			    // Parcelable, so the receiving activity gets its own deserialized copy.
			    i.putExtra("classDetail", classSelected);	
			    
				startActivity(i);

			}

		});

		return view;
	}
}
