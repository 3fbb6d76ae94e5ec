/*
 * Shows a confirmation dialog for one personal training session and reports the user's choice to a
 * target fragment. Each newInstance factory stores its schedule under its own argument key, so
 * onCreateDialog finds one key set and the other null, and branches on which is present. Both
 * branches look up the club in the local club database and fill the same confirmation layout. They
 * seed a calendar checkbox from the user's saved preference and, on the positive button, hand the
 * schedule plus the checkbox state to the target fragment's onActivityResult before dismissing.
 * The caller must set a target fragment before showing the dialog.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Confirmation dialog for a personal training reservation, built from either a trainer-based or a
 * date-based schedule. The result goes back through the target fragment's onActivityResult with
 * result code PTReserveStepTwoFragment.CONFIRM_RESULT.
 */
public class PTReserveConfirmDialogFragment extends DialogFragment {
	/**
	 * Argument key for the trainer-based schedule; only the PTTrainerDialog factory sets it, and a
	 * non-null value under it selects the first branch of onCreateDialog.
	 */
	public static final String SCHEDULE = "com.garrorex.garrorex.reserve.schedule";
	/**
	 * Argument key for the date-based schedule, read only when nothing was stored under SCHEDULE.
	 */
	public static final String DATESCHEDULE = "com.garrorex.garrorex.reserve.scheduleDate";
	/**
	 * Filled from the arguments each time the dialog is created; exactly one of the two is
	 * expected to be non-null.
	 */
	private PTTrainerDialog mSchedule;
	private PTDateSchedule mScheduleDate;
	
