/*
 * Details page of the club pager: it shows the club's address, city and phone, and its amenities
 * in a fully expanded list. The club ID and coordinates arrive in the arguments bundle.
 * RetreiveAmenities loads the club and its amenities from the database on a background thread and
 * fills the views in onPostExecute. It is started in onCreate and again on each onResume. Tapping
 * the phone row opens the dialer, and tapping the address row opens ClubMapActivity. Both handlers
 * do nothing until a load has set club.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.App;
import com.garrorex.app.Amenities;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ClubDetailsFragment extends Fragment {
	private String clubID;
	private double currLatitude;
	private double currLongitude;
	/**
	 * Null until the first background load sets it; read by both click handlers and by
	 * onPostExecute.
	 */
	private Club club;
	private ArrayList<Amenities> amenities;
	private ExpandableListView amenitiesView;
	private TextView clubAddress;
	private TextView clubCity;
	private TextView clubPhone;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// getDouble returns 0.0 when a key is absent, as happens with the one-argument
		// newInstance.
		clubID = getArguments().getString("selectedClub");
		currLatitude = getArguments().getDouble("latitude");
		currLongitude = getArguments().getDouble("longitude");
		
		// A missing ID starts SearchActivity, but this fragment's lifecycle continues.
		if (clubID == null)
		{
			Intent i = new Intent(getActivity(), SearchActivity.class);
			startActivity(i);	
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onResume starts another load, so the first display runs two loads.
		new RetreiveAmenities().execute();
		
		// Kept across configuration changes, so the loaded fields survive and onCreate is not
		// called again for the retained instance.
		setRetainInstance(true);
	}
		
	/**
	 * Leaves the coordinates out, so they read as 0.0 in onAttach.
	 */
	public static ClubDetailsFragment newInstance(String selectedClub) {
		Bundle args = new Bundle();
		args.putString("selectedClub", selectedClub);
		
		ClubDetailsFragment fragment = new ClubDetailsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static ClubDetailsFragment newInstance(String selectedClub, double latitude, double longitude) {
		Bundle args = new Bundle();
		args.putString("selectedClub", selectedClub);
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		
		ClubDetailsFragment fragment = new ClubDetailsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.search_fragment_clubdetail, parent, false);
		
		clubAddress = (TextView)v.findViewById(R.id.textView_searchClubAddress);
		clubCity = (TextView)v.findViewById(R.id.textView_searchClubCity);
		clubPhone = (TextView)v.findViewById(R.id.textView_searchClubPhone);
		amenitiesView = (ExpandableListView)v.findViewById(R.id.expandableView_SearchClubDetails);
		
		/***********************Call Club *********************************/
		RelativeLayout rlayoutClubPhone = (RelativeLayout)v.findViewById(R.id.relativeLayout_SearchPhone);
		rlayoutClubPhone.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Ignores taps until the background load has set club.
				if (club == null) {
					return;
				}
				try{
					App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "Find Club","Club_Call Club");
	        		TelephonyManager telMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	        		// PHONE_TYPE_NONE means the device has no phone radio, and nothing happens.
	        		// Otherwise ACTION_DIAL opens the dialer with the trimmed number filled in,
	        		// without placing a call.
	        		int simState = telMgr.getPhoneType();
	        		switch (simState) {
	        			case TelephonyManager.PHONE_TYPE_NONE:
	        				break;
	        			default:
	        				Intent callIntent = new Intent(Intent.ACTION_DIAL);
	        				callIntent.setData(Uri.parse("tel:"+club.getPhone().trim()));
	        				startActivity(callIntent);
	        				break;
	        		}
			
				}catch(ActivityNotFoundException activityException){
				}
			}
		});
		
		/**********************Open map*************************/
		RelativeLayout rlayoutClubAddress = (RelativeLayout)v.findViewById(R.id.relativeLayout_SearchAddress);
		rlayoutClubAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (club == null) {
					return;
				}
				App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "Find Club","Club_Map");
				// The map opens only when Lib.WarnIfNoConnection() returns true.
				if(Lib.WarnIfNoConnection()) {
					try {
						Intent i = new Intent(getActivity(), ClubMapActivity.class);
						// Sends the loaded Club plus the caller's coordinates to the map screen.
						i.putExtra("selectedClub",club);
						i.putExtra("latitude", currLatitude);
						i.putExtra("longitude", currLongitude);
						startActivity(i);
					} catch(ActivityNotFoundException activityException) {
				
					}
				}
			}
		});
		return v;		
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Reloads on every resume, so the shown data follows the current database contents.
		new RetreiveAmenities().execute();
	}
	
	private class RetreiveAmenities extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			try {
				ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
				clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
				clubDb.open();
				// Overwrites club on each run.
				club = clubDb.getClubByClubID(clubID);
				
				// If user opens this when they have no clubIDs
				if (club == null)
				{
					// Returns before loading amenities; onPostExecute then reads a null club, and
					// its try block stops before the views are filled.
					Intent i = new Intent(getActivity(), SearchActivity.class);
					startActivity(i);	
					return null;
				}
				
				amenities = clubDb.getAllAmenities(clubID);
				// For a club whose country code is "can" (any case), matching entries are renamed
				// in place. For example, ["Pool", "racquetball courts"] becomes ["Pool", "Squash
				// Courts"].
				if (amenities != null && club.getCountryCode().equalsIgnoreCase("can")) {
					for (Amenities a : amenities) {
						ArrayList<String> stringArray = a.getListofAmenities();
						int length = stringArray.size();
						for (int i = 0; i < length; i++) {
							if (stringArray.get(i).equalsIgnoreCase("Racquetball Courts")) {
								stringArray.set(i, "Squash Courts");
							}
						}
					}
				}
				// Any exception ends the load and is logged, and the fields keep whatever was
				// set before it.
				clubDb.close();
			} catch (Exception e) {
				Log.e("ClubDetailsFragment", "Failed to load club details", e);
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			try {
				// Runs on the UI thread. If any step throws, for example on a null club, the catch
				// leaves the views as they were.
				clubAddress.setText(club.getAddress());
				clubCity.setText(club.getCityState());
				clubPhone.setText(club.getPhone());
		
				amenitiesView.setDividerHeight(2);
				amenitiesView.setClickable(false);
			
				// A new adapter is built for each load, so a repeated load replaces the whole
				// list.
				ClubDetailsAdapter amenitiesAdapter = new ClubDetailsAdapter(getActivity() ,amenities);
				amenitiesAdapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
				amenitiesView.setAdapter(amenitiesAdapter);
			
				// Expands every group, so all amenities are visible without tapping.
				for(int i=0;i< amenitiesAdapter.getGroupCount();i++) {
					amenitiesView.expandGroup(i);		
				}
			} catch (Exception e) {
			}
		}
	}
}
