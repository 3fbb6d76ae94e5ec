/*
 * Shows up to ten clubs near the device in a horizontal list, or a no-clubs message instead.
 * Construction reads one GPS fix into lat and lon. draw then inflates the layout, queries the club
 * database within the user's search radius around that point, ranks the first ten results 1 to 10
 * and binds them through HomepageNearbyClubsAdapter. Tapping a row opens ClubDetailActivity for
 * that club.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageNearbyClubsWidget extends LinearLayout {

    private Context context;
    String[] data;
    private int itemNumber;
    ArrayList<Club> clubs;
    ArrayList<HomepageReminderItem> list = new ArrayList<>();
    private HomepageNearbyClubsAdapter adapter;
    /**
     * Stay 0 when the tracker returns no location, so the query is then centred on 0,0.
     */
    private double lat;
    private double lon;
    private GPSTracker gps;
    HomepageNearbyClubsWidget thisControl;
    TextView tvNoClubs;

    public HomepageNearbyClubsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomepageNearbyClubsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // All four constructors run init, so each widget instance inflates its layout and runs the
        // query once.
        thisControl = this;
        this.context = context;

        lat = 0;
        lon = 0;

        gps = new GPSTracker(context);

        // Latitude and longitude are read only after getLocation returned non-null.
        if (gps.getLocation() != null) {
            lat = gps.getLatitude();
            lon = gps.getLongitude();
            gps.stopUsingGPS();
        }

        itemNumber = this.itemNumber;

        Util util = new Util();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.homepage_nearby_clubs_widget, this, true);

        final RecyclerView lvList = view.findViewById(R.id.lvList);
        tvNoClubs = view.findViewById(R.id.tvNoClubs);

        // Fills clubs, which the try block below reads.
        ShowNearestClubs(lat, lon);

        try {
            // Any exception while building the list, including one from clubs.size(), falls
            // through to the catch and shows the no-clubs message.
            if (clubs.size() > 0) {
                ArrayList<ClubExtended> clubExtendeds = new ArrayList<ClubExtended>();
                // Caps the list at ten; with 4 results numOfClubs becomes 4 and the ranks run 1 to
                // 4.
                int numOfClubs = 10;
                int clubMax = clubs.size();

                if (clubMax < numOfClubs)
                    numOfClubs = clubMax;

                for (int i = 0; i < numOfClubs; i++)
                    clubExtendeds.add(new ClubExtended(i + 1, clubs.get(i)));

                adapter = new HomepageNearbyClubsAdapter(context, clubExtendeds);
                // Horizontal and not reversed, so rank 1 is the leftmost row.
                lvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                lvList.setHasFixedSize(true);

                lvList.setAdapter(adapter);

                // The adapter reads this listener when it creates row views, so it has to be set
                // before the list's first layout.
                adapter.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomepageNearbyClubsAdapter ncAdapter = (HomepageNearbyClubsAdapter) lvList.getAdapter();
                        // getChildLayoutPosition maps the tapped row view back to its adapter
                        // position.
                        int pos = lvList.getChildLayoutPosition(v);
                        Club club = ncAdapter.get(pos).club;

                        Intent club_details =
                                new Intent(context, ClubDetailActivity.class);
                        // Only the club id travels in the intent, under "selectedClub".
                        club_details.putExtra("selectedClub", club.getClubId());
                        context.startActivity(club_details);

                    }
                });
            } else {
                tvNoClubs.setVisibility(View.VISIBLE);
                lvList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            tvNoClubs.setVisibility(View.VISIBLE);
            lvList.setVisibility(View.GONE);
        }
    }

    private void ShowNearestClubs(Double lat, Double lon) {
        AppUtil appUtil = new AppUtil();
        // The radius setting bounds the query; the shared DB helper is opened before the lookup.
        int distance = appUtil.GetSearchRadious(App.AppContext());
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();
        clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(lat, lon, distance);
    }
}