	/**
	 * Builds the dialog for a schedule chosen by trainer; the schedule travels as a Serializable
	 * argument, so it is still there when the fragment is recreated.
	 */
	public static PTReserveConfirmDialogFragment newInstance(PTTrainerDialog schedule) {
		Bundle args = new Bundle();
		args.putSerializable(SCHEDULE, schedule);
		
		PTReserveConfirmDialogFragment argsFragment = new PTReserveConfirmDialogFragment();
		argsFragment.setArguments(args);
		
		return argsFragment;
	}
	/**
	 * Builds the dialog for a schedule chosen by date; it leaves SCHEDULE unset, which sends
	 * onCreateDialog to its else branch.
	 */
	public static PTReserveConfirmDialogFragment newInstance(PTDateSchedule schedule) {
		Bundle args = new Bundle();
		args.putSerializable(DATESCHEDULE, schedule);
		
		PTReserveConfirmDialogFragment argsFragment = new PTReserveConfirmDialogFragment();
		argsFragment.setArguments(args);
		
		return argsFragment;
	}	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	App.TrackScreenEvent("Reserve_PT_ConfirmPopup");
    	// Both keys are read unconditionally; getSerializable returns null for the key the factory
    	// did not set, and that null decides the branch below.
    	mSchedule = (PTTrainerDialog)getArguments().getSerializable(SCHEDULE); 
    	mScheduleDate = (PTDateSchedule)getArguments().getSerializable(DATESCHEDULE); 
    	 AppUtil util = new AppUtil();
    	 // Final so the checkbox listeners below can read the preference.
    	 final UserPreferences preferences = util.GetUserPreferences(getActivity());
    	if (mSchedule != null) {
        	
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		 
    		// retrieve the club by the club id
             ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
     		  String appPath = App.AppContext().getFilesDir().getPath();
     		 // The database must be initialized with the app's files directory and opened before
     		 // the query, and it is closed right after. The club's description and address are
     		 // read without a null check, so the schedule's club id must exist in the table.
     		 db.initializeDatabase(appPath);
     		 db.open();
     		 Club club = db.getClubByClubID(String.valueOf(mSchedule.schedule.clubID));
     		 db.close();
    		
    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		View view = inflater.inflate(R.layout.reservation_dialog_ptconfirm, null);
    		final CheckBox calendarCheckbox =  (CheckBox)view.findViewById(R.id.checkBox_calendar);
    		// The listener is attached before setChecked seeds the default, but that call cannot
    		// raise the toast. With the preference false, setChecked(false) changes nothing, and
    		// with it true the condition fails. The toast therefore appears only when the user
    		// ticks the box against a default of off.
    		calendarCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 					if (preferences.addReminderForPT == false && isChecked == true) {
						 App.TrackScreenEvent("Reserve_PT_AddtoCal");
						Toast.makeText(getActivity(), "To change default value go to Settings > Personal Training", Toast.LENGTH_LONG).show();
					}
					
				}
			});
    		calendarCheckbox.setChecked(preferences.addReminderForPT);
    		 
    		// now set views
    		TextView date = (TextView)view.findViewById(R.id.textView_date);
    		TextView time = (TextView)view.findViewById(R.id.textView_time);
    		TextView duration = (TextView)view.findViewById(R.id.textView_duration);
    		TextView trainer = (TextView)view.findViewById(R.id.textView_trainer);
    		TextView clubName = (TextView)view.findViewById(R.id.textView_club);
    		TextView address = (TextView)view.findViewById(R.id.textView_address);
    		clubName.setText(club.getDescription());
    		address.setText(club.getAddress());
    		trainer.setText(mSchedule.trainerName);
    		date.setText(mSchedule.schedule.formatedDate);
    		time.setText(mSchedule.schedule.time);
    		// Duration is a count of minutes shown as text, so a value of 45 reads "45 minutes".
    		duration.setText(mSchedule.schedule.duration + " minutes");
    		
    		 builder.setTitle("Confirm Reservation");
    		 builder.setPositiveButton("Reserve", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				App.TrackScreenEvent("Reserve_PT_Reserve");
    				Intent i = new Intent();
    				// The whole schedule object goes back under ReservationObject. The checkbox is
    				// read at click time, so the target receives whatever the user last set.
    				i.putExtra("com.garrorex.reserve.ReservationObject", mSchedule);
    				i.putExtra("com.garrorex.reserve.AddToCalendar", calendarCheckbox.isChecked());
    		        // Request code CONFIRM_RESERVE marks the trainer-based reservation. The caller must have
    		        // set a target fragment to receive the reservation object and the calendar
    		        // flag.
    		        getTargetFragment().onActivityResult(PTReserveStepTwoFragment.CONFIRM_RESERVE, PTReserveStepTwoFragment.CONFIRM_RESULT, i);
    		        // The target's onActivityResult has already returned by the time the dialog is
    		        // dismissed.
    		        dismiss();
    			}
    		});
    		
    		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				App.TrackScreenEvent("Reserve_PT_Cancel");
    		        // Cancel only records the event and dismisses; the target fragment receives no
    		        // result.
    		        dismiss();
    			}
    		});    		
    		
    		builder.setView(view);
    		 
    		Dialog dlg =  builder.create();
    		return dlg;
    		
    	}
    	else { // date schedule instance was used
    		
    		// Reached whenever SCHEDULE is null, so mScheduleDate must have been set by the date
    		// factory. The club lookup and layout mirror the trainer branch.
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		 
    		// retrieve the club by the club id
             ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
     		  String appPath = App.AppContext().getFilesDir().getPath();
     		 db.initializeDatabase(appPath);
     		 db.open();
     		 // The club id comes from the date schedule itself rather than from a nested schedule
     		 // object.
     		 Club club = db.getClubByClubID(String.valueOf(mScheduleDate.clubID));
     		 db.close();
    		
    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		View view = inflater.inflate(R.layout.reservation_dialog_ptconfirm, null);
    		final CheckBox calendarCheckbox =  (CheckBox)view.findViewById(R.id.checkBox_calendar);
    		calendarCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 					// Same rule as the trainer branch, but no analytics event is recorded here.
 					if (preferences.addReminderForPT == false && isChecked == true) {
						Toast.makeText(getActivity(), "To change default value go to Settings > Personal Training", Toast.LENGTH_LONG).show();
					}
					
				}
			});
    		calendarCheckbox.setChecked(preferences.addReminderForPT);
    		 
    		// now set views
    		TextView date = (TextView)view.findViewById(R.id.textView_date);
    		TextView time = (TextView)view.findViewById(R.id.textView_time);
    		TextView duration = (TextView)view.findViewById(R.id.textView_duration);
    		TextView trainer = (TextView)view.findViewById(R.id.textView_trainer);
    		TextView clubName = (TextView)view.findViewById(R.id.textView_club);
    		TextView address = (TextView)view.findViewById(R.id.textView_address);
    		clubName.setText(club.getDescription());
    		address.setText(club.getAddress());
    		trainer.setText(mScheduleDate.trainerName);
    		 // Lib.FormatDateString is expected to give a month-day-year string in the MM-dd-yyyy
    		 // pattern. It is parsed back to a Date and re-rendered with the full weekday and
    		 // month names in the device's default locale. Any exception, such as a parse failure
    		 // on a different shape, falls back to showing the Lib string as is.
    		 String formatted = "";
    			 try{
	              formatted = Lib.FormatDateString(mScheduleDate.dateTime);
		            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
		            Date date1 = formatter.parse(formatted);
	            	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
	                formatted = dateFormat.format(date1);
	            	date.setText(formatted);
	           
	            }catch(Exception e){
	            	date.setText(Lib.FormatDateString(mScheduleDate.dateTime));
	            }
 
    		// The time comes straight from Lib.FormatTimeString on the same dateTime value, with
    		// no fallback.
    		time.setText(Lib.FormatTimeString(mScheduleDate.dateTime));
    		duration.setText(mScheduleDate.duration + " minutes");
    		
    		 builder.setTitle("Confirm Reservation");
    		 builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				Intent i = new Intent();
    				// Uses the same extra keys as the trainer branch, so the target reads both
    				// paths the same way and tells them apart only by request code.
    				i.putExtra("com.garrorex.reserve.ReservationObject", mScheduleDate);
    				i.putExtra("com.garrorex.reserve.AddToCalendar", calendarCheckbox.isChecked());
    	            // Request code CONFIRM_RESERVEDATE tells the target this came from the date-based schedule
    	            // rather than the trainer path (CONFIRM_RESERVE). The result code CONFIRM_RESULT is shared by both.
    	            getTargetFragment().onActivityResult(PTReserveStepTwoFragment.CONFIRM_RESERVEDATE, PTReserveStepTwoFragment.CONFIRM_RESULT, i);
    		        dismiss();
    			}
    		});
    		
    		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    		        // Cancel dismisses without a callback and, unlike the trainer branch, records
    		        // no event.
    		        dismiss();
    			}
    		});    		
    		
    		builder.setView(view);
    		 
    		Dialog dlg =  builder.create();
    		return dlg;
    		
    	}

    }
	
}
