/*
 * Stores local events in one SQLite table keyed by EventID, with start and end times kept as
 * integer millisecond values. Callers add rows with insertToEventsTable and read events back as
 * LocalEvents objects, either all upcoming ones or one by start time. They update or delete a row
 * using the EventID inside a LocalEvents. The readers map columns by position, so they depend on
 * the column order in the create statement.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// Database Handler for Events
public class EventsOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FitnessIntlEventsDB";
	private static int DATABASE_VERSION = 1;
    
    // Table Name
    private static final String TABLE_EVENTS = "Events";	
	
	// Table Columns names
	private static final String EventID ="EventID";
	private static final String StartDate ="StartDate";
	private static final String EndDate ="EndDate";
	private static final String Title ="Title";
	private static final String Location ="Location";
	
	
	/**
	 * Column order here fixes the cursor indexes 0 to 4 used by the readers. Because EventID is an
	 * integer primary key it acts as the rowid, so inserting an existing ID fails.
	 */
	private static final String EVENTS_TABLE_CREATE =
		"create table " + TABLE_EVENTS + " (" + 
		EventID + " integer primary key, " + 
		StartDate + " integer not null, " + 
		EndDate + " integer not null, " + 
		Title + " text not null, " + 
		Location + " integer not null)";


	public EventsOpenHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(EVENTS_TABLE_CREATE);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
		// Any version change drops the table and recreates it empty, so all stored events are lost
		// on upgrade.
		if (oldVersion != newVersion) {
			
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

            // change database version and recreate the table
            DATABASE_VERSION = newVersion;           
            onCreate(db);

		} 

    }
    
    // Add 
    // insertToEventsTable will add passed parameters as new event to database
    public long insertToEventsTable(long eventID, long startDate, long endDate, String title, String location) {
 
        SQLiteDatabase db = this.getWritableDatabase();
        
 
        ContentValues values = new ContentValues();
        
        values.put(EventID, eventID);
        values.put(StartDate, startDate);
        values.put(EndDate, endDate);	 
        values.put(Title, title);
        values.put(Location, location);
       
 
        // Inserting Row
        long rowID = db.insert(TABLE_EVENTS, null, values);
     	// insert returns -1 on failure, such as a duplicate EventID, and any other non-positive
     	// rowid is also turned into -1. Since EventID is the rowid, a successful insert of a
     	// positive ID returns that ID.
     	if (rowID <= 0){
     		rowID = -1;
     	}
 
        //return id of the new row
        return rowID;
    }
    
    public ArrayList<LocalEvents> getAllEvents() 
	{
		ArrayList<LocalEvents> events = new ArrayList<LocalEvents>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Only events starting strictly after the current time are returned, earliest first. The
		// current time is placed into the SQL as a plain number.
		String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "  + StartDate + " > " + calendar.getTime().getTime()
				+ " ORDER BY " + StartDate;
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		LocalEvents temp;
		
		// On an empty result, moveToFirst leaves the cursor past the end, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			temp=new LocalEvents(cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),
					cursor.getString(3), cursor.getString(4));
			
			events.add(temp);
			cursor.moveToNext();
		}
		cursor.close();
		
		return events;
	}
    public LocalEvents getEventsByStartTime(long start){
    	LocalEvents result=null;
    	SQLiteDatabase db = this.getReadableDatabase();
    	// This is an exact match on start time. If several rows share it, result is overwritten
    	// each time and the last one is returned. If none match, null is returned.
    	String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "  + StartDate + " = " + start
				+ " ORDER BY " + StartDate;
    	
    	Cursor cursor = db.rawQuery(selectQuery, null);
		LocalEvents temp;
		
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			temp=new LocalEvents(cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),
					cursor.getString(3), cursor.getString(4));
			
			result=temp;
			cursor.moveToNext();
		}
		cursor.close();
		return result;
    }
    public boolean updateEvents(LocalEvents temp) {
		
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(StartDate, temp.StartDate);
		values.put(EndDate, temp.EndDate);
		values.put(Title, temp.Title);
		values.put(Location, temp.Location);
		
		String filter = EventID + " =?";
		String[] filterArgs = { String.valueOf(temp.EventID) };
		
		// EventID only locates the row and is not itself changed. The method returns true only
		// when exactly one row was updated, so an unknown ID gives false.
		int affectedRows = db.update(TABLE_EVENTS, values, filter, filterArgs);
		
		if(affectedRows == 1){
			result = true;
		}
		
		return result;
		
	}
    
  
	// Deleting 
	// Delete event by ID
    public boolean deleteLocalEvent(LocalEvents temp) {
    	
    	boolean result = false;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		String filter = EventID +" =?";
		
		String[] filterArgs = { String.valueOf(temp.EventID)};
	
		// Only temp.EventID is used. The method returns false when no row had that ID.
		long rowsDeleted = db.delete(TABLE_EVENTS, filter, filterArgs);
		
		if (rowsDeleted > 0){
			result = true;
		}
		
		return result;
		
		
	}

}
