/*
 * Owns the local SQLite database that queues tracking data until it can be sent. One table holds
 * app-activity rows with typed columns; the other holds records tagged by a RecordType ordinal
 * with a text payload. Callers get the shared helper through getInstance, insert rows, read them
 * back in bulk, and delete each row by id once it is handled. The read and delete methods catch
 * every exception and fall back to false, zero or an empty result. The two insert methods have no
 * catch, so an exception from opening the database reaches the caller.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TrackingDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Cached by getInstance so that every caller shares one helper.
	 */
	private static TrackingDBOpenHelper _instance;
	
    public static final String DATABASE_NAME = "Tracking.db";
    /**
     * Passed to the superclass constructor; a different value makes Android call onUpgrade or
     * onDowngrade, which discard all queued rows.
     */
    private static int DATABASE_VERSION = 4;        
    private static final String Table_AppActiveTracking = "AppActiveTracking";
    private static final String Table_ActivityTracking = "ActivityTracking";
    private static final String RecordTypeColumn = "RecordType";
    private static final String RecordData = "RecordData";

    /**
     * Kind of a queued ActivityTracking row; the ordinal is what is stored.
     */
    public enum RecordType {
        /**
         * Rows store the ordinal, so inserting or reordering constants changes the meaning of rows
         * already saved.
         */
        AppActivity,
        MessageStatus,
        AppError
    }
    private static final String ID = "_id";
    private static final String Action = "Action";
    private static final String MemberId = "MemberId";
    private static final String Dt = "Dt";
    private static final String LoggedIn = "LoggedIn";
    private static final String NetworkConnection = "NetworkConnection";
    /**
     * This column order fixes the cursor indexes 0 to 5 that activeTracking_GetAll and
     * activeTracking_Get read.
     */
    private static final String SELECT_ALL_FIELDS = ID + ", " + Action + "," + MemberId + "," + Dt + "," + LoggedIn + "," + NetworkConnection;
    
    
    // Database creation sql statement
    private static final String ACTIVETRACKING_TABLE_CREATE =
                "create table " + Table_AppActiveTracking + " ("  
                + ID + " INTEGER PRIMARY KEY, " 
                + Action + " text, "
                + MemberId + " integer, "
                + Dt + " integer, "
                + LoggedIn + " integer,"
                + NetworkConnection + " integer)";

    private static final String ACTIVITYTRACKING_TABLE_CREATE =
                "create table " + Table_ActivityTracking + " ("
                + ID + " INTEGER PRIMARY KEY, "
                + RecordTypeColumn + " integer, "
                + RecordData + " text)";

    /**
     * Creates the shared helper on the first call; later calls return it and ignore their context
     * argument.
     */
    public static TrackingDBOpenHelper getInstance(Context context) {
	    if (_instance == null) {
	    	_instance = new TrackingDBOpenHelper(context);
	    }
	    return _instance;
    }
    
    public TrackingDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL(ACTIVETRACKING_TABLE_CREATE);
            db.execSQL(ACTIVITYTRACKING_TABLE_CREATE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any real version change drops and recreates both tables, discarding queued rows instead
		// of migrating them.
		if (oldVersion == newVersion) return;
		
		// Drop all previous tables
		db.execSQL("DROP TABLE IF EXISTS " + Table_AppActiveTracking);
		db.execSQL("DROP TABLE IF EXISTS " + Table_ActivityTracking);
		// Records the new version in the static field that the constructor reads.
		DATABASE_VERSION = newVersion;
        onCreate(db);		
	}
 
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade is handled exactly like an upgrade.
		if (oldVersion == newVersion) return;

		// Drop all previous tables
		db.execSQL("DROP TABLE IF EXISTS " + Table_AppActiveTracking);
		db.execSQL("DROP TABLE IF EXISTS " + Table_ActivityTracking);
		DATABASE_VERSION = newVersion;
        onCreate(db);		
	}
	
	
	public boolean activeTracking_DeleteAll() {
		boolean result = false;

		try {
			SQLiteDatabase db = this.getWritableDatabase();

			String sql = "delete from " + Table_AppActiveTracking;
			db.execSQL(sql);
			result = true;

		} catch (Exception error) {
		}
		return result;
	}
	
	public boolean activeTracking_Delete(long id) {
		boolean result = false;

		try {
			SQLiteDatabase db = this.getWritableDatabase();

			String where = ID + " =?";
			String [] whereArgs = {String.valueOf(id)};
			// True only when a row with that id existed and was removed; a missing id or an error
			// gives false.
			result = (db.delete(Table_AppActiveTracking, where, whereArgs) > 0) ? true : false;

		} catch (Exception error) {
		}
		return result;

	}
	
	
	public ArrayList<TrackingAppActiveRecord> activeTracking_GetAll()
	{
		ArrayList<TrackingAppActiveRecord> result = new ArrayList<TrackingAppActiveRecord>();
		try {
			
		    SQLiteDatabase db = this.getReadableDatabase();

		    String sql = "select "+SELECT_ALL_FIELDS+" from " + Table_AppActiveTracking;
		    Cursor c = db.rawQuery (sql, null);
		    // On an empty result isAfterLast is already true, so the loop does not run and an
		    // empty list is returned.
		    c.moveToFirst();
		    while(!c.isAfterLast())
		    {	
		    	// Arguments follow SELECT_ALL_FIELDS order and use the integer constructor, which
		    	// turns the 0/1 columns into booleans.
		    	TrackingAppActiveRecord r = new TrackingAppActiveRecord(c.getLong(0),c.getString(1),c.getInt(2),c.getLong(3),c.getInt(4),c.getInt(5));
		        result.add(r);
		        c.moveToNext();
		    }
		    c.close();
		} catch (Exception error) {
			
		}
		
		return result;
	}
	
	public int activeTracking_GetCount()
	{
		int result = 0;
		try {
			
		    SQLiteDatabase db = this.getReadableDatabase();

		    String sql = "select count(*) from " + Table_AppActiveTracking;
		    Cursor c = db.rawQuery (sql, null);
		    c.moveToFirst();
		    // count(*) yields exactly one row, so this loop reads the count once; any error leaves
		    // 0.
		    while(!c.isAfterLast())
		    {	
		    	result = c.getInt(0);
		        c.moveToNext();
		    }
		    c.close();
		} catch (Exception error) {
			
		}
		
		return result;
	}	

	public TrackingAppActiveRecord activeTracking_Get(long _id) {
		// Starts as an empty record, so a missing id or a failed query returns a record with id 0
		// rather than null.
		TrackingAppActiveRecord result = new TrackingAppActiveRecord();
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " + SELECT_ALL_FIELDS + " from " + Table_AppActiveTracking + " where _id = " + Long.toString(_id);
			Cursor c = db.rawQuery(sql, null);
	
			c.moveToFirst();
			if (!c.isAfterLast()) {
				result = new TrackingAppActiveRecord(c.getLong(0),c.getString(1),c.getInt(2),c.getLong(3),c.getInt(4),c.getInt(5));
			}
			c.close();
		} catch (Exception error) {
		}
		return result;
	}
	
	public long activeTracking_Insert(String action, int memberId, long dt, boolean loggedIn, boolean networkConnection) {
		SQLiteDatabase db = this.getWritableDatabase();
		long result = 0;
	
		ContentValues values = new ContentValues();
		values.put(Action, action);
		values.put(Dt, dt);
	
		if (loggedIn){
			values.put(LoggedIn, 1);
			// MemberId is stored only for logged-in users; otherwise the column is left null.
			values.put(MemberId, memberId);
		}
		else
			values.put(LoggedIn, 0);
		
		if (networkConnection) 
			values.put(NetworkConnection, 1);
		else
			values.put(NetworkConnection, 0);
		
		result = db.insert(Table_AppActiveTracking, null, values);
		// SQLite returns -1 on failure and assigned row ids start at 1, so any result that is not
		// positive is reported as -1.
		if (result <= 0) result = -1;
	
		return result;
	}	
	
	
	/**
	 * Queues a tracking record; returns its row id, or -1 when it could not be stored.
	 */
	public long Insert(RecordType recordType, String recordData) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecordTypeColumn, recordType.ordinal());
		values.put(RecordData, recordData);
		long result = db.insert(Table_ActivityTracking, null, values);
		// Uses the same failure mapping as activeTracking_Insert.
		if (result <= 0) result = -1;
		return result;
	}

	/**
	 * Every queued record, oldest first. Never returns null.
	 */
	public ArrayList<TrackingActivityRecord> GetAll() {
		ArrayList<TrackingActivityRecord> result = new ArrayList<TrackingActivityRecord>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select " + ID + ", " + RecordTypeColumn + ", " + RecordData + " from "
					+ Table_ActivityTracking + " order by " + ID, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// The type is passed as the raw stored ordinal, not as a RecordType.
				result.add(new TrackingActivityRecord(c.getLong(0), c.getInt(1), c.getString(2)));
				c.moveToNext();
			}
			c.close();
		} catch (Exception error) {
		}
		return result;
	}

	public boolean Delete(long id) {
		boolean result = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Follows the same rule as activeTracking_Delete, applied to the queued-record table.
			result = db.delete(Table_ActivityTracking, ID + " =?", new String[] { String.valueOf(id) }) > 0;
		} catch (Exception error) {
		}
		return result;
	}

} //end class
