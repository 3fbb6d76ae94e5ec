/*
 * Shows the second step of booking a personal training session, either for one trainer or for one
 * club on one date, and books the slot the user confirms. The arguments set by newInstance choose
 * the mode: onResume shows a cached adapter or starts a fetch task, which turns server slots into
 * per-date groups (trainer) or a time-sorted list (date) with 30- and 60-minute flags taken from
 * the customer's remaining session counts. A confirmed slot comes back through onActivityResult,
 * which starts a booking task that calls the server, may add a calendar event and, on success,
 * returns to ReservationActivity. The static isTaskRunning, title and message let a recreated
 * fragment show the booking progress dialog again.
 */
package com.garrorex.garrorex.reservation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PTReserveStepTwoFragment extends Fragment {
	private CustomerBasic customerBasic;
	private Club club;
	private Day day;
	private TrainerBioWithPhoto trainer;
	private Util util;
	private PTReserveByTrainerAdapter ptAdapter;
	private PTReserveByDateAdapter dateAdapter;
	private ExpandableListView scheduleEListView;
	private ListView scheduleListView;
	private TextView noResultTextView;
	private ImageView photoImageView;
	private TextView clubTextView;
	private TextView addressTextView;
	private TextView trainerTextView;
	/**
	 * Holds only the most recently started task; each fetch or booking replaces it, so onPause can
	 * check or cancel just the last one.
	 */
	private AsyncTask task;
	private ProgressDialog dialog;
	/**
	 * Static so the values outlive a single fragment instance; the booking tasks set them in
	 * onPreExecute and onActivityCreated reads them to rebuild the progress dialog.
	 */
	private static boolean isTaskRunning = false;
	private static String title;
	private static String message;
	
	/**
	 * Intent extra keys and codes for the confirmation screen: CONFIRM_RESERVE is the request code
	 * for trainer-mode slots, CONFIRM_RESERVEDATE for date-mode slots, and CONFIRM_RESULT is the
	 * result code that means the user confirmed.
	 */
	protected	static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";
	public static final String CONFIRM_OBJECT = "com.garrorex.reserve.ReservationObject";
	public static final int CONFIRM_RESERVE = 2000;
	public static final int CONFIRM_RESULT = 2050;
	public static final int CONFIRM_RESERVEDATE = 2200;
	
	/**
	 * A non-null trainer selects trainer mode and a non-null day selects date mode; onResume and
	 * loadHeaderInfo branch on which of these is set, and the club is needed in both.
	 */
	public static Fragment newInstance(Club club, Day dayObject, TrainerBioWithPhoto trainer) {
		Bundle b = new Bundle();
		Fragment f = new PTReserveStepTwoFragment();
		
		b.putSerializable("selectedClub", club);
		b.putSerializable("daySelected", dayObject);
		b.putSerializable("trainerSelected",trainer);
		f.setArguments(b);
		
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Shows the dialog again only while a booking is in flight and an older dialog object
		// exists but is no longer showing, using the title and message saved by the task.
		if (isTaskRunning && this.dialog != null && !(this.dialog.isShowing())) {
			 this.dialog = ProgressDialog.show(getActivity(), title, message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.club = (Club) getArguments().getSerializable("selectedClub");
		this.day = (Day) getArguments().getSerializable("daySelected");
		this.trainer = (TrainerBioWithPhoto) getArguments().getSerializable("trainerSelected");
		
		this.util = new Util();
		// Loads the saved customer record; its Total60MinSessions and Total30MinSessions later
		// decide which session lengths each slot offers.
		this.customerBasic = (CustomerBasic)this.util.LoadObject(getActivity(), "CustomerBasic");
		
		// Keeps fields such as the adapters and the running task across configuration changes, so
		// onResume can reuse an adapter instead of fetching again.
		setRetainInstance(true);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View v = inflater.inflate(R.layout.reservation_fragment_ptstep2, container, false);

		this.photoImageView = (ImageView) v.findViewById(R.id.imageView_photo);
		this.clubTextView = (TextView) v.findViewById(R.id.textView_club);
		this.addressTextView = (TextView) v.findViewById(R.id.textView_address);
		this.trainerTextView = (TextView) v.findViewById(R.id.textView_trainer);
		this.scheduleEListView = (ExpandableListView) v.findViewById(R.id.expandableListView_scheduleList);
		this.scheduleListView = (ListView) v.findViewById(R.id.listView_scheduleList);
		this.noResultTextView = (TextView) v.findViewById(R.id.textView_noResult);
	
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	
		loadHeaderInfo();
	
		// A cached trainer adapter is shown directly; without one, a fetch starts only when there
		// is a connection, but the expandable list is still made visible so the empty view can
		// appear later.
		if (this.ptAdapter != null) {
			this.scheduleEListView.setAdapter(this.ptAdapter);
			this.scheduleListView.setVisibility(View.GONE);
			this.scheduleEListView.setVisibility(View.VISIBLE);
		}
		else {
			if (this.club != null && this.trainer != null) {
				// Get availability for trainer if trainer is selected
				if (Lib.WarnIfNoConnection()) {
					this.task = new GetTrainerProposedSchedule().execute();
				}
					
				this.scheduleListView.setVisibility(View.GONE);
				this.scheduleEListView.setVisibility(View.VISIBLE);
			}
		}
	
		// Runs after the trainer branch, so in date mode this block decides the final visibility;
		// the list view replaces the expandable list.
		if (this.dateAdapter != null) {
			this.scheduleListView.setAdapter(this.dateAdapter);
			this.scheduleEListView.setVisibility(View.GONE);
			this.scheduleListView.setVisibility(View.VISIBLE);
		}
		else {
			if (this.club != null & this.day != null) {
				// Get availability for club if search by date
				if (Lib.WarnIfNoConnection()) {
					this.task = new GetDateProposedSchedule().execute();
				}
				
				this.scheduleEListView.setVisibility(View.GONE);
				this.scheduleListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the schedule fetches are cancelled on pause; a booking task keeps running so a
		// reservation already sent to the server still gets its result handled.
		if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING
				&& !(this.task instanceof SchedulePTReservation) && !(this.task instanceof SchedulePTByDateReservation)) {
			this.task.cancel(true);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both result branches read the confirmed slot from CONFIRM_OBJECT and the calendar choice
		// from ADD_TO_CALENDAR, which defaults to false when missing; with no connection nothing
		// is booked.
		if (requestCode == CONFIRM_RESERVE && resultCode == CONFIRM_RESULT) {
			if (data != null) {
				PTTrainerDialog confirmedSchedule = (PTTrainerDialog) data.getSerializableExtra(CONFIRM_OBJECT);
				boolean addToCalendar = data.getBooleanExtra(ADD_TO_CALENDAR, false);
				
				if (Lib.WarnIfNoConnection()) {
					this.task = new SchedulePTReservation(addToCalendar, confirmedSchedule).execute();
				}
			}
		}
		
		if (requestCode == CONFIRM_RESERVEDATE && resultCode == CONFIRM_RESULT) {
			if (data != null) {
				PTDateSchedule confirmedDateSchedule = (PTDateSchedule) data.getSerializableExtra(CONFIRM_OBJECT);
				boolean addToCalendar = data.getBooleanExtra(ADD_TO_CALENDAR, false);
				
				if (Lib.WarnIfNoConnection()) {
					this.task = new SchedulePTByDateReservation(addToCalendar, confirmedDateSchedule).execute();
				}
			}
		}
	}
	
	/**
	 * In trainer mode the header shows the photo, club, address and trainer name; in date mode the
	 * photo is hidden and the third line shows the selected date instead of a name.
	 */
	private void loadHeaderInfo() {
		if (this.trainer != null)
			loadBitmap(trainer, this.photoImageView);
	
		if (this.trainer != null) {
			this.clubTextView.setText(this.club.getDescription());
			this.addressTextView.setText(this.club.getAddress());
			this.trainerTextView.setText(this.trainer.Name);
		}
		else {
			this.photoImageView.setVisibility(View.GONE);
		
			// Set padding as 8dp
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
			this.clubTextView.setPadding(padding, 0, 0, 0);
			this.addressTextView.setPadding(padding, 0, 0, padding);
			this.trainerTextView.setPadding(padding, padding, 0, 0);
		
			this.clubTextView.setText(this.club.getDescription());
			this.addressTextView.setText(this.club.getAddress());
			this.trainerTextView.setText(this.day.Date);
		}
	}
	
	/**
	 * Shows a cropped copy of the trainer's photo, or the placeholder drawable when the trainer
	 * has no photo.
	 */
	private void loadBitmap(TrainerBioWithPhoto trainer, ImageView imageView) {
		if (trainer.Photo != null) {
			Bitmap bmp = Lib.getCroppedBitmap(getActivity(), trainer.Photo);
		
			imageView.setImageBitmap(bmp);
		}
		else {
			imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.non_profile));
		}
	}
	
	/**
	 * Fetches open slots for every trainer at the club on the selected day and turns them into a
	 * flat list sorted by start time.
	 */
	private class GetDateProposedSchedule extends AsyncTask<String, Void, ArrayList<PTDateSchedule>> {
		@Override
		protected ArrayList<PTDateSchedule> doInBackground(String... params) {		
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			ArrayList<PTDateSchedule> fullDateSchedule = new ArrayList<PTDateSchedule>();
		
			ArrayList<PTSchedule> schedule = lib.getProposedDatePTSchedule(getActivity(), day.Date, club.getClubId());
		
			if (schedule != null) {
				for (PTSchedule pts : schedule) {
					PTDateSchedule ptds = new PTDateSchedule();
				
					ptds.clubID = pts.clubID;
					ptds.proposedScheduleID = pts.proposedScheduleID;
					ptds.dateTime = pts.dateTime;
					ptds.trainerID = pts.trainerID;
					ptds.trainerName = pts.trainerName;
				
					// Offers session lengths the customer still has: with only 30-minute sessions
					// left, a slot of 30 or at least 60 minutes offers 30 only; with both, a slot
					// of at least 60 offers both and a 30 offers 30; with only 60-minute sessions
					// left, a slot of at least 60 offers 60. Other combinations, such as a
					// 45-minute slot or no sessions left, leave the flags as the object was
					// created.
					if (customerBasic.Total60MinSessions <= 0 && customerBasic.Total30MinSessions > 0) {
						if ((pts.duration >= 60) || pts.duration == 30) {
							ptds.session30 = true;
							ptds.session60 = false;
						}
					}
					else if (customerBasic.Total60MinSessions > 0 && customerBasic.Total30MinSessions > 0) {
						if (pts.duration >= 60) {
							ptds.session60 = true;
							ptds.session30 = true;
						}
						else if (pts.duration == 30) {
							ptds.session30 = true;
							ptds.session60 = false;
						}
					}
					else if (customerBasic.Total60MinSessions > 0 && customerBasic.Total30MinSessions <= 0) {
						if (pts.duration >= 60) {
							ptds.session60 = true;
							ptds.session30 = false;
						}
					}
				
					// The parsed start time in epoch milliseconds is the sort key used below.
					Date date = Lib.ConvertStringToDate2(pts.dateTime);
					
					ptds.dateTimeLong = date.getTime();
					
					fullDateSchedule.add(ptds);
				}
				
				// Sorts ascending by start time; equal times compare as 0 and keep their server
				// order because Collections.sort is stable.
				Collections.sort(fullDateSchedule, new Comparator<PTDateSchedule>() {
					public int compare(PTDateSchedule c1, PTDateSchedule c2) {
						return (c1.dateTimeLong < c2.dateTimeLong ? -1 : 
	                    (c1.dateTimeLong > c2.dateTimeLong ? 1 : 0));   
					}
				});
			
				return fullDateSchedule;
			}
			else {
				// A null server result returns null, which onPostExecute treats as neither data
				// nor an empty result, so the list stays blank without the no-result text.
				return null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected void onPostExecute(ArrayList<PTDateSchedule> result) {
			// Any exception while updating the views is swallowed, leaving the list as it was.
			try {
				getActivity().setProgressBarIndeterminateVisibility(false);
				
				if (result != null) {
					if (result.isEmpty()) {
						// An empty result keeps no adapter and points the list's empty view at the
						// no-result text.
						scheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					}
					else {
						// The adapter is kept in a field so onResume can show it again without
						// another fetch.
						dateAdapter = new PTReserveByDateAdapter(getActivity(), result, PTReserveStepTwoFragment.this);
						scheduleListView.setAdapter(dateAdapter);
					}
				}
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Fetches one trainer's open slots at the club and groups them by calendar date for the
	 * expandable list, one group per date.
	 */
	private class GetTrainerProposedSchedule extends AsyncTask<String, Void, ArrayList<PTFullSchedule>> {
		
		@Override
		protected ArrayList<PTFullSchedule> doInBackground(String... params) {		
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			ArrayList<PTFullSchedule> completeSchedule = new ArrayList<PTFullSchedule>();
		
			ArrayList<PTSchedule> schedule = lib.getProposedPTSchedule(getActivity(), trainer.EmployeeID, club.getClubId());
		
			if (schedule != null) {
				// Collects distinct formatted dates in the order first seen; for slots on Mon
				// 9:00, Mon 10:00 and Tue 9:00 this yields Mon then Tue.
				ArrayList<String> dates = new ArrayList<String>();
				
				for (PTSchedule pt : schedule) {
					String date = Lib.FormatDateString(pt.dateTime);
					
					if (!dates.contains(date)) {
						dates.add(date);
					}
				}
				
				for (String date : dates) {
					PTFullSchedule fullSchedule = new PTFullSchedule();
					
					fullSchedule.date = date;
					fullSchedule.trainerName = trainer.Name;
					fullSchedule.trainerPicture = trainer.Photo;
					
					ArrayList<PTAvailableSchedule> daySchedule = new ArrayList<PTAvailableSchedule>();
					
					// Scans the full slot list again for each date, matching case-insensitively,
					// so Mon gets the 9:00 and 10:00 slots and Tue gets 9:00.
					for (PTSchedule pt : schedule) {
						if (Lib.FormatDateString(pt.dateTime).equalsIgnoreCase(date)) {
							PTAvailableSchedule ptas = new PTAvailableSchedule();
							
							ptas.proposedScheduleID = pt.proposedScheduleID;
							ptas.time = Lib.FormatTimeString(pt.dateTime);
							ptas.datetime = pt.dateTime;
							ptas.clubID = pt.clubID;
							
							// Same session rules as the date flow, except that here a slot must be
							// exactly 60 minutes to offer 60, so for example a 90-minute slot gets
							// no flags set.
							if (customerBasic.Total60MinSessions <= 0 && customerBasic.Total30MinSessions > 0) {
								if ((pt.duration == 60) || pt.duration == 30) {
									ptas.session30 = true;
									ptas.session60 = false;
								}
							}
							else if (customerBasic.Total60MinSessions > 0 && customerBasic.Total30MinSessions > 0) {
								if (pt.duration == 60) {
									ptas.session60 = true;
									ptas.session30 = true;
								}
								else if (pt.duration == 30) {
									ptas.session30 = true;
									ptas.session60 = false;
								}
							}
							else if (customerBasic.Total60MinSessions > 0 && customerBasic.Total30MinSessions <= 0) {
								if (pt.duration == 60) {
									ptas.session60 = true;
									ptas.session30 = false;
								}
							}
							
							daySchedule.add(ptas);
						}
					}
					
					fullSchedule.schedule = daySchedule;
					completeSchedule.add(fullSchedule);
				}
			
				return completeSchedule;
			}
			else {
				return null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected void onPostExecute(ArrayList<PTFullSchedule> result) {
			try {
				getActivity().setProgressBarIndeterminateVisibility(false);
				
				if (result != null) {
					if (result.isEmpty()) {
						// No dates means no adapter; the expandable list shows the no-result text
						// instead.
						scheduleEListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					}
					else {
						ptAdapter = new PTReserveByTrainerAdapter(getActivity(), result, PTReserveStepTwoFragment.this);
						scheduleEListView.setAdapter(ptAdapter);
					}
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Books a slot picked in trainer mode; the PTTrainerDialog carries the chosen slot in its
	 * schedule field.
	 */
	private class SchedulePTReservation extends AsyncTask<Void, Void, Boolean> {
		private com.garrorex.api.Lib lib;
		private boolean addToCalendar;
		private PTTrainerDialog schedule;

		public SchedulePTReservation(boolean calendar, PTTrainerDialog schedule) {
			this.addToCalendar = calendar;
			this.schedule = schedule;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			this.lib = new com.garrorex.api.Lib();
			boolean success;

			int duration = 0;
		
			// Booking length comes only from the slot duration: 50 books 60 minutes and any other
			// value, 30 included, books 30.
			if (this.schedule.schedule.duration == 50)
				duration = 60;
			else
				duration = 30;
		
			boolean is60Min = (duration == 60) ? true : false;
			// The club is looked up in the local club database by the slot's club ID to build the
			// "City - Address" location sent with the appointment; the database is initialized at
			// the app files path and opened before the query and closed right after.
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
			String path = App.AppContext().getFilesDir().getPath();
			db.initializeDatabase(path);
			db.open();
			Club scheduledClub = db.getClubByClubID(String.valueOf(this.schedule.schedule.clubID));
			db.close();

			success = this.lib.CreatePTAppointment(getActivity(), this.schedule.schedule.proposedScheduleID, this.schedule.schedule.datetime, duration, is60Min, this.schedule.schedule.clubID, scheduledClub.getCity() + " - " + scheduledClub.getAddress()).Success;
		
			return success;
		}

		@Override
		protected void onPreExecute() {
			// Records that a booking is in flight and the dialog text, so a recreated fragment can
			// show the same dialog in onActivityCreated.
			isTaskRunning = true;
			title = "Personal Training";
			message = "Reserving " + title + " ...";
		
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The calendar event is added before the dialog is dismissed, and only in trainer
				// mode with a trainer set; its address comes from the fragment's club rather than
				// the club looked up for the booking.
				if (result && this.addToCalendar) {
					try {
						AppUtil appUtil = new AppUtil();
						UserPreferences p = appUtil.GetUserPreferences(getActivity());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						// The slot time must match this pattern with milliseconds; if parsing
						// fails the exception is caught and the calendar step is skipped while the
						// booking result is still handled.
						Date date = dateFormat.parse(this.schedule.schedule.datetime);
						CalendarLib cLib = new CalendarLib();
						title = "Personal Training";
						int duration;
					
						if (schedule.schedule.duration == 50)
							duration = 60;
						else
							duration = 30;
						
						if (trainer != null) {
							cLib.AddAppointment(p.calendarId, title, trainer.Name, club.getAddress() + " " + club.getCityState(), 0, date, duration, false, p.calendarReminderTime, 1);
						}
					}
					catch (Exception e) {	}
				}
			
				if (dialog != null && dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}
			
				// On success, ReservationActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
				// removes the activities above an existing instance in the task; on failure the
				// server's message is shown, or a generic one when it gives none.
				if (result) {
					Intent i = new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
					startActivity(i);
				}
				else {
					String message = this.lib.getMessage();
					
					if (message != null) {
						CustomDialogFragment dialog = CustomDialogFragment.newInstance(message, "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
					else {
						CustomDialogFragment dialog = CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
				}
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Books a slot picked in date mode, where the PTDateSchedule itself carries the club, time,
	 * duration and trainer name.
	 */
	private class SchedulePTByDateReservation extends AsyncTask<Void, Void, Boolean> {
		private com.garrorex.api.Lib lib;
		private boolean addToCalendar;
		private PTDateSchedule schedule;

		public SchedulePTByDateReservation(boolean calendar, PTDateSchedule schedule) {
			this.addToCalendar = calendar;
			this.schedule = schedule;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			this.lib = new com.garrorex.api.Lib();
			boolean success;

			int duration = 0;
		
			// Same mapping as the trainer flow: 50 books as 60 minutes and anything else as 30.
			if (this.schedule.duration == 50)
				duration = 60;
			else
				duration = 30;
		
			boolean is60Min = (duration == 60) ? true : false;
			ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
			String path = App.AppContext().getFilesDir().getPath();
			db.initializeDatabase(path);
			db.open();
			Club scheduledClub = db.getClubByClubID(String.valueOf(this.schedule.clubID));
			db.close();

			success = this.lib.CreatePTAppointment(getActivity(), this.schedule.proposedScheduleID, this.schedule.dateTime, duration, is60Min, this.schedule.clubID, scheduledClub.getCity() + " - " + scheduledClub.getAddress()).Success;
		
			return success;
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Personal Training";
			message = "Reserving " + title + " ...";
		
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Unlike the trainer flow, the dialog is dismissed before the calendar step, and
				// the event uses the slot's own trainer name because no trainer object is set in
				// this mode.
				if (dialog != null && dialog.isShowing()) {
					isTaskRunning = false;
					dialog.dismiss();
				}
			
				if (result && this.addToCalendar) {
					try {
						AppUtil appUtil = new AppUtil();
						UserPreferences p = appUtil.GetUserPreferences(getActivity());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						Date date = dateFormat.parse(this.schedule.dateTime);
						CalendarLib cLib = new CalendarLib();
						title = "Personal Training";
						int duration;
					
						if (schedule.duration == 50)
							duration = 60;
						else
							duration = 30;
						
						cLib.AddAppointment(p.calendarId, title, schedule.trainerName, club.getAddress() + " " + club.getCityState(), 0, date, duration, false, p.calendarReminderTime, 1);
					
					}
					catch (Exception e) {	}
				}
			
				if (result) {
					Intent i = new Intent(getActivity(), ReservationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
					startActivity(i);
				}
				else {
					String message = this.lib.getMessage();
					
					if (message != null) {
						CustomDialogFragment dialog = CustomDialogFragment.newInstance(message, "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
					else {
						CustomDialogFragment dialog = CustomDialogFragment.newInstance("Unable to book personal training. Please try again later.", "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
				}
			}
			catch (Exception ex) {}
		}	
	}
}
