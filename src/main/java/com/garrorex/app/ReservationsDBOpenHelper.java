/*
 * Keeps a local SQLite copy of the user's upcoming reservations, a History table of past ones, and
 * achievement records, all in one database file reached through the shared instance from
 * getInstance. Save turns a ClassReservation plus its Club and AerobicClass into a Reservation
 * object and hands it to saveReservation. saveReservation, saveHistory and SaveAchievement each
 * try an UPDATE first and INSERT only when no row matched. The readers map cursor columns back
 * into Reservation objects and format display strings for start and end. The delete methods learn
 * how many rows went away through getUpdateCount, which has to run on the same connection straight
 * after the statement. Most methods catch every exception and return false, 0, null or an empty
 * list instead of throwing.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.api.ClassReservation;
import com.garrorex.garrorex.achievement.Achievement;
import com.garrorex.garrorex.achievement.Congrat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Each schema change and data call goes through this subclass; the SQLiteOpenHelper base opens the
 * file lazily and calls onCreate, onUpgrade or onDowngrade on first access, depending on the
 * stored version.
 */
public class ReservationsDBOpenHelper extends SQLiteOpenHelper  {
    
	/**
	 * Row model shared by the Reservation and History tables. As a non-static inner class, each
	 * instance needs an enclosing helper, which is why newReservationObject exists for outside
	 * callers.
	 */
	public class Reservation
	{
	    /**
	     * Kind of booking, compared with the typePt, typeCourt, typeClass and typePickleball
	     * values (1 to 4); Save always writes 3, the same value as typeClass.
	     */
	    public int reservationType;
	    public int reservationId;
	    public int clubId;
	    public int clubBrand;
	    public int classId;
	    public String clubName = "";
	    public String clubAddress = "";
	    public String clubCity = "";
	    public String clubState = "";
	    public String clubZip = "";
	    public String clubCountry = "";
	    public String clubPhone = "";
	    public int instructorId = 0;
	    public String instructorName = "";		    	    
	    public int classScheduleId= 0;
	    public String className= "";
	    public int courtId= 0;
	    public String courtName ="";
	    /**
	     * The four start and end strings are not stored columns; the reader methods fill them from
	     * reservationDate, reservationEndDate and duration.
	     */
	    public String startDate ;
	    public String endDate ;
	    public String startTime ;
	    public String endTime ;
	    public double clubLatitude;
	    public double clubLongitude;
	    public int AmenityType;
	    
	    public int TrainingAppointmentID = 0;
	    public int ClassCategoryID = 0;
	    public int BookedSpotID = 0;
	    public String SpotDisplayNumber = "";
	    /**
	     * Stored as 0 or 1; Save maps the boolean IsWaitList to 1 for true and 0 for false.
	     */
	    public int isWaitlisted =0;
	    /**
	     * Only the History table has a Status column, so only saveHistory writes it and only
	     * getHistories reads it back.
	     */
	    public String Status = "";
	    /**
	     * Together with reservationType and reservationId it forms the unique index on
	     * Reservation, and saveReservation matches on it when reservationId is 0 or negative.
	     */
	    public int WaitlistID = 0;
	    
	    /**
	     * Epoch milliseconds, as produced by Date.getTime() in Save and compared against the
	     * current time in the queries. A reservationEndDate of 0 means the end is worked out from
	     * duration.
	     */
	    public long reservationDate = 0;
	    public long reservationEndDate = 0;

	    /**
	     * Length in minutes; readers multiply it by 60000 to get milliseconds when no end date is
	     * stored.
	     */
	    public int duration= 0;
	    /**
	     * Fields that a reader set from a NULL column hold null, and Java concatenation prints
	     * them as "null". With address "12 Elm", city "Town", state "ST" and zip "11111", the
	     * result is "12 Elm Town, ST 11111".
	     */
	    public String getFullAddress()
	    {
	    	return clubAddress + " " + clubCity + ", " + clubState + " " + clubZip;
	    }
	}
    
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static ReservationsDBOpenHelper _instance = null;
    
    /**
     * Passed to the base constructor. onUpgrade and onDowngrade overwrite it, but that only
     * affects helpers constructed after they run.
     */
    private static int DATABASE_VERSION =8;    
    public static final String DATABASE_NAME = "Reservations.db";
    
    /**
     * Reservation has no declared primary key. Uniqueness comes only from the index in
     * createIndex_ReservationPK, which onCreate and onUpgrade always run right after this
     * statement.
     */
    private final String  createTable_Reservation = "create table Reservation ("
            + "ReservationType int, "
            + "ReservationId int, "
            + "ClubId int, "
            + "ClassId int, "
            + "ClubName text, "
            + "ClubAddress text, "
            + "ClubCity text, "
            + "ClubState text, "
            + "ClubZip text, "
            + "ClubCountry text, "
            + "ClubPhone text, "
            + "ClubBrand int,"
            + "ClubLatitude double, "
            + "ClubLongitude double, "
            + "InstructorId int, "
            + "InstructorName int, "
            + "ClassScheduleId int, "
            + "ClassName text, "
            + "CourtId int, "
            + "CourtName text, "
            + "ReservationDate long, "
            + "ReservationEndDate long, "
            + "Duration int, "
            + "TrainingAppointmentID int,"
            + "ClassCategoryID int ,"
            + "BookedSpotID int, "
            + "SpotDisplayNumber text, "
            + "IsWaitlisted int, "
            + "WaitlistID int" 
            + ")";

    
    /**
     * One row per (type, reservation id, waitlist id) triple, so a waitlist row with ReservationId
     * 0 and a confirmed row with the same type can coexist. An INSERT that repeats a triple fails,
     * and saveReservation reports that as false.
     */
    private final String createIndex_ReservationPK = "create unique index pk_Reservation on Reservation (ReservationType, ReservationId, WaitlistID)";
    
    
    
