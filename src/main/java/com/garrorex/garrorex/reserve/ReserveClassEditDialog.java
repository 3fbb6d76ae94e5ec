/*
 * Shows a confirmation dialog for cancelling one class booking, with a red warning built from
 * configuration values that the club database returns by key. onCreate loads the reservation, its
 * club, the cancel window and the default warning; onCreateDialog then replaces or blanks that
 * warning for listed class IDs. When the user confirms, the CancelClassReservation task calls the
 * cancel API off the main thread and rebuilds the stored reservation passes. On success it also
 * removes the calendar event, the pass and the local reservation row, notifies the change listener
 * and broadcasts ACTION_DONE. On failure it only broadcasts the error text.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.ClassReservationCancelRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ReserveClassEditDialog extends DialogFragment {
	private Button btnChange, btnCancel, btnDirections, btnClose, btnShare;
	/**
	 * Set directly by newInstance; the arguments carry only its reservationId, so onCreate can
	 * reload it when it is null.
	 */
	public ReservationsDBOpenHelper.Reservation schedule;
	private ImageView mProfileImageView;
	private TextView mTrainerNameTextView, mDayTextView,
			 mClubCityState,
			mClubAddress,mClubDescriptionTextView;
	private Club club;
	private String eventDay = "",
			eventTime = "";

	private G2AsyncTask task;
	/**
	 * Progress dialog shown in onPreExecute and dismissed in onPostExecute of the cancel task.
	 */
	private LafProgressDialog dialog;
	/**
	 * Action of the local broadcast sent after a cancel attempt. Its "status" extra is always true
	 * and its "message" extra is empty on success or holds the error text.
	 */
	public final static String ACTION_DONE = "com.garrorex.reserve.ClassReservation.intent.RECEIVER_DONE";
	/**
	 * Static, so these three values are shared by every instance of this dialog.
	 */
	private static boolean isTaskRunning;
	private static String title;
	private static String message;
   private String cameFrom = "";
	String CancellationMessage;
	int ClassCancelWindow;
	/**
	 * Filled from the comma-separated config value SemiPrivatePilateIncludedClassIDs and compared
	 * against classId as text.
	 */
	List<String> ClassIDList;
	/**
	 * Filled from the comma-separated config value ClassCancelFeeWarningExcludedClassIDs. Classes
	 * listed here show no cancellation warning.
	 */
	List<String> NoShowClassIDList;
	int SemiPrivatePilateCanceWindow;
	String SemiPrivatePilateCancelMessage;
	Util util;
	boolean IsSemiPrivatePilate;
	private int TypeID;

	public static ReserveClassEditDialog newInstance(ReservationsDBOpenHelper.Reservation schedule) {
		ReserveClassEditDialog dialog = new ReserveClassEditDialog();
		dialog.schedule = schedule;
		Bundle args = new Bundle();
		args.putInt("reservationId", schedule.reservationId);
		dialog.setArguments(args);
		return dialog;
	}
	public interface OnChangeListener {
	     void onChange();
	 }
	OnChangeListener onChangeListener;

	/**
	 * The listener is called only after a cancel succeeds, before the broadcast.
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fetch details of club from the club database
		util=new Util();
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		// A dialog that the system recreates reads its reservation again by the id in its
		// arguments, because the club lookup and everything later reads it.
		if (schedule == null)
			schedule = ReservationsDBOpenHelper.getInstance(getActivity()).getReservationByReservationID(getArguments().getInt("reservationId"));
		club = mClubDbHelper.getClubByClubID(schedule.clubId);
		mClubDbHelper.close();
		// The window must be read first, because GetCancellationMessage compares the time left
		// against it.
		ClassCancelWindow=GetClassCancelWindow();
		CancellationMessage=GetCancellationMessage();

		GetSemiPrivatePilateIncludedClassIDs();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated with no parent because the AlertDialog builder supplies the
		// container through setView.
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialog = inflater.inflate(R.layout.reserve_class_edit_dialog,
				null);
		mProfileImageView= (ImageView) dialog.findViewById(R.id.imageView_profilePicture);
		mTrainerNameTextView = (TextView) dialog.findViewById(R.id.textView_trainerName);
		mDayTextView = (TextView) dialog.findViewById(R.id.textView_dayDate);
		mClubDescriptionTextView = (TextView) dialog.findViewById(R.id.textView_clubDescription);
		mTrainerNameTextView.setText(schedule.className);
		mDayTextView.setText(schedule.startDate);
		mClubDescriptionTextView.setText(club.getDescription());

		IsSemiPrivatePilate=IsSemiPrivatePilate(String.valueOf(schedule.classId));
		TextView message=(TextView) dialog.findViewById(R.id.tvMessage);
		if(IsSemiPrivatePilate)
		{
			CancellationMessage=GetSemiPilateCancelMessage();
		}
  // This check runs last, so an excluded class ID blanks the warning even when the semi-private
  // text was just chosen.
  if(IsNoShowWarningClasses(String.valueOf(schedule.classId)))
       CancellationMessage="";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Cancel Booking");
		// Any CancellationMessage, even an empty one, is wrapped in a red font tag below two line
		// breaks.
		message.setText(Html.fromHtml("Are you sure you want to cancel this booking?"
				+ "<br>" + "<br>" + "<font color='#FF0000'>" + " " + CancellationMessage
				+ "</font>", Html.FROM_HTML_MODE_COMPACT));
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The task constructor assigns this same reservation back to the outer
						// schedule field before running.
						new CancelClassReservation(schedule).execute();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dismiss();
					}
				});
		builder.setView(dialog);
		return builder.create();
	}
	/**
	 * Returns true while the class is still at least the window away, comparing milliseconds with
	 * minutes times 60000. For example, a 120-minute window gives 7,200,000 ms, so a class 3 hours
	 * (10,800,000 ms) away returns true.
	 */
	private boolean IsWithinClassCancelWindow()
	{
		Calendar calendar = Calendar.getInstance();
		long timeToGym = (schedule.reservationDate - calendar.getTimeInMillis());
		if ((timeToGym) >= ClassCancelWindow * 60000) {
			return true;
		} else
			return false;

	}
	/**
	 * Same test as IsWithinClassCancelWindow, but the window is read fresh from
	 * SemiPrivatePilateCancelWindow on each call.
	 */
	private boolean IsWithinPilateCancelWindow()
	{
		Calendar calendar = Calendar.getInstance();
		long timeToGym = (schedule.reservationDate - calendar.getTimeInMillis());
		if ((timeToGym) >= GetSemiPrivatePilateCancelWindow() * 60000) {
			return true;
		} else
			return false;

	}
	/**
	 * Outside the window it returns the fee message instead of the plain cancel message.
	 */
	private String GetSemiPilateCancelMessage(){
		String Message="";
		if(IsWithinPilateCancelWindow() == true)
		{
			Message=GetSemiPrivatePilateCancelMessage();
		}
		else
		{
			Message=GetSemiPrivatePilateCancelFeeMessage();
		}
		return Message;
	}
	/**
	 * Returns an empty string while the booking is still outside the cancel window (no fee
	 * applies), otherwise the ClassCancelFeeWarning text.
	 */
	private String GetCancellationMessage() {
		boolean IsWithinCancelWindow=false;
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
        mClubDbHelper.open();
		String message=mClubDbHelper.GetDynamic("ClassCancelFeeWarning");
		IsWithinCancelWindow=IsWithinClassCancelWindow();
		if(IsWithinCancelWindow == true)
		{
			return "";

		}

		return message;
	}
	private String GetSemiPrivatePilateCancelMessage()
	{
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String message=mClubDbHelper.GetDynamic("SemiPrivatePilateCancelMessage");
		return message;
	}
	private String GetSemiPrivatePilateCancelFeeMessage()
	{
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String message=mClubDbHelper.GetDynamic("SemiPrivatePilateCancelFeeMessage");
		return message;
	}
	private int GetSemiPrivatePilateCancelWindow()
	{
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String message=mClubDbHelper.GetDynamic("SemiPrivatePilateCancelWindow");
		// The stored value must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		return Integer.valueOf(message);
	}
	private void GetSemiPrivatePilateIncludedClassIDs()
	{

		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String IncludedClassIDs =mClubDbHelper.GetDynamic("SemiPrivatePilateIncludedClassIDs");
		 // The split does not trim spaces, so "12, 34" yields "12" and " 34", and class 34 would
		 // not match. Arrays.asList returns a fixed-size list.
		 ClassIDList = Arrays.asList(IncludedClassIDs.split(","));
	}
	private void GetNoShowClassIDs()
	{
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String NoShowClassIDs =mClubDbHelper.GetDynamic("ClassCancelFeeWarningExcludedClassIDs");
		NoShowClassIDList = Arrays.asList(NoShowClassIDs.split(","));
	}
	boolean IsSemiPrivatePilate(String classID)
	{
		// The list is reloaded from the database on every call, not reused from onCreate.
		GetSemiPrivatePilateIncludedClassIDs();
		if(ClassIDList.contains(classID))
		{
			return true;
		}
		return false;

	}
	/**
	 * Returns true when classId appears in the exclusion list. For example, with "5,9" stored,
	 * class 9 gives the list ["5","9"] and returns true.
	 */
	boolean IsNoShowWarningClasses(String classID)
	{
		GetNoShowClassIDs();
		if(NoShowClassIDList.contains(classID))
		{
			return true;
		}
		return false;

	}
	private int GetClassCancelWindow()
	{
		ClubDBOpenHelper mClubDbHelper = ClubDBOpenHelper.getInstance(getActivity());
		mClubDbHelper.open();
		String CancelWindow=mClubDbHelper.GetDynamic("ClassCancelWindow");
		// The stored value must parse as an integer, or Integer.valueOf throws
		// NumberFormatException during onCreate.
		int ClassCancelWindow= Integer.valueOf(CancelWindow);
		return ClassCancelWindow;

	}
	/**
	 * Attaches a second confirmation prompt to btnCancel with the same warning. Its "Cancel"
	 * button starts the task, and "Don't Cancel" only closes the prompt.
	 */
	private void loadListeners() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().getSupportFragmentManager();

				androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity())

						.setTitle("Cancel Class Reservation")

						.setMessage(Html
								.fromHtml("Are you sure you want to cancel this reservation?"
										+ "<br>" + "<br>"
										+ "<font color='#FF0000'>" + " "
										+ CancellationMessage
										+ "</font>", Html.FROM_HTML_MODE_COMPACT))

						.setPositiveButton("Cancel",
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											android.content.DialogInterface dialog,
											int which) {

										new CancelClassReservation(schedule)
												.execute();
									}
								})

						.setNegativeButton("Don't Cancel",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});

				androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Searches the cached trainer pictures saved under "cachedTrainerPictures" for trainerID. The
	 * first match is shown cropped; with no match a cropped placeholder is shown. If the cache or
	 * its list is null, the view is left unchanged.
	 */
	public void loadBitmap(final int trainerID, final ImageView view) {
		CacheTrainerPhoto photos = (CacheTrainerPhoto) util.LoadObject(getActivity(), "cachedTrainerPictures");
		Boolean found = false;

		if (photos != null && photos.photos != null) {
			for (CacheTrainer trainer : photos.photos) {
				if (trainer.trainerID == trainerID) {
					view.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.photo));
					found = true;
					break;
				}
			}
			if (found)
				return;
			view.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
		}
	}

	/**
	 * Runs the cancel call off the main thread. onPreExecute shows the progress dialog,
	 * doInBackground calls the API and resyncs passes, and onPostExecute applies the local changes
	 * or reports the failure.
	 */
	public class CancelClassReservation extends G2AsyncTask<Void, ApiCallResults> {
		private com.garrorex.api.Lib lib;
		private ClassReservationCancelRequest req;

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			ReserveClassEditDialog.title = "Cancel Booking";
			ReserveClassEditDialog.message = "Cancelling Class Booking...";
			ReserveClassEditDialog.this.dialog = LafProgressDialog.show(
					getActivity(), title, message);
		}

		public CancelClassReservation(ReservationsDBOpenHelper.Reservation schedule) {
			ReserveClassEditDialog.this.schedule = schedule;
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			int duration;

			duration = schedule.duration;
			lib = new com.garrorex.api.Lib();
			req = new ClassReservationCancelRequest();

			req.ClassReservationID = schedule.reservationId;
			req.TrainingAppointmentID = schedule.TrainingAppointmentID;

       // ModifiedBy is set only when a cached CustomerBasic exists; otherwise the request keeps
       // its default value.
       CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
		 if (customer != null) {
		     req.ModifiedBy = customer.ID;
		  }
		  req.CancelReasonID=2;
		  req.ChangeSourceID=15;
		ApiCallResults cancelResults = lib.CancelFutureClassReservation(getActivity(), req);

		// Re-write reservations
		ArrayList<ClassReservation> reservations = lib.GetClassReservations(App.AppContext());
		if (reservations != null) {
			ReservationPasses passes = new ReservationPasses();
			// The stored passes are cleared and then rebuilt from the server list, so they match
			// it exactly after Save.
			passes.removeAll();
			for(int i = 0; i < reservations.size(); i++){
				ClassReservation r = reservations.get(i);
				ReservationPass pass = new ReservationPass(ReservationPass.TYPE_CLASS, r.ReserveDate.getTime(), r.ClassSchedulesID, "", r.ClassID , r.ClassReservationID, r.IsCancelledClass, r.ClubID);
				passes.add(pass);
			}
			passes.Save();
		}
		return cancelResults;
	}

		@Override
		protected void onPostExecute(ApiCallResults results) {
			try {

					if (ReserveClassEditDialog.this.dialog != null
							&& ReserveClassEditDialog.this.dialog.isShowing()) {
						ReserveClassEditDialog.isTaskRunning = false;
						ReserveClassEditDialog.this.dialog.dismiss();
					}


				if (results.Success) {

					// The calendar event is matched by class name, start time and the
					// reservation's full address.
					DeleteCalendar(ReserveClassEditDialog.this.schedule);

					ReservationPasses passes = new ReservationPasses();
					passes.removeReservationId(ReservationPass.TYPE_CLASS, ReserveClassEditDialog.this.schedule.reservationId);
					passes.Save();

					ReservationsDBOpenHelper.getInstance(App.AppContext()).deleteReservation(schedule);



					if (onChangeListener != null) {
						// Exceptions from the listener are swallowed, so the broadcast and dismiss
						// below still run.
						try {
							onChangeListener.onChange();
						} catch (Exception e) {
						}
					}

					// An empty message signals success to receivers of ACTION_DONE.
					broadcast("");
					dismiss();

				} else {

					// Uses the server message when it is non-empty, otherwise a fixed fallback
					// text.
					if (results.Message.length() > 0) {
						broadcast(results.Message);

					} else {
						broadcast("Unable to cancel class booking. Please try again later.");
					}
				}
			} catch (Exception ex) {
				// Any exception here, including a null results object, is only logged under the
				// tag "krg".
				Log.d("krg", ex.getMessage());
			}
		}

		private void DeleteCalendar(ReservationsDBOpenHelper.Reservation pReservation) {

			CalendarLib calendarLib = new CalendarLib();
			java.util.Date startDate = new java.util.Date(pReservation.reservationDate);

			calendarLib.DeleteLAFEvent(pReservation.className, startDate, pReservation.getFullAddress());

		}

		private void broadcast(String message) {
			Intent config = new Intent();
			// The "status" extra is true on both success and failure; receivers tell them apart by
			// "message".
			config.setAction(ACTION_DONE);
			config.putExtra("status", true);
			config.putExtra("message", message);

			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			broadcastManager.sendBroadcast(config);
		}
	}




}
