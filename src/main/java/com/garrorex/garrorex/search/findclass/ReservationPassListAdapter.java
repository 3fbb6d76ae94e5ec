/*
 * Adapts a list of HomepageReminderItem rows of three kinds. Type 3 is a class. Type 1 is
 * training. Any other type is labelled as a court. Class rows take their name, instructor, club
 * and start time from the local class schedule, and they cancel in place through a confirmation
 * dialog and an async API call. Training and court rows hand off to their own reservation
 * activities. Tapping a row body opens FindClassDescriptionActivity with the schedule found for
 * that item. After any class cancel attempt, ReservationPassListActivity is started again.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReservationPassListAdapter extends ArrayAdapter<HomepageReminderItem>
{
	private Context context;
    /**
     * The same list object is handed to ArrayAdapter, so getCount and this field refer to one
     * list.
     */
    private ArrayList<HomepageReminderItem> passes;
    /**
     * A separate ReservationPasses store used only to remove and save a class reservation after a
     * successful cancel.
     */
    ReservationPasses passlist;
    
    public ReservationPassListAdapter(Context context, ArrayList<HomepageReminderItem> passes) 
	{
        super(context, R.layout.reservation_pass_list_row, passes);
        this.context = context;
		this.passes = passes;
		this.passlist = new ReservationPasses();
    }
    
    // Returns the reminder item at the given position in the list
    public HomepageReminderItem getPass(int position) 
    {
    	return passes.get(position);
    }

	/**
	 * Holds the row's views plus the data the cancel listener and dialog read back through
	 * txtCancel's tag. cancelColors saves the layout's original text colours so that a recycled
	 * row that showed red "Reservation Canceled" can be reset.
	 */
	public static class ViewHolder 
	{
		TextView txtClassName;
		TextView txtClassDate;
		TextView txtInstructor;
		TextView txtClub;
    	LinearLayout linearlayout1;
    	TextView txtCancel;
		int type;
		int ReservationID;
		String ClubName;
		String ClassName;
		String time;
		ColorStateList cancelColors;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the views from XML
            convertView = inflater.inflate(R.layout.reservation_pass_list_row, parent, false);

            holder = new ViewHolder();
			holder.txtClassName = (TextView) convertView.findViewById(R.id.txtClassName);
			holder.txtClassDate = (TextView) convertView.findViewById(R.id.txtClassDate);
			holder.txtInstructor = (TextView) convertView.findViewById(R.id.txtInstructor);
			holder.txtClub = (TextView) convertView.findViewById(R.id.txtClub);
			holder.txtCancel = (TextView) convertView.findViewById(R.id.txtCancel);
			holder.linearlayout1 = (LinearLayout)convertView.findViewById(R.id.linearlayout1);
			// Captured only when the row is first inflated, before any red colour is applied, so
			// it keeps the layout's colours for later resets.
			holder.cancelColors = holder.txtCancel.getTextColors();
            
            convertView.setTag(holder);
        }
		else 
        {
        	holder = (ViewHolder)convertView.getTag();
        }
		
		HomepageReminderItem homepageDataBundle = passes.get(position);
		// Setup date and time fields
		Date myDate = Lib.GetUTCDateFromLong(homepageDataBundle.time);
		SimpleDateFormat formatDate = new SimpleDateFormat("EEE MM/dd/yy", Locale.US);
		String ClassTime = Lib.FormatUTCTime(myDate.getTime());
		String TrainingDate = formatDate.format(myDate);

		SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a", Locale.US);

		// Class rows depend on the local schedule. When it has no match, the row's fields and
		// listeners are cleared and the row is returned.
		if(homepageDataBundle.type == 3) {
			// The club id is passed, but GetClassSchedule looks up by the item's id alone.
			AerobicClass aerobicClass = GetClassSchedule(passes.get(position).clubId, passes.get(position).id);

			if (aerobicClass == null) {
				Log.d("krg", "No class for id: " + passes.get(position).id);
				holder.txtClassName.setText("");
				holder.txtClassDate.setText("");
				holder.txtInstructor.setText("");
				holder.txtClub.setText("");
				holder.txtCancel.setText("");
				holder.txtCancel.setOnClickListener(null);
				holder.linearlayout1.setOnClickListener(null);
				return convertView;
			}

			if (aerobicClass != null) {
				holder.txtClassName.setText(aerobicClass.getClassName());
				holder.txtInstructor.setText(aerobicClass.getIntructorName());
				holder.txtClub.setText(aerobicClass.getclubname());
				ClassTime = aerobicClass.getStartTimeYYMMDD();
				holder.time = ClassTime;
				holder.ClassName = aerobicClass.getClassName();

				String sub = aerobicClass.getSubstitute();
				String instructor = aerobicClass.getIntructorName();

				// Cancelled class rows get red text, a non-clickable cancel view and a red "Class
				// Canceled" suffix on the name. Other rows get the saved colours back for recycled
				// views.
				if (passes.get(position).isCancelled) {
					holder.txtCancel.setTextColor(context.getResources().getColor(R.color.Red));
					holder.txtCancel.setText("Reservation Canceled");
					holder.txtCancel.setClickable(false);
					String classAndCanceledText = aerobicClass.getClassName() + " <font color='red'>Class Canceled</font>";
					holder.txtClassName.setText(Html.fromHtml(classAndCanceledText, Html.FROM_HTML_MODE_COMPACT));
				} else {
					holder.txtCancel.setTextColor(holder.cancelColors);
					holder.txtCancel.setText("Cancel Reservation");
				}

				// A non-empty substitute replaces the instructor name set above.
				if (sub.length() > 0) {
					holder.txtInstructor.setText(sub);
				} else {
					holder.txtInstructor.setText(instructor);
				}

			}
		} else {
			if(homepageDataBundle.type == 1) {
				holder.txtClassName.setText("Training");
				holder.txtCancel.setText("Manage Training Appointment");
			} else {
				holder.txtClassName.setText("Court");
				holder.txtCancel.setText("Manage Court Reservation");
			}
			// Training and court rows keep the UTC-formatted ClassTime; their club name comes from
			// the int club lookup.
			holder.txtClub.setText(getClub(homepageDataBundle.clubId));
			holder.time = ClassTime;
		}

		// For example, a class row shows the formatted date, " at ", then the schedule's
		// start-time string.
		holder.txtClassDate.setText(TrainingDate + " at " + ClassTime);
		holder.ClubName = getClub(homepageDataBundle.clubId);

		holder.ReservationID = homepageDataBundle.reservationId;
		holder.type = homepageDataBundle.type;
		// The holder itself is the tag, so the listener reads whatever data the recycled row was
		// last bound to at click time.
		holder.txtCancel.setTag(holder);
		holder.txtCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewHolder h = (ViewHolder)v.getTag();

				// Type 1 opens ReservationActivity and type 2 opens CTReservationActivity, with no
				// extras. Type 3 logs an analytics event and asks for confirmation.
				if(h.type == 1) {
					Intent intent = new Intent(context, ReservationActivity.class);
					context.startActivity(intent);
				} else if(h.type == 2) {
					Intent intent = new Intent(context, CTReservationActivity.class);
					context.startActivity(intent);
				} else if(h.type == 3) {
					AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancel", "");
					ConfirmDelete(h);
				}
			}
		});
		
		// Setting a click listener makes a view clickable again, so cancelled class rows must be
		// made non-clickable after the listener is attached.
		if (homepageDataBundle.type == 3 && homepageDataBundle.isCancelled) {
			holder.txtCancel.setClickable(false);
		}
		
    	// The position is stored as an Integer tag and mapped back through getPass on click.
    	// Training and court items are also looked up as class schedules here.
    	holder.linearlayout1.setTag(Integer.valueOf(position));
    	holder.linearlayout1.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
	        public void onClick(View v)
    		{
	        	int tag = (Integer) v.getTag();
	        	HomepageReminderItem item = getPass(tag);
				AerobicClass aerobicClass = GetClassSchedule(item.clubId, item.id);
				
    			Intent intent = new Intent(context, FindClassDescriptionActivity.class);
				intent.putExtra("classDetail", aerobicClass);
    			context.startActivity(intent);
	        }
    	});
		return convertView;
	}

    /**
     * Opens the class description for every item whose reservationId matches. Duplicates start one
     * activity each, and no match does nothing.
     */
    public void PromptToCancel(int ReservationID)
    {
    	for(int i = 0; i< passes.size(); i++)
    	{
    		if(passes.get(i).reservationId == ReservationID)
    		{
    			AerobicClass aerobicClass = GetClassSchedule(passes.get(i).clubId, passes.get(i).id);
    			Intent intent = new Intent(context, FindClassDescriptionActivity.class);
				intent.putExtra("classDetail", aerobicClass);
    			context.startActivity(intent);
    		}
    	}
    }
	
    /**
     * A linear scan that returns true at the first item with a matching reservationId.
     */
    public boolean Contains(int ReservationID)
    {
    	for(int i = 0; i< passes.size(); i++)
    	{
    		if(passes.get(i).reservationId == ReservationID) return true;
    	}
    	
    	return false;
    }
    
    // Reusable function to prompt the user for confirmation to cancel the reservation
	private void ConfirmDelete(final ViewHolder viewHolder)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Cancel Reservation");
		// The message is built from the holder's time, class name and club name, as in "your
		// <time> <class> reservation at <club>?".
		builder.setMessage("Are you sure you want to cancel your " + viewHolder.time + " " + viewHolder.ClassName + " reservation at " + viewHolder.ClubName + "?");
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancelno", "");
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				AnalyticsLib.TrackEvent("classreservationlist", "classreservationlist_cancelyes", "");
				dialog.dismiss();
				// When this returns false, the confirmation is dropped and no cancel task is
				// started.
				if(!Lib.WarnIfNoConnection())
				{
					return;
				}
				CancelReservation(viewHolder.ReservationID);
			}
		});
		
		builder.show();
	}
		
	// Launches the task to cancel the reservation
	private void CancelReservation(int ReservationID)
	{
		CancelReservation task = new CancelReservation(ReservationID);
    	task.execute();
	}
	
	private class CancelReservation extends G2AsyncTask<Void, Boolean>
	{
		Boolean success;
		int ReservationID;
		LafProgressDialog progress;
		
		public CancelReservation(int ReservationID)
		{
			this.ReservationID = ReservationID;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Shown on the UI thread using the adapter's context before the network call begins.
			progress = LafProgressDialog.show(getContext(), "", "Canceling...", false);
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try
        	{
				// On success, the store update, save and widget refresh all run on the background
				// thread. Exceptions are swallowed, leaving the store unchanged.
				if(new com.garrorex.api.Lib().CancelClassReservation(context, ReservationID).Success)
				{
					passlist.removeReservationId(ReservationPass.TYPE_CLASS, ReservationID);
					passlist.Save();
					LAFWidget.update();
				}
        	}
        	catch(Exception ex){}
        	
			// onPostExecute doesn't read this value; every attempt ends the same way.
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{	
			// Dismisses only a dialog that is still showing, then restarts the list whatever the
			// outcome.
			if(progress.isShowing())
			{
        		progress.dismiss();
        	}
			StartNewActivity();
		}
    }	
	
	private void StartNewActivity()
	{
		Intent intent = new Intent(context, ReservationPassListActivity.class);
		
		// Clear the activities above the list and start it with a fresh intent
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}
	
	/**
	 * clubId is not used; the lookup is by schedule id only.
	 */
	private AerobicClass GetClassSchedule(int clubId, int ClassScheduleID)
	{
		ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDBOpenHelper.open();
		AerobicClass aerobicClass = clubDBOpenHelper.getClassScheduleByClassScheduleID(ClassScheduleID);
		return aerobicClass;
	}

	private String getClub(int id)
	{
		ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
		clubDBOpenHelper.open();
		// Uses the int lookup and returns the club's description as the display text.
		Club club = clubDBOpenHelper.getClubByClubID(id);
		String text = club.getDescription();
		return text;
	}
}
