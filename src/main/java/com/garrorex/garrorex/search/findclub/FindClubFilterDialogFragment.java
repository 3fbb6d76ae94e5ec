/*
 * Shows the amenities as checkboxes and reports the user's choice back to the fragment that opened
 * the dialog. The list arrives in the arguments, and onCreateDialog turns it into parallel label
 * and checked arrays. Each toggle writes straight to the matching Amenity. OK and Clear Filters
 * both put the whole list in an intent and pass it to the target fragment's onActivityResult;
 * Clear first unchecks every entry.
 */
package com.garrorex.garrorex.search.findclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.Amenity;

import java.util.ArrayList;

/**
 * Multi-choice dialog of amenities. Results go to the target fragment as request
 * FindClubFragment.FILTER_REQUEST, result FILTER_DATA, so the opener must set a target fragment before showing it.
 */
public class FindClubFilterDialogFragment extends DialogFragment {

    private ArrayList<Amenity> amenities;
    public static final String AMENITIES = "com.garrorex.garrorex.findclub.filter";

    public static FindClubFilterDialogFragment newInstance(ArrayList<Amenity> amenity) {
        Bundle args = new Bundle();
        args.putSerializable(AMENITIES, amenity);
        FindClubFilterDialogFragment dialog = new FindClubFilterDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        amenities = (ArrayList<Amenity>) getArguments().getSerializable(AMENITIES);
        int length = amenities.size();
        final ArrayList<String> amenitiesString = new ArrayList<String>();

        for(Amenity amenity : amenities) {
            amenitiesString.add(amenity.Description);
        }

        // Built in the same order as the labels, so index i of both arrays refers to amenity i.
        // With three amenities where only the second is checked, this is {false, true, false}.
        boolean[] checked = new boolean[amenities.size()];

        for(int i = 0; i < length; i++) {
            checked[i] = amenities.get(i).checked;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());


        alertDialog.setTitle("Search by Club Amenities");

        alertDialog.setMultiChoiceItems(amenitiesString.toArray(new CharSequence[amenitiesString.size()]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The which argument is the index of the toggled row, which matches the
                        // list order used to build the arrays. The flag change stays in the list
                        // until OK or Clear sends it.
                        if (isChecked) {
                            amenities.get(which).checked = true;
                        } else {
                            amenities.get(which).checked = false;
                        }
                    }
                }
        );


        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.TrackScreenEvent("FindClub_SelectAmenity");

                Intent i = new Intent();
                // Every amenity, checked or not, is sent under the FindClub.Filter key, so the
                // receiver gets the full list with its flags.
                i.putExtra("FindClub.Filter", amenities);

                // Hand the selected amenities back to the fragment that opened this dialog
                getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, i);

                dismiss();
            }
        });

        alertDialog.setNeutralButton("Clear Filters", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                App.TrackScreenEvent("FindClub_SelectAmenity_ClearFilter");

                // Unchecks every amenity before sending, so the receiver gets the same list with
                // no flags set.
                int length = amenities.size();

                for(int i = 0; i < length; i++) {
                    amenities.get(i).checked = false;
                }

                Intent i = new Intent();
                i.putExtra("FindClub.Filter", amenities);

                getTargetFragment().onActivityResult(FindClubFragment.FILTER_REQUEST, FindClubFragment.FILTER_DATA, i);
            }
        });

        return alertDialog.create();
    }
}
