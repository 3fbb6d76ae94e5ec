/*
 * Asks Lib.CreateDayList for the days each time the dialog is created and labels each row with
 * that Day's Date string. Row order therefore matches dayList, and the tapped index picks the Day
 * to return. The type is kept in the arguments so it survives recreation. Type 0 and type 1 send
 * the same result. Any other type makes an item tap send nothing to the target.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.garrorex.lib.Lib;

import java.util.ArrayList;

/**
 * Lists the days from Lib.CreateDayList(type). Picking one returns that Day to the target fragment
 * as the "date" extra, with request code DATE_REQUEST and result code DATE_RESULT of the step-one fragments.
 */
public class DatePickerDialogFragment extends DialogFragment {
	/**
	 * Shares its string with CancelDialogFragment.MESSAGE; each fragment reads only its own
	 * arguments bundle.
	 */
	public final static String TYPE = "com.garrorex.garrorex.android.message";
	private ArrayList<Day> dayList;
	private int type;
	
	public static DatePickerDialogFragment newInstance(int type) {
    	Bundle args = new Bundle();
        args.putInt(TYPE, type);
        
        DatePickerDialogFragment f = new DatePickerDialogFragment();
        f.setArguments(args);
        return f;
    }


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		type = getArguments().getInt(TYPE);
		
		// Rebuilt on every onCreateDialog, so the list reflects the moment the dialog is created,
		// including after recreation.
		Lib lib = new Lib();
		dayList = lib.CreateDayList(type);
        
        ArrayList<String> dayString = new ArrayList<String>();
        for(Day d : dayList)
        {
        	dayString.add(d.Date);
        }
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select a Date");
		builder.setItems(dayString.toArray(new CharSequence[dayString.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both branches send the chosen Day identically; only types 0 and 1 produce a
				// result.
				if(type == 0)
				{
			    	Day day = dayList.get(which);
			    	Intent i = new Intent();
			    	i.putExtra("com.garrorex.garrorex.reservation.date", day);
			    	// Uses the step-one fragment's fixed codes rather than getTargetRequestCode,
			    	// so the target must handle DATE_REQUEST.
			    	getTargetFragment().onActivityResult(PTReserveStepOneFragment.DATE_REQUEST, PTReserveStepOneFragment.DATE_RESULT, i);
			    	dismiss();
				} else if (type == 1)
				{
					Day day = dayList.get(which);
			    	Intent i = new Intent();
			    	i.putExtra("com.garrorex.garrorex.reservation.date", day);
			    	getTargetFragment().onActivityResult(PTReserveStepOneFragment.DATE_REQUEST, PTReserveStepOneFragment.DATE_RESULT, i);
			    	dismiss();
				}
			}
		});
		// Cancel only dismisses and returns nothing to the target.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePickerDialogFragment.this.dismiss();
			}
		});
		return builder.create();
	}
}
