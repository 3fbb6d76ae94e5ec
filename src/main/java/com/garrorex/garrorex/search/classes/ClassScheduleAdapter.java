/*
 * Backs an expandable list in which each group is an AerobicClassSchedule shown by its title, and
 * each child is one of its AerobicClass entries showing start time and name. For a logged-in user
 * whose preferences enable class reminders, a child's overflow icon opens a popup. That popup
 * either toggles the class in the saved favorites or adds a calendar appointment. The reminder
 * path looks up the club in the local database for its address and works out the next date the
 * class falls on from its day id and "h:mma" start time. It uses the end time to set the
 * appointment length.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AerobicClassSchedule;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClassScheduleAdapter extends BaseExpandableListAdapter 
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AerobicClassSchedule> schedule;
	
	/**
	 * Holds 86,400,000, the milliseconds in a day; it is added to Calendar.getTimeInMillis values
	 * to move a time forward by whole days.
	 */
	private final long SECONDS_IN_DAY = 24 * 60 * 60 * 1000;
	
	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses class start and end strings. A time such as "7:30PM" matches this pattern; text that
	 * does not match throws ParseException, which the reminder handler catches.
	 */
	SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
	SimpleDateFormat sdfSimple = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat sdfCorrect = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * Keeps the caller's list itself, so group and child counts follow later changes to it. The
	 * inflater comes from the given context.
	 */
	public ClassScheduleAdapter(Context context, ArrayList<AerobicClassSchedule> classSchedules) 
	{
		schedule = classSchedules;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the inflater used for later group and child views; the activity argument is not
	 * stored.
	 */
	public void setInflater(LayoutInflater inflater, Activity act)
	{this.inflater = inflater;}
	
	@Override
	public int getGroupCount() 
	{return schedule.size();}

	@Override
	public int getChildrenCount(int groupPosition) 
	{return schedule.get(groupPosition).getAllClasses().size();}

	@Override
	public Object getGroup(int groupPosition) 
	{return schedule.get(groupPosition).getTitle();}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{return schedule.get(groupPosition).getAllClasses().get(childPosition);}

	/**
	 * Positions serve as ids, so child ids restart at 0 in each group.
	 */
	@Override
	public long getGroupId(int groupPosition) 
	{return groupPosition;}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{return childPosition;}

	@Override
	public boolean hasStableIds() 
	{return true;}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View v;
		// Reuses a recycled row when the list supplies one, and only inflates a new one otherwise.
		if (convertView == null) 
		{v = inflater.inflate(R.layout.search_fragment_listparent, parent, false);}
    	else 
    	{v = convertView;}
		
    	TextView titleView = (TextView) v.findViewById(R.id.textView_SearchClubParent); 
    	titleView.setText(schedule.get(groupPosition).getTitle()); 
        
		return v;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, 
			View convertView, ViewGroup parent) 
	{
		View v;
		// These are final locals so the click listeners below can still read this child's class,
		// club id and class id when they run later.
		final ArrayList<AerobicClass> children = schedule.get(groupPosition).getAllClasses(); 
        final AerobicClass classSelected = children.get(childPosition);
        final String clubID = children.get(childPosition).getClubID();
        final String classID = String.valueOf(children.get(childPosition).getClassID());
        
        
        // check if user is logged in
		final Lib lib = new Lib();
		final Util util = new Util();
		final AppUtil appUtil = new AppUtil();
		
		// Preferences are read for each child view. addReminderForClass decides whether the
		// overflow is offered, and calendarId and calendarReminderTime feed the appointment.
		final UserPreferences p = appUtil.GetUserPreferences(context);
		
		if (convertView == null) 
		{
            v = inflater.inflate(R.layout.search_fragment_clubclasseschild, null);
        } 
		else 
		{
          v = convertView;
        }
        		        
        TextView timeTextView = (TextView) v.findViewById(R.id.textView_SearchClubDetailTime);
        timeTextView.setText(children.get(childPosition).getStartTime());
        
        TextView classTextView = (TextView) v.findViewById(R.id.textView_SearchClubDetailDescription);
        classTextView.setText(children.get(childPosition).getClassName());
        
        ImageView overFlow = (ImageView) v.findViewById(R.id.imageView_clubClassOverflow);
        // The overflow stays hidden unless a user is logged in and the reminder preference is on;
        // only then is the click listener attached.
        if (!lib.IsUserLoggedIn(context))
        {
        	// no user so hide the overflow
        	overFlow.setVisibility(View.GONE);
        }
        else if (!p.addReminderForClass)
        {
        	// option not configured
        	overFlow.setVisibility(View.GONE);
        }
        else
        {
	        overFlow.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(final View v) 
				{					
					// The club is fetched when the popup opens, not when the row is drawn, and its
					// address and city/state become the appointment location. The helper is
					// initialised with the app files directory, then opened, queried and closed in
					// that order.
					ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
					String path = App.AppContext().getFilesDir().getPath();
					clubDb.initializeDatabase(path);
					clubDb.open();
					final Club club = clubDb.getClubByClubID(clubID);
					clubDb.close();

					//render popup
					final PopupMenu popup = new PopupMenu(context, v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.search_class_classoverflow, popup.getMenu());
			
			        Menu menu = popup.getMenu();
			                
			        menu.findItem(R.id.menu_SetReminder);
					
			        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{
						public boolean onMenuItemClick(MenuItem item) 
						{
							boolean value = false;
							if (item.getItemId() == R.id.menu_AddtoFavorite) //Add To Favorite selected 
							{
								// Favorites are loaded from storage on each tap. Null means none
								// have been saved yet, which takes the first-time branch and
								// records a tracking event.
								FavoriteClasses classFavorites = (FavoriteClasses)util.LoadObject(context, "FavoriteClasses");							
								Menu menu = popup.getMenu();
						        MenuItem menuItem = menu.findItem(R.id.menu_AddtoFavorite);
								
								if (classFavorites != null)
								{
									// An id pair that is already saved is removed and the title
									// reverts to add; otherwise the pair is added and the title
									// becomes remove.
									if (classFavorites.containsId(clubID, classID)) //class is already part of favorites
									{
										menuItem.setTitle(R.string.addToFavorite);
										appUtil.RemoveFavoriteClass(clubID, classID);


									}
									else
									{
										menuItem.setTitle(R.string.removeFavorites);
										appUtil.AddFavoriteClass(clubID, classID);

									}
								}
								else //this is the first time a user has set a favorite
								{
									App.TrackEvent(context.getString(R.string.event_cat_findclass), "F_Classes", "AddtoFavClass");	
									appUtil.AddFavoriteClass(clubID, classID);
									menuItem.setTitle(R.string.removeFavorites);
								}
								
								value = true;
							}
							else if (item.getItemId() == R.id.menu_SetReminder)
							{
								
								try
								{
									CalendarLib cLib = new CalendarLib();
							
									Calendar rightNow = Calendar.getInstance();
									// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7,
									// and the class day id is compared with it directly. For
									// example, today Friday (6) with class day 2 gives a
									// difference of (7 - 6) + 2 = 3, the coming Monday; class day
									// 6 gives 0.
									int dayofWeek = rightNow.get(Calendar.DAY_OF_WEEK);
																		
									int classDay = classSelected.getDayId();
									int difference = 0; 
										
									if (classDay > dayofWeek)
										difference = classDay - dayofWeek;
									
									if (classDay < dayofWeek)
										difference = (7 - dayofWeek) + classDay;
									
									if (classDay == dayofWeek)
										difference = 0;
									
									
									// work out the start time for the appointment.
									
									String startTimeString = classSelected.getStartTime();
									// Parsing yields only a time of day. Its fields are copied
									// onto today's calendar, so the result is today at the class
									// time, and then difference days are added. For example,
									// "7:30PM" gives today at 19:30:00.000.
									Date startTimeDate = sdfTime.parse(startTimeString);
									Calendar c2 = Calendar.getInstance();
									c2.setTime(startTimeDate);
									Calendar scheduledTime = Calendar.getInstance();
									scheduledTime.set(Calendar.HOUR, c2.get(Calendar.HOUR));
									scheduledTime.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
									scheduledTime.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
									scheduledTime.set(Calendar.SECOND, c2.get(Calendar.SECOND));
									scheduledTime.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
									scheduledTime.set(Calendar.AM_PM, c2.get(Calendar.AM_PM));
																		
									long scheduledLong = scheduledTime.getTimeInMillis()+ (difference * SECONDS_IN_DAY);
									
									Date date = new Date(scheduledLong);										
									
									 // Work out how long the class lasts for to set the reminder length.
									String endTimeString = classSelected.getEndTime();																
									// The duration in whole minutes comes from the two parsed
									// strings, so "7:30PM" to "8:30PM" gives 60.
									Date endTimeDate = sdfTime.parse(endTimeString);
																		
									// Format time difference from milliseconds to minutes
									long diffMinutes =  (endTimeDate.getTime() - startTimeDate.getTime()) / (60 * 1000);

									 // If this event has already passed, schedule it for next week
								        Calendar current = Calendar.getInstance();
								        // Only a difference of 0 can leave the time behind now,
								        // since any other difference adds at least one day. In
								        // that case the appointment moves to the same time seven
								        // days later.
								        if (current.getTimeInMillis() > scheduledLong)
								        {
								        	scheduledLong = scheduledTime.getTimeInMillis()+ (7 * SECONDS_IN_DAY);
								        	date = new Date(scheduledLong);	
								        }
									
									// Creates the event in the user's chosen calendar with their
									// reminder time. A returned id above 0 is taken as success and
									// confirmed with a toast.
									long eventId  = cLib.AddAppointment(p.calendarId, classSelected.getClassName(), classSelected.getClassDescription(),
											club.getAddress() + " " + club.getCityState(), 0, 
											date, diffMinutes, false, p.calendarReminderTime, 1);
									
									if (eventId > 0)
									{
										Toast.makeText(context, "Reminder Set", Toast.LENGTH_SHORT).show();
										App.TrackEvent(context.getString(R.string.event_cat_findclass), "F_Classes", "AddtoFavClass");	
									}
									// Any exception, such as a time that does not parse, skips
									// this line, tells the user and returns false.
									value = true;
								}
								catch (Exception e)
								{
									Toast.makeText(context, "Unable to set reminder", Toast.LENGTH_SHORT).show();
								}
							}	
							else
							{
								value = false;
							}
																					
							return value;
						}				
					}); 
				
					popup.show();		 
				}
			});
        }
        return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{return true;}
	
	
	protected class ViewHolder 
	{
		protected int groupPosition;
		protected int childPosition;
		protected Button button;
	}
}
