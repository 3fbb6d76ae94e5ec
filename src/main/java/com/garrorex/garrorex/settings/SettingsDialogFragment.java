/*
 * Shows a logout confirmation dialog; its message is passed in through the arguments. Confirming
 * logs the user out, records the event and clears the app's notifications. It then either offers
 * to create a digit PIN or returns to the main screen. Cancelling goes straight to the main
 * screen.
 */
package com.garrorex.garrorex.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.login.DigitPinDialogFragment;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

	public class SettingsDialogFragment extends DialogFragment {
	    
		private String message;
		
		/**
		 * Argument key under which newInstance stores the message and onCreateDialog reads it
		 * back.
		 */
		public static final String MESSAGE = "com.garrorex.garrorex.login.message";    
		public static final String OK_BUTTON = "com.garrorex.garrorex.login.button"; 
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// The message comes from arguments rather than a constructor, so the dialog shows the
	    	// same text when the system recreates it.
	    	message = getArguments().getString(MESSAGE);	      
	        return new AlertDialog.Builder(getActivity())
	                .setTitle("Log Out")
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                Lib lib = new Lib();
	                                lib.Logout(getActivity());
	                                App.TrackEvent(getResources().getString(R.string.event_cat_setting),"Log off","Logoff_Complete");
	                                
	                                //Clear all notifications upon logoff
	                                NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                            	notificationManager.cancelAll();

	                                // Runs last, after logout and notification cleanup, so the PIN
	                                // offer or the return home happens once the user is already
	                                // logged out.
	                                digitPinCreationOption();
	                            }
	                        }
	                )
	        		.setNegativeButton(android.R.string.cancel,
	        		        new DialogInterface.OnClickListener() {
	        		           @Override
	        		           public void onClick(DialogInterface dialog, int which) {
	        		        	   returnToHome();
	        		           }
	                        }
	        		)
	                .create();
	    }
	    
	    /**
	     * The only place the MESSAGE argument is set. A dialog created without it gets a null from
	     * getArguments and has no message.
	     */
	    public static SettingsDialogFragment newInstance(String message) {
	       	Bundle args = new Bundle();
	    	
	        args.putString(MESSAGE, message);
	        
	        SettingsDialogFragment dialog = new SettingsDialogFragment();
	        dialog.setArguments(args);
	        
	        return dialog;
	    }
	    
	    private void returnToHome(){
	    	Intent i;
			i = new Intent(getActivity(), MainActivity.class);
	    	// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the task
	    	// instead of stacking a new copy on top.
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);			    	
	    }
	    
		/**
		 * Offers PIN creation only when no PIN is stored and the reminder preference is still on;
		 * otherwise it goes home.
		 */
		private void digitPinCreationOption(){
	    	Util util = new Util();
	    	
	    	//check if device has digitpin and digitpinCreateReminderLater status from shared prefernce first
			DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
			// The preference defaults to true, so a user who never set it is still offered PIN
			// creation.
			boolean IsPinCreationReminderLater = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("digitpincreationreminderlater", true);

			// Example: with no stored PIN and the preference unset, the test is true && true, so
			// the create dialog opens. A stored PIN or a false preference returns home instead.
			if (digitpin == null && IsPinCreationReminderLater) {
			    FragmentManager fm = getActivity().getSupportFragmentManager();
				DigitPinDialogFragment.newInstance("","","","","create","").show(fm, "");
			}else{
				returnToHome();
			}
	    }
	}
