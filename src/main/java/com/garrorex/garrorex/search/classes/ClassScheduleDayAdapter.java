/*
 * Backs an expandable list in which each group is one club's class schedule and the children are
 * that schedule's entries. Group rows show the club's description, address and distance. A child
 * entry that has a day value becomes a day header row; any other entry becomes a class row showing
 * instructor and start time, colored for substitutes or cancellations, with an overflow menu for
 * signed-in users. That menu toggles the class as a favorite and, when preferences allow, adds a
 * calendar appointment for the class's next weekly occurrence, using the time formats and
 * millisecond constants at the end of the class.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubClassSchedule;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.app.UserPreferences;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClassScheduleDayAdapter extends BaseExpandableListAdapter {
	 private ArrayList<ClubClassSchedule> schedule;
	 private Context context;
	  private LayoutInflater inflater;
	  	
	  public ClassScheduleDayAdapter(Context context, ArrayList<ClubClassSchedule> schedule){
	    this.schedule = schedule;
	    this.context = context;
	    inflater = LayoutInflater.from(context);
	    
	  }
	  
	  public void setInflater(LayoutInflater inflater, Activity activity) {
	      this.inflater = inflater;
	  }


	  @Override
	  public int getGroupCount() {
	    return schedule.size();
	  }

	  @Override
	  public int getChildrenCount(int groupPosition) {
	    // Counts the entries returned by getAllClasses for this group; getChild indexes the same
	    // list.
	    return schedule.get(groupPosition).getAllClasses().size();
	  }

	  @Override
	  public ClubClassSchedule getGroup(int groupPosition) {
	    return schedule.get(groupPosition);
	  }

	  @Override
	  public AerobicClass  getChild(int groupPosition, int childPosition) {
	    return schedule.get(groupPosition).getAllClasses().get(childPosition);
	  }

	  @Override
	  public long getGroupId(int groupPosition) {
	    return groupPosition;
	  }

	  @Override
	  public long getChildId(int groupPosition, int childPosition) {
	    return childPosition;
	  }

	  @Override
	  public boolean hasStableIds() {
	    // Ids are plain positions, so they stay stable only while the schedule list is not changed
	    // under the adapter.
	    return true;
	  }

	  @Override
	  public View getGroupView(int groupPosition, boolean isExpanded,
	      View convertView, ViewGroup parent) {

	    if (convertView == null) {
	    	// Recycled group rows are reused, and all three text fields are overwritten below.
	    	convertView = inflater.inflate(R.layout.search_fragment_classparent, parent, false);

	    }	    
	    
	    TextView name = (TextView) convertView.findViewById(R.id.textView_SearchDescription);
	    name.setText(schedule.get(groupPosition).getClub().getDescription());	  
	    
	    TextView address = (TextView) convertView.findViewById(R.id.textView_SearchAddress);
	    address.setText(schedule.get(groupPosition).getClub().getAddress());
	    
	    TextView distance = (TextView) convertView.findViewById(R.id.textView_SearchDistance);
	    distance.setText(schedule.get(groupPosition).getClub().getDistanceText());	   

	    return convertView;
	  }

	  @Override
	  public View getChildView(int groupPosition, int childPosition,
	      boolean isLastChild, View convertView, ViewGroup parent) {
	    
		// The entry is read through getClass, while the counts and getChild go through
		// getAllClasses; both use the same childPosition.
		final AerobicClass children = schedule.get(groupPosition).getClass(childPosition);
			
		final Club club = schedule.get(groupPosition).getClub();
		final Lib lib = new Lib();
		final Util util = new Util();
		final AppUtil appUtil = new AppUtil();
		
		// Preferences are read once, when the row is built, and are captured by the menu
		// listeners. A changed preference only takes effect after the row is rebuilt.
		final UserPreferences p = appUtil.GetUserPreferences(context);
		
		// Entries with a null day get the class layout; all others become day headers. Both
		// branches inflate a new view on every call, so a recycled row of the other layout is
		// never reused.
		if (children.getDay() == null){
			//regular class item
		    convertView = inflater.inflate(R.layout.search_fragment_classchild, parent, false);
		    
		    RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_classchild);
		    
		    // Both checks are substring tests on the instructor text. "CXL" is checked second, so
		    // an entry containing both markers gets the cancelled color.
		    if (children.getIntructor().contains("SUB")){
		    	rl.setBackgroundColor(context.getResources().getColor(R.color.class_substitude));
		    }
		    
		    if (children.getIntructor().contains("CXL")){
		    	rl.setBackgroundColor(context.getResources().getColor(R.color.class_cancelled));
		    }
		    TextView address = (TextView) convertView.findViewById(R.id.textView_SearchAddress);
		    address.setText(children.getIntructor());
		    		    
		    TextView description = (TextView) convertView.findViewById(R.id.textView_SearchDescription);
		    description.setText(children.getStartTime());
		    
		    
		    ImageView overFlow = (ImageView) convertView.findViewById(R.id.imageView_SearchMore);
		    
		    // Signed-out users get no overflow icon, so favorites and reminders can only be
		    // reached when signed in.
		    if (!lib.IsUserLoggedIn(context)){
			   overFlow.setVisibility(View.GONE);
		    } else {
		    
			    overFlow.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						
						// The popup is built fresh on each tap, so the favorite title and reminder
						// visibility reflect the stored data at that moment.
						final PopupMenu popup = new PopupMenu(context, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.search_club_classoverflow, popup.getMenu());
                        //Show Favorite text
                        Menu menu = popup.getMenu();
                        
                        MenuItem menuItem = menu.findItem(R.id.menu_AddtoFavorite);
                        
                        // Favorites are loaded from the stored "FavoriteClasses" object and
                        // matched by club id plus the class id as a string. When nothing is
                        // stored, the title stays as defined in the menu resource.
                        FavoriteClasses classFavorites = (FavoriteClasses) util.LoadObject(context, "FavoriteClasses");
                        if (classFavorites != null){
                        	if (classFavorites.containsId(club.getClubId(),String.valueOf(children.getClassID()))){
                        		menuItem.setTitle(R.string.removeFavorites);
                        	}else{
                        		menuItem.setTitle(R.string.addToFavorite);
                        	}
                        }
                        
                        MenuItem reminderItem = menu.findItem(R.id.menu_SetReminder);
                        
                        // The reminder item is hidden when the user's preferences turn class
                        // reminders off.
                        if (p.addReminderForClass == false){
                        	reminderItem.setVisible(false);
                        }
                        
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                        int itemId = item.getItemId();
                                        if (itemId == R.id.menu_AddtoFavorite) {
                                                	// Favorites are reloaded at click time instead of
                                                	// reusing the copy loaded when the menu opened. A
                                                	// class already stored is removed, and the title
                                                	// flips to "add". Otherwise, including when nothing
                                                	// is stored yet, the class is added and the title
                                                	// flips to "remove". Every path returns true.
                                                	FavoriteClasses classFavorites = (FavoriteClasses) util.LoadObject(context,"FavoriteClasses");
                                                	Menu menu = popup.getMenu();
                                                	
                                                	MenuItem menuItem = menu.findItem(R.id.menu_AddtoFavorite);
                                                	if (classFavorites != null){
                                                		if (classFavorites.containsId(club.getClubId(), String.valueOf(children.getClassID()))){
                                                			menuItem.setTitle(R.string.addToFavorite);
                                                			
                                                			appUtil.RemoveFavoriteClass(club.getClubId(), String.valueOf(children.getClassID()));
                                                		}else{
                                                			menuItem.setTitle(R.string.removeFavorites);
                                                			appUtil.AddFavoriteClass(club.getClubId(), String.valueOf(children.getClassID()));
                                                			
                                                			return true;
                                                		}
                                                	}else{
                                                		menuItem.setTitle(R.string.removeFavorites);
                                                		appUtil.AddFavoriteClass(club.getClubId(), String.valueOf(children.getClassID()));
                                                		return true;
                                                	}
                                                	
                                                	return true;
                                        } else if (itemId == R.id.menu_SetReminder) {
                                                    try{
                                                       CalendarLib cLib = new CalendarLib();
                                                       Calendar calendar1 = Calendar.getInstance();
                                                       // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
                                                       // and the class's day id is compared directly with
                                                       // it.
                                                       int dayofWeek = calendar1.get(Calendar.DAY_OF_WEEK);
                                                       	
                                                       int classDay = children.getDayId();
                                                       
                                                       // days until the next occurrence of the class day
                                                       int difference = 0;
                                                       // Example: today 6 and class day 2 gives 7 - 6 + 2 =
                                                       // 3 days ahead. Today 2 and class day 5 gives 5 - 2
                                                       // = 3. The same day gives 0, meaning today.
                                                       if (classDay > dayofWeek){
                                                    	   difference = classDay - dayofWeek	;
                                                       } else if (classDay < dayofWeek){
                                                    	   difference = 7 - dayofWeek + classDay;
                                                       } else if (classDay == dayofWeek){
                                                    	   difference = 0;
                                                       }
                                                       
                                                       
                                                       String startTimeString = children.getStartTime();
                                                       
                                                       // The "h:mma" pattern parses strings such as
                                                       // "9:30AM". The parsed Date lies on the epoch date,
                                                       // so only its time-of-day fields are used below.
                                                       Date startTimeDate = sdfTime.parse(startTimeString);
                                                       
                                                       Calendar startCalendar1 = Calendar.getInstance();
                                                       startCalendar1.setTime(startTimeDate);
                                                       
                                                       Calendar startCalendar = Calendar.getInstance();
                                                         
                                                       // Copies hour, minute, second, millisecond and AM/PM
                                                       // from the parsed time onto a calendar holding the
                                                       // current date, giving today at the class's start
                                                       // time.
                                                       startCalendar.set(Calendar.HOUR,startCalendar1.get(Calendar.HOUR));
                                                       startCalendar.set(Calendar.HOUR_OF_DAY,startCalendar1.get(Calendar.HOUR_OF_DAY));
                                                       startCalendar.set(Calendar.MINUTE,startCalendar1.get(Calendar.MINUTE));
                                                       startCalendar.set(Calendar.SECOND,startCalendar1.get(Calendar.SECOND));
                                                       startCalendar.set(Calendar.MILLISECOND,startCalendar1.get(Calendar.MILLISECOND));
                                                       startCalendar.set(Calendar.AM_PM,startCalendar1.get(Calendar.AM_PM));
                                                       
                                                       long startTimeLong = startCalendar.getTimeInMillis();
                                                       
                                                       // Adds whole days in milliseconds. For example, a
                                                       // difference of 3 adds 3 × 86,400,000 = 259,200,000
                                                       // ms.
                                                       long scheduleLong = startTimeLong +  ((difference) * MILLISECONDS_IN_DAY);
                                                       Date scheduleDate = new Date(scheduleLong);
                                                       
                                                       String endTimeString = children.getEndTime();
                                                       Date endTimeDate = sdfTime.parse(endTimeString);
                                                       // Class length in minutes: "9:30AM" to "10:15AM" is
                                                       // 2,700,000 ms, and 2,700,000 / 60,000 gives 45.
                                                       long diff = (endTimeDate.getTime() - startTimeDate.getTime())/ (60 * 1000);
                                                       long minutes = diff;
                                                       
                                                       Calendar cal = Calendar.getInstance();
                                                       // When the computed moment has already passed, the
                                                       // reminder goes to today's start time plus one week.
                                                       // For example, a same-day class whose start has gone
                                                       // by moves to the same weekday next week.
                                                       if (cal.getTimeInMillis() > scheduleLong){
                                                    	   scheduleLong = startTimeLong + MILLISECONDS_IN_WEEK;
                                                    	   scheduleDate = new Date(scheduleLong);
                                                       }
                                                       
                                                       // The appointment uses the calendar id and reminder
                                                       // lead time from preferences, the class name and
                                                       // description, and the club address plus city/state
                                                       // as its location. It also passes the start date and
                                                       // the length in minutes. A result above 0 shows a
                                                       // confirmation, and the click counts as handled
                                                       // either way.
                                                       long appointment = cLib.AddAppointment(p.calendarId, children.getClassName(), children.getClassDescription(), club.getAddress() + " " + club.getCityState(), 0, scheduleDate, minutes, false, p.calendarReminderTime, 1);
                                                      
		                                                if (appointment > 0){
		                                                	Toast.makeText(context, "Reminder Set", Toast.LENGTH_SHORT).show();
		                                                }
                                                        
                                                       return true;
                                                    }catch (Exception e){
                                                      Toast.makeText(context, "Unable to set reminder", Toast.LENGTH_SHORT).show();
                                                    }
                                                    // Any exception, such as an unparseable time or a
                                                    // calendar failure, ends here and returns false after
                                                    // a short message to the user.
                                                    return false;
                                        }
                                        // Menu items other than the two known ids are also
                                        // reported as handled.
                                        return true;
                                }
                        });

                        popup.show();
					}
		    	
		    	
		    });
		    
		    
		    }
		    
		} else {
			// Day header rows show only the day text.
			convertView = inflater.inflate(R.layout.search_fragment_classday, parent, false);
			
			TextView description = (TextView) convertView.findViewById(R.id.textView_SearchDescription);
			description.setText(children.getDay());
		}
		
	    return convertView;
	  }
	  

	  @Override
	  public boolean isChildSelectable(int arg0, int arg1) {
	    return true;
	  }
	  
	  /**
	   * The value is the number of milliseconds in one day: 60 × 60 × 24 × 1000 = 86,400,000. The
	   * week constant is 604,800,000.
	   */
	  private final long SECONDS_IN_DAY = 60 * 60 * 24 * 1000;

	  private final long MILLISECONDS_IN_DAY = SECONDS_IN_DAY; 
	 
	  private final long MILLISECONDS_IN_WEEK = SECONDS_IN_DAY * 7; 
	  
	  SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	  /**
	   * The reminder code parses both start and end times with this pattern. A string that does
	   * not match throws, and the user then sees "Unable to set reminder".
	   */
	  SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
	  SimpleDateFormat sdfSimple = new SimpleDateFormat("HH:mm:ss");
	  SimpleDateFormat sdfCorrect = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 

}
