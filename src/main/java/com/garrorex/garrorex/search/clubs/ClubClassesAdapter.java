/*
 * Shows a club's class schedule as an expandable list, with one group per schedule entry headed by
 * its title and one child row per class showing its start time and name. For a logged-in user,
 * each child row gets an overflow button. Its popup menu toggles the class as a favorite and, if
 * the user preferences allow it, adds the class's next occurrence to the device calendar through
 * CalendarLib. The popup looks up the class's club in ClubDBOpenHelper so the club's address can
 * become the event location. All group and child lookups index into the schedule list passed to
 * the constructor, which the adapter keeps by reference.
 */
package com.garrorex.garrorex.search.clubs;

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

public class ClubClassesAdapter extends BaseExpandableListAdapter {

	Context context;
	private LayoutInflater inflater;
	private ArrayList<AerobicClassSchedule> classes;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000). It is multiplied by a day count
     * and added to epoch-millisecond times to move a date forward by whole days.
     */
    private final long SECONDS_IN_DAY  =    86400000;
        
    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the 12-hour start and end strings of a class, such as "6:30PM". The parsed Date falls
     * on the epoch date, so only its time-of-day fields are meaningful.
     */
    SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
    SimpleDateFormat sdfSimple = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdfCorrect = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ClubClassesAdapter(Context context,
			ArrayList<AerobicClassSchedule> classes) {
		this.classes = classes;
		
		// This inflater builds both group and child rows until setInflater replaces it.
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setInflater(LayoutInflater inflater, Activity act) {
		this.inflater = inflater;
	}

	@Override
	public int getGroupCount() {
		return classes.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// getChildView indexes getAllClasses() up to this count, so the count and the list size
		// must agree.
		return classes.get(i).getClassCount();
	}

	@Override
	public Object getGroup(int i) {
		return classes.get(i).getTitle();
	}

	@Override
	public Object getChild(int i, int i1) {
		return classes.get(i).getAllClasses().get(i1);
	}

	@Override
	public long getGroupId(int i) {
		// Group ids are positions in the schedule list, and child ids are positions within their
		// group.
		return i;
	}

	@Override
	public long getChildId(int i, int i1) {
		return i1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled row is reused as is, and only its text is reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_fragment_listparent,
					null);
		}

		TextView titleView = (TextView) convertView
				.findViewById(R.id.textView_SearchClubParent);
		titleView.setText(classes.get(groupPosition).getTitle());

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, final boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		// The click listener captures this list together with childPosition, so the menu acts on
		// the class shown in this row.
		final ArrayList<AerobicClass> children = classes.get(groupPosition).getAllClasses();		
		
		final Lib lib = new Lib();
		final Util util = new Util();
		final AppUtil appUtil = new AppUtil();
		// Preferences are read when the row is built, so the reminder option and calendar settings
		// reflect their values at that moment.
		final UserPreferences userPrefs = appUtil.GetUserPreferences(context);
		
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.search_fragment_clubclasseschild, null);
		}

		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.textView_SearchClubDetailTime);
		timeTextView.setText(children.get(childPosition)
				.getStartTime());

		TextView classTextView = (TextView) convertView
				.findViewById(R.id.textView_SearchClubDetailDescription);
		classTextView.setText(children.get(childPosition)
				.getClassName());

		ImageView overFlow = (ImageView) convertView.findViewById(R.id.imageView_clubClassOverflow);
		// Tags the overflow image with its drawable resource id.
		overFlow.setTag(R.drawable.ic_menu_moreoverflow_normal_holo_light);

		// A logged-out user gets no overflow menu, because the click listener is only attached in
		// the else branch.
		if (!lib.IsUserLoggedIn(context)) {
			overFlow.setVisibility(View.GONE);
		} else {
			overFlow.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					
					final AerobicClass classSelected =  children.get(childPosition);
					final String clubID   = children.get(childPosition).getClubID();
					final String  classID = String.valueOf(children.get(childPosition).getClassID());
					 
					// The database is opened and closed around this single lookup. The club found
					// here only supplies the calendar event's location.
					final ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
					clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
					clubDb.open();
					final Club club = clubDb.getClubByClubID(clubID);
					clubDb.close();
					
					final PopupMenu popup = new PopupMenu(context, v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.search_club_classoverflow,
							popup.getMenu());

					// set the favorite title depending on the saved favorites
					Menu menu = popup.getMenu();
					MenuItem menuItem = menu.findItem(R.id.menu_AddtoFavorite);
					// Favorites are loaded under the key "FavoriteClasses". If nothing is saved
					// yet the result is null, and the item keeps the title from the menu resource.
					FavoriteClasses classFavorites = (FavoriteClasses) util.LoadObject(context, "FavoriteClasses");
					if (classFavorites != null) {
						if (classFavorites.containsId(clubID, classID)) {
							menuItem.setTitle(R.string.removeFavorites);
						} else {
							menuItem.setTitle(R.string.addToFavorite);
						}
					}
					
					// hide the calendar option
					MenuItem reminderItem = menu.findItem(R.id.menu_SetReminder);
					// The calendar option stays visible only when the user preference for class
					// reminders is on.
					if (!userPrefs.addReminderForClass)
						reminderItem.setVisible(false);
						
				
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								int id = item.getItemId();
								if (id == R.id.menu_AddtoFavorite) {
									// track adding or removing a favorite
									App.TrackEvent(context.getResources().getString(R.string.event_cat_favorites), "Find Club", "Favorite Class");
									// Favorites are reloaded at click time, so the toggle uses the
									// stored state rather than the state from when the menu
									// opened. Null means nothing is saved yet, so the class is
									// added.
									FavoriteClasses classFavorites = (FavoriteClasses) util.LoadObject(context, "FavoriteClasses");
									Menu menu = popup.getMenu();
									MenuItem menuItem = menu.findItem(R.id.menu_AddtoFavorite);

									if (classFavorites != null) {
										if (classFavorites.containsId(clubID, classID)) {
											menuItem.setTitle(R.string.addToFavorite);
											appUtil.RemoveFavoriteClass(clubID, classID);
										} else {
											menuItem.setTitle(R.string.removeFavorites);
											appUtil.AddFavoriteClass(children.get(childPosition).getClubID(), String.valueOf(children.get(childPosition).getClassID()));
										}
									} else {
										menuItem.setTitle(R.string.removeFavorites);
										appUtil.AddFavoriteClass(children.get(childPosition).getClubID(), String.valueOf(children.get(childPosition).getClassID()));
									}

									return true;
								} 
								
								if (id == R.id.menu_SetReminder) {
									// call this when a new reminder is set up
									App.TrackEvent(context.getResources().getString(R.string.event_cat_favorites), "Find Club", "Add to Calendar");

								   try {
								       CalendarLib cLib = new CalendarLib();	
								       
								       // get the offset to next day to create the schedule 
								       int dayofWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);									      
								       int classDay = classSelected.getDayId(); 
								       
								       // The result is the number of days ahead until the class
								       // day, compared against Calendar.DAY_OF_WEEK, where Sunday
								       // is 1. For example, today Tuesday (3) and class Friday (6)
								       // give 3. Today Friday (6) and class Monday (2) give 7 − 6
								       // + 2 = 3. The same day gives 0.
								       int difference = 0;   
								       if (classDay > dayofWeek)
								       	  difference = (classDay - dayofWeek);
								       else if (classDay < dayofWeek)  {
								    	  difference =  (7 -dayofWeek + classDay);
								       } else if (classDay == dayofWeek) {
								    	  difference = 0;
								       }
								       
								
								     String startTimeString = classSelected.getStartTime(); 
					                  Date startTimeDate = sdfTime.parse(startTimeString);  
									  Calendar startCalendar = Calendar.getInstance();
							 	      startCalendar.setTime(startTimeDate);  

								      // Starts from the current date and time, then copies each
								      // time-of-day field from the parsed start time, so the
								      // calendar holds today's date at the class's start time.
								      Calendar calendar = Calendar.getInstance();
								      calendar.set(Calendar.HOUR, startCalendar.get(Calendar.HOUR));  
									  calendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));  
									  calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));  
									  calendar.set(Calendar.SECOND, startCalendar.get(Calendar.SECOND));  
									  calendar.set(Calendar.MILLISECOND, startCalendar.get(Calendar.MILLISECOND));  
									  calendar.set(Calendar.AM_PM,      startCalendar.get(Calendar.AM_PM));  

									  // For example, at 9:00 on a Tuesday with a Friday 6:30PM
									  // class, this gives today at 18:30 plus 3 × 86,400,000 ms,
									  // which is Friday at 18:30.
									  long scheduleLong = calendar.getTimeInMillis() + (SECONDS_IN_DAY * difference);
								      Date scheduleDate = new Date(scheduleLong);  
								       
		            		      String endTimeString = classSelected.getEndTime();
									  Date endTimeDate = sdfTime.parse(endTimeString);  
									 
		            		          // duration in minutes
		            		          long duration = (endTimeDate.getTime() - startTimeDate.getTime()) / 60000L; 
		            		    	
		            		      // get currentime and make sure we are not updating old or past events. i.e. week 1 to to week 2 event.
		            		  	   Calendar now = Calendar.getInstance();
		            		  	   long currentTime = now.getTimeInMillis();
	            		    	   // This case arises when the difference is 0 and the start time
	            		    	   // has already passed today. The event is then moved to the same
	            		    	   // time seven days from today.
	            		    	   if (currentTime > scheduleLong) {
	            		    		      scheduleLong =   calendar.getTimeInMillis() + (SECONDS_IN_DAY * 7);
								    	  scheduleDate = new Date(scheduleLong);  // add another week to sync to new event
	            		    	   }

	            		    	   // The last six arguments are: not all-day, the computed start,
	            		    	   // the duration in minutes, false, the user's preferred reminder
	            		    	   // lead time, and 1. A positive return value is the id of the
	            		    	   // new event.
	            		    	   long eventId =  cLib.AddAppointment( userPrefs.calendarId,  
	            		    			                                classSelected.getClassName(),  
	            		    			                                classSelected.getClassDescription(),  
	            		    			                                club.getAddress() + " " + club.getCityState(),
	            		    	                                        0,   // not an all day event 
	            		    	                                        scheduleDate, 
	            		    			                      duration, 
	            		    			                        false, 
	            		    			                        userPrefs.calendarReminderTime,  // we use the users prefer time
	            		    			                        1);  		    			                                				    		 
			    			                                
	 								     // successful we'll got an event ID                                   
	           					if (eventId > 0) {
	           						Toast.makeText(context, "Reminder Set" , Toast.LENGTH_SHORT).show();
	           					}
								} catch (Exception e) {
									 // Any failure, such as an unparseable start or end time,
									 // returns false and shows no toast.
									 return false;
								}
 
									return true;
								}
	 
									
									
									// Menu items other than the two handled above are reported as
									// not handled.
									return false;
								}	
							

					});
					popup.show();
				}

			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		// Returning true lets the list deliver click events for child rows.
		return true;
	}

	protected class ViewHolder {
		protected Button button;
		protected int groupPosition;
		protected int childPosition;
	}

}
