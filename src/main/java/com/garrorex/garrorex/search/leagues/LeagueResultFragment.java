/*
 * Loads the clubs that offer a chosen league from the local club database and lists them; tapping
 * a row opens that club's detail screen. The factory methods pack the league plus either
 * coordinates or a city into arguments. onCreate reads the arguments, runs one query and keeps the
 * result across configuration changes through setRetainInstance. onCreateView then binds the list
 * to an adapter. The host activity captured in onAttach supplies the action bar, whose subtitle
 * shows the league.
 */
package com.garrorex.garrorex.search.leagues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.clubs.SearchClubsAdapter;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class LeagueResultFragment extends Fragment{

    private BaseActivity base;
    private ListView listView;
    private ArrayList<Club> clubs;
    private SearchClubsAdapter adapter;

    private String league;
    private double latitude;
    private double longitude;
    private String city;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        base = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        league = getArguments().getString("selectedLeague");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        city = getArguments().getString("citySelection");

        // Without a league there is nothing to query, so the search screen is started instead and
        // clubs stays null.
        if(league == null) {
            Intent i = new Intent(getActivity(), SearchActivity.class);
            startActivity(i);
        } else {
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            // The database is initialized with the app's files directory path before it is opened,
            // and the query runs between open and close.
            clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
            clubDb.open();
            // A city takes priority. The city factory never sets coordinates, so they read as 0
            // and are ignored here.
            if(city == null)
                clubs = (ArrayList<Club>) clubDb.getNearestClubsByLeague(latitude, longitude, league);
            else
                clubs = (ArrayList<Club>) clubDb.getNearestClubsByLeague(city, league);

            clubDb.close();
        }
        //dont recreate when the device changes orientation
        setRetainInstance(true);
    }

    /**
     * Builds the coordinate variant. No city argument is set, so onCreate takes the coordinate
     * query.
     */
    public static Fragment newInstance(double latitude, double longitude, String amenitiy) {
        Bundle args = new Bundle();
        args.putString("selectedLeague", amenitiy);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        LeagueResultFragment fragment = new LeagueResultFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds the city variant. Latitude and longitude are left unset.
     */
    public static Fragment newInstance(String city, String amenitiy) {
        Bundle args = new Bundle();
        args.putString("selectedLeague", amenitiy);
        args.putString("citySelection", city);
        LeagueResultFragment fragment = new LeagueResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_fragment_list,
                parent, false);

        // base is set in onAttach, which runs before onCreateView, so it is available here.
        base.getSupportActionBar().setSubtitle(league);
        listView = (ListView) rootView.findViewById(R.id.listView_SearchList);
        listView.setEmptyView(rootView.findViewById(R.id.View_EmptyView));
        adapter = new SearchClubsAdapter(getActivity(), clubs);
        if (adapter != null)
            listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                App.TrackEvent(getResources().getString(R.string.event_cat_amenities),"Leagues","LeagueType_Club");
                Intent i = new Intent(getActivity(), ClubDetailActivity.class);
                // position indexes the adapter's club list, and the detail activity receives only
                // that club's id under selectedClub.
                i.putExtra("selectedClub", adapter.getClub(position).getClubId());
                startActivity(i);
            }
        });

        return rootView;
    }
}
