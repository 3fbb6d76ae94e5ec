/*
 * Shows one club's weekly hours in a list and its country's holiday hours in a scrolling text
 * block, both read from the local club database. onCreate reads the club ID argument and starts a
 * background load that fills the club, hours and holidayHours fields. showHours then copies those
 * fields into the views. It runs both from onCreateView and after the load finishes, so whichever
 * of the two happens last fills the views.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubHours;
import com.garrorex.garrorex.search.SearchActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubHoursFragment extends Fragment {

    private ListView hourListView;
    private ArrayList<ClubHours> hours;
    private String clubID;
    private Club club;
    private TextView holidayTextViewTitle;
    private TextView holidayTextViewDetail;
    private String holidayHours;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        clubID = getArguments().getString("selectedClub");
        if (clubID==null)
        {
            // no club given: fall back to the search screen
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
        new ShowClubHours().execute();
        // Retaining the instance means onCreate, and this load, is not repeated when the activity
        // is recreated; the loaded fields survive and onCreateView redraws from them.
        setRetainInstance(true);
    }

    public static ClubHoursFragment newInstance(String clubID){
        Bundle args = new Bundle();
        args.putString("selectedClub",clubID);
        ClubHoursFragment fragment = new ClubHoursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup parent, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.search_fragment_clubhours,parent,false);
        hourListView = (ListView)rootView.findViewById(R.id.listViewClubHours);
        holidayTextViewTitle = (TextView)rootView.findViewById(R.id.txtViewClubHolidayHoursTitle);
        holidayTextViewDetail = (TextView)rootView.findViewById(R.id.txtViewClubHolidayHoursDetail);
        holidayTextViewDetail.setMovementMethod(new ScrollingMovementMethod());

        showHours();
        return rootView;
    }

    /**
     * Before onCreateView has run, the view fields are null and this method throws; onPostExecute
     * catches that, and onCreateView later fills the views from the same fields.
     */
    private void showHours() {
        // A null value means the load has not finished or has failed, so the holiday views keep
        // their layout defaults; an empty string means there are no holiday hours, and both views
        // are hidden.
        if (holidayHours!=null){
            if(holidayHours.length()>0){
                holidayTextViewDetail.setText(holidayHours);
            }
            else
            {
                holidayTextViewTitle.setVisibility(View.GONE);
                holidayTextViewDetail.setVisibility(View.GONE);
            }
        }

        if (hours!=null){
            ClubHoursAdapter hoursAdapter = new ClubHoursAdapter(getActivity(),hours);
            hourListView.setAdapter(hoursAdapter);
            hourListView.setClickable(false);
        }
    }

    private class ShowClubHours extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            try{
                ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
                clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
                clubDb.open();
                club = clubDb.getClubByClubID(clubID);
                hours = clubDb.getClubHours(clubID);
                // Holiday hours are looked up by the club's country code, so the club must be
                // found first; an exception at any step leaves the later fields unset and is
                // swallowed.
                holidayHours = clubDb.getClubHolidayHours(club.getCountryCode());
                clubDb.close();
            }
            catch(Exception ex){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // If a field is still null here, the views it would fill are left as they are.
                showHours();
            }
            catch(Exception ex)
            {
            }

        }
    }
}
