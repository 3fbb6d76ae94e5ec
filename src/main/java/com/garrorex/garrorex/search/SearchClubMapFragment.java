/*
 * Shows clubs as clustered markers on a map, first the nearest clubs to a point or city and then
 * the remaining clubs. onCreate reads the location from the arguments and starts
 * RetreiveClosestClubs, while onCreateView takes the map and sets its click listeners. When the
 * nearest list arrives it is drawn, the camera is placed, and RetreiveAllClubs starts. That task
 * replaces the shared clubs list and adds markers only for clubs not yet drawn. Tapping an info
 * window either returns the club to the caller or opens its detail screen, depending on how the
 * activity was started.
 */
package com.garrorex.garrorex.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class SearchClubMapFragment extends SupportMapFragment {
	private GoogleMap mMap;
	private double latitude;
	private double longitude;
	private ArrayList<Club> clubs;
	private String source;
	private String city;
	/**
	 * Set when the launching intent carries a "startforresult" extra; it decides what an
	 * info-window tap does.
	 */
	private boolean startedForResult;
	/**
	 * Club of the last tapped marker; a tap on empty map clears it.
	 */
	private Club selectedClub;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Absent values read as 0 or null, so a city search has latitude and longitude 0, which
		// later selects fitting the camera to the clubs.
		this.latitude = getArguments().getDouble("latitude");
		this.longitude = getArguments().getDouble("longitude");
		this.source = getArguments().getString("clubsearch_source");
		this.city = getArguments().getString("citySelection");
		new RetreiveClosestClubs().execute();
		
		// Keeps this instance and its fields across configuration changes.
		setRetainInstance(true);
		
		if (getActivity().getIntent().getStringExtra("startforresult")!=null) {
			startedForResult = true;
		}
		setHasOptionsMenu(true);
	}

    public static SearchClubMapFragment newInstance(double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        SearchClubMapFragment fragment = new SearchClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }  
	
    public static SearchClubMapFragment newInstance(double latitude, double longitude, String source) {
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putString("clubsearch_source", source);
        SearchClubMapFragment fragment = new SearchClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }    
	
    public static SearchClubMapFragment newInstance(String city, String source) {
        Bundle args = new Bundle();
        args.putString("citySelection", city);
        args.putString("clubsearch_source", source);
        SearchClubMapFragment fragment = new SearchClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }
	   

	/**
	 * Loads the nearest clubs off the main thread and draws them once they arrive. The min and max
	 * fields hold the bounding box used to place the camera.
	 */
	private class RetreiveClosestClubs extends AsyncTask<Void, Void, Void> {
		double minLat;
		double minLong;
		double maxLat;
		double maxLong;

		@Override
		protected Void doInBackground(Void... params) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			if (city==null)
				clubs = (ArrayList<Club>) clubDb.getNearestClubs(latitude, longitude);
			else
				clubs = (ArrayList<Club>) clubDb.getNearestClubs(city);
			clubDb.close();

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
			// The map is set in onCreateView. If it is still null here, no markers or listeners
			// are added, and the follow-up task then draws every club.
			if (mMap!=null) {
	    		// Nearby markers are grouped into clusters of 125 pixels, and markers are added to
	    		// the map only as they come into view.
	    		mMap.setClustering(new ClusteringSettings().addMarkersDynamically(true).clusterSize(125).enabled(true));
				for (Club c : clubs) {
					mMap.addMarker(new MarkerOptions()
						.position(new LatLng(c.getLatitude(), c.getLongitude()))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
						.title(c.getDescription())
						.clusterGroup(0)
						.data(c));

				}
	    		
	    		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						LatLng position = marker.getPosition();
						Club club = findClub(position.latitude, position.longitude);
						// A caller gets result code 0 with the Club itself under "selectedClub".
						// Otherwise the detail screen receives the club id plus the searched
						// coordinates.
						if (startedForResult) {
							Intent i = new Intent();
							i.putExtra("selectedClub",club);
							getActivity().setResult(0,i);
							getActivity().finish();
						}
						else {
							Intent i = new Intent(getActivity(), ClubDetailActivity.class);
			    			i.putExtra("selectedClub",club.getClubId());
			    			i.putExtra("latitude", latitude);
			    			i.putExtra("longitude", longitude);
			    			startActivity(i);
						}
					}
				});
	    		
	    		ClubWindowAdapter adapter = new ClubWindowAdapter();
	    		mMap.setInfoWindowAdapter(adapter); 

	    		// Finds the bounding box of all nearest clubs. For clubs at latitudes 33.1 and
	    		// 33.5 and longitudes -117.2 and -117.0, it spans (33.1, -117.2) to (33.5,
	    		// -117.0).
	    		if (clubs.size()>0) {
		    		minLat = clubs.get(0).getLatitude();
		    		minLong = clubs.get(0).getLongitude();
		    		maxLat = clubs.get(0).getLatitude();
		    		maxLong = clubs.get(0).getLongitude();
		    		
	    			if (clubs.size()>1) {
	    				for (int i=1; i<clubs.size(); i++) {
	    					if (minLat>clubs.get(i).getLatitude()) minLat = clubs.get(i).getLatitude();
	    					if (maxLat<clubs.get(i).getLatitude()) maxLat = clubs.get(i).getLatitude();
	    					if (minLong>clubs.get(i).getLongitude()) minLong = clubs.get(i).getLongitude();
	    					if (maxLong<clubs.get(i).getLongitude()) maxLong = clubs.get(i).getLongitude();
	    				}
	    			}
				
	    			// Zero coordinates mean a city search, so the view is fitted to the clubs with
	    			// 100 pixels of padding. The move waits for the first camera change, and the
	    			// listener then removes itself so it runs once.
	    			if (latitude==0 && longitude==0) {
	    				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
	    					
	    					@Override
	    					public void onCameraChange(CameraPosition arg0) {
	    						LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLong), new LatLng(maxLat,maxLong));
	    						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
	    						mMap.setOnCameraChangeListener(null);
	        				}
	    				});
	    			}
	    			else {
	    				// A point search centers the camera on the searched location at zoom 10
	    				// rather than on the clubs.
	    				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),10));
	    			}
	    		}
	    		
			}
			// Started only after the nearest clubs are drawn, so the next task can record which
			// markers already exist.
			new RetreiveAllClubs().execute();
			}
			catch (Exception e) {}
		}

	}
	
	private class RetreiveAllClubs extends AsyncTask<Void, Void, Void> {
		// Nearest clubs that already have markers, or null if none were drawn.
		private final ArrayList<Club> nearestDrawn = mMap!=null ? clubs : null;

		private boolean isDrawn(Club c) {
			if (nearestDrawn==null) return false;
			for (Club n : nearestDrawn) {
				// Clubs are matched by position within 0.0001 degrees on both axes rather than by
				// object.
				if (Math.abs(n.getLatitude()-c.getLatitude())<.0001 &&
						Math.abs(n.getLongitude()-c.getLongitude())<.0001) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String path = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(path);
			clubDb.open();
			if (city==null)
				clubs = (ArrayList<Club>) clubDb.getAllClubs(latitude, longitude);
			else
				clubs = (ArrayList<Club>) clubDb.getAllClubs(city);
			clubDb.close();

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
			if (mMap!=null) {
				for (Club c : clubs) {
					// Skipping drawn clubs avoids a second marker on top of each nearest club. The
					// rest go to cluster group 1, apart from the nearest clubs in group 0.
					if (isDrawn(c)) continue;
					mMap.addMarker(new MarkerOptions()
						.position(new LatLng(c.getLatitude(), c.getLongitude()))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
						.title(c.getDescription())
						.clusterGroup(1)
						.data(c));
				}
			}
			}
			catch (Exception e) {}
		}

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mMap = getExtendedMap();

        // Marker click listener
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
 
        	@Override
        	public boolean onMarkerClick(Marker marker) {
        		LatLng position = marker.getPosition();
        		// Looks the club up by the marker's position in the current clubs list, which
        		// after the second task is the full list.
        		Club markerClub = findClub(position.latitude, position.longitude);
        		selectedClub = markerClub;
        		// Returning false leaves the map's default handling, which shows the info window.
        		return false;
        	}
        });
     // Map click listener
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        	
        	@Override
        	public void onMapClick(LatLng position) {
        		selectedClub = null;
        	}
        });

        return v;
    }
    
    /**
     * Linear search by position within 0.0001 degrees on both axes; returns the first match, or
     * null when no club lies that close.
     */
    private Club findClub(double lat, double longi) {
		for (Club c: clubs) {
			if (Math.abs(c.getLatitude()-lat)<.0001 &&
					Math.abs(c.getLongitude()-longi)<.0001) {
				return c;
			}
		}
		return null;
	}
    
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and fills it with getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = null;
            // Cluster markers get null contents and therefore the default window. A single marker
            // shows its Club's address and city line, taken from the marker's data.
            if (!marker.isCluster()) {
                v  = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);
	            marker.getPosition();
            	Club club = (Club)marker.getData();

	            TextView address = (TextView)v.findViewById(R.id.textView_mapClubAddress);
	            address.setText(club.getAddress() + "\n" + club.getCityState());

	        }
            return v;
        }

    }

}
