/*
 * Reads the chosen league and either a city or a latitude/longitude pair from the launching
 * intent, then hands them to a new LeagueResultFragment for BaseActivity to host.
 */
package com.garrorex.garrorex.search.leagues;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class LeagueResultActivity extends BaseActivity {

    private String league;
    private double latitude;
    private double longitude;
    private String city;

    @Override
    protected Fragment createFragment() {

        league = getIntent().getStringExtra("selectedLeague");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        city = getIntent().getStringExtra("citySelection");

        // A missing city extra selects the coordinate search. Coordinates default to 0 when
        // absent, so a launch with neither city nor coordinates searches around 0,0.
        if(city == null)
            return LeagueResultFragment.newInstance(latitude, longitude, league);
        else
            return LeagueResultFragment.newInstance(city, league);
    }
}
