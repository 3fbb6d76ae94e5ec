/*
 * Asks the user to name and confirm a workout or template, and reports the answer by local
 * broadcast. newInstance puts the initial name and a type in the arguments. onCreateDialog reads
 * them, with type 2 meaning template, which changes the labels and title. onResume then takes over
 * the positive button so that an empty name shows a toast and keeps the dialog open. Both outcomes
 * go through notifyComplete, which broadcasts Dismissed with the result flag and the current name,
 * then dismisses.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.garrorex.R;

public class WorkoutSaveDialog extends DialogFragment {
	
	public static String ReturnedValue = "result";
	public static String ReturnedName = "name";
	/**
	 * Action receivers register for to learn the dialog closed; ReturnedValue and ReturnedName are
	 * the extra keys for the flag and the name.
	 */
	public static String Dismissed = "LAF-WorkoutSaveDialog-Dismissed";

	String workoutName = "";
	String workoutId;
	TextView tvInputTitle;
	/**
	 * Defaults to 1, and every value other than 2 is treated as a workout.
	 */
	int workoutType = 1;
	
	EditText etName;
	
    public static WorkoutSaveDialog newInstance(final String name, final int type) {
        
    	final Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("type", type);

        final WorkoutSaveDialog df = new WorkoutSaveDialog();
        df.setArguments(args);
        return df;
        
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
            	    	
        // The dialog must be created through newInstance; without arguments, getArguments()
        // returns null and this line throws.
        workoutName = getArguments().getString("name");
        workoutType = getArguments().getInt("type", 1);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                
        final View view = getActivity().getLayoutInflater().inflate(R.layout.workout_save_dialog, null);
        
        etName = (EditText) view.findViewById(R.id.etName);
        etName.setText(workoutName);
        
        String positiveText;
        String neagtiveText;
        
        // Type 2 is a template
        if(workoutType == 2)
        {
        	neagtiveText = "Cancel";
        	positiveText = "Save";
        }
        else
        {
        	neagtiveText = "No";
        	positiveText = "Yes";
        }
        
        // Cancelling reports false along with the name from the arguments, not the text the user
        // typed.
        dialog.setNegativeButton(neagtiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
                notifyComplete(false);
			}
		});
        // No listener is set here; onResume attaches a View listener to the button instead, which
        // replaces AlertDialog's automatic dismiss so invalid input can keep the dialog open.
        dialog.setPositiveButton(positiveText,null);

        if(workoutType == 2)
        {
        	// A blank or whitespace-only starting name gets the title that asks the user to name
        	// the template.
        	if(workoutName.trim().length() > 0)
        	{
        		dialog.setTitle("Save Template?");
        	}
        	else
        	{
        		dialog.setTitle("Name the template and save it?");
        	}
        }
        else
        {
        	dialog.setTitle("Is your workout complete?");
        }

        dialog.setView(view);

        final AlertDialog alertDialog = dialog.create();
        
        return alertDialog;

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// DialogFragment shows its dialog in onStart, so by onResume the positive button exists
    	// and getButton returns it.
    	final AlertDialog alertDialog = ((AlertDialog)getDialog());
 
        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

    	positiveButton.setOnClickListener(new View.OnClickListener() {
    		
    	    @Override
    	    public void onClick(final View v) {
    	    	
    	    	final String name = etName.getText().toString();
    	    	
    	    	// Whitespace alone counts as empty, but a valid name is kept untrimmed; for
    	    	// example, " Legs " is accepted and sent as " Legs ".
    	    	if(name.trim().length() == 0)
    	    	{
                    Toast.makeText(getActivity(), "You must supply a name.", Toast.LENGTH_SHORT).show();
    	    	}
    	    	else
    	    	{
                	workoutName = name;
                	notifyComplete(true);
    	    	}
    	    	
    	    }
    	});
    }
	
	/**
	 * Called from both buttons: the broadcast is sent first, then the dialog is dismissed.
	 */
	private void notifyComplete(final boolean result)
	{
        final Intent intent = new Intent();
        intent.putExtra(ReturnedValue, result);
        intent.putExtra(ReturnedName, workoutName);
        intent.setAction(Dismissed);
        
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.sendBroadcast(intent);   
        dismiss();
	}
    
}
