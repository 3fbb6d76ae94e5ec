/*
 * Lists the clubs near a given point within a search distance, and lets the user open a club's
 * classes or switch to a map of the same search. onCreate reads the arguments set by newInstance.
 * onResume then either rebinds an already loaded club list or starts a background task that
 * queries the local club database and binds the result on the main thread. Tapping a row passes
 * the chosen club's id to the class screen.
 */
package com.garrorex.garrorex.search.findclass;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClassClubListFragment extends Fragment {
    private ArrayList<Club> clubs;
    private ListView listView;
    private FindClassClubListAdapter adapter;
    private double latitude;
    private double longitude;
    /**
     * Search radius taken from the userDistanceSearch argument; it is passed unchanged to the
     * nearest-clubs query and to the map screen.
     */
    private int distance;

    public static Fragment newInstance(double latitude, double longitude,
            int userDistanceSearch) {
        Bundle args = new Bundle();
        Fragment fragment = new FindClassClubListFragment();
        // These keys must match the ones read back in onCreate.
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("userDistanceSearch", userDistanceSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.TrackScreenEvent("FindClass_ListView");
        latitude = this.getArguments().getDouble("latitude");
        longitude = this.getArguments().getDouble("longitude");
        distance = getArguments().getInt("userDistanceSearch");
        // Retaining the instance keeps clubs across configuration changes, so onResume can reuse
        // it instead of querying again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup parent, final Bundle bundle) {
        View v = inflater.inflate(R.layout.findclass_fragment_list, parent,
                false);
        listView = (ListView) v.findViewById(R.id.listView_findclass);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent i = new Intent(getActivity(),
                        FindClassByClubIDActivity.class);
                // The row position indexes clubs directly, which lines up because the adapter is
                // built from this same list.
                i.putExtra("selectedClub", clubs.get(position).getClubId());
                startActivity(i);

            }

        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // clubs stays null until the background query first finishes, so a non-null list means the
        // query can be skipped.
        if (clubs != null) {
            adapter = new FindClassClubListAdapter(getActivity(), clubs);
            listView.setAdapter(adapter);
        }
        else {
            new RetriveClosestClubs().execute();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_result_maps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        boolean handled = false;

        // Library resource ids are not constant, so no switch here
        if (i.getItemId() == R.id.menu_SearchResultsMap) {
            Intent o = new Intent(getActivity(), FindClassMapActivity.class);
            o.putExtra("latitude", latitude);
            o.putExtra("longitude", longitude);
            // The map screen receives the same centre and radius, so it shows the same search.
            o.putExtra("userDistanceSearch", distance);
            o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(o);
            handled = true;
        }
        return handled;
    }

    private class RetriveClosestClubs extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            ClubDBOpenHelper u = ClubDBOpenHelper.getInstance(App
                    .AppContext());
            // The database is initialized under the app's files directory before it is opened, and
            // it is closed right after the single query.
            String dbpath = App.AppContext().getFilesDir()
                    .getPath();
            u.initializeDatabase(dbpath);
            u.open();
            // The list is assigned on the worker thread and only read in onPostExecute, which runs
            // on the main thread after this method returns.
            clubs = (ArrayList<Club>) u.getNearestClubsByDistance(
                    latitude, longitude, distance);
            u.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Any exception thrown while building or setting the adapter is dropped, leaving the
            // list without an adapter.
            try{
            adapter = new FindClassClubListAdapter(getActivity(), clubs);
            listView.setAdapter(adapter);
            }
            catch(Exception ex){
                
            }
        }

    }

}