    /**
     * Same layout as Reservation minus the waitlist columns, plus a Status text column. It has no
     * unique index, so saveHistory's update-then-insert is the only thing that stops duplicates.
     */
    private final String createTable_History = "create table History ("
            + "ReservationType int, "
            + "ReservationId int, "
            + "ClubId int, "
            + "ClassId int, "
            + "ClubName text, "
            + "ClubAddress text, "
            + "ClubCity text, "
            + "ClubState text, "
            + "ClubZip text, "
            + "ClubCountry text, "
            + "ClubPhone text, "
            + "ClubBrand int,"
            + "ClubLatitude double, "
            + "ClubLongitude double, "
            + "InstructorId int, "
            + "InstructorName int, "
            + "ClassScheduleId int, "
            + "ClassName text, "
            + "CourtId int, "
            + "CourtName text, "
            + "ReservationDate long, "
            + "ReservationEndDate long, "
            + "Duration int, "
            + "TrainingAppointmentID int,"
            + "ClassCategoryID int ,"
            + "BookedSpotID int, "
            + "SpotDisplayNumber text, "
            + "Status text " 
            + ")";
    
    /**
     * Rows are keyed in practice by (CustomerID, CategoryID, TypeID), which is the condition every
     * achievement update and delete uses. IsCongrated records whether the user has already been
     * shown the congratulation.
     */
    public final String createTable_Achievement = "create table Achievement ("
            + "CustomerID int, "
            + "CategoryID int, "
            + "TypeID int, "
            + "AchievedDate long, "
            + "AchievedStatus int, "
            + "ModifiedDate long, "
            + "IsCongrated int, "
            + "DisplayMessage text" 
            + ")";
    
    
    /**
     * Table names used by the ContentValues-based update and insert calls; the raw SQL strings
     * spell the names out instead.
     */
    private static final String Table_Achievement = "Achievement";
    private static final String Table_Reservation = "Reservation";
    private static final String Table_History = "History";
    
    /**
     * Public and not final, so any code can reassign them; the comparisons in this class use
     * literal numbers rather than these fields.
     */
    public static int typePt = 1;
    public static int typeCourt = 2;
    public static int typeClass = 3;
    public static int typePickleball = 4;
    
	/**
	 * Save passes this to ClubDBOpenHelper.getInstance.
	 */
	Context context;
    
