/*
 * Shows one class reservation pass: the member's name and photo, the club, the class name, a date
 * and time, and a cancel button. onCreate reads the reservation id from the arguments and loads
 * the cached CustomerBasic. Each onResume rebuilds the views from the ReservationPasses store and
 * the local club database. Cancelling runs a confirmation dialog, then an async task that calls
 * the cancel API. On success the task removes the local pass and updates the widget. It then
 * restarts MainActivity as the root of a new task.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReservationPassFragment extends Fragment 
{
	/**
	 * Stays 0 when the fragment is created without arguments, so the lookup in LoadPass then
	 * searches for reservation id 0.
	 */
	int ReservationID;
	int ClassScheduleID;

	TextView  txtClub, btn_Cancel, textView_Name;
	TextView txtDate,txtTime, txtInstructor;
	ImageView imageView_Picture;
	RelativeLayout relativeLayout_loading;

	AppUtil u;
    Util util;

	ReservationPasses passes;
	ReservationPass pass;
	Club club;

	CustomerBasic customerBasic;

	private BaseActivity base;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
        // A retained instance keeps this object and its fields across configuration changes, so
        // onCreate isn't rerun on rotation and the loaded customer and store are reused.
        setRetainInstance(true);
        util = new Util();
		u = new AppUtil();
		passes = new ReservationPasses();
		// Loaded under the class's simple name as the key. When it comes back null, LoadMemberInfo
		// leaves the name view untouched.
		customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), CustomerBasic.class.getSimpleName());
		if(getArguments() != null)
		{
			ReservationID = getArguments().getInt("ReservationID");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.reservation_pass, container, false);
		txtDate = (TextView)view.findViewById(R.id.txtDate);
		txtTime = (TextView)view.findViewById(R.id.txtTime);
		txtClub = (TextView)view.findViewById(R.id.txtClub);
		btn_Cancel = (TextView)view.findViewById(R.id.btn_Cancel);
		textView_Name = (TextView)view.findViewById(R.id.textView_Name);
		imageView_Picture = (ImageView)view.findViewById(R.id.imageView_Picture);

		btn_Cancel.setOnClickListener (	new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ConfirmDelete();
			}
		});
		
		relativeLayout_loading = (RelativeLayout)view.findViewById(R.id.relativeLayout_loading);
		
		txtInstructor = (TextView)view.findViewById(R.id.txtInstructor);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume means the pass, club and schedule are read again each time the
		// fragment returns to the foreground.
		LoadPass();
	}
	
	private void LoadPass()
	{
		LoadMemberInfo();
		
		// The first argument is the literal 1 and the second is the id from the arguments. When
		// nothing matches, none of the views below are set and they keep their layout or previous
		// text.
		pass = passes.getReservation(1, ReservationID);
		
		if(pass != null)
		{
			club = getClub();
			if(club != null)
			{
				// Html.fromHtml with FROM_HTML_MODE_COMPACT is the API 24+ overload; the <b> tag
				// renders the label in bold.
				String ClubHtml = "<b>Club:</b>" + club.getDescription();
				txtClub.setText(Html.fromHtml(ClubHtml, Html.FROM_HTML_MODE_COMPACT));
			}
			
			// The schedule is found by the pass's id field, not by reservationId, and only its
			// class name is shown, in the instructor view.
			AerobicClass classSchedule = GetClassSchedule(pass.id);
			if(classSchedule != null)
			{
				txtInstructor.setText(classSchedule.getClassName());
			}

			long time = Calendar.getInstance().getTimeInMillis();     // For now just set the time to the current time
			// Locale.US keeps English day abbreviations and AM/PM whatever the device locale. The
			// date reads as a three-letter day, " - ", then MM/dd/yy; the time is like "9:05 PM".
			SimpleDateFormat formatDate = new SimpleDateFormat("EEE - MM/dd/yy", Locale.US);
			SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a", Locale.US);
			String dateString = formatDate.format(time);
			String timeString = formatTime.format(time);
			String DateHtml = "<b>Date:</b> " + dateString;
			String TimeHtml = "<b>Time:</b> " + timeString;
			txtDate.setText(Html.fromHtml(DateHtml, Html.FROM_HTML_MODE_COMPACT));
			txtTime.setText(Html.fromHtml(TimeHtml, Html.FROM_HTML_MODE_COMPACT));
		}
		
		
	}

	private void LoadMemberInfo() {
		if(customerBasic != null){
			textView_Name.setText(customerBasic.FirstName + " " + customerBasic.LastName);
		}

		// When no member photo is returned, the cropped placeholder is used, so bitmap is non-null
		// before compress is called.
		Bitmap bitmap = u.LoadMemberPhoto(getActivity());

		if(bitmap == null)
		{
			bitmap = Lib.getCroppedPlaceHolder(getActivity());
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Re-encodes the bitmap to PNG bytes because Lib.getCroppedBitmap takes a byte array. PNG
		// is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] memPhoto = bos.toByteArray();

		if(memPhoto != null)
		{
			bitmap = Lib.getCroppedBitmap(getActivity(), memPhoto);
			imageView_Picture.setImageBitmap(bitmap);
			imageView_Picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else if(memPhoto == null)
		{
			bitmap = Lib.getCroppedPlaceHolder(getActivity());
			imageView_Picture.setImageBitmap(bitmap);
			imageView_Picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	// Reusable function to prompt the user for confirmation to cancel the reservation
	private void ConfirmDelete()
	{
		// Built on getActivity(); "No" only dismisses, "Yes" dismisses and then starts the cancel
		// task.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Cancel Reservation");
		builder.setMessage("Are you sure you want to cancel your bike reservation?");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				// The local pass is removed and the widget refreshed only once the server call succeeds.
				CancelReservation();
			}
		});
		
		builder.show();
	}

	private Club getClub()
	{
		if(pass != null)
		{
			ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDBOpenHelper.open();
			// Converts the club id to a String for this lookup; the list adapter calls the int
			// version. Returns null when there is no pass or no matching club.
			Club club = clubDBOpenHelper.getClubByClubID(String.valueOf(pass.clubId));
			if(club != null)
			{
				return club;
			}
		}
		
		return null;
	}
	
	// Launches the task to cancel the reservation
	private void CancelReservation()
	{
		// Sends the reservationId of the pass loaded at the last resume, not the fragment's
		// ReservationID field.
		CancelReservation task = new CancelReservation(pass.reservationId);
    	task.execute();
	}

	/**
	 * Sends the cancel request off the UI thread. Exceptions are swallowed, and the app returns to
	 * MainActivity afterwards while the fragment is still attached.
	 */
	private class CancelReservation extends G2AsyncTask<Void, Boolean>
	{
		/**
		 * The id captured when the task was built; it shadows the fragment's field of the same
		 * name.
		 */
		int ReservationID;
		Boolean success;

		public CancelReservation(int reservationID)
		{
			this.ReservationID = reservationID;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the network call; the overlay is hidden again in
			// onPostExecute whatever the outcome.
			relativeLayout_loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// Any exception, including one from reading Success on a missing response, is
				// turned into false.
				success = new com.garrorex.api.Lib().CancelClassReservation(getActivity(), this.ReservationID).Success;
			}
			catch(Exception ex){ success = false; }

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			relativeLayout_loading.setVisibility(View.GONE);
			// Boolean.TRUE.equals treats a null result the same as false.
			if(Boolean.TRUE.equals(success))
			{
				// Removal is by TYPE_CLASS and the pass's id field, then the home-screen widget is
				// asked to refresh.
				passes.remove(ReservationPass.TYPE_CLASS, pass.id);
				LAFWidget.update();
			}
			// The fragment may have been detached while the request ran. Navigation is skipped
			// then, but a successful removal above has already happened.
			if(getActivity() == null)
			{
				return;
			}
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TASK together with NEW_TASK empties the current task and starts MainActivity
			// as its root, so back can't return to this pass. This runs after failures too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);

		}
    }
	
	/**
	 * Opens the shared helper on each call and returns whatever the schedule lookup gives;
	 * LoadPass checks the result for null.
	 */
	private AerobicClass GetClassSchedule(int ClassScheduleID)
	{
		ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDBOpenHelper.open();
		AerobicClass aerobicClass = clubDBOpenHelper.getClassScheduleByClassScheduleID(ClassScheduleID);
		return aerobicClass;
	}
}
