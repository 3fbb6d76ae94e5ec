/*
 * Shows clubs around a given point on a Google map, using the latitude, longitude and search
 * radius passed as fragment arguments. Once the map is ready and the fragment is resumed,
 * RetriveClosestClubs loads the clubs within the radius from the club database, drops a pin for
 * each and fits the camera to them. It also wires the info window and its click to the club detail
 * screen, then starts RetrieveAllClubs, which replaces the shared clubs list and adds pins for
 * every club it returns. mMap is set only while resumed; a task that finishes without it sets
 * skipped, so onResume can rerun the search on readyMap.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class FindClassMapFragment extends Fragment {

    /**
     * The map in use right now. It is set when ready, cleared in onPause, and is the map every
     * task draws on.
     */
    private GoogleMap mMap;
    /**
     * The last map handed to onMapReady. It is kept across pauses and reset when the view is
     * rebuilt.
     */
    private GoogleMap readyMap;
    /**
     * True when a task finished while mMap was null, so its results were not drawn.
     */
    private boolean skipped;
    private ViewGroup vg;

    private Fragment mapfragment;
    private double latitude;
    private double longitude;
    private int distance;
    /**
     * Filled by each task's background step and read on the UI thread by onPostExecute, findClub
     * and the info window. After RetrieveAllClubs it holds that task's full result instead of the
     * nearest clubs.
     */
    private ArrayList<Club> clubs;
    private TextView textView_NoMap;

    /**
     * Packs the point and radius into the argument bundle that onCreate reads back under the same
     * keys.
     */
    public static Fragment newInstance(double latitudeGPS, double longitudeGPS, int distance) {
        Bundle args = new Bundle();
        Fragment fragment = new FindClassMapFragment();
        args.putDouble("latitude", latitudeGPS);
        args.putDouble("longitude", longitudeGPS);
        args.putInt("userDistanceSearch", distance);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.TrackScreenEvent("FindClass_Map");
        this.latitude = getArguments().getDouble("latitude");
        this.longitude = getArguments().getDouble("longitude");
        this.distance = getArguments().getInt("userDistanceSearch");
        // The instance survives configuration changes, so onCreate runs once and these fields
        // persist while onCreateView runs again for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.findclass_map_fragment, container, false);
        FragmentManager fmanager = getChildFragmentManager();
        fmanager.findFragmentById(R.id.map_findclass);
        // Until the map is ready onResume starts no search; a map that becomes ready while
        // resumed starts it.
        mapfragment = fmanager.findFragmentById(R.id.map_findclass);
        SupportMapFragment supportmapfragment = (SupportMapFragment) mapfragment;

        // A rebuilt view gets a new map; the old one must not be reused.
        readyMap = null;
        // The callback can run before or after onResume. If it runs after, the isResumed check
        // starts the search here; if before, onResume finds mMap set and starts it.
        supportmapfragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                readyMap = googleMap;
                if (isResumed()) {
                    new RetriveClosestClubs().execute();
                }
            }
        });
        this.vg = container;

        textView_NoMap = (TextView) v.findViewById(R.id.textView_NoMap);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears mMap. A search that finished while paused drew nothing, so it runs
        // again on the ready map.
        if (mMap == null && skipped) {
            mMap = readyMap;
        }
        if (mMap != null) {
            skipped = false;
            // Removes the old pins before the search adds them again.
            mMap.clear();
            new RetriveClosestClubs().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap = null;
    }

    /**
     * Matches a marker back to a club when both coordinates differ by less than 0.0001 degrees,
     * taking the first such club in the current list. Returns null when none matches.
     */
    private Club findClub(double lat, double longi) {
        Club c = null;
        for (Club club : clubs) {
            if ((Math.abs(club.getLatitude() - lat) < 0.0001) && (Math.abs(club.getLongitude() - longi) < 0.0001)) {
                c = club;
                break;
            }
        }
        return c;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu1, inflater);
        inflater.inflate(R.menu.findclass_map, menu1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();

        // Opens the club list for the same point and radius, as a new task.
        if (itemId == R.id.menu_findCLassClubList) {
            Intent i = new Intent(getActivity(), FindClassClubListActivity.class);
            i.putExtra("latitude", this.latitude);
            i.putExtra("longitude", this.longitude);
            i.putExtra("userDistanceSearch", this.distance);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            result = true;
        }

        return result;

    }

    private class RetriveClosestClubs extends AsyncTask<Void, Void, Void> {
        /**
         * Bounding box of the nearest clubs, built in onPostExecute to frame the camera.
         */
        double minLat;
        double minLong;
        double maxLat;
        double maxLong;

        @Override
        protected Void doInBackground(Void... args) {

            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            String destPath = App.AppContext().getFilesDir().getPath();
            clubDb.initializeDatabase(destPath);
            clubDb.open();
            // The helper comes from ClubDBOpenHelper.getInstance. It is initialized with the files
            // directory path, then opened, queried and closed within this one call on a worker
            // thread.
            clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(latitude, longitude, distance);
            clubDb.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            // onPause may clear mMap while the query runs; in that case nothing is drawn and
            // skipped is set.
            if (mMap != null) {
                for (Club c : clubs) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(c.getLatitude(), c.getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_pin))
                    );
                }

                ClubWindowAdapter adapter = new ClubWindowAdapter();
                mMap.setInfoWindowAdapter(adapter);

                // Starts from the first club and widens over the rest, e.g. latitudes 40.1, 39.9
                // and 40.3 give minLat 39.9 and maxLat 40.3.
                if (clubs.size() > 0) {
                    minLat = clubs.get(0).getLatitude();
                    minLong = clubs.get(0).getLongitude();
                    maxLat = clubs.get(0).getLatitude();
                    maxLong = clubs.get(0).getLongitude();

                    if (clubs.size() > 1) {
                        for (int i = 1; i < clubs.size(); i++) {
                            if (minLat > clubs.get(i).getLatitude()) {
                                minLat = clubs.get(i).getLatitude();
                            }
                            if (maxLat < clubs.get(i).getLatitude()) {
                                maxLat = clubs.get(i).getLatitude();
                            }
                            if (minLong > clubs.get(i).getLongitude()) {
                                minLong = clubs.get(i).getLongitude();
                            }
                            if (maxLong < clubs.get(i).getLongitude()) {
                                maxLong = clubs.get(i).getLongitude();
                            }
                        }
                    }

                    if (clubs.size() > 1) {
                        // Equal extremes would give a zero-height box; this step turns, for
                        // example, 40.0 and 40.0 into 39.95 and 40.0.
                        if (minLat == maxLat) {
                            minLat = minLat - 0.05;
                            maxLat = minLat + (0.05);
                        }

                        if (minLong == maxLong) {
                            minLong = minLong - (0.05);
                            maxLong = minLong + (0.05);
                        }

                        LatLngBounds bounds = new LatLngBounds(
                                new LatLng(minLat, minLong), new LatLng(maxLat, maxLong));
                        // Fits all pins with 100 pixels of padding, then removes any camera-change
                        // listener.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                        mMap.setOnCameraChangeListener(null);
                    } else if (clubs.size() == 1) {
                        mMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(minLat,
                                        minLong), 12)); //ZoomLevel
                    }
                } else {
                    // With no club in range, the camera centres on the search point and a toast
                    // names the radius in miles.
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(latitude,
                                    longitude), 12));
                    Toast.makeText(getActivity(), "No clubs nearby the "+distance+" mi. selected.", Toast.LENGTH_SHORT).show();
                }

                // Markers carry only a position, so the click finds the club through findClub and
                // opens its detail screen by club ID.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker arg0) {
                        App.TrackScreenEvent("FindClass_SelectClub");
                        LatLng latLng = arg0.getPosition();
                        Club club = findClub(latLng.latitude, latLng.longitude);
                        Intent clubDetailIntent = new Intent(getActivity(), FindClassByClubIDActivity.class);
                        clubDetailIntent.putExtra("selectedClub", club.getClubId());
                        startActivity(clubDetailIntent);
                    }
                });



                // Starts only after the nearest clubs are drawn. It replaces clubs, so later info
                // windows and clicks can find any club it returns.
                new RetrieveAllClubs().execute();


            } else {
                skipped = true;
            }
            // Runs whether or not the map was drawn; the no-map notice appears when
            // Lib.WarnIfNoConnection() returns false.
            if(!Lib.WarnIfNoConnection()){
                textView_NoMap.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fills the info window with the club's description, street address and city line, finding the
     * club by marker position.
     */
    private class ClubWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            App.TrackScreenEvent("FindClass_SelectMarker");
            LatLng latLng = marker.getPosition();
            Club club = findClub(latLng.latitude, latLng.longitude);

            View v = getActivity().getLayoutInflater().inflate(R.layout.search_fragment_mapdetail, null);
            TextView description = (TextView) v.findViewById(R.id.textView_mapClubDescription);
            TextView address = (TextView) v.findViewById(R.id.textView_mapClubAddress);
            description.setText(club.getDescription());
            address.setText(club.getAddress() + "\n" + club.getCityState());

            return v;
        }

        @Override
        public View getInfoWindow(Marker arg0) {
            // Returning null keeps the default window frame, so getInfoContents supplies only the
            // contents.
            return null;
        }

    }

    /**
     * Loads every club the database returns for the same point and adds a pin for each on the
     * current map.
     */
    private class RetrieveAllClubs extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {

            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            String destPath = App.AppContext().getFilesDir().getPath();
            clubDb.initializeDatabase(destPath);
            clubDb.open();
            clubs = (ArrayList<Club>) clubDb.getAllClubs(latitude, longitude);
            clubDb.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            if (mMap != null) {
                for (Club c : clubs) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(c.getLatitude(), c.getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_pin))
                    );
                }
            } else {
                // Marks the results as not drawn, so onResume runs the whole search again.
                skipped = true;
            }
        }
    }
}