	/**
	 * A null CursorFactory gives the default cursors. Nothing is opened here; the file is created
	 * or migrated on the first getReadableDatabase or getWritableDatabase call.
	 */
	public ReservationsDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context =context;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has to exist before the unique index can be created on it, so the order of
		// these two statements matters.
		db.execSQL(createTable_Reservation);
		db.execSQL(createIndex_ReservationPK);
		db.execSQL(createTable_History);
		db.execSQL(createTable_Achievement);
	}
	
	/**
	 * Despite its name, it runs any SQL text given to it on the writable database, with no error
	 * handling, so a failing statement throws to the caller.
	 */
	public void CreateTable(String sqlCommand){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sqlCommand);
    }
	

	/**
	 * The steps add up rather than running one migration per version. For example, going from 5 to
	 * 8 skips the first block because newVersion is not 6, rebuilds History because 5 <= 6, and
	 * rebuilds Reservation because 5 <= 7. Going from 7 to 8 rebuilds only Reservation.
	 * Achievement is never touched here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// This block runs only when the target version is exactly 6, so it has no effect on an
		// upgrade straight to 8.
		if(newVersion ==6)
		{
			if(oldVersion < 4)
			{
				onCreate(db);
			}
			
			if(oldVersion ==4){
				// The existing rows get 0 so that the waitlist flag reads as false instead of
				// NULL.
				db.execSQL("alter table Reservation add column IsWaitlisted int");
				db.execSQL("update Reservation set IsWaitlisted = 0");
			}
		}
		
		if (oldVersion <= 6 )
		{
			// Dropping and recreating the table discards every stored history row; the app has to
			// fetch them again.
			db.execSQL("DROP TABLE IF EXISTS History");
			db.execSQL(createTable_History);
		}

		if(oldVersion <=7)
		{
			// Rebuilding here is what adds the WaitlistID column and the three-column unique
			// index, at the cost of every locally cached reservation.
			db.execSQL("DROP TABLE IF EXISTS Reservation");
			db.execSQL(createTable_Reservation);
			db.execSQL(createIndex_ReservationPK);
		}

					
		DATABASE_VERSION = newVersion;

		
	}
	
	/**
	 * Any move to a lower version wipes all three tables, achievements included, and onCreate then
	 * builds the current schema.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){

		if(oldVersion == newVersion) return;
		
		db.execSQL("DROP TABLE IF EXISTS Reservation");
		db.execSQL("DROP TABLE IF EXISTS History");
		db.execSQL("DROP TABLE IF EXISTS Achievement");


		DATABASE_VERSION = newVersion;
		onCreate(db);		
		
	}
	
	/**
	 * Lazy singleton. Only the Context from the first call is kept, and the Context argument of
	 * later calls is ignored.
	 */
	public static ReservationsDBOpenHelper getInstance(Context context)
	{
		if (_instance == null)
			_instance = new ReservationsDBOpenHelper(context);
		return _instance;
	}
	
	/**
	 * Lets code outside this class create the inner Reservation class, which needs an enclosing
	 * helper instance.
	 */
	public Reservation newReservationObject()
	{
		Reservation r = new Reservation();		
		return r;
	}
	
	
	/**
	 * Removes every row with this id and type, whatever its WaitlistID. It returns true only when
	 * changes() reports at least one deleted row. A missing row or any exception gives false.
	 */
	public boolean deleteReservation(int reservationId, int reservationType)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from Reservation where ReservationId = " + String.valueOf(reservationId) + " and ReservationType = " + String.valueOf(reservationType));
			// execSQL returns no row count, so the count is read right after the delete through
			// getUpdateCount on the same cached connection. Another write in between would change
			// the answer.
			if (this.getUpdateCount() > 0)
				return true;
		}
		catch (Exception ex)
		{
			
		}
		return false;
	}
	
	/**
	 * Same as the id/type overload but takes both keys from the object; only reservationId and
	 * reservationType are used.
	 */
	public boolean deleteReservation(Reservation r)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from Reservation where ReservationId = " + String.valueOf(r.reservationId) + " and ReservationType = " + String.valueOf(r.reservationType));
			if (this.getUpdateCount() > 0)
				return true;
		}
		catch (Exception ex)
		{
			
		}
		return false;
	}

	/**
	 * Clears every cached reservation of one type, for example type 3 for all class bookings. It
	 * returns false both when none existed and when the delete failed.
	 */
	public boolean deleteReservations(int reservationType)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from Reservation where ReservationType = " + String.valueOf(reservationType));
			if (this.getUpdateCount() > 0)
				return true;
		}
		catch (Exception ex)
		{
			
		}
		return false;
	}
		
	/**
	 * It has no try block, so a null club, class or ReserveDate throws to the caller. The boolean
	 * result of saveReservation is dropped, so a failed write goes unnoticed here.
	 */
	public void Save(ClassReservation classReservation, Club club, AerobicClass aerobicClass)
	{
		   ClubDBOpenHelper.getInstance(context);
		   Club tempClub = club;
		   AerobicClass tempaerobicClass = aerobicClass;
			
		   Reservation res = newReservationObject();
		   res.reservationType = 3;
		   res.reservationId = classReservation.ClassReservationID;
		   res.clubId = classReservation.ClubID;
		   res.classId = tempaerobicClass.getClassID();
		   res.clubBrand = club.BrandID;
		   res.clubName = tempClub.getDescription();
		   res.clubAddress = tempClub.getAddress();
		   res.clubCity = tempClub.getCity();
		   res.clubState = tempClub.getState();
		   res.clubZip = tempClub.getZipCode();
		   res.clubPhone = tempClub.getPhone();
		   res.clubCountry = tempClub.getCountryCode();
		   res.clubLatitude = tempClub.getLatitude();
		   res.clubLongitude = tempClub.getLongitude();
		   
		   // The instructor is picked in priority order. An id on the reservation itself wins.
		   // Otherwise a positive substitute id on the class is used. Otherwise the class's own
		   // instructor is used, shown as "TBD" when its id is 0. For example, InstructorID 0 with
		   // _substituteInstructorId 57 stores 57 and the substitute's name.
		   if (classReservation.InstructorID == 0)
		   {
			   if (aerobicClass._substituteInstructorId > 0)
			   {
				   res.instructorId = aerobicClass._substituteInstructorId;
				   res.instructorName = aerobicClass.getSubstituteName(); 
			   }
			   else
			   {
				   res.instructorId = aerobicClass.getInstructorId();
				   if (aerobicClass.getInstructorId()==0)
					   res.instructorName = "TBD";
				   else
					res.instructorName = aerobicClass.getIntructorName();
			   }
		   }
		   else
		   {
			   res.instructorId = classReservation.InstructorID;
			   res.instructorName = classReservation.InstructorName;
		   }
		   res.classScheduleId = classReservation.ClassSchedulesID;
		   // The class's own name is used only when the reservation carries none.
		   if (classReservation.ClassName == null )
		   		res.className = aerobicClass.getClassName();
		   else
			   res.className = classReservation.ClassName;
		   res.TrainingAppointmentID = classReservation.TrainingAppointmentID;
		   res.ClassCategoryID = tempaerobicClass._classCategoryID;
		   
		   
		   res.reservationDate = classReservation.ReserveDate.getTime();
		   // Every class booking is stored as 60 minutes with reservationEndDate left at 0, so
		   // readers show the end as start plus 3,600,000 ms.
		   res.duration = 60;
		   res.BookedSpotID = classReservation.BookedSpotID;
		   res.SpotDisplayNumber = classReservation.SpotDisplayNumber;
		   // WaitlistID is not set here and stays 0, so saveReservation matches class bookings
		   // with a positive id by ReservationId and type.
		   res.isWaitlisted = classReservation.IsWaitList? 1: 0;
		    
		   saveReservation(res);
	}

    /**
     * SQLite's changes() gives the number of rows changed by the most recent INSERT, UPDATE or
     * DELETE on this connection. It returns 0 when the query fails.
     */
    public int getUpdateCount()
    {
    	int count = 0;
    	try
    	{
	    	SQLiteDatabase db = this.getWritableDatabase();
	       	String sql = "select changes() as ct";   	
	    	Cursor cursor = db.rawQuery(sql, null);
	    	cursor.moveToFirst();
	    	// The query always yields one row, so the loop runs once. An empty cursor would leave
	    	// isAfterLast true after moveToFirst and skip it.
	    	while (!cursor.isAfterLast()) 
	    	{   		
	    		if (cursor != null && cursor.getCount() >0)    
	    		{
	    			count = cursor.getInt(0);
	    		}
	    		cursor.moveToNext();
	    	}	    	
	    	cursor.close();
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	return count;
    }
    
    /**
     * Upsert for one cached reservation. It returns true when an UPDATE hit at least one row or
     * the fallback INSERT succeeded, and false when the insert returned -1 (for example, a
     * unique-index clash) or anything threw.
     */
    public boolean saveReservation(Reservation r)
    {
    	try
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
			int cnt = 0;
    		ContentValues values = new ContentValues();
    		values.put("ClubId", r.clubId); 
    		values.put("ClassId", r.classId); 
    		values.put("ClubName", r.clubName);
    		values.put("ClubAddress", r.clubAddress);
    		values.put("ClubCity", r.clubCity);
    		values.put("ClubState", r.clubState);
    		values.put("ClubZip", r.clubZip);
    		values.put("ClubCountry", r.clubCountry);
    		values.put("ClubPhone", r.clubPhone);
    		values.put("ClubBrand", r.clubBrand);
    		values.put("ClubLatitude", r.clubLatitude);
    		values.put("ClubLongitude", r.clubLongitude);    		
    		values.put("InstructorId", r.instructorId);
    		values.put("InstructorName", r.instructorName);
    		values.put("ClassScheduleId", r.classScheduleId);
    		values.put("ClassName", r.className);
    		values.put("CourtId", r.courtId);
    		values.put("CourtName", r.courtName);
    		values.put("ReservationDate", r.reservationDate);
    		values.put("ReservationEndDate", r.reservationEndDate);
    		values.put("Duration", r.duration);
    		values.put("TrainingAppointmentID",r.TrainingAppointmentID);
    		values.put("TrainingAppointmentID",r.TrainingAppointmentID);
    		values.put("ClassCategoryID",r.ClassCategoryID);
    		values.put("BookedSpotID",r.BookedSpotID);
    		values.put("SpotDisplayNumber",r.SpotDisplayNumber);
    		values.put("IsWaitlisted",r.isWaitlisted);
    		
    		// Entries without a reservation id are matched by their waitlist id
    		if (r.reservationId <= 0)
    		{
    			// The waitlist branch matches on WaitlistID and type, and only among rows whose
    			// ReservationId is still 0 or negative. For example, WaitlistID 42, type 3 and id
    			// 0 updates that waitlist row if it exists.
    			values.put("ReservationId", r.reservationId);
    			cnt = db.update(Table_Reservation, values, "WaitlistID= " + String.valueOf(r.WaitlistID) + " and ReservationId <= 0 and ReservationType=" + String.valueOf(r.reservationType), null);
    		}
    		else
    		{
    			// The confirmed branch matches on id and type and also refreshes WaitlistID. If id
    			// 900 later arrives for WaitlistID 42, no row matches and a new row is inserted,
    			// while the earlier id-0 row for 42 stays in place.
    			values.put("WaitlistID", r.WaitlistID);
    			cnt = db.update(Table_Reservation, values, "ReservationId= " + String.valueOf(r.reservationId) + " and ReservationType=" + String.valueOf(r.reservationType), null);
    		}
    			
    		// No match, so the key columns the UPDATE used only as a filter are added to the
    		// values before inserting.
    		if (cnt == 0)
    		{
    			if (r.reservationId > 0)
    			{

    				values.put("ReservationType", r.reservationType);
    				values.put("ReservationId", r.reservationId);
    			}
    			else
    			{
    				values.put("ReservationType", r.reservationType);
    				values.put("WaitlistID", r.WaitlistID);
    			}
    			
    			long rtnVal =  db.insert(Table_Reservation,  null, values);
    			if (rtnVal <0)
    				return false;
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    	return true;
    	
    }
    
    /**
     * Latest start time in History, not in Reservation. It returns 0 when the table is empty or
     * the query fails.
     */
    public long getMaxDate()
    {
		long d = 0;
        try
        {
        	SQLiteDatabase db = this.getReadableDatabase();
        	// LIMIT 1 after sorting descending makes the loop read at most the single newest row.
        	String sql = "select ReservationDate from History  order by ReservationDate desc LIMIT 1";
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
			    new Reservation();   		    	
			    d = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    cursor.moveToNext();
	    	}
	    	cursor.close();
        }
        catch(Exception ex)
        {
        }
        return d;

    }

    /**
     * Mirror of getMaxDate: it takes the earliest History start with LIMIT 1 ascending and gives 0
     * when there are no rows.
     */
    public long getMinDate()
    {
		long d = 0;
        try
        {
        	SQLiteDatabase db = this.getReadableDatabase();
        	String sql = "select ReservationDate from History order by ReservationDate asc LIMIT 1";
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
			    d = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    cursor.moveToNext();
	    	}
	    	cursor.close();
        }
        catch(Exception ex)
        {
        }
        return d;

    }
    
    
    /**
     * Upsert into History keyed by (ReservationId, ReservationType), including Status. The
     * waitlist fields are not written because History has no such columns. It returns false only
     * when the insert returns -1 or something throws.
     */
    public boolean saveHistory(Reservation r)
    {
    	try
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
			int cnt = 0;
    		ContentValues values = new ContentValues();
    		values.put("ClubId", r.clubId); 
    		values.put("ClassId", r.classId); 
    		values.put("ClubName", r.clubName);
    		values.put("ClubAddress", r.clubAddress);
    		values.put("ClubCity", r.clubCity);
    		values.put("ClubState", r.clubState);
    		values.put("ClubZip", r.clubZip);
    		values.put("ClubCountry", r.clubCountry);
    		values.put("ClubPhone", r.clubPhone);
    		values.put("ClubBrand", r.clubBrand);
    		values.put("ClubLatitude", r.clubLatitude);
    		values.put("ClubLongitude", r.clubLongitude);
    		values.put("InstructorId", r.instructorId);
    		values.put("InstructorName", r.instructorName);
    		values.put("ClassScheduleId", r.classScheduleId);
    		values.put("ClassName", r.className);
    		values.put("CourtId", r.courtId);
    		values.put("CourtName", r.courtName);
    		values.put("ReservationDate", r.reservationDate);
    		values.put("ReservationEndDate", r.reservationEndDate);
    		values.put("Duration", r.duration);
    		values.put("TrainingAppointmentID",r.TrainingAppointmentID);
    		values.put("TrainingAppointmentID",r.TrainingAppointmentID);
    		values.put("ClassCategoryID",r.ClassCategoryID);
    		values.put("BookedSpotID",r.BookedSpotID);
    		values.put("SpotDisplayNumber",r.SpotDisplayNumber);
    		values.put("Status",r.Status);   		

    		// A returned count of 0 means no row has this id and type yet, so the insert below
    		// adds the two key columns and creates it.
    		cnt = db.update(Table_History, values, "ReservationId= " + String.valueOf(r.reservationId) + " and ReservationType=" + String.valueOf(r.reservationType), null);
    			
    		if (cnt == 0)
    		{
				new Date();    			
				values.put("ReservationType", r.reservationType);
				values.put("ReservationId", r.reservationId);
    			
    			long rtnVal =  db.insert(Table_History,  null, values);
    			if (rtnVal <0)
    				return false;
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * Returns all achievement rows for one customer, sorted by category and then type.
     * ModifiedDate and IsCongrated are not read. If the query fails partway, the list holds
     * whatever was read before the failure.
     */
    public ArrayList<Achievement> GetCustomerAchievements(int customerId)
    {
		ArrayList<Achievement> rtnList = new ArrayList<Achievement>();        

    	String sql = "select * from Achievement where CustomerID =" + String.valueOf(customerId) + " order by CategoryID,TypeID";
        try {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
	    			Achievement r = new Achievement();   		    	
						 
	    			r.CustomerID = cursor.getInt(cursor.getColumnIndexOrThrow("CustomerID"));
	    			r.CategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryID"));
	    			r.TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));
	    			r.AchievedDate= cursor.getLong(cursor.getColumnIndexOrThrow("AchievedDate"));
	    			r.AchievedStatus= cursor.getInt(cursor.getColumnIndexOrThrow("AchievedStatus"));
	    			r.DisplayMessage= cursor.getString(cursor.getColumnIndexOrThrow("DisplayMessage"));

	    			rtnList.add(r);

	    		cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	
        }
        return rtnList;
    }
	
    /**
     * Lists achievements the customer has reached (AchievedStatus 1) but has not yet been
     * congratulated on (IsCongrated 0). Only CategoryID and TypeID are filled in.
     */
    public ArrayList<Congrat> GetCongrats(int customerId)
    {
    	ArrayList<Congrat> rtnList = new ArrayList<Congrat>();        

    	// The IsCongrated=0 test depends on SaveAchievement inserting 0; a row with NULL there
    	// would never show up in this list.
    	String sql = "select * from Achievement where CustomerID =" + String.valueOf(customerId) + " and AchievedStatus = 1 and IsCongrated=0 " +
    				 " order by CategoryID,TypeID";
        try 
        {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
	    			Congrat r = new Congrat();   		    	
						 
	    			r.CategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryID"));
	    			r.TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));

	    			rtnList.add(r);

	    			cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	
        }
       return rtnList;
    }

    /**
     * Sets the flag on one achievement only if it is achieved (AchievedStatus 1). It returns false
     * when no such row matched. Its parameter order differs from UpdateCongratFlag, and because
     * all four are int, swapped arguments still compile.
     */
    public boolean UpdateCongratsFlag(int typeID,int categoryID, int customerId, int isCongrated)
    {
    	try
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
			int cnt = 0;
    		ContentValues values = new ContentValues(); 		
    		values.put("IsCongrated", isCongrated);    		

    			cnt = db.update(Table_Achievement, values, "AchievedStatus=1 and CustomerID= " + String.valueOf(customerId) + " and CategoryID=" + String.valueOf(categoryID) + " and TypeID = " + String.valueOf(typeID) , null);
			
    		if (cnt == 0)
    		{
    			return false;
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    	return true;

    	
    }
    
    /**
     * Removes every row for the customer, type and category triple. Failures are swallowed and
     * nothing is returned, so the caller cannot tell whether a row existed.
     */
    public void DeleteAchievement(Achievement achievement)
    {
    	try 
    	{
    		String delete_array_sql = "delete from Achievement where CustomerID=" + String.valueOf(achievement.CustomerID) + " and TypeID=" + String.valueOf(achievement.TypeID) +
    								  " and CategoryID=" + String.valueOf(achievement.CategoryID);
    		SQLiteDatabase db = this.getWritableDatabase();    		 		
    		db.execSQL(delete_array_sql);    					
    	}
    	catch(Exception ex) {}
    }
   
    /**
     * Upsert keyed by (CustomerID, CategoryID, TypeID). An UPDATE leaves IsCongrated untouched, so
     * re-saving an achievement the user was already congratulated on keeps it out of GetCongrats.
     */
    public boolean SaveAchievement(Achievement r)
    {
    	try
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
			int cnt = 0;
    		ContentValues values = new ContentValues();
    		values.put("CustomerID", r.CustomerID); 
    		values.put("AchievedDate", r.AchievedDate);
    		values.put("AchievedStatus", r.AchievedStatus); 
    		values.put("DisplayMessage", r.DisplayMessage);
    		values.put("ModifiedDate", r.ModifiedDate);    		
    		

    		cnt = db.update(Table_Achievement, values, "CustomerID= " + String.valueOf(r.CustomerID) + " and CategoryID=" + String.valueOf(r.CategoryID) + " and TypeID = " + String.valueOf(r.TypeID) , null);
    			
    		if (cnt == 0)
    		{				    			
    			// New rows start with IsCongrated 0, which is what makes them visible to
    			// GetCongrats once AchievedStatus is 1.
    			values.put("CategoryID", r.CategoryID);
    			values.put("TypeID", r.TypeID);
    			values.put("IsCongrated", 0);
    			
    			long rtnVal =  db.insert(Table_Achievement,  null, values);
    			if (rtnVal <0)
    				return false;
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    	return true;
    }
    
    /**
     * Sets the congratulation flag for the triple whatever its AchievedStatus. It returns false
     * when no row matched or the update threw. The argument order is flag, category, type,
     * customer.
     */
    public boolean UpdateCongratFlag(int isCongrated, int categoryId, int typeID, int customerId)
    {
    	try
    	{
    		SQLiteDatabase db = this.getWritableDatabase();
			int cnt = 0;
    		ContentValues values = new ContentValues(); 		
    		values.put("IsCongrated", isCongrated);    		

    			cnt = db.update(Table_Achievement, values, "CustomerID= " + String.valueOf(customerId) + " and CategoryID=" + String.valueOf(categoryId) + " and TypeID = " + String.valueOf(typeID) , null);
			
    		if (cnt == 0)
    		{
    			return false;
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * Looks up by ReservationId alone, across all types and without a date filter. If several rows
     * match (for example, different WaitlistIDs), each loop pass replaces rtnValue, so the last
     * row read is returned. It returns null when none match or the query fails.
     */
    public Reservation getReservationByReservationID(int reservationID)
    {
    	Date now = new Date();
    	ArrayList<Reservation> rtnList= new ArrayList<Reservation>();
    	// Locale.US fixes the weekday name and the AM/PM marker; the time zone is the device
    	// default. The long format is the full weekday, then month-day-year, then 12-hour time.
    	SimpleDateFormat shortFormat = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US);
    	SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
		Reservation rtnValue = null;
    	String sql = "select * from Reservation where ReservationId=" + String.valueOf(reservationID);
        try {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{  		
			    rtnValue =new Reservation();   		    	
			    rtnValue.reservationType = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationType"));					    
			    rtnValue.reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationId"));
			    rtnValue.clubId = cursor.getInt(cursor.getColumnIndexOrThrow("ClubId"));
			    rtnValue.classId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassId"));
			    rtnValue.clubName = cursor.getString(cursor.getColumnIndexOrThrow("ClubName"));
			    rtnValue.clubAddress = cursor.getString(cursor.getColumnIndexOrThrow("ClubAddress"));
			    rtnValue.clubCity = cursor.getString(cursor.getColumnIndexOrThrow("ClubCity"));
			    rtnValue.clubState = cursor.getString(cursor.getColumnIndexOrThrow("ClubState"));
			    rtnValue.clubZip= cursor.getString(cursor.getColumnIndexOrThrow("ClubZip"));
			    rtnValue.clubPhone= cursor.getString(cursor.getColumnIndexOrThrow("ClubPhone"));
			    rtnValue.clubCountry= cursor.getString(cursor.getColumnIndexOrThrow("ClubCountry"));
			    rtnValue.clubLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLatitude"));
			    rtnValue.clubLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLongitude"));
			    rtnValue.instructorId = cursor.getInt(cursor.getColumnIndexOrThrow("InstructorId"));
			    rtnValue.instructorName = cursor.getString(cursor.getColumnIndexOrThrow("InstructorName"));
			    rtnValue.classScheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassScheduleId"));
			    rtnValue.className =cursor.getString(cursor.getColumnIndexOrThrow("ClassName"));
			    rtnValue.courtId =cursor.getInt(cursor.getColumnIndexOrThrow("CourtId"));
			    rtnValue.courtName =cursor.getString(cursor.getColumnIndexOrThrow("CourtName"));
			    rtnValue.reservationDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    rtnValue.reservationEndDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationEndDate"));
			    rtnValue.duration = cursor.getInt(cursor.getColumnIndexOrThrow("Duration"));
			    rtnValue.TrainingAppointmentID = cursor.getInt(cursor.getColumnIndexOrThrow("TrainingAppointmentID"));
			    
			    now.setTime(rtnValue.reservationDate);
			    rtnValue.startDate= shortFormat.format(now);
			    rtnValue.startTime= timeFormat.format(now);
			    // Without a stored end time, the end is start plus duration minutes. With duration
			    // 60, that is reservationDate + 3,600,000. duration*60000 is computed in int, so
			    // it is exact only up to 35791 minutes.
			    if (rtnValue.reservationEndDate == 0)
			    {
			    	now.setTime(rtnValue.reservationDate + (rtnValue.duration*60000));
					rtnValue.endDate = shortFormat.format(now);
					rtnValue.endTime= timeFormat.format(now);
			    }
			    else
			    {
			    	now.setTime(rtnValue.reservationEndDate);
					rtnValue.endDate = shortFormat.format(now);
					rtnValue.endTime= timeFormat.format(now);		    	
			    }
			    

			    rtnValue.ClassCategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("ClassCategoryID"));
			    rtnValue.BookedSpotID = cursor.getInt(cursor.getColumnIndexOrThrow("BookedSpotID"));
			    rtnValue.SpotDisplayNumber = cursor.getString(cursor.getColumnIndexOrThrow("SpotDisplayNumber"));
			    rtnValue.isWaitlisted = cursor.getInt(cursor.getColumnIndexOrThrow("IsWaitlisted"));
			    rtnValue.WaitlistID = cursor.getInt(cursor.getColumnIndexOrThrow("WaitlistID"));
			    rtnList.add(rtnValue);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	
        }
       return rtnValue;
    }
    
	/**
	 * Returns History rows that started before the current time, newest first. The club address
	 * fields are not read and keep their empty-string defaults.
	 */
	public ArrayList<Reservation> getHistories()
	{
		Date now = new Date();
		ArrayList<Reservation> rtnList= new ArrayList<Reservation>();
		SimpleDateFormat shortFormat = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);		
		
    	// now is read for the cutoff here, before the loop reuses the same Date object for
    	// formatting.
    	String sql = "select * from History where [ReservationDate] < " + String.valueOf(now.getTime())
    			+ " order by ReservationDate DESC";
        try {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
			    Reservation r = new Reservation();   		    	
			    r.reservationType = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationType"));					    
			    r.reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationId"));
			    r.clubId = cursor.getInt(cursor.getColumnIndexOrThrow("ClubId"));
			    r.classId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassId"));
			    r.clubName = cursor.getString(cursor.getColumnIndexOrThrow("ClubName"));
			    r.instructorId = cursor.getInt(cursor.getColumnIndexOrThrow("InstructorId"));
			    r.instructorName = cursor.getString(cursor.getColumnIndexOrThrow("InstructorName"));
			    r.classScheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassScheduleId"));
			    r.className =cursor.getString(cursor.getColumnIndexOrThrow("ClassName"));
			    r.courtId =cursor.getInt(cursor.getColumnIndexOrThrow("CourtId"));
			    r.courtName =cursor.getString(cursor.getColumnIndexOrThrow("CourtName"));
			    r.reservationDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    r.reservationEndDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationEndDate"));
			    r.duration = cursor.getInt(cursor.getColumnIndexOrThrow("Duration"));
			    r.TrainingAppointmentID = cursor.getInt(cursor.getColumnIndexOrThrow("TrainingAppointmentID"));
			    
			    now.setTime(r.reservationDate);
			    r.startDate= shortFormat.format(now);
			    r.startTime= timeFormat.format(now);
			    
			    // Unlike the Reservation readers, this one has no duration fallback, so a stored
			    // end of 0 is formatted as the epoch instant in the local zone.
			    now.setTime(r.reservationEndDate);
			    r.endDate = shortFormat.format(now);
			    r.endTime= timeFormat.format(now);

			   r.ClassCategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("ClassCategoryID"));
			   r.BookedSpotID = cursor.getInt(cursor.getColumnIndexOrThrow("BookedSpotID"));
			   r.SpotDisplayNumber = cursor.getString(cursor.getColumnIndexOrThrow("SpotDisplayNumber"));
			   r.Status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
			    rtnList.add(r);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	
        }
       return rtnList;
	}
    
	/**
	 * Returns every cached reservation that starts after the current time, soonest first and of
	 * every type, with both waitlist fields filled. A failure is logged and the rows read so far
	 * are returned.
	 */
	public ArrayList<Reservation> getReservations()
	{
		Date now = new Date();
		ArrayList<Reservation> rtnList= new ArrayList<Reservation>();
		SimpleDateFormat shortFormat = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);		
		
    	// Rows whose start has already passed are left out even if they have not been deleted yet;
    	// cleanReservatopms is what removes them.
    	String sql = "select * from Reservation where [ReservationDate] > " + String.valueOf(now.getTime())
    			+ " order by ReservationDate";
        try {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
			    Reservation r = new Reservation();   		    	
			    r.reservationType = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationType"));					    
			    r.reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationId"));
			    r.clubId = cursor.getInt(cursor.getColumnIndexOrThrow("ClubId"));
			    r.classId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassId"));
			    r.clubName = cursor.getString(cursor.getColumnIndexOrThrow("ClubName"));
			    r.clubAddress = cursor.getString(cursor.getColumnIndexOrThrow("ClubAddress"));
			    r.clubCity = cursor.getString(cursor.getColumnIndexOrThrow("ClubCity"));
			    r.clubState = cursor.getString(cursor.getColumnIndexOrThrow("ClubState"));
			    r.clubZip= cursor.getString(cursor.getColumnIndexOrThrow("ClubZip"));
			    r.clubPhone= cursor.getString(cursor.getColumnIndexOrThrow("ClubPhone"));
			    r.clubCountry= cursor.getString(cursor.getColumnIndexOrThrow("ClubCountry"));
			    r.clubLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLatitude"));
			    r.clubLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLongitude"));
			    r.instructorId = cursor.getInt(cursor.getColumnIndexOrThrow("InstructorId"));
			    r.instructorName = cursor.getString(cursor.getColumnIndexOrThrow("InstructorName"));
			    r.classScheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassScheduleId"));
			    r.className =cursor.getString(cursor.getColumnIndexOrThrow("ClassName"));
			    r.courtId =cursor.getInt(cursor.getColumnIndexOrThrow("CourtId"));
			    r.courtName =cursor.getString(cursor.getColumnIndexOrThrow("CourtName"));
			    r.reservationDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    r.reservationEndDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationEndDate"));
			    r.duration = cursor.getInt(cursor.getColumnIndexOrThrow("Duration"));
			    r.TrainingAppointmentID = cursor.getInt(cursor.getColumnIndexOrThrow("TrainingAppointmentID"));
			    
			    now.setTime(r.reservationDate);
			    r.startDate= shortFormat.format(now);
			    r.startTime= timeFormat.format(now);
			    if (r.reservationEndDate ==0)
			    {
			    	now.setTime(r.reservationDate + (r.duration*60000));
			    	r.endDate = shortFormat.format(now);
			    	r.endTime= timeFormat.format(now);
			    }
			    else
			    {
			    	now.setTime(r.reservationEndDate);
			    	r.endDate = shortFormat.format(now);
			    	r.endTime= timeFormat.format(now);		    	
			    }
			    

			    r.ClassCategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("ClassCategoryID"));
			    r.BookedSpotID = cursor.getInt(cursor.getColumnIndexOrThrow("BookedSpotID"));
			    r.SpotDisplayNumber = cursor.getString(cursor.getColumnIndexOrThrow("SpotDisplayNumber"));
			    r.isWaitlisted = cursor.getInt(cursor.getColumnIndexOrThrow("IsWaitlisted"));
			    r.WaitlistID = cursor.getInt(cursor.getColumnIndexOrThrow("WaitlistID"));

			    rtnList.add(r);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	Log.d("krg", ex.getMessage());
        }
       return rtnList;
	}
	
	/**
	 * Same as the no-argument version but limited to one reservation type. WaitlistID is not read
	 * here, so it stays 0 on every returned object.
	 */
	public ArrayList<Reservation> getReservations(int reservationType)
	{
		Date now = new Date();
		ArrayList<Reservation> rtnList= new ArrayList<Reservation>();
		SimpleDateFormat shortFormat = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);		
		
    	String sql = "select * from Reservation where [ReservationDate] > " + String.valueOf(now.getTime())
    			+ " and ReservationType = "  + String.valueOf(reservationType)
    			+ " order by ReservationDate";
        try {
        	SQLiteDatabase db = this.getReadableDatabase();
        	Cursor cursor = db.rawQuery(sql, null);
        	cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{    		
			    Reservation r = new Reservation();   		    	
			    r.reservationType = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationType"));					    
			    r.reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("ReservationId"));
			    r.clubId = cursor.getInt(cursor.getColumnIndexOrThrow("ClubId"));
			    r.classId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassId"));
			    r.clubName = cursor.getString(cursor.getColumnIndexOrThrow("ClubName"));
			    r.clubAddress = cursor.getString(cursor.getColumnIndexOrThrow("ClubAddress"));
			    r.clubCity = cursor.getString(cursor.getColumnIndexOrThrow("ClubCity"));
			    r.clubState = cursor.getString(cursor.getColumnIndexOrThrow("ClubState"));
			    r.clubZip= cursor.getString(cursor.getColumnIndexOrThrow("ClubZip"));
			    r.clubPhone= cursor.getString(cursor.getColumnIndexOrThrow("ClubPhone"));
			    r.clubCountry= cursor.getString(cursor.getColumnIndexOrThrow("ClubCountry"));
			    r.clubLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLatitude"));
			    r.clubLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("ClubLongitude"));
			    r.instructorId = cursor.getInt(cursor.getColumnIndexOrThrow("InstructorId"));
			    r.instructorName = cursor.getString(cursor.getColumnIndexOrThrow("InstructorName"));
			    r.classScheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("ClassScheduleId"));
			    r.className =cursor.getString(cursor.getColumnIndexOrThrow("ClassName"));
			    r.courtId =cursor.getInt(cursor.getColumnIndexOrThrow("CourtId"));
			    r.courtName =cursor.getString(cursor.getColumnIndexOrThrow("CourtName"));
			    r.reservationDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationDate"));
			    r.reservationEndDate = cursor.getLong(cursor.getColumnIndexOrThrow("ReservationEndDate"));
			    r.duration = cursor.getInt(cursor.getColumnIndexOrThrow("Duration"));
			    r.TrainingAppointmentID = cursor.getInt(cursor.getColumnIndexOrThrow("TrainingAppointmentID"));
			    
			    now.setTime(r.reservationDate);
			    r.startDate= shortFormat.format(now);
			    r.startTime= timeFormat.format(now);
			    if (r.reservationEndDate == 0)
			    {
				    now.setTime(r.reservationDate + (r.duration*60000));
				    r.endDate = shortFormat.format(now);
				    r.endTime= timeFormat.format(now);
			    }
			    else
			    {
				    now.setTime(r.reservationEndDate);
				    r.endDate = shortFormat.format(now);
				    r.endTime= timeFormat.format(now);			    	
			    }
			    r.ClassCategoryID = cursor.getInt(cursor.getColumnIndexOrThrow("ClassCategoryID"));
			    r.BookedSpotID = cursor.getInt(cursor.getColumnIndexOrThrow("BookedSpotID"));
			    r.SpotDisplayNumber = cursor.getString(cursor.getColumnIndexOrThrow("SpotDisplayNumber"));
			    r.isWaitlisted = cursor.getInt(cursor.getColumnIndexOrThrow("IsWaitlisted"));
			    
			    rtnList.add(r);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
		} 
        catch(Exception ex) 
        {
        	
        }
       return rtnList;
	}
	
	/**
	 * Counts rows of one type starting within one day of date, from date to date + 86,400,000 ms
	 * with both ends included. For example, passing a midnight includes a booking exactly at the
	 * next midnight. Past times are not excluded, and an error gives false.
	 */
	public boolean hasReservationsForDate(long date, int reservationType)
	{
	        boolean hasReservations = false;
	        try
	        {
	        	SQLiteDatabase db = this.getWritableDatabase();
	            String sql = "select count(*) from Reservation where ReservationDate >= " + String.valueOf(date) + " and ReservationDate <= " + String.valueOf(date + 86400000L) + " and ReservationType = " + String.valueOf(reservationType);
	            Cursor cursor = db.rawQuery(sql, null);
	            cursor.moveToFirst();
		    	if (!cursor.isAfterLast() && cursor.getInt(0) > 0)
		    	{
		    		hasReservations = true;
		    	}
		    	cursor.close();
	        }
	        catch(Exception ex)
	        {
	        }
	        return hasReservations;
	}

	/**
	 * Deletes every cached reservation whose start time is before now, including one that is still
	 * in progress. History is not touched, and errors are swallowed.
	 */
	public void cleanReservatopms()
	{
	        try
	        {
	        	SQLiteDatabase db = this.getWritableDatabase();
	            String sql = "delete from Reservation where ReservationDate < " + String.valueOf(new Date().getTime()) ;
	            db.execSQL(sql);
	        }
	        catch(Exception ex)
	        {
	        }
	 
	}

}
