/*
 * Wraps the device calendar content provider, through App.AppContext() or a caller's resolver. It
 * creates, lists and deletes calendars, lists event colors, and adds, finds and deletes events.
 * Every AddAppointment overload passes its values to the thirteen-argument version, which inserts
 * the event, an optional reminder and a row in the EventsOpenHelper table. Column names switch on
 * Build.VERSION.SDK_INT, at 14 and, for some event fields, 16. Several methods catch exceptions
 * and signal failure through their return value, while CalanderList, CalendarColorList and
 * FindLAFEvent let query errors propagate.
 */
package com.garrorex.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.App;
import com.garrorex.app.EventsOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarLib {

    /**
     * Keeps the given status, with no color (-1) and no recurrence.
     */
    public long AddAppointment(int calendarId, String title, String description, String location, int status, Date starting, long length, boolean allDayEvent, int reminderTime, int reminderMethod) {
    	return AddAppointment(calendarId, title, description, location, status, starting, length, allDayEvent, reminderTime, reminderMethod, -1, 0,"");
    }
    
    /**
     * Uses status 0, no color (-1) and no recurrence.
     */
    public long AddAppointment(int calendarId, String title, String description, String location, Date starting, long length, boolean allDayEvent, int reminderTime, int reminderMethod) {
    	return AddAppointment(calendarId, title, description, location, 0, starting, length, allDayEvent, reminderTime, reminderMethod, -1, 0,"");
    }

    /**
     * Uses status 0 together with the caller's color and recurrence.
     */
    public long AddAppointment(int calendarId, String title, String description, String location, Date starting, long length, boolean allDayEvent, int reminderTime, int reminderMethod, int color, int repeatCount, String repeatFrequency) {
    	return AddAppointment(calendarId, title, description, location, 0, starting, length, allDayEvent, reminderTime, reminderMethod, color, repeatCount, repeatFrequency);
    }

    /**
     * Uses the caller's status and color, with no recurrence.
     */
    public long AddAppointment(int calendarId, String title, String description, String location, int status, Date starting, long length, boolean allDayEvent, int reminderTime, int reminderMethod, int color) {
    	return AddAppointment(calendarId, title, description, location, status, starting, length, allDayEvent, reminderTime, reminderMethod, color, 0,"");
    }    
    
    /**
     * Returns the provider's new event id, or 0 if any step throws or the local insert returns 0
     * or less. A failed reminder insert does not change the result. A null description, location
     * or repeatFrequency always throws inside the try, so the method returns 0.
     */
    public long AddAppointment(int calendarId, String title, String description, String location, int status, Date starting, long length, boolean allDayEvent, int reminderTime, int reminderMethod, int color, int repeatCount, String repeatFrequency) {

		String eventUriString = "content://com.android.calendar/events";
		String reminderUriString = "content://com.android.calendar/reminders";

		// event cals: dtstart  dtend  eventTimezone  duration  rrule (FREQ=WEEKLY;COUNT=5)

		TimeZone timezone = TimeZone.getDefault();

		ContentValues eventValues = new ContentValues();
		ContentResolver cr = App.AppContext().getContentResolver();

    	long eventID = 0;
    	try {

    		// A calendarId of 0 falls back to calendar 1.
    		eventValues.put("calendar_id", calendarId == 0 ? 1 : calendarId);
    		eventValues.put("title", title);              	

    		// An empty description or location is left out of the row instead of being stored as
    		// an empty string.
    		if (description.length() > 0) eventValues.put("description", description);
    		if (location.length() > 0) eventValues.put("eventLocation", location);

    		if (allDayEvent) eventValues.put("allday", 1); 	// 0 for false, 1 for true

    		long start = starting.getTime();
    		// For example, a start of 1,000,000 ms with length 45 gives 1,000,000 + 2,700,000 =
    		// 3,700,000 ms. Because length is a long, the product is computed in long arithmetic.
    		long end = start + 60000 * length; // length is in minutes

    		eventValues.put("dtstart", start);
    		eventValues.put("dtend", end);
    		eventValues.put("eventStatus", status);

    		// The color index is written only on SDK 14 and above. A negative color writes an
    		// empty index, such as the -1 passed by the shorter overloads.
    		if (Build.VERSION.SDK_INT >= 14){
    			int colorIndex = color;
    			if (colorIndex >= 0) {
    				eventValues.put("eventColor_index",  Integer.toString(colorIndex));
    			} else {
    				eventValues.put("eventColor_index",  "");
    			}
    		}    

    		// SDK 16 and above use accessLevel and set eventTimezone from the device default.
    		// Older releases write visibility and transparency instead.
    		if (Build.VERSION.SDK_INT > 15) {
    			eventValues.put("accessLevel", 3); 
    			eventValues.put("eventTimezone", timezone.getID());
    		} else {
    			eventValues.put("visibility", 3);
    			eventValues.put("transparency", 0);
    		}

    		// hasAlarm is 1 exactly when a reminder row will be inserted below.
    		if (reminderTime > 0) 
    			eventValues.put("hasAlarm", 1);
    		else
    			eventValues.put("hasAlarm", 0);  

    		//Add recurrence (if any); a frequency without a count repeats with no end
    		if (repeatCount > 0 || repeatFrequency.length() > 0) { 			
    			String freq = "";

    			// Only D, W and M are recognised, in either case. Anything else, including an
    			// empty frequency with a positive count, becomes WEEKLY.
    			if ("D".equals(repeatFrequency.toUpperCase())) {
    				freq = "DAILY";
    			} else if ("W".equals(repeatFrequency.toUpperCase())) {
    				freq = "WEEKLY";
    			} else if ("M".equals(repeatFrequency.toUpperCase())) {
    				freq = "MONTHLY";
    			} else {
    				freq = "WEEKLY";
    			}

    			// For example, count 5 with W gives FREQ=WEEKLY;COUNT=5, and count 0 with M gives
    			// FREQ=MONTHLY.
    			freq = "FREQ=" + freq + (repeatCount > 0 ? ";COUNT=" + Integer.toString(repeatCount) : "");
    			eventValues.put("rrule", freq);
    		}

    		//Insert the event
    		Uri eventUri = cr.insert(Uri.parse(eventUriString), eventValues);
    		// The event id is the last path segment of the returned URI. A null URI throws here,
    		// which makes the method return 0.
    		eventID = Long.parseLong(eventUri.getLastPathSegment());

    		//Insert reminder, if present
    		if (reminderTime > 0) {
     			ContentValues reminderValues = new ContentValues(3);
     			// Links the reminder to the event just inserted.
     			reminderValues.put("event_id", eventID);
     			reminderValues.put("minutes", reminderTime); // Minutes is an integer
     			reminderValues.put("method", reminderMethod); // Alert Methods: Default(0), Alert(1), Email(2), SMS(3)

        		// This inner catch keeps a failed reminder insert from zeroing the id of an event
        		// that was already created.
        		try {
        			cr.insert(Uri.parse(reminderUriString), reminderValues);           
        		}
        		catch (Exception ex)
        		{
        		}
     			
     		}

    		// Records the event in the app's own table as well; the helper is closed straight
    		// after the insert.
    		EventsOpenHelper db = new EventsOpenHelper(App.AppContext());

    		long result = db.insertToEventsTable(eventID, start, end, title, location);
    		db.close();

    		// A non-positive local result makes the method return 0, but the provider event
    		// inserted above stays in place.
    		if (result <= 0) eventID = 0;

    	} catch (Exception ex) { 	
    		eventID = 0;
    	}

    	return eventID;
    }
    
    
    /**
     * Inserts a calendar with account type LOCAL, using the older column names below SDK 14 and
     * the newer ones otherwise. Returns true only if the provider returned a URI; any exception
     * gives false.
     */
    public boolean AddCalendar(String calendarName, String calendarDisplayName, String calendarAccountName, String calendarSyncAccount) {
    	
    	boolean calendarCreated = false;
    	try {
    		Uri calUri = Uri.parse("content://com.android.calendar/calendars");

    		ContentValues cal = new ContentValues();

        	int calendarColor = -16744320;
        	
        	if (Build.VERSION.SDK_INT < 14){

        		cal.put("_sync_account", "Test1");
        		cal.put("_sync_account_type", "LOCAL");
        		cal.put("name", calendarName);
        		cal.put("displayName", calendarDisplayName);
    				cal.put("color", calendarColor);
        		cal.put("access_level", 700);
        		cal.put("ownerAccount", true);
        		cal.put("sync_events", 1);
        		
        		// The account is also passed as URI query parameters. On newer releases
        		// caller_is_syncadapter is added so that sync-adapter-only columns can be written.
        		calUri = calUri.buildUpon()
        				.appendQueryParameter("_sync_account", calendarSyncAccount)
        				.appendQueryParameter("_sync_account_type", "LOCAL")
        				.build();        		
        		
        	} else {
        		cal.put("account_name", calendarSyncAccount);
                cal.put("account_type", "LOCAL");
                cal.put("name", calendarName);
                cal.put("calendar_displayName", calendarDisplayName);     
                cal.put("calendar_color", calendarColor);
                cal.put("calendar_access_level", 700);
        		cal.put("ownerAccount", calendarSyncAccount);
                
                calUri = calUri.buildUpon()
                        .appendQueryParameter("account_name", calendarSyncAccount)
                        .appendQueryParameter("account_type", "LOCAL")
                        .appendQueryParameter("caller_is_syncadapter", "true")   //Full Permission
                        .build();
        	}
        	
        	Uri createdUri = App.AppContext().getContentResolver().insert(calUri, cal);
        	
        	calendarCreated = createdUri != null;
        	
    	} catch(Exception ex) {
    	}
    	   	
    	return calendarCreated;
    }
    
    
    /**
     * Holds the id and display name of one calendar returned by CalanderList.
     */
    public class Calendar {
    	
    	public int id;
    	public String name;
    	
    	public Calendar() {
    		;
    	}
    	
    	public Calendar(int _id, String _name) {
    		id = _id;
    		name = _name;
    	}
    }
    
    /**
     * Holds one event color from CalendarColorList: color_index as id, color_type read as a
     * string, and the color value.
     */
    public class CalendarColors {
    	public int id;
    	public String type;
    	public String color;
    	
    	public CalendarColors(int _id, String _type, String _color) {
    		id = _id;
    		type = _type;
    		color = _color;
    	}
    }
    
    /**
     * Deletes the calendar by _id. Returns true unless the delete throws, so deleting zero rows
     * still reports true.
     */
    public boolean DeleteCalendar(int calendarID) {
    	boolean result = true;
    	
    	try {
    		Uri calUri = Uri.parse("content://com.android.calendar/calendars");
	
    		String[] args = {Integer.toString(calendarID)};

    		App.AppContext().getContentResolver().delete(calUri, "_id=?", args);    		
        		
    	} catch(Exception ex) {
    		result = false;
    	}
    	 	
    	return result;
    	
    }    
    
    /**
     * Matches on the name column instead of _id, and also reports true when nothing matched.
     */
    public boolean DeleteCalendar(String deviceName) {
    	boolean result = true;
    	
    	try {
    		Uri calUri = Uri.parse("content://com.android.calendar/calendars");
    		
    		String[] args = {deviceName};

    		App.AppContext().getContentResolver().delete(calUri, "name=?", args);    		

        		
    	} catch(Exception ex) {
    		result = false;
    	}
    	 	
    	return result;
    	
    }    
    
    
    public ArrayList<Calendar> CalanderList(Activity activity) {
    	return CalanderList(activity.getContentResolver());
    }    
    
    /**
     * Reads the same positions 0 to 3 on both SDK paths, so the two field arrays must stay in that
     * order. Keeps calendars with access level 700 that are shown.
     */
    public ArrayList<Calendar> CalanderList(ContentResolver cr) {
    	ArrayList<Calendar> list = new ArrayList<Calendar>();
    	 	
    	Uri uri = Uri.parse("content://com.android.calendar/calendars");
    	
    	String[] fields = new String[] {
    			"_id"                           // 0
    			, "access_level"                // 1
    			, "hidden"                      // 2
    			, "displayName"                 // 3
    			};
    	
    	 if (Build.VERSION.SDK_INT >= 14){
     		fields = new String[] {
     				"_id"                           // 0
         			, "calendar_access_level"       // 1
         			, "visible"                     // 2
         			, "calendar_displayName"        // 3 
         			};
    	 }
    	
       	
    	Cursor cur = cr.query(uri, fields, null, null, null);
    	
    	int calendarAccessLevel;
    	int calendarVisible;
    	int calanderId;
    	String calanderDisplayName;
    	
    	if (Build.VERSION.SDK_INT >= 14){
	    	while (cur.moveToNext()) {
	    		calanderId = cur.getInt(0);
	    		calendarAccessLevel = cur.getInt(1);
	    		calendarVisible = cur.getInt(2);
	    		calanderDisplayName = cur.getString(3);
	        
	    		//Get all that are owned and visible
	    		if (calendarAccessLevel == 700 && calendarVisible == 1) {
	    			list.add(new Calendar(calanderId, calanderDisplayName));
	    		}
	    	}
    	}
    	else
    	{
	    	while (cur.moveToNext()) {
	    		calanderId = cur.getInt(0);
	    		calendarAccessLevel = cur.getInt(1);
	    		// On older releases column 2 is hidden, so here 0 means the calendar is shown.
	    		calendarVisible = cur.getInt(2);
	    		calanderDisplayName = cur.getString(3);
	        
	    		//Get all that are owned and not hidden
	    		if (calendarAccessLevel == 700 && calendarVisible == 0) {
	    			list.add(new Calendar(calanderId, calanderDisplayName));
	    		}
	    	}    		
    	}
    	
    	cur.close();
    	
    	return list;
    }
    
    
    public ArrayList<CalendarColors> CalendarColorList(Activity activity) {
    	return CalendarColorList(activity.getContentResolver());
    }   
    
    /**
     * Returns an empty list below SDK 14. Otherwise it keeps colors table rows whose color_type
     * (index 4) is 1, using color_index (index 1) as the id and color (index 3) as the value.
     */
    public ArrayList<CalendarColors> CalendarColorList(ContentResolver cr) {
    	ArrayList<CalendarColors> list = new ArrayList<CalendarColors>();
    
    	if (Build.VERSION.SDK_INT >= 14){
	    	Uri uri = Uri.parse("content://com.android.calendar/colors");
	    	
	    	
	    	String[] fields = new String[] {
	    			"data"                        
	    			, "color_index"                          
	    			, "_id"  
	    			, "color"
	    			, "color_type"
	    			, "account_type"            
	    		    , "account_name"            
	    			};
	    
	    	
	    	Cursor cur = cr.query(uri, fields, null, null, null);
	    	
	    	int colorType;
	    	int colorId;
	    	String color;
	    	String colorTypeName;
	    	
	    	while (cur.moveToNext()) {
	    		colorType = cur.getInt(4);
	    		
	    		//Get the event colors
	    		if (colorType == 1) {
	    			colorId = cur.getInt(1);
	    			colorTypeName = cur.getString(4);
	    			color = cur.getString(3);

	    			list.add(new CalendarColors(colorId, colorTypeName, color));
	    		}
	    	}
	    	cur.close();
    	}
    	
    	return list;
    }    

    /**
     * Matches events by exact dtstart and dtend in milliseconds. Returns 0 when none match, the
     * single match's _id when one does, and -1 when several match.
     */
    public long FindLAFEvent(Activity activity, Date startDate, Date endDate) {
    	
    	long id = 0;
    	ContentResolver cr = activity.getContentResolver();
    	String eventUriString = "content://com.android.calendar/events";
    	Uri uri = Uri.parse(eventUriString);    
    	String[] fields = new String[]{"_id"};
    	String selection = "dtstart=? and dtend=?";
    	String[] selectionArgs = new String[]{Long.toString(startDate.getTime()),Long.toString(endDate.getTime())};
    	Cursor cur = cr.query(uri, fields, selection, selectionArgs, null);
    	int ct = 0;
    	while (cur.moveToNext()) { 
    		id = cur.getInt(0);
    		ct = ct + 1;
    	}
    	
    	cur.close();
    	
    	if (ct > 1) id = -1;   //Can find and delete if only one event matches
    	
    	return id;
    }
    
    
    
    /**
     * Deletes only when FindLAFEvent returned a positive id. No match or several matches return
     * false without deleting anything.
     */
    public boolean DeleteLAFEvent(Activity activity, Date startDate, Date endDate) {
    	
    	long id = FindLAFEvent(activity, startDate, endDate);
    	
    	boolean result = false;
  	
    	String eventUriString = "content://com.android.calendar/events";
    	Uri uri = Uri.parse(eventUriString);      
    	
    	if (id > 0) {
    		try {
    			Uri deleteUri = null;
        		deleteUri = ContentUris.withAppendedId(uri, id);
        		activity.getContentResolver().delete(deleteUri, null, null);
        		result = true;
    		}  catch (Exception ex) {
    			result = false;
    		}
    	}
    		
    	return result;	
    }
    

    /**
     * Deletes the device calendar events with this title that start at startDate.
     */
    public boolean DeleteLAFEvent(String title, Date startDate, String location) {
    	// Also requires eventLocation to match. Returns true only if at least one row was deleted,
    	// and false on no match or any exception.
    	boolean result = false;
    	try {
    		Uri uri = Uri.parse("content://com.android.calendar/events");
    		String[] selectionArgs = new String[]{title, Long.toString(startDate.getTime()), location};
    		result = App.AppContext().getContentResolver().delete(uri, "title=? and dtstart=? and eventLocation=?", selectionArgs) > 0;
    	} catch (Exception ex) {
    		result = false;
    	}
    	return result;
    }

    /**
     * Has no location condition, so every event with this title and start time is deleted.
     */
    public boolean DeleteLAFEvent(String title, Date startDate) {
    	boolean result = false;
    	try {
    		Uri uri = Uri.parse("content://com.android.calendar/events");
    		String selection = "title=? and dtstart=?";
    		String[] selectionArgs = new String[]{title, Long.toString(startDate.getTime())};
    		result = App.AppContext().getContentResolver().delete(uri, selection, selectionArgs) > 0;
    	} catch (Exception ex) {
    		result = false;
    	}
    	return result;
    }
    
}
