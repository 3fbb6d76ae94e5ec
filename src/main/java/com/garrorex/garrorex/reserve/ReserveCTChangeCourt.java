/*
 * Offers a list dialog of alternate courts, built from the AmenityAvailability list passed to
 * newInstance, with each Description as a row. A tap maps the row index back to the same list
 * position, parses a court number, hands the court, the number and the description to the
 * listener, and dismisses. The listener is a plain field rather than an argument. A recreated
 * dialog therefore has none until setOnChangeListener is called again, and until then taps only
 * dismiss.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.garrorex.api.AmenityAvailability;

import java.util.ArrayList;

/**
 * Lists the alternate courts for a booking. Picking one reports the court, its number and its
 * name to the OnChangeListener; the number is the text before the first space of the
 * description when a space appears after index 0 ("3 North" gives 3), else 0.
 */
public class ReserveCTChangeCourt extends DialogFragment {
    public final static String TITLE = "com.garrorex.garrorex.reserve.title";
    public final static String COURTS = "com.garrorex.garrorex.reserve.courts";
    private String title;
    private ArrayList<AmenityAvailability> courts;
    private OnChangeListener onChangeListener;

    public interface OnChangeListener {
        void onChange(AmenityAvailability amenity, int courtId, String courtName);
    }

    public static ReserveCTChangeCourt newInstance(String title, ArrayList<AmenityAvailability> altCourts) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(COURTS, altCourts);

        ReserveCTChangeCourt f = new ReserveCTChangeCourt();
        f.setArguments(args);
        return f;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        title = getArguments().getString(TITLE);
        // The cast needs the ArrayList that newInstance stored, and the order of this list sets
        // the order of the rows.
        courts = (ArrayList<AmenityAvailability>) getArguments().getSerializable(COURTS);

        ArrayList<String> courtsString = new ArrayList<String>();
        // Rows follow the list order, which is what lets courts.get(which) find the tapped court.
        for (AmenityAvailability aa : courts) {
            courtsString.add(aa.Description);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(courtsString.toArray(new CharSequence[courtsString.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AmenityAvailability altCourt = courts.get(which);
                int courtId = 0;
                try {
                    // The space must come after the first character. "12 East" parses to 12.
                    // "Center" has no space and stays 0. "Court 3" makes parseInt throw, and the
                    // catch leaves 0.
                    if (altCourt.Description.indexOf(" ") > 0) {
                        courtId = Integer.parseInt(altCourt.Description.substring(0, altCourt.Description.indexOf(" ")));
                    }
                } catch (Exception e) {
                }
                if (onChangeListener != null) {
                    onChangeListener.onChange(altCourt, courtId, altCourt.Description);
                }
                // The dialog is dismissed whether or not a listener is attached.
                ReserveCTChangeCourt.this.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReserveCTChangeCourt.this.dismiss();
            }
        });

        return builder.create();
    }
}
