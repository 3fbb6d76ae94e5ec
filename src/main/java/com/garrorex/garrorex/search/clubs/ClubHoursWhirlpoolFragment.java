/*
 * Shows a read-only dialog that lists whirlpool spa days beside their hours. newInstance stores
 * the day and hour lists in the fragment arguments. onCreateDialog reads them back with the same
 * keys and wraps them in a ClubHoursWhirlpoolAdapter, which renders each hours string as a start
 * time, a dash and an end time. That adapter goes on the ListView in the inflated layout, and a
 * single Close button dismisses the dialog.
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

public class ClubHoursWhirlpoolFragment extends DialogFragment {


    /**
     * The same keys are used to write the arguments in newInstance and to read them in
     * onCreateDialog, so the two must stay in step.
     */
    public static final String WHIRLPOOL_DAYS = "com.garrorex.clubs.whirlpool.days";
    public static final String WHIRLPOOL_HOURS = "com.garrorex.clubs.whirlpool.times";

    private ListView whirlpoolListView;
    private ClubHoursWhirlpoolAdapter whirlpoolAdapter;

    private ArrayList<String> whirlpoolDays;
    private ArrayList<String> whirlpoolHours;

    /**
     * Both lists should have the same order and length, because the adapter pairs day i with hours
     * entry i and counts rows by the hours list.
     */
    public static ClubHoursWhirlpoolFragment newInstance(ArrayList<String> days, ArrayList<String> hours) {

        Bundle b = new Bundle();

        b.putSerializable(WHIRLPOOL_DAYS, days);
        b.putSerializable(WHIRLPOOL_HOURS, hours);

        ClubHoursWhirlpoolFragment frag = new ClubHoursWhirlpoolFragment();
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
        View view = inflater.inflate(R.layout.search_fragment_clubhourswhirlpoolfragment, null);


        whirlpoolDays = getArguments().getStringArrayList(WHIRLPOOL_DAYS);
        whirlpoolHours = getArguments().getStringArrayList(WHIRLPOOL_HOURS);
        // The adapter is rebuilt from the arguments each time the dialog is created, so a
        // recreated fragment shows the same rows again.
        whirlpoolAdapter = new ClubHoursWhirlpoolAdapter(getActivity(), whirlpoolDays, whirlpoolHours);

        whirlpoolListView = (ListView) view.findViewById(R.id.listViewWhirlpoolHours);
        whirlpoolListView.setAdapter(whirlpoolAdapter);
        // The rows only display text; nothing reacts to taps.
        whirlpoolListView.setClickable(false);


       builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int id) {
               dismiss();


           }
       });

        builder.setTitle("whirlpool Spa Hours");
        builder.setView(view);




        return builder.create();
    }

}
