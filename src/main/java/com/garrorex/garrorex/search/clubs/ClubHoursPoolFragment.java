/*
 * Shows a read-only dialog that lists pool days beside their hours. newInstance stores the two
 * string lists in the fragment arguments under POOL_DAYS and POOL_HOURS. onCreateDialog reads them
 * back with the same keys, passes both to a ClubHoursPoolAdapter and attaches that adapter to the
 * ListView in the inflated layout. The dialog has a fixed title and one Close button that
 * dismisses it.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ClubHoursPoolFragment extends DialogFragment {


    /**
     * newInstance and onCreateDialog share these argument keys, so changing one side alone makes
     * getStringArrayList return null for that list.
     */
    public static final String POOL_DAYS = "com.garrorex.clubs.pool.days";
    public static final String POOL_HOURS = "com.garrorex.clubs.pool.times";

    private ListView poolListView;
    private ClubHoursPoolAdapter poolAdapter;

    private ArrayList<String> poolDays;
    private ArrayList<String> poolHours;

    /**
     * Keeping the lists in the arguments instead of fields lets the framework hand them back when
     * it recreates the fragment, because onCreateDialog reads them again on every call.
     */
    public static ClubHoursPoolFragment newInstance(ArrayList<String> days, ArrayList<String> hours) {

        Bundle b = new Bundle();

        b.putSerializable(POOL_DAYS, days);
        b.putSerializable(POOL_HOURS, hours);

        ClubHoursPoolFragment frag = new ClubHoursPoolFragment();
        frag.setArguments(b);
        return frag;


    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.search_fragment_clubhourspoolfragment, null);


        poolDays = getArguments().getStringArrayList(POOL_DAYS);
        poolHours = getArguments().getStringArrayList(POOL_HOURS);
        // The days list and the hours list go to the adapter as two separate lists, in the same
        // order the caller supplied them.
        poolAdapter = new ClubHoursPoolAdapter(getActivity(), poolDays, poolHours);

        poolListView = (ListView) view.findViewById(R.id.listViewPoolHours);
        poolListView.setAdapter(poolAdapter);
        // Rows only display text, so the list is made non-clickable.
        poolListView.setClickable(false);


       builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int id) {
               dismiss();


           }
       });

        builder.setTitle("Pool Hours");
        builder.setView(view);




        return builder.create();
    }

}
