/*
 * Shows every workout activity from the database in a list grouped by first letter, with
 * fast-scroll sections, and opens the entry screen for the tapped activity. onCreate reads the
 * workout type from the host activity's intent, and onCreateView inflates the layout, finds the
 * IndexedListView and calls LoadData. LoadData builds the adapter and click handler, and the type
 * read in onCreate goes out with each selection.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivity;
import com.garrorex.workoutjournal.lib.IndexedListView;

import java.util.ArrayList;

public class WorkoutSelectAllFragment extends Fragment {
    Context context;
    IndexedListView lvActivity;
    /**
     * Stays 1 when the host intent has no extras or no type key.
     */
    int workoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();

        setHasOptionsMenu(true);
        // Retaining the instance keeps workoutType across configuration changes.
        setRetainInstance(true);

        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            workoutType = b.getInt("type", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_select_all, container, false);
        lvActivity = (IndexedListView) view.findViewById(R.id.list);
        // Refreshed here because a retained fragment can get a new view and host activity while
        // the fragment itself lives on.
        context = getActivity();
        LoadData();
        return view;
    }

    private void LoadData() {
        // Any failure while loading leaves the list without an adapter and is logged.
        try {

            ArrayList<WorkoutActivity> items = WorkoutLogDBOpenHelper.getInstance(context).getActivities(WorkoutLogDBOpenHelper.activityType.all);
            // false selects grouping by the first letter of each description.
            WorkoutSelectActivityAdapter adapter = new WorkoutSelectActivityAdapter(context, R.layout.workout_select_list_header, R.layout.workout_select_list_detail, items, false);
            lvActivity.setAdapter(adapter);

            lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    WorkoutSelectActivityAdapter adapter = (WorkoutSelectActivityAdapter) lvActivity.getAdapter();
                    // Header rows are filtered out by position, so only detail rows open the entry
                    // screen.
                    if (!adapter.isHeader(position)) {
                        //not a header so proceed
                        WorkoutActivity activity = ((WorkoutSelectActivityAdapter) parent.getAdapter()).getItem(position);

                        // Starting new intent
                        Intent in = new Intent(WorkoutSelectAllFragment.this.context,
                                WorkoutEnterActivityActivity.class);
                        // Passing the activity as an extra requires WorkoutActivity to be
                        // Serializable or Parcelable; newActivity is always true from this screen.
                        in.putExtra("activity", activity);
                        in.putExtra("newActivity", true);
                        in.putExtra("type", workoutType);

                        startActivity(in);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("WorkoutSelectAll", "Failed to load activities", ex);
        }
    }

}
