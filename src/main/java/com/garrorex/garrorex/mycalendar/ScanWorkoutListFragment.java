/*
 * Shows a list of workouts passed in through arguments, lets the user pick one, then saves it.
 * newInstance puts the list in the arguments bundle, onCreate reads it back, and onResume builds a
 * ScanWorkoutListAdapter over that same list. Row clicks and the adapter's checkboxes both mark
 * one WorkoutItem as selected. The yes button finds the selected item, stores it in the workout
 * calendar database, starts the download service with an "add" action and opens
 * MyCalendarHomeActivity; the no button finishes the hosting activity and opens the same home
 * screen.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.garrorex.R;
import com.garrorex.services.DownloadWorkoutCalendarService;

import java.util.ArrayList;

public class ScanWorkoutListFragment extends Fragment {
  ArrayList<WorkoutItem> list;
  ListView listviewWorkoutList;
  ScanWorkoutListAdapter adapter;
Button btn_yes,btn_no;
  WorkoutItem selected_item;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the list, across configuration changes such as rotation
        // instead of recreating it.
        setRetainInstance(true);

        // Without this key the list stays null, and LoadData then skips creating the adapter.
        if (getArguments().getSerializable("MyCalendar_WORKOUTLIST") != null) {
            list = (ArrayList<WorkoutItem>) getArguments().getSerializable("MyCalendar_WORKOUTLIST");
        }

    }

    public static ScanWorkoutListFragment newInstance(ArrayList<WorkoutItem> mList) {
        ScanWorkoutListFragment fragment = new ScanWorkoutListFragment();

        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads.
        args.putSerializable("MyCalendar_WORKOUTLIST", mList);
        fragment.setArguments(args);;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mycal_scan_workoutlist, container, false);

        listviewWorkoutList = (ListView)v.findViewById(R.id.listviewWorkoutList);
        listviewWorkoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the adapter's UncheckAll: the clicked row becomes the only selected
                // item.
                for(int i =0;i<list.size();i++) {
                    if(i!=position) {
                        list.get(i).setSelected(false);
                    }
                    else
                    {
                        list.get(i).setSelected(true);
                    }
                }
                // Redraws the rows so the checkboxes show the new selection.
                adapter.notifyDataSetChanged();
            }
        });


        btn_yes = (Button) v.findViewById(R.id.btn_yes);


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before scanning so a choice from an earlier click is not reused; if
                // several items are selected, the last one in list order wins.
                selected_item = null;
                for(int i=0;i<list.size();i++)
                {

                    if(list.get(i).selected){
                        selected_item = list.get(i);
                    }
                }
                if (selected_item != null) {
                    SaveData(selected_item);
                    Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                    startActivity(intent);

                } else {

                    Toast.makeText(getActivity(), "please select one", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_no = (Button) v.findViewById(R.id.btn_no);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                startActivity(intent);
            }
        });

        // Inflate the layout for this fragment
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume, so coming back to this screen rebinds the list
        // with its current selection flags.
        LoadData();
    }



    /**
     * Writes the item to the local calendar database, then starts DownloadWorkoutCalendarService
     * with action "add". An exception in either step is caught and ignored, so the caller still
     * goes on to the home screen.
     */
    private void SaveData( WorkoutItem wi) {

        try {

            WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Save(wi);
            Intent intentService = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
            intentService.putExtra("action", "add");
            getActivity().startService(intentService);
        } catch (Exception e) {
        }
    }

    private void LoadData(){

        if(list!=null) {
            adapter = new ScanWorkoutListAdapter(getActivity(), list);
            listviewWorkoutList.setAdapter(adapter);
        }
    }

}
