/*
 * Shows the second step of a court reservation: a header for the chosen club and day, and a list
 * of bookable court slots for that day. It then books a slot the user confirms. onCreate reads the
 * club and day that newInstance stores in the arguments, and each onResume fills the header and
 * starts GetDateProposedSchedule, which turns the server's availability into RQDateSchedule rows
 * for RQReserveDateAdapter. A confirmed slot comes back through onActivityResult and starts
 * ScheduleRQByDateReservation, which shows a progress dialog, books the court, can add a calendar
 * entry and opens ReservationActivity on success. The static isTaskRunning, title and message let
 * a recreated view show the same dialog again while a booking runs.
 */
package com.garrorex.garrorex.reservation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RQReserveStepTwoFragment extends Fragment
{
	/**
	 * Extra key in the confirmation result Intent for whether to also add the booking to the
	 * device calendar; onActivityResult reads it with false as the default.
	 */
	protected static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";
	/**
	 * onActivityResult books only when this result code arrives together with CONFIRM_RESERVE as
	 * the request code.
	 */
	public static final int CONFIRM_RESULT = 2050;
	public static final int CONFIRM_RESERVE = 2000;
	/**
	 * Extra key under which the result Intent carries the confirmed RQDateSchedule.
	 */
	public static final String CONFIRM_OBJECT = "com.garrorex.reserve.ReservationObject";
	private TextView mDateTextView;
	private TextView mClubTextView;
	private TextView mAddressTextView;
	private ListView mScheduleListView;
	private Club club;
	private Day day;

	private ProgressDialog dialog;
	/**
	 * Static, so these outlive this instance: the booking task sets them and onActivityCreated
	 * reads them to rebuild the progress dialog.
	 */
	private static boolean isTaskRunning;
	private static String title;
	private static String message;
	/**
	 * Holds the most recently started task of either kind; onPause inspects it.
	 */
	private AsyncTask task;

	/**
	 * The argument keys must match the ones onCreate reads back; Club and Day travel as
	 * Serializable.
	 */
	public static Fragment newInstance(Club club, Day day)
	{
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", club);
		args.putSerializable("daySelected", day);
		Fragment fragment = new RQReserveStepTwoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Show the progress dialog again if a reservation is still in progress
		if (isTaskRunning && dialog != null && !dialog.isShowing())
		{
			dialog = ProgressDialog.show(getActivity(), title, message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		club = (Club) getArguments().getSerializable("selectedClub");
		day = (Day) getArguments().getSerializable("daySelected");
		// Retaining the instance keeps club, day, dialog and task across configuration changes, so
		// they are not rebuilt from the arguments.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.reservation_fragment_rqstep2, container, false);
		mDateTextView = (TextView) v.findViewById(R.id.textView_date);
		mClubTextView = (TextView) v.findViewById(R.id.textView_club);
		mAddressTextView = (TextView) v.findViewById(R.id.textView_address);
		mScheduleListView = (ListView) v.findViewById(R.id.listView_scheduleList);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Both must be non-null; otherwise the screen stays empty and no request is made.
		boolean dataAvailable = (club != null & day != null);
		if (dataAvailable)
		{
			loadHeaderInfo();

			if (Lib.WarnIfNoConnection())
			{
				// Runs on every resume, so returning to the screen reloads the slots; no fetch
				// starts without a connection.
				task = new GetDateProposedSchedule().execute();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// task holds whichever AsyncTask started last; a reservation still in flight is left to
		// finish. A cancelled AsyncTask runs onCancelled instead of onPostExecute.
		if (task != null)
		{
			if (task.getStatus() == AsyncTask.Status.RUNNING && !(task instanceof ScheduleRQByDateReservation))
			{
				task.cancel(true);
			}
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	private class GetDateProposedSchedule extends AsyncTask<String, Void, ArrayList<RQDateSchedule>>
	{
		@Override
		protected ArrayList<RQDateSchedule> doInBackground(String... params)
		{
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// The request passes the selected day's Date, a fixed 1 and the club id parsed as an
			// integer; a non-numeric club id throws NumberFormatException here.
			ArrayList<CourtAvaibility> CourtAvailabilities = lib.GetAmenityAvailability(getActivity(), day.Date, 1, Integer.parseInt(club.getClubId()));

			ArrayList<RQDateSchedule> fullDateSchedule = new ArrayList<RQDateSchedule>();
			if (CourtAvailabilities != null)
			{
				for (CourtAvaibility ca : CourtAvailabilities)
				{
					RQDateSchedule rqds = new RQDateSchedule();
					rqds.clubID = Integer.parseInt(club.getClubId());
					rqds.amenityID = ca.AmenitiesID;
					rqds.Description = ca.Description;
					rqds.DateandTime = ca.DateAndTime;
					rqds.date = ca._Date;
					rqds.time = ca._Time;
					// MinsAvailable picks the session lengths a slot can take: 120 allows all
					// four, 90 drops the two-hour session, 60 keeps one hour and half an hour, and
					// 30 keeps only half an hour. Any other value leaves the flags as
					// RQDateSchedule constructs them.
					if (ca.MinsAvailable == 120)
					{
						rqds.sessionTwo = true;
						rqds.sessionOneAndHalf = true;
						rqds.sessionOne = true;
						rqds.sessionHalf = true;
					}
					else if (ca.MinsAvailable == 90)
					{
						rqds.sessionTwo = false;
						rqds.sessionOneAndHalf = true;
						rqds.sessionOne = true;
						rqds.sessionHalf = true;
					}
					else if (ca.MinsAvailable == 60)
					{
						rqds.sessionTwo = false;
						rqds.sessionOneAndHalf = false;
						rqds.sessionOne = true;
						rqds.sessionHalf = true;
					}
					else if (ca.MinsAvailable == 30)
					{
						rqds.sessionTwo = false;
						rqds.sessionOneAndHalf = false;
						rqds.sessionOne = false;
						rqds.sessionHalf = true;
					}
					fullDateSchedule.add(rqds);
				}
				// An empty server list gives an empty, non-null result, which onPostExecute shows
				// as the no-result view; null means the call itself returned nothing.
				return fullDateSchedule;
			}
			else
			{
				return null;
			}
		}

		@Override
		protected void onPreExecute()
		{
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(ArrayList<RQDateSchedule> result)
		{
			// Any exception here is swallowed, for example when getActivity or getView returns
			// null after the fragment has gone.
			try
			{
				getActivity().setProgressBarIndeterminateVisibility(false);
				// A null result leaves the list as it was.
				if (result != null)
				{
					if (result.isEmpty())
					{
						mScheduleListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
					}
					else
					{
						RQReserveDateAdapter adapter = new RQReserveDateAdapter(getActivity(), result, RQReserveStepTwoFragment.this);
						mScheduleListView.setAdapter(adapter);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CONFIRM_RESERVE)
		{
			if (resultCode == CONFIRM_RESULT)
			{
				if (data != null)
				{
					RQDateSchedule confirmedSchedule = (RQDateSchedule) data.getSerializableExtra(CONFIRM_OBJECT);
					boolean addToCalendar = data.getBooleanExtra(ADD_TO_CALENDAR, false);
					// With no connection nothing is booked and the confirmed selection is dropped.
					if (Lib.WarnIfNoConnection())
					{
						task = new ScheduleRQByDateReservation(addToCalendar, confirmedSchedule).execute();
					}
				}
			}
		}
	}

	private class ScheduleRQByDateReservation extends AsyncTask<Void, Void, Boolean>
	{
		private RQDateSchedule schedule;
		private com.garrorex.api.Lib lib;
		/**
		 * This field hides the fragment's club. onPreExecute fills it from the club database, and
		 * it runs before doInBackground reads the city and address.
		 */
		private Club club;
		private boolean addToCalendar;

		public ScheduleRQByDateReservation(boolean addToCalendar, RQDateSchedule selection)
		{
			this.addToCalendar = addToCalendar;
			schedule = selection;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean result = false;
			lib = new com.garrorex.api.Lib();
			// Only the Success flag of the response is kept; lib stays in a field so that
			// onPostExecute can read its message on failure.
			result = lib.CreateAmenityAppointment(getActivity(), schedule.amenityID, schedule.DateandTime, schedule.duration, schedule.clubID, club.getCity() + " - " + club.getAddress()).Success;
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			// Set before the dialog appears so that a view recreated in the meantime shows it
			// again.
			isTaskRunning = true;
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
			clubDb.open();
			club = clubDb.getClubByClubID(String.valueOf(schedule.clubID));
			clubDb.close();
			// The country code "can", in any case, names the booking a squash reservation and
			// every other code racquetball; onPostExecute makes the same choice for the calendar
			// title.
			if (club.getCountryCode().equalsIgnoreCase("can"))
			{
				//	change title based on country
				title = "Squash Reservation";
			}
			else
			{
				title = "Racquetball Reservation";
			}
			message = "Reserving " + title + " ...";
			dialog = ProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				//	To add appointment to local calendar
				if (result && addToCalendar)
				{
					// A calendar failure is swallowed and does not stop the navigation below, for
					// instance a DateandTime not in yyyy-MM-dd'T'HH:mm:ss.SSS form.
					try
					{
						AppUtil appUtil = new AppUtil();
						UserPreferences p = appUtil.GetUserPreferences(getActivity());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						Date date = dateFormat.parse(schedule.DateandTime);
						CalendarLib cLib = new CalendarLib();

						if (club.getCountryCode().equalsIgnoreCase("can"))
						{
							//	change title based on country
							title = "Squash Reservation";
						}
						else
						{
							title = "Racquetball Reservation";
						}
						cLib.AddAppointment(p.calendarId, title, schedule.Description, club.getAddress() + " " + club.getCityState(), 0, date, schedule.duration, false, p.calendarReminderTime, 1);
					}
					catch (Exception e)
					{

					}
				}

				// The dialog and isTaskRunning are cleared together, and only while the dialog is
				// still showing.
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						isTaskRunning = false;
						dialog.dismiss();
					}
				}

				if (result)
				{
					//	Take user to the reservations screen
					Intent i = new Intent(getActivity(), ReservationActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing ReservationActivity in the
					// back stack and closes the screens above it, instead of stacking another one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
				{
					// Shows the server's message from lib when there is one, otherwise a fixed
					// error text; the local dialog hides the progress dialog field.
					String message = lib.getMessage();
					CustomDialogFragment dialog;
					if (message != null)
					{
						dialog = CustomDialogFragment.newInstance(message, "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
					else
					{
						dialog = CustomDialogFragment
								.newInstance("Unable to book court reservation. Please try again later.", "Reservation Error");
						dialog.show(getActivity().getSupportFragmentManager(), null);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Sets the club name, the address and a long-form date. The date goes through
	 * Lib.FormatDateString, is parsed as MM-dd-yyyy and is rewritten as weekday, month name, day
	 * and year; if any step throws, the raw day.Date is shown instead.
	 */
	private void loadHeaderInfo()
	{
		mClubTextView.setText(club.getDescription());
		mAddressTextView.setText(club.getAddress());
		try
		{
			String date = Lib.FormatDateString(day.Date);
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
			Date date2 = format.parse(date);
			SimpleDateFormat format2 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			String formattedString = format2.format(date2);
			mDateTextView.setText(formattedString);
		}
		catch (Exception ex)
		{
			mDateTextView.setText(day.Date);
		}

	}
}
