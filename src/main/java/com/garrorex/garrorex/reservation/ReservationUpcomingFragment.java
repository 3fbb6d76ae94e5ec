/*
 * Shows one upcoming reservation, either personal training (TypeID 1) or a court booking (TypeID
 * 2), and lets the user get directions, share, cancel or change court. The reservation arrives
 * serialized in the fragment arguments and is read in onCreate; onResume fills the views, looks up
 * the club and wires the buttons. Cancel and change-court clicks open dialogs that target this
 * fragment with a request code, and onActivityResult starts the matching AsyncTask. Each task
 * shows a ProgressDialog and stores its title and message in static fields so onActivityCreated
 * can show it again after the view is rebuilt. A successful task returns to ReservationActivity
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.AmenityAvailability;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ReservationUpcomingFragment extends Fragment
{
	// CONSTANTS
	private final static int CANCEL_TRAINING = 1000;
	/**
	 * Request codes set on CancelDialogFragment through setTargetFragment, so onActivityResult can
	 * tell a training cancel from a court cancel.
	 */
	private final static int CANCEL_COURT = 2000;
	/**
	 * Extra key under which ChangeCourtDialog returns the chosen AmenityAvailability.
	 */
	public final static String ALTER_COURT = "com.garrorex.garrorex.reservation.alternateCourt";
	public final static int CHANGE_COURT_REQUEST = 3000;
	/**
	 * ChangeCourtDialog reports a chosen court with this result code instead of
	 * Activity.RESULT_OK, and onActivityResult checks for it.
	 */
	public final static int CHANGE_COURT_RESULT = 4000;
	
	// FRAGMENT INSTANCE
	public static Fragment newInstance(UpcomingReservation ur)
	{
		// The reservation must be Serializable; onCreate reads it back under the same key.
		Bundle args = new Bundle();
		args.putSerializable("upcomingReservations", ur);

		Fragment fragment = new ReservationUpcomingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * For the detail shown over another screen (the home page, the court list, the calendar):
	 * also records the reservation type and the screen it was opened from.
	 */
	public static Fragment newInstance(UpcomingReservation ur, int type)
	{
		// The base overload always sets arguments, so getArguments() is non-null here and the
		// extra values join the same bundle.
		Fragment fragment = newInstance(ur);
		fragment.getArguments().putInt("reservationType", type);
		return fragment;
	}

	public static Fragment newInstance(UpcomingReservation ur, int type, String cameFrom)
	{
		Fragment fragment = newInstance(ur, type);
		fragment.getArguments().putString("cameFrom", cameFrom);
		return fragment;
	}

	// UI VARIABLES
	private TextView mTrainerNameTextView;
	private TextView mDayTextView;
	private TextView mTimeTextView;
	private TextView mClubDescriptionTextView;
	private TextView mTypeTextView;
	private ImageView mProfileImageView;
	private Button directionsButton;
	private Button changeCourtButton;
	private Button cancelButton;
	private Button shareButton;
	private ProgressDialog dialog;

	// FIELD VARIABLES
	private AsyncTask task;
	/**
	 * Reservation being shown; most methods branch on its TypeID, with 1 meaning personal training
	 * and 2 a court booking.
	 */
	private UpcomingReservation upcoming;
	/**
	 * Filled by loadListeners on each resume, so the directions, share and alternate-court paths
	 * can read it only after onResume has run.
	 */
	private Club club;
	/**
	 * Shared by every instance. Each task's onPreExecute sets it true, and onPostExecute sets it
	 * back to false when it dismisses the dialog. onActivityCreated reads it, together with title
	 * and message, to rebuild the progress dialog.
	 */
	private static boolean isTaskRunning = false;
	private static String title;
	private static String message;
	
	// ACTIVITY METHODS
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// With no arguments or no reservation, this sends the user back to ReservationActivity and
		// clears the activities above it; upcoming then stays null.
		if(getArguments() == null)
		{
			Intent i = new Intent(getActivity(), ReservationActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
		{
			upcoming = (UpcomingReservation) getArguments().getSerializable("upcomingReservations");
			if(upcoming == null)
			{
				Intent i = new Intent(getActivity(), ReservationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
		
		// Keeps this object, with its task, dialog and reservation, across configuration changes:
		// onCreate does not run again, but onCreateView and onActivityCreated do.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the view
		View v = inflater.inflate(R.layout.reservation_fragment_upcoming, container, false);

		// Load UIElements
		mProfileImageView = (ImageView)v.findViewById(R.id.imageView_profilePicture);
		mTrainerNameTextView = (TextView) v.findViewById(R.id.textView_trainerName);
		mDayTextView = (TextView) v.findViewById(R.id.textView_dayDate);
		mTimeTextView = (TextView) v.findViewById(R.id.textView_time);
		mClubDescriptionTextView = (TextView) v.findViewById(R.id.textView_clubDescription);
		mTypeTextView = (TextView) v.findViewById(R.id.textView_reservationType);
		directionsButton = (Button) v.findViewById(R.id.button_directions);
		// Stays disabled until loadListeners has looked up the club the directions link needs.
		directionsButton.setEnabled(false);
		changeCourtButton = (Button) v.findViewById(R.id.button_changeCourt);
		cancelButton = (Button) v.findViewById(R.id.button_cancel);
		shareButton = (Button) v.findViewById(R.id.button_share);
		

		// Personal training has no court to change
		if(upcoming.TypeID == 1)
			changeCourtButton.setVisibility(View.GONE);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// After a rotation the retained dialog belongs to the old window, so a new one is shown
		// with the saved title and message, but only when a dialog object exists and is not
		// showing.
		if(isTaskRunning)
		{
			if(dialog != null && !dialog.isShowing())
			{
				dialog = ProgressDialog.show(getActivity(), title, message);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Load UI
		loadReservationInformation();
		// loadListeners enables the directions button, so the offline branch below must run after
		// it to disable that button again.
		loadListeners();
		
		// A ConnectionState of -1 is treated as no network: all four buttons are disabled. The
		// other branch does not touch directions because loadListeners has already enabled it.
		if (Lib.ConnectionState() == -1)
        {
            Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            directionsButton.setEnabled(false);
            changeCourtButton.setEnabled(false);
            cancelButton.setEnabled(false);
            shareButton.setEnabled(false);
        }
        else
        {
            changeCourtButton.setEnabled(true);
            cancelButton.setEnabled(true);
            shareButton.setEnabled(true);
        }
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		// Dismisses the progress dialog so its window does not outlive the activity. The task
		// keeps running, and isTaskRunning is left unchanged.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		super.onActivityResult(requestCode, resultCode, data); 
		
		// Cancel training reservation
		if (requestCode == CANCEL_TRAINING)
		{
			// RESULT_OK means the user confirmed in CancelDialogFragment; any other result does
			// nothing.
			if (resultCode == Activity.RESULT_OK)
			{
				task = new CancelTrainingReservation(upcoming).execute();
			}
		}
		// Cancel Court Reservation
		else if (requestCode == CANCEL_COURT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				App.TrackEvent(
						App.AppContext().getResources().getString(R.string.event_cat_reservations),
						"R_Upcoming",
						"R_UpcomRB_Cancel"
						);
				task = new CancelCourtReservation(upcoming).execute();
			}
		}
		// Alter court result
		else if (requestCode == CHANGE_COURT_REQUEST)
		{
			if (resultCode == CHANGE_COURT_RESULT)
			{
				// Request codes and the result code are defined at the top of this class. A null
				// Intent is ignored, and no task starts.
				if (data != null)
				{
					AmenityAvailability aa = (AmenityAvailability) data.getSerializableExtra(ALTER_COURT);
					
					// Begin changing court
					String[] params = new String[]{String.valueOf(upcoming.AppointmentID), String.valueOf(aa.AmenitiesID)};

					
					// The ids go to the task as strings and are parsed back to ints in
					// ChangeAppointmentCourt.doInBackground.
					task = new ChangeAppointmentCourt().execute(params);
				}
			}
		}
	}

	// OTHER METHODS
	private void loadListeners()
	{
		// Get club
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
		// Runs on the main thread on every resume: it initializes the club database under the
		// app's files directory, opens it, looks up the club by ClubID as a string, and closes it.
		String path = App.AppContext().getFilesDir().getPath();
		db.initializeDatabase(path);
		db.open();
		club = db.getClubByClubID(String.valueOf(upcoming.ClubID));
		db.close();
		
		directionsButton.setEnabled(true);
		directionsButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				App.TrackScreenEvent("UpcomingRes_GetDirections");
				// Opens a maps directions URL whose destination is "latitude,longitude" of the
				// club.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
				startActivity(intent);
			}
			
		});
		
		// Cancel appointment button listener
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// TypeID 1 opens the dialog with CANCEL_TRAINING and 2 with CANCEL_COURT. Any
				// other type only records the screen event.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				App.TrackScreenEvent("UpcomingRes_CancelRes");
				// Personal training
				if(upcoming.TypeID == 1)
				{
					CancelDialogFragment dialog = CancelDialogFragment.newInstance(
							"Are you sure you want to cancel this reservation?", "Cancel Personal Training");
					dialog.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_TRAINING);
					dialog.show(fm, null);
				}
				// Court reservation
				else if(upcoming.TypeID == 2)
				{
					CancelDialogFragment dialog = CancelDialogFragment.newInstance(
							"Are you sure you want to cancel this reservation?", "Cancel Court Reservation");
					dialog.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_COURT);
					dialog.show(fm, null);
				}
			}
		});
		
		// Change court button listener
		changeCourtButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Check if court reservation
				if (upcoming.TypeID == 2)
				{
					App.TrackScreenEvent("UpcomingRes_ChangeCourt");
					task = new GetAlternateCourts().execute(upcoming);
				}
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				App.TrackScreenEvent("UpcomingRes_ShareDetails");
				// Both branches share plain text in four lines: club description, trainer or court
				// name, day and date, then the time range.
				if (upcoming.TypeID == 1)
				{
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					String subject = getActivity().getString(R.string.app_name) + ": Personal Training Reservation";
					String trainerName = upcoming.TrainerName;
					String body1 = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String body2 = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String body3 = upcoming.ClubDescription;
					
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, 
						body3 + "\n" +
						trainerName + "\n" +
						body1 + "\n" +
						body2 + "\n\n");
					getActivity().startActivity(i);
				}
				else if (upcoming.TypeID == 2)
				{
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					String subject = "";
					String courtName = "";
					
					// For clubs whose country code is "can" or "canada" (any case), court names
					// are shown as squash: "Racquetball Court 3" becomes "Squash Court 3".
					if (club.getCountryCode().equalsIgnoreCase("can") || club.getCountryCode().equalsIgnoreCase("canada"))
					{
						subject = getActivity().getString(R.string.app_name) + ": Squash Court Reservation";
						courtName = upcoming.AmenityDescription.replace("Racquetball", "Squash");
					}
					else
					{
						subject = getActivity().getString(R.string.app_name) + ": Racquetball Court Reservation";
						courtName = upcoming.AmenityDescription;
					}
					
					String body1 = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String body2 = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String body3 = upcoming.ClubDescription;
					
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, 
						body3 + "\n" +
						courtName + "\n" +
						body1 + "\n" +
						body2 + "\n\n");
					getActivity().startActivity(i);
				}
			}
		});
	}
	
	private void loadReservationInformation()
	{
		// If upcoming is null, return
		if(upcoming == null)
			return;
		else
		{
			// Other TypeIDs leave the label and name text as the layout sets them.
			if(upcoming.TypeID == 1)
				mTypeTextView.setText("Personal Training");
			else if (upcoming.TypeID == 2)
				mTypeTextView.setText("Court Reservation");
			
			loadBitmap(upcoming.TrainerID, mProfileImageView);
			if (upcoming.TypeID == 1)
				mTrainerNameTextView.setText(upcoming.TrainerName);
			else if (upcoming.TypeID == 2)
				mTrainerNameTextView.setText(upcoming.AmenityDescription);
			// Reads as "Wednesday, <date>" for day 4; an out-of-range day gives ", <date>".
			mDayTextView.setText(getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime));
			mTimeTextView.setText(Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime));
			mClubDescriptionTextView.setText(upcoming.ClubDescription);
		}
	}
	
	/**
	 * Maps 1..7 to Sunday..Saturday, so 1 gives "Sunday" and 7 "Saturday". Any other value, such
	 * as 0 or 8, returns an empty string.
	 */
	private String getDayString(int day)
	{
		String stringDay = "";
		switch(day)
		{
			case(1) : stringDay = "Sunday";     break;
			case(2) : stringDay = "Monday";     break;
			case(3) : stringDay = "Tuesday";    break;
			case(4) : stringDay = "Wednesday";  break;
			case(5) : stringDay = "Thursday";   break;
			case(6) : stringDay = "Friday";     break;
			case(7) : stringDay = "Saturday";   break; 
		}
		
		return stringDay;
	}

	/**
	 * Loads the bitmap for a specific trainer.
	 * @param trainerID - The ID of the trainer whose photo we need.
	 * @param imageView - The imageView holding this profile picture.
	 */
	public void loadBitmap(int trainerID, ImageView imageView)
	{
		// For personal training, it scans the cached trainer photos stored under
		// "cachedTrainerPictures" and sets a cropped bitmap for each entry whose id matches. With
		// no cache, no list or no match, the view keeps its layout image. Court bookings always
		// get the court drawable and ignore trainerID.
		if (upcoming.TypeID == 1)
		{
			Util util = new Util();
			CacheTrainerPhoto trainerPhotos = (CacheTrainerPhoto) util.LoadObject(getActivity(), "cachedTrainerPictures");
			
			if(trainerPhotos != null)
			{
				if(trainerPhotos.photos != null)
				{
					ArrayList<CacheTrainer> trainers = trainerPhotos.photos;
					for(CacheTrainer ct : trainers)
					{
						if(ct.trainerID == trainerID)
						{
							Bitmap bmp = Lib.getCroppedBitmap(getActivity(), ct.photo);
							imageView.setImageBitmap(bmp);
						}
					}
				}
			}
		}
		else
		{
			Drawable dr = getActivity().getResources().getDrawable(R.drawable.amen_rballcourt);
			imageView.setImageDrawable(dr);
		}
	}

	
	
	
	
	
	// ASYNCTASKS
	/**
     * Class that fires off an AsyncTask to cancel a training appointment.
     */
    public class CancelTrainingReservation extends AsyncTask<Void, Void, Boolean>
    {
    	private UpcomingReservation reservation;
		/**
		 * Kept as a field so onPostExecute can read the server message after a failed cancel.
		 */
		private com.garrorex.api.Lib lib;
    	
    	public CancelTrainingReservation(UpcomingReservation ur)
    	{
    		reservation = ur;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
            isTaskRunning = true;
        	title = "Cancel Reservation";
    		message = "Cancelling Personal Training Reservation...";
            dialog = ProgressDialog.show(getActivity(), title, message);            
        }
    	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			// Durations over 30 count as longer: 60 gives true, and 30 gives false.
			boolean longer = reservation.Duration > 30 ? true : false;
			
			lib = new com.garrorex.api.Lib();
			boolean success = lib.CancelTrainingAppointment(
					getActivity(),
					reservation.AppointmentID,
					0,
					reservation.StartDateTime,
					reservation.Duration, 
					longer,
					reservation.ClubID,
					reservation.ClubDescription
					).Success;
			
			return success;
		}
		
		protected void onPostExecute(Boolean success)
		{
			// Any exception is swallowed, including a NullPointerException when the fragment has
			// been detached and getActivity() returns null.
			try
			{
				// isTaskRunning is reset only inside this check, so it stays true if the dialog
				// was already dismissed, for example by onDetach.
				if(dialog != null && dialog.isShowing())
				{
					isTaskRunning = false;
					dialog.dismiss();
				}
				
				if(success)
				{
					Intent i = new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
				{
					// The server's message is shown when there is one; otherwise a generic message
					// is shown.
					String message = lib.getMessage();
					if(message != null)
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex)
			{
				// Ignored
			}
		}
    }

    /**
     * Class that fires off an AsyncTask to cancel a court appointment.
     */
    public class CancelCourtReservation extends AsyncTask<Void, Void, Boolean>
    {
    	private UpcomingReservation reservation;
    	
    	public CancelCourtReservation(UpcomingReservation ur)
    	{
    		reservation = ur;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
    		isTaskRunning = true;
    		title = "Cancel Reservation";
    		message = "Cancelling Court Reservation...";
            dialog = ProgressDialog.show(getActivity(), title, message);
        }
    	
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Court bookings are removed by AppointmentID alone.
			boolean success = lib.DeleteAmenityAppointment(
					getActivity(),
					reservation.AppointmentID
					);
			
			return success;
		}
		
		protected void onPostExecute(Boolean success)
		{
			try
			{
				if(dialog != null && dialog.isShowing())
				{
					isTaskRunning = false;
					dialog.dismiss();
				}
				
				if(success)
				{
					Intent i = new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
				{
					Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex)
			{
				// Ignored
			}
		}
    }

    
    
    
    
    
    /**
     * AsyncTask that retrieves a list of alternate courts for the given appointment
     */
    private class GetAlternateCourts extends AsyncTask<UpcomingReservation, Void, ArrayList<AmenityAvailability>>
	{
		
		

		@Override
		protected ArrayList<AmenityAvailability> doInBackground(UpcomingReservation... arg0)
		{
			// Call API
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// arg0[0] is the reservation passed to execute() by the change-court listener.
			ArrayList<AmenityAvailability> courts = lib.GetAlternateCourtsForAppointment(getActivity(), arg0[0].AppointmentID);
			
			return courts;
		}

		@Override
		protected void onPreExecute()
		{
			isTaskRunning = true;
    		title = "Alternate Courts";
    		message = "Retreiving alternate courts...";
			dialog = ProgressDialog.show(getActivity(), title, message);
			
		}

		@Override
		protected void onPostExecute(ArrayList<AmenityAvailability> result)
		{
			try
			{
				if(dialog != null && dialog.isShowing())
				{
					isTaskRunning = false;
					dialog.dismiss();
				}
			
				// A null result counts as no alternatives and shows a toast; an empty list still
				// opens the dialog.
				if (result != null)
				{
					// Only "can" (any case) is checked here, so a club coded "canada" keeps
					// racquetball names in this list, though the share text renames them.
					if (club.getCountryCode().equalsIgnoreCase("can"))
					{
						for (AmenityAvailability aa : result)
						{
							String possibilities = aa.Description;
							possibilities = possibilities.replace("Racquetball", "Squash");
							aa.Description = possibilities;
						}
					}
					
					String countryCode = club.getCountryCode();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					ChangeCourtDialog dialog = ChangeCourtDialog.newInstance("Change Court", result, countryCode);
					// The choice comes back through onActivityResult with CHANGE_COURT_RESULT,
					// which starts ChangeAppointmentCourt.
					dialog.setTargetFragment(ReservationUpcomingFragment.this, ReservationUpcomingFragment.CHANGE_COURT_REQUEST);
					dialog.show(fm, null);
				}
				else
					Toast.makeText(getActivity(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
			}
			catch(Exception ex)
			{
				// Ignored
			}
		}
	}
    
    private class ChangeAppointmentCourt extends AsyncTask<String, Void, Boolean>
	{
		@Override
			protected void onPreExecute()
			{
				isTaskRunning = true;
	    		title =  "Change Court";
	    		message = "Changing Court Reservation...";
			    dialog = ProgressDialog.show(getActivity(), title, message);
			}

		@Override
		protected Boolean doInBackground(String... arg0)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			
			// Both values were built with String.valueOf in onActivityResult, so they parse back
			// to the same ints.
			int apptID = Integer.parseInt(arg0[0]);
			int AmenitiesID = Integer.parseInt(arg0[1]);
			boolean success = lib.ChangeAppointmentCourt(getActivity(), apptID, AmenitiesID);
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// This task dismisses whenever a dialog exists and returns early without an activity,
			// instead of guarding with try/catch like the other tasks.
			if(dialog != null)
			{
				isTaskRunning = false;
				dialog.dismiss();
			}
			
			if (getActivity() == null)
				return;
			
			if (result)
			{
				Intent i = new Intent(getActivity(), ReservationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else
			{
				Toast.makeText(getActivity(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
