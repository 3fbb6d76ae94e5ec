/*
 * Lists the exercise activities from the database alphabetically, with letter headers and fast
 * scrolling, and opens the entry screen for the tapped exercise. onCreate reads the workout type
 * from the host activity's intent, and onCreateView inflates the layout, finds the IndexedListView
 * and calls LoadData. Unlike a position check, the click handler tells headers apart by the null
 * that the adapter's getItem returns for them.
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

public class WorkoutSelectExerciseFragment extends Fragment {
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
        View view = inflater.inflate(R.layout.fragment_workout_select_exercise, container, false);
        lvActivity = (IndexedListView) view.findViewById(R.id.list);
        // Refreshed because a retained fragment can be attached to a new host activity when its
        // view is recreated.
        context = getActivity();
        LoadData();
        return view;
    }

    private void LoadData() {
        // Any failure while loading leaves the list without an adapter and is logged.
        try {

            ArrayList<WorkoutActivity> items = WorkoutLogDBOpenHelper.getInstance(context).getActivities(WorkoutLogDBOpenHelper.activityType.exercise);
            // false groups rows by the first letter of each description, giving one header per
            // letter.
            WorkoutSelectActivityAdapter adapter = new WorkoutSelectActivityAdapter(context, R.layout.workout_select_list_header, R.layout.workout_select_list_detail, items, false);
            lvActivity.setAdapter(adapter);

            lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Touches on header rows are consumed by their touch listener; a header
                    // clicked otherwise has no activity and is ignored.
                    WorkoutActivity activity = ((WorkoutSelectActivityAdapter) parent.getAdapter()).getItem(position);
                    if (activity == null) return;

                    // Starting new intent
                    Intent in = new Intent(WorkoutSelectExerciseFragment.this.context,
                            WorkoutEnterActivityActivity.class);
                    // Passing the activity as an extra requires WorkoutActivity to be Serializable
                    // or Parcelable; newActivity is always true from this screen.
                    in.putExtra("activity", activity);
                    in.putExtra("newActivity", true);
                    in.putExtra("type", workoutType);

                    startActivity(in);
                }
            });
        } catch (Exception ex) {
            Log.e("WorkoutSelectExercise", "Failed to load exercise activities", ex);
        }
    }

}
