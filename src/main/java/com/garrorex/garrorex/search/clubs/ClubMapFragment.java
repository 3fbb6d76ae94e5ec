/*
 * Displays a single club on a map with a pin and offers a menu action that opens driving
 * directions to it. The club arrives as a serializable argument set by newInstance, and onCreate
 * reads it into the club field. onCreateView asks for the map asynchronously and places the marker
 * once it is ready. The options menu uses the same coordinates to build the directions link.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.App;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrorex.app.Club;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.lafitnesslib.R;

public class ClubMapFragment extends SupportMapFragment {
    private GoogleMap mMap;
    private Club club;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without a club the search screen is opened instead; club stays null, so the marker and
        // the directions action both do nothing.
        if(getArguments().getSerializable("selectedClub")== null){
            // no club given: fall back to the search screen
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }else{
            club = (Club)getArguments().getSerializable("selectedClub");
        }
        // Retaining the instance keeps the club across activity recreation; the options-menu flag
        // is needed for onCreateOptionsMenu to be called at all.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public static ClubMapFragment newInstance(Club club){
        Bundle args = new Bundle();
        args.putSerializable("selectedClub", club);
        ClubMapFragment fragment = new ClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores a latitude and longitude under their own keys; the marker code below reads the
     * club's own coordinates.
     */
    public static ClubMapFragment newInstance(Club club,double latitude,double longitude){
        Bundle args = new Bundle();
        args.putSerializable("selectedClub", club);
        args.putDouble("latitude",latitude);
        args.putDouble("longitude",longitude);
        ClubMapFragment fragment = new ClubMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle){
        View v = super.onCreateView(inflater,parent,bundle);
        // The marker and camera are set once the map is ready.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                if (mMap!=null && club!=null)
                {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(club.getLatitude(),club.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                            .title(club.getDescription())).showInfoWindow();
                    // The camera is centred on the same point as the marker at zoom 13, so the pin
                    // opens in the middle of the view with its title window already shown.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(club.getLatitude(), club.getLongitude()), 13f));
                }
            }
        });
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_map_directions,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean didPress = false;
        // Returns true only when the directions item was handled; any other item, or a missing
        // club, returns false without calling the superclass.
        if (item.getItemId() == R.id.menu_SearchDirections && club != null) {
            didPress = true;
            App.TrackEvent(getResources().getString(R.string.event_cat_map), "Map_Driving Directions", "");
            // daddr takes the destination as latitude and longitude joined by a comma, for example
            // 40.5,-74.2; ACTION_VIEW lets the system choose which app opens the link.
            Intent directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
            startActivity(directionsIntent);
        }
        return didPress;
    }

}
