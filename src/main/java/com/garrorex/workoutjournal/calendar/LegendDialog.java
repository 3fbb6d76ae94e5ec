/*
 * Dialog that shows a list of legend items: newInstance puts the list in the fragment arguments,
 * and onCreateDialog reads it back, inflates the legend layout, attaches a LegendAdapter to its
 * ListView and wraps it in an AlertDialog with a Close button.
 */
package com.garrorex.workoutjournal.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class LegendDialog extends DialogFragment {
    ListView listview_legend;
    ArrayList<LegendItem> legendList;

    public static LegendDialog newInstance(ArrayList<LegendItem> legendList) {

        Bundle args = new Bundle();
        args.putSerializable("LegendList", legendList);
        LegendDialog fragment = new LegendDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read from the arguments rather than a field set in newInstance, so the list is still
        // available when the fragment is recreated.
        legendList = (ArrayList<LegendItem>) args.getSerializable("LegendList");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.legend, null);

        listview_legend = (ListView) dialogView.findViewById(R.id.listview_legend);

        // Must run after listview_legend is found, since it sets the adapter on that view.
        LoadLegendlist();

        builder.setView(dialogView);


        builder.setTitle("Legend");
        // Close only dismisses the dialog; nothing else is done.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        return builder.create();
    }

    private void LoadLegendlist() {


        LegendAdapter adapter = new LegendAdapter(getActivity(), legendList);

        listview_legend.setAdapter(adapter);

    }


}
