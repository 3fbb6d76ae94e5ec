/*
 * Lists upcoming classes taught by the selected instructors within a distance of a location, and
 * opens a class's description when tapped. newInstance stores the instructor ids, coordinates and
 * distance as arguments, and onCreate copies them into fields. onResume runs loadData the first
 * time, when no classes are held yet. loadData queries the database, builds the adapter and
 * scrolls to the first class that starts after fifteen minutes before now. Because the instance is
 * retained, a rebuilt view reuses the loaded classes in onCreateView instead of querying again.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;

public class FindClassByInstructorFragment extends Fragment {

    private double latitude = 0;
    private double longitude = 0;
    private int distance;
    private String instructorIds = "";
    private ListView listView;

    private FindClassListAdapter adapter;

    private ArrayList<AerobicClass> classes;

    /**
     * instructorId is passed straight to the query as a string and is not parsed here. distance
     * and the coordinates are forwarded unchanged.
     */
    public static Fragment newInstance(
            double lat,
            double lng,
            String instructorId,
            int distance) {
        Bundle args = new Bundle();

        args.putString("selectedInstructor", instructorId);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lng);
        args.putInt("userDistanceSearch", distance);


        Fragment fragment = new FindClassByInstructorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instructorIds = getArguments().getString("selectedInstructor");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        distance = getArguments().getInt("userDistanceSearch");
        // Retaining the instance keeps classes and adapter across configuration changes, and
        // onCreateView and onResume rely on those fields to skip a reload.
        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.findclass_fragment_list, container, false);

        listView = view.findViewById(R.id.listView_findclass);

        // A non-null adapter means data was loaded before this view existed. The adapter is
        // rebuilt over the retained classes because the old one was attached to the previous
        // ListView.
        if (adapter != null) {
            showClasses();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AnalyticsLib.TrackScreenEvent("FindClass_SelectSchedulebyClassType");

                Intent intent = new Intent(getActivity(), FindClassDescriptionActivity.class);
                // The tapped row's class goes to the description screen under the "classDetail"
                // extra.
                intent.putExtra("classDetail", adapter.getClass(position));
                startActivity(intent);

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // classes stays null until a query runs, so loading happens only once per retained
        // instance unless the query never ran.
        if (classes == null) {
            loadData();
        }
    }

    private void showClasses() {
        adapter = new FindClassListAdapter(getActivity(), classes);
        adapter.ShowDistance = true;
        adapter.showClassName = true;
        listView.setAdapter(adapter);
    }

    private void loadData() {
        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        helper.open();

        // With an empty instructor string no query runs and nothing is shown, and the next
        // onResume tries again.
        if (instructorIds.length() > 0) {
            classes = helper.getNearestClubsClassScheduleTimeSensitive2(latitude, longitude, instructorIds, distance);
        }

        try {
            if (classes.size() > 0) {
                showClasses();

                // scroll to the first class starting after 15 minutes ago
                long timeFilter;
                Calendar c = Calendar.getInstance();
                timeFilter = c.getTimeInMillis();

                // The cutoff is now minus 900,000 ms. At 10:00, a class at 9:40 is skipped and one
                // at 9:50 is selected, so a class that began a few minutes ago stays in view.
                timeFilter = timeFilter - (15 * 60 * 1000);

                // Selection goes to the first entry in list order past the cutoff. If every class
                // is earlier, the list stays at the top.
                for (int i = 0; i < classes.size(); i++) {

                    long time = classes.get(i).getStartTm();
                    if (time > timeFilter) {
                        listView.setSelection(i);
                        break;
                    }
                }

            }
        } catch (Exception ex) {
        }
    }


}
