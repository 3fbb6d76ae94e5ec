/*
 * Stores workout journal data in a local SQLite database as a four-level tree of workouts, their
 * activities, each activity's sets and each set's responses, plus a flat table of PT calendar
 * entries. Local edits go through saveWorkout, which writes the workout row and then each level
 * below it with Uploaded set to 0. Rows received from outside come in through the Insert* methods
 * with Uploaded set to 1. SelectWorkoutsToUpload gathers pending workouts with their whole child
 * trees for sending, and UpdateUploadFlag marks those trees as sent afterwards. Templates and
 * copies are made by loading a tree with getWorkout, giving every node a fresh UUID with
 * assignNewGuids, and then either saving it or handing it back to the caller. Each connection
 * attaches a sibling file, workoutlog.db, as wlog, and several reads join question and activity
 * tables that this class never creates.
 */
package com.garrorex.workoutjournal.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.App;
import com.garrorex.api.MyZone;
import com.garrorex.app.SyncData;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.workout.WorkoutList;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A single helper is shared through getInstance. The Context passed at construction is kept so the
 * helper can locate the database directory and reach WorkoutLogDBOpenHelper.
 */
public class WorkoutDataOpenHelper extends SQLiteOpenHelper {

	/**
	 * The database file lives in the app's database directory, and onConfigure looks for
	 * workoutlog.db in that same directory.
	 */
	public final static  String DATABASE_NAME = "WorkoutData.db";

	
	/**
	 * These values are stored in the WorkoutType column and used as filters: 1 for recorded
	 * workouts and 2 for saved templates. Value 3 is never written to the table; it is only set in
	 * memory on the rows that selectPTCalendarsByDate returns.
	 */
	public static final int WorkoutType_Workout = 1;
	public static final int WorkoutType_UserTemplate = 2;
	public static final int WorkoutType_PT = 3;
	

	
	/**
	 * Column-name constants are shared across tables. For example, WorkoutId is the primary key of
	 * Workout and also the link column in WorkoutActivity, while Notes, IsActive, Uploaded and the
	 * two device date columns appear in several tables. Renaming one constant changes every table
	 * that uses it.
	 */
	private static final String Table_Workout = "Workout";

	private static final String WorkoutId = "WorkoutId";	
	private static final String Name = "Name";
	private static final String AppointmentId = "AppointmentId";	
	private static final String ParentAppointmentId = "ParentAppointmentId";
	private static final String LocationName = "LocationName";
	private static final String LocationLatitude = "LocationLatitude";	
	private static final String LocationLongitude = "LocationLongitude";
	/**
	 * StartDate and EndDate hold date text as received. The millisecond columns StartTime and
	 * EndTime are derived from them when a row is written.
	 */
	private static final String StartDate = "StartDate";			
	private static final String EndDate = "EndDate";					
	private static final String CardioMinutes = "CardioMinutes";
	private static final String WorkoutMinutes = "WorkoutMinutes";
	private static final String CustomerId = "CustomerId";
	private static final String Notes = "Notes";
	private static final String DeviceCreateDate = "DeviceCreateDate";	
	private static final String DeviceModifiedDate = "DeviceModifiedDate";
	private static final String WorkoutType = "WorkoutType";
	/**
	 * IsActive marks soft deletion, 1 for live and 0 for deleted. Uploaded is 0 while a row waits
	 * to be sent and 1 once it is synced or was received from sync.
	 */
	private static final String IsActive = "IsActive";	
	private static final String Uploaded = "Uploaded";	
	/**
	 * On copies this holds the WorkoutId of the source row. getWorkout fills it with the row's own
	 * id when asked for parent ids, and getNewWorkoutFromTemplate sets it to the template id.
	 */
	private static final String ParentWorkoutID = "ParentWorkoutID";
	/**
	 * Each value comes from Date.getTime() on the parsed StartDate or EndDate, so it counts
	 * milliseconds since the epoch. All date-range queries filter on these numbers rather than on
	 * the text columns.
	 */
	private static final String StartTime = "StartTime";			
	private static final String EndTime = "EndTime";
	

	/**
	 * Each child table points to its parent only through an id column: activities through
	 * WorkoutId, sets through WorkoutActivityId, and responses through WorkoutActivitySetId.
	 */
	private static final String Table_WorkoutActivity = "WorkoutActivity";
	private static final String WorkoutActivityId = "WorkoutActivityId";
	private static final String ActivityId = "ActivityId";
	private static final String SeqNo = "SeqNo";
	private static final String Description = "Description";
	private static final String ParentWorkoutActivityID = "ParentWorkoutActivityID";
			
	/**
	 * Set rows carry SetNo for ordering within an activity. getWorkout renumbers it on load.
	 */
	private static final String Table_WorkoutActivitySet = "WorkoutActivitySet";
	private static final String WorkoutActivitySetId = "WorkoutActivitySetId";
	private static final String SetNo = "SetNo";
	private static final String ParentWorkoutActivitySetID = "ParentWorkoutActivitySetID";
	
	/**
	 * Response rows have both a TextValue and a NumericValue column. ResponseDataTypeId decides
	 * which of the two the typed readers trust.
	 */
	private static final String Table_WorkoutActivityResponse = "WorkoutActivityResponse";	
	private static final String WorkoutActivityResponseId = "WorkoutActivityResponseId";
	private static final String ResponseDataTypeId = "ResponseDataTypeId";
	private static final String QuestionId = "QuestionId";
	private static final String UnitOfMeasure = "UnitOfMeasure";
	private static final String TextValue = "TextValue";
	private static final String NumericValue = "NumericValue";
	private static final String ParentWorkoutActivityResponseID = "ParentWorkoutActivityResponseID";
	
	/**
	 * PTCalendar has no primary key. DataSync treats SourceId as the row key for its update,
	 * insert and delete operations.
	 */
	private static final String Table_PTCalendar = "PTCalendar";	
	private static final String SourceId = "SourceId";
	private static final String EventTypeId = "EventTypeId";
	private static final String EventDescription = "EventDescription";
	private static final String ClubId = "ClubId";
	private static final String ClubName= "ClubName";
	private static final String InstructorName = "InstructorName";
	private static final String IsFuture = "IsFuture";
	

	/**
	 * Holds the helper that getInstance hands out. Once it is set, it is never cleared.
	 */
	private static WorkoutDataOpenHelper _instance = null;
	/**
	 * The version passed to the superclass is whatever DATABASE_VERSION holds at construction
	 * time. Its initial value is 3, and onUpgrade and onDowngrade can reassign it.
	 */
	public WorkoutDataOpenHelper(Context context) {


		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	/**
	 * The first call creates the helper with its Context. Every later call returns that same
	 * object and ignores the Context it is given.
	 */
	public static WorkoutDataOpenHelper getInstance(Context context){
		if (_instance == null) {
			_instance = new WorkoutDataOpenHelper(context);
		}
		return _instance;
	}

	 /**
	  * This field is static and not final. onUpgrade and onDowngrade overwrite it with the new
	  * version, so helpers constructed afterwards pass that number to the superclass.
	  */
	 private static int DATABASE_VERSION = 3;

    /**
     * Used to resolve the database directory in onConfigure and onCreate, and handed to
     * WorkoutLogDBOpenHelper.getInstance when question data is needed.
     */
    private Context context;

     /**
      * SQLiteOpenHelper calls onConfigure each time it opens a connection, before onCreate or
      * onUpgrade. Attaching here makes the wlog schema visible to every query on that connection.
      * SQLite also resolves unqualified table names against attached databases, which is how the
      * question joins in getWorkout find their tables.
      */
     @Override
    public void onConfigure(SQLiteDatabase db) {
        String qry = "";
        try{
            // The file name passed here is only used to learn the parent directory and is never
            // opened. For a path of <dir>/x, the attached file becomes <dir>/workoutlog.db.
            File myDirectory = context.getDatabasePath( "x" );
            String databasePath = myDirectory.getParent();
            String workoutlogPath = databasePath + "/" + "workoutlog.db";
            // The path is placed inside single quotes in the SQL text rather than bound as a
            // parameter.
            qry = "attach '" + workoutlogPath + "' as wlog";
            db.execSQL(qry);

        }catch (Exception ex){
            // A failed attach is only logged and the connection still opens. Queries that need the
            // wlog tables then fail inside their own catch blocks.
            Log.d("krg","WorkoutDataOpenHelper onCreate: " + ex.getMessage());
        }

    }
	/**
	 * Builds the five tables and nine indexes. No foreign keys are declared, so the parent-child
	 * links exist only in the id values that this class writes. Deleting a parent row leaves its
	 * children in place.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		

		// Three Workout columns, IsShared, IsFeatured and CreatedDate, are named by string
		// literals rather than constants. The queries and inserts that use them repeat the same
		// literals.
		db.execSQL("create table " + Table_Workout + "( " +
				WorkoutId + " text PRIMARY KEY, " +		
				Name + " text, " +				
				AppointmentId + " int, " +
				ParentAppointmentId + " int, " +				
				LocationName + " text, " +				
				LocationLatitude + " text, " +				
				LocationLongitude + " text, " +	
				StartDate + " datetime, " +				
				EndDate + " datetime, " +	
				CardioMinutes + " int, " +
				WorkoutMinutes + " int, " +
				CustomerId + " int, " +				
				Notes + " text, " +				
				DeviceCreateDate + " datetime, " +
				DeviceModifiedDate + " datetime, " +	
				WorkoutType + " int, " +				
				IsActive + " int, " +
				Uploaded + " int,"  +
				ParentWorkoutID +  " text," +
				StartTime + " long, " +
				EndTime + " long, " +
				"IsShared" + " int, " +
				"IsFeatured" + " int, " +
				"CreatedDate" + " text " +
				")");		
		
		db.execSQL("create table " + Table_WorkoutActivity + "( " +
				WorkoutActivityId + " text PRIMARY KEY, " +
				WorkoutId + " text, " +
				SeqNo + " int, " +
				ActivityId + " text, " +				
				Description + " text, " +
				Notes + " text, " +
				DeviceCreateDate + " datetime, " +
				DeviceModifiedDate + " datetime, " +
				IsActive + " int, " +
				Uploaded + " int, " +
				ParentWorkoutActivityID + " text" +				
				")");
		
		db.execSQL("create table " + Table_WorkoutActivitySet + "( " +
				WorkoutActivitySetId + " text PRIMARY KEY, " +
				WorkoutActivityId + " text, " +
				SetNo + " int, " +			
				Notes + " text, " +
				DeviceCreateDate + " datetime, " +
				DeviceModifiedDate + " datetime, " +
				IsActive + " int, " +
				Uploaded + " int, " +
				ParentWorkoutActivitySetID + " text" +
				")");	
		
		db.execSQL("create table " + Table_WorkoutActivityResponse + "( " +
				WorkoutActivityResponseId + " text PRIMARY KEY, " +				
				WorkoutActivitySetId + " text, " +		
				ResponseDataTypeId + " int, " +
				QuestionId + " int, " +
				TextValue + " text, " +
				NumericValue + " float, " +
				UnitOfMeasure + " text, " +
				DeviceCreateDate + " datetime, " +
				DeviceModifiedDate + " datetime, " +
				IsActive + " int, " +
				ParentWorkoutActivityResponseID + " text, " +
				Uploaded + " int)");
		
		
		// Stores calendar events with their text dates, the matching millisecond times and an
		// IsFuture flag. DeleteFuturePT clears rows by that flag.
		db.execSQL("create table " + Table_PTCalendar + "( " +			
				SourceId + " int, " +
				EventTypeId + " int, " +			
				EventDescription + " text, " +				
				ClubId + " int, " +				
				ClubName + " text, " +
				StartDate + " datetime, " +					
				EndDate + " datetime, " +
				StartTime + " long, " +
				EndTime + " long, " +
				Notes + " text, " +	
				InstructorName + " text, " +					
				IsFuture + " int)");

        // The Uploaded indexes serve the pending-row filter in SelectWorkoutsToUpload. The
        // StartTime index serves the date-range queries. The parent-id indexes serve the
        // per-parent lookups in getWorkout, SelectWorkoutActivitiesToUpload and UpdateUploadFlag.
        db.execSQL("CREATE INDEX [pkWL_Workout_Uploaded]                    on Workout  ([Uploaded])");
        db.execSQL("CREATE INDEX [ixWL_Workout_StartTime]                   on Workout  ([StartTime])");
        db.execSQL("CREATE INDEX [ixWL_Workout_WorkoutType]                 on Workout  ([WorkoutType])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivity_WorkoutId]           on WorkoutActivity  ([WorkoutId])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivity_Uploaded]            on WorkoutActivity  ([Uploaded])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivityId_WorkoutActivityId] on WorkoutActivitySet  ([WorkoutActivityId])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivityId_Uploaded]          on WorkoutActivitySet  ([Uploaded])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivityResponse_WorkoutActivitySetId]    on WorkoutActivityResponse  ([WorkoutActivitySetId])");
        db.execSQL("CREATE INDEX [ixWL_WorkoutActivityResponse_Uploaded]                on WorkoutActivityResponse  ([Uploaded])");

        // onConfigure has already run on this connection, so the wlog alias may already be in use
        // here. Any exception from this second attach is only logged and does not undo the tables
        // created above.
        String qry = "";
        try{
            File myDirectory = context.getDatabasePath( "x" );
            String databasePath = myDirectory.getParent();
            String workoutlogPath = databasePath + "/" + "workoutlog.db";
            qry = "attach '" + workoutlogPath + "' as wlog";
            db.execSQL(qry);

        }catch (Exception ex){
            Log.d("krg","WorkoutDataOpenHelper onCreate: " + ex.getMessage());
        }


	}


	/**
	 * Returns immediately when the versions are equal. Otherwise every path ends by recording
	 * newVersion and running onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if(oldVersion == newVersion)
			return;

		// Moving up from any version below 3 drops all five tables before onCreate rebuilds them.
		// Every local row is lost, including rows with Uploaded 0 that were never sent.
		if(oldVersion < 3)
		{
			db.execSQL("DROP TABLE IF EXISTS " + Table_Workout);
			db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivity);
			db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivitySet);
			db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivityResponse);
			db.execSQL("DROP TABLE IF EXISTS " + Table_PTCalendar);
		}
		else if(oldVersion == 3)
		{
            db.execSQL("alter table Workout add column CreateDate text " );
		}
		// Stores the new version in the static field, which the constructor reads for helpers
		// built later.
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}

	/**
	 * SQLiteOpenHelper's default onDowngrade throws. Overriding it means any downgrade instead
	 * discards all five tables and recreates them empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if(oldVersion == newVersion)
			return;

		db.execSQL("DROP TABLE IF EXISTS " + Table_Workout);
		db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivity);
		db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivitySet);
		db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutActivityResponse);
		db.execSQL("DROP TABLE IF EXISTS " + Table_PTCalendar);

		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	/**
	 * Copies an existing workout into a new user template named TemplateName and saves it. Returns
	 * false when anything in loading, copying or saving throws, and otherwise returns
	 * saveWorkout's result.
	 */
	public boolean createTemplate(String WorkoutID,String TemplateName)
	{
		try
		{

			// getTypedValues is false, so response text and numbers are read exactly as stored and
			// response parent ids are loaded too. Parent ids for the other levels keep their
			// stored values because the two-argument overload passes false for getparentIds.
			WorkoutData data = getWorkout(WorkoutID, false);	
			// New ids make saveWorkout insert a fresh tree instead of overwriting the source
			// workout's rows.
			data = assignNewGuids(data);
			data.WorkoutType = WorkoutType_UserTemplate;
			data.Name = TemplateName;
            // The template carries no dates. saveWorkout writes StartTime and EndTime only when
            // these strings parse to a Date.
            data.StartDate = "";
            data.EndDate = "";
			// saveWorkout's insert branch writes the current time to DeviceCreateDate itself.
			// Since the ids are new, this value only matters if the new id already existed in the
			// table.
			data.DeviceCreateDate = Lib.currentDateTime();
			
			// updatedOnly is false, so every set of every activity is written, along with all its
			// responses.
			return saveWorkout(data,false);
		}
		catch(Exception ex)
		{
			Log.d("krg", "Error creating new template: " + ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Counts active rows of type 2. Any exception, for example from an unreadable database, leaves
	 * the count at 0.
	 */
	public int getSavedTemplatesCount() {
		
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) from " + Table_Workout +
					" where " + 
					IsActive + " = 1 and " + 
					WorkoutType + "=" + WorkoutType_UserTemplate	;
						
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				// count(*) always yields exactly one row, so moving to the first row always has a
				// value to read.
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			
		}
		return count;
		
		
	}

	/**
	 * Lists active workouts of one type, filtered by the featured flag, for display. Each item
	 * carries its id, name, shared and featured flags, and a date chosen by sortOrder. Any
	 * exception returns the items gathered up to that point.
	 */
	public ArrayList<WorkoutList> getSavedWorkouts(int workoutType, int sortOrder, int featured) {
		
		ArrayList<WorkoutList> workouts = new ArrayList<WorkoutList>();
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " + 
					WorkoutId + ", " + 
					Name + ", " + 
					StartDate + ", " + 
					EndDate + ", " +
					DeviceCreateDate + ", " +
					"IsShared" + ", " +
                    "ifnull(IsFeatured, 0)" + " as IsFeatured" +
					" from " + Table_Workout +
					" where " + 
					IsActive + " = 1 and " + 
					WorkoutType + "=" + workoutType +	 " and " +
					"ifnull(IsFeatured, 0)="  + featured;
			
			// Sort order 0 or any unknown value sorts by name, case-insensitive and ascending.
			// Order 1 sorts by DeviceCreateDate, newest first. Order 2 sorts by EndDate, newest
			// first. Dates are text, so "newest" here means descending string order.
			switch(sortOrder)
			{
			case 0:
				sql += " order by " + Name + "  COLLATE NOCASE asc ";
				break;
			case 1:
				sql += " order by " + DeviceCreateDate + " desc";
				break;
			case 2:
				sql += " order by " + EndDate + " desc";
				break;
			default:
				sql += " order by " + Name + " COLLATE NOCASE asc";
				break;
				
			}
			
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutList wo = new WorkoutList();
					wo.id = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));
					// Every listed item is flagged complete regardless of its row contents.
					wo.complete = true;
					wo.name = cursor.getString(cursor.getColumnIndexOrThrow(Name));
					// Cursor.getInt returns 0 for a NULL column, so a missing IsShared reads as
					// false.
					wo.IsShared = (cursor.getInt(cursor.getColumnIndexOrThrow("IsShared")) == 1);
					wo.IsFeatured = (cursor.getInt(cursor.getColumnIndexOrThrow("IsFeatured")) == 1);
					// The display date follows the sort. For a type 1 workout under order 0, an
					// empty EndDate falls back to StartDate. A type 2 row under order 0 shows
					// DeviceCreateDate. Order 2 always shows EndDate or StartDate, and order 1
					// always shows DeviceCreateDate.
					switch(sortOrder)
					{
					case 0:
					default:
						if(workoutType == WorkoutType_Workout){
							wo.date = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));
							// EndDate must be non-null here, because a NULL makes isEmpty throw.
							// The outer catch then ends the listing with the items already added.
							if(wo.date.isEmpty())
									wo.date = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
						}
						else
							wo.date = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));							
						break;
					case 2:
						wo.date = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));
						if(wo.date.isEmpty())
								wo.date = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
						break;
					case 1:
						wo.date = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
						break;					
					}				
					
					workouts.add(wo);
				}
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			
		}
		return workouts;
	}
	
	
	/**
	 * Counts active rows of type 1. It returns 0 when there are none or when any exception occurs.
	 */
	public int getSavedWorkoutsCount() {
		
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) from " + Table_Workout +
					" where " + 
					IsActive + " = 1 and " + 
					WorkoutType + "=" + WorkoutType_Workout;				
			
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			
		}
		return count;
		
	}
	
	/**
	 * Changes only the workout row's name and returns true when a row with that id was updated.
	 * The parameter Name shadows the column constant, which is why the column keys below are
	 * reached through this.
	 */
	public boolean renameWorkout(String WorkoutID, String Name)
	{
		try
		{
			ContentValues newValues = new ContentValues();
					
			SQLiteDatabase dbWorkoutData = this.getWritableDatabase();
			
			// workout data base record
			newValues.put(this.Name, Name);
			newValues.put(this.DeviceModifiedDate, Lib.currentDateTime());
			// Resetting Uploaded to 0 queues the renamed workout for the next upload pass. Child
			// rows keep their flags.
			newValues.put(this.Uploaded, 0);

			String where = WorkoutId + " = ?";
			
			if (dbWorkoutData.update(Table_Workout, newValues, where, new String[] { WorkoutID }) > 0)
				return true;		
		}
		catch(Exception ex)
		{			
		}
		
		return false;
	}
	
	
	/**
	 * Writes a workout row and then its activities, sets and responses, inserting or updating each
	 * level by its id. It returns false when the workout row, or the first activity that fails,
	 * cannot be written. The writes are not wrapped in a transaction, so rows saved before a
	 * failure stay in the database.
	 */
	public boolean saveWorkout(WorkoutData data,boolean updatedOnly) {

		boolean success = true;
		SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

		ContentValues newValues = new ContentValues();
		// This lookup happens before the try block, so an exception here reaches the caller
		// instead of producing false. IsShared becomes 1 only when the loaded object is non-null
		// and its IsEmployee equals 1.
		MyZone myzone = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
		try{
			if(myzone != null && myzone.IsEmployee == 1)
				newValues.put("IsShared",1);
			else
				newValues.put("IsShared",0);

			// workout data base record
			newValues.put(WorkoutId, data.WorkoutID);
			newValues.put(Name, data.Name);			
			newValues.put(AppointmentId, data.AppointmentId);	
			newValues.put(ParentAppointmentId, data.ParentAppointmentId);	
			newValues.put(LocationName, data.LocationName);
			newValues.put(LocationLatitude, data.LocationLatitude);
			newValues.put(LocationLongitude, data.LocationLongitude);			
			newValues.put(StartDate, data.StartDate);
			newValues.put(EndDate, data.EndDate);	

			// StartTime and EndTime are added only when the text parses to a Date. On the update
			// path an unparsed date leaves the previously stored milliseconds untouched, because
			// the column is absent from the update.
			Date dtStart = Lib.getDateFromAPIDate(data.StartDate);
			Date dtEnd = Lib.getDateFromAPIDate(data.EndDate);

			if(dtStart != null){
				newValues.put(StartTime, dtStart.getTime());
			}

			if(dtEnd != null){
				newValues.put(EndTime, dtEnd.getTime());
			}

			newValues.put(CustomerId, data.CustomerID);
			newValues.put(this.CardioMinutes, data.CardioMinutes);
			newValues.put(this.WorkoutMinutes, data.WorkoutMinutes);
			newValues.put(WorkoutType, data.WorkoutType);
			newValues.put(IsActive, data.IsActive);
			newValues.put(this.Notes, data.Notes);	
			newValues.put(ParentWorkoutID,data.ParentWorkoutID);
			
			//upload sync false
			newValues.put(Uploaded, 0);


			// recordExists decides between insert and update. A null or unmatched id is treated as
			// new.
			if (!recordExists(dbWorkoutData, Table_Workout, WorkoutId, data.WorkoutID))
			{
				// New rows take the current time for both device dates, and any dates in data are
				// ignored.
				newValues.put(DeviceCreateDate, Lib.currentDateTime());					
				newValues.put(DeviceModifiedDate, Lib.currentDateTime());
				if (dbWorkoutData.insert(Table_Workout, null, newValues) <= 0)
					success = false;	
			}
			else
			{
				// Existing rows keep whatever dates the caller holds in data. This method does not
				// refresh DeviceModifiedDate on update.
				newValues.put(DeviceCreateDate, data.DeviceCreateDate);					
				newValues.put(DeviceModifiedDate, data.DeviceModifiedDate);

				String where = WorkoutId + " = ?";
				if(dbWorkoutData.update(Table_Workout, newValues, where, new String[] { data.WorkoutID }) <= 0)
					success = false;
			}
			// Children are written only after the workout row succeeded, so a failed workout row
			// never leaves orphans from this call.
			if(success){
				// an exception here is only logged; the workout record itself is already saved
				try {
					data.resequenceActivities();
					// Stops at the first activity that returns false. Activities before it stay
					// saved and activities after it are not written.
					for(int i=0;i< data.WorkoutActivities.size();i++){
						if(!saveWorkoutActivity(data.WorkoutActivities.get(i),updatedOnly))
						{
							Log.d("krg", "saveWorkout: Error saving activity" );
							success = false;
							break;
						}
					}
				}
				catch(Exception e)
				{
					Log.d("krg", "saveWorkout: " + e.getMessage());
				}
			}
		}
		catch(Exception e)
		{
			success = false;
			Log.d("krg", "saveWorkout: " + e.getMessage());
		}		

		return success;
	}

	/**
	 * Upserts one activity row, then its sets. When updatedOnly is true, only sets whose updated
	 * flag is set are written. The activity row itself is always written.
	 */
	private boolean saveWorkoutActivity(WorkoutActivityData data,boolean updatedOnly ) {

		boolean success = true;
		SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

		ContentValues newValues = new ContentValues();
		try {
			newValues.put(WorkoutActivityId, data.WorkoutActivityID);
			newValues.put(WorkoutId, data.WorkoutID);
			newValues.put(SeqNo, data.SeqNo);	
			newValues.put(ActivityId, data.ActivityID);
			// A non-empty UserDescription is stored together with the base description. For
			// example, UserDescription "Heavy day" and Description "Squat" store "Heavy day
			// (Squat)". A null UserDescription throws, and the outer catch then returns false.
			if(data.UserDescription.length()>0)
				newValues.put(Description,  data.UserDescription + " (" + data.Description + ")");
			else
				newValues.put(Description,  data.Description);
			
			newValues.put(Notes, data.Notes);
			// ContentValues keeps only the last value put for a key. Both branches below put
			// DeviceModifiedDate again, so this value is never stored.
			newValues.put(DeviceModifiedDate, data.DeviceModifiedDate);
			newValues.put(IsActive, data.IsActive);
			newValues.put(ParentWorkoutActivityID, data.ParentWorkoutActivityID);
			newValues.put(Uploaded, 0);

			if (!recordExists(dbWorkoutData, Table_WorkoutActivity, WorkoutActivityId, data.WorkoutActivityID))
			{
				// On insert, DeviceCreateDate gets the current time while DeviceModifiedDate takes
				// the caller's DeviceCreateDate.
				newValues.put(DeviceCreateDate, Lib.currentDateTime());
				newValues.put(DeviceModifiedDate, data.DeviceCreateDate);
				if (dbWorkoutData.insert(Table_WorkoutActivity, null, newValues) <= 0)
					success = false;			
			}
			else
			{				
				// On update, the caller's creation date is kept and DeviceModifiedDate is set to
				// the current time.
				newValues.put(DeviceCreateDate, data.DeviceCreateDate);
				newValues.put(DeviceModifiedDate, Lib.currentDateTime());
				
				String where = WorkoutActivityId + " = ?";
				if(dbWorkoutData.update(Table_WorkoutActivity, newValues, where, new String[] { data.WorkoutActivityID }) <= 0)
					success = false;
			}
			if(success){
				// an exception here is only logged; the activity record itself is already saved
				try {
					for(int i=0;i< data.WorkoutSets.size();i++){
						// Example: with updatedOnly true and three sets of which only the second
						// has updated set, only that set and its responses are written. With
						// updatedOnly false all three are written.
						if((updatedOnly && data.WorkoutSets.get(i).updated) || (!updatedOnly))
	                        if(!saveWorkoutSet(data.WorkoutSets.get(i)))
	                        {
	                            Log.d("krg", "saveWorkout: Error saving activity" );
	                            success = false;
	                            break;
	                        }
					}
				}
				catch(Exception e)
				{
					Log.d("krg", "saveWorkoutActivity: " + e.getMessage());
				}
			}		

		}
		catch(Exception e)
		{
			success = false;
			Log.d("krg", "saveWorkoutActivity: " + e.getMessage());
		}


		return success;
	}

	/**
	 * Upserts one set row with the same date rules as saveWorkoutActivity, then writes every one
	 * of its responses. It stops at the first response that fails.
	 */
	private boolean saveWorkoutSet(WorkoutSetData data) {

		boolean success = true;
		SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

		ContentValues newValues = new ContentValues();
		try {
			newValues.put(WorkoutActivitySetId, data.WorkoutActivitySetID);
			newValues.put(WorkoutActivityId, data.WorkoutActivityID);
			newValues.put(SetNo, data.SetNo);	
		
			newValues.put(Notes, data.Notes);
			// Replaced in both branches below, so the caller's DeviceModifiedDate is never stored
			// for a set.
			newValues.put(DeviceModifiedDate, data.DeviceModifiedDate);
			newValues.put(IsActive, data.IsActive);
			newValues.put(ParentWorkoutActivitySetID, data.ParentWorkoutActivitySetID);
			newValues.put(Uploaded, 0);

			if (!recordExists(dbWorkoutData, Table_WorkoutActivitySet, WorkoutActivitySetId, data.WorkoutActivitySetID))
			{
				newValues.put(DeviceCreateDate, Lib.currentDateTime());
				newValues.put(DeviceModifiedDate, data.DeviceCreateDate);
				if (dbWorkoutData.insert(Table_WorkoutActivitySet, null, newValues) <= 0)
					success = false;			
			}
			else
			{				
				newValues.put(DeviceCreateDate, data.DeviceCreateDate);
				newValues.put(DeviceModifiedDate, Lib.currentDateTime());
				
				String where = WorkoutActivitySetId + " = ?";
				if(dbWorkoutData.update(Table_WorkoutActivitySet, newValues, where, new String[] { data.WorkoutActivitySetID }) <= 0)
					success = false;
			}
			if(success){
				// an exception here is only logged; the set record itself is already saved
				try {
					for(int i=0;i< data.WorkoutResponses.size();i++){
						if(!saveWorkoutResponse(data.WorkoutResponses.get(i)))
							{
	                            Log.d("krg", "saveWorkout: Error saving activity" );
	                            success = false;
	                            break;
	                        }
					}
				}
				catch(Exception e)
				{
					Log.d("krg", "saveWorkoutSet: " + e.getMessage());
				}
			}		

		}
		catch(Exception e)
		{
			success = false;
			Log.d("krg", "saveWorkoutSet: " + e.getMessage());
		}


		return success;
	}


	/**
	 * Upserts a single response row. It returns false when the insert or update affects no row or
	 * anything throws.
	 */
	private boolean saveWorkoutResponse(WorkoutResponseData data) {

		boolean success = true;

		SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

		ContentValues newValues = new ContentValues();
		try {
			newValues.put(WorkoutActivityResponseId, data.WorkoutActivityResponseID);
			newValues.put(WorkoutActivitySetId, data.WorkoutActivitySetID);
			newValues.put(QuestionId, data.QuestionID);	
			newValues.put(ResponseDataTypeId, data.ResponseDataTypeId);

			// Because ContentValues keeps the last put per key, the stored NumericValue and
			// TextValue are always data's own values, not the 0 put first.
			newValues.put(NumericValue, 0);
			newValues.put(TextValue, data.TextValue);

			newValues.put(TextValue, data.TextValue);
			newValues.put(NumericValue, data.NumericValue);

			
			newValues.put(UnitOfMeasure, data.UnitOfMeasure);
			newValues.put(IsActive, data.IsActive);
			newValues.put(ParentWorkoutActivityResponseID, data.ParentWorkoutActivityResponseID);
			newValues.put(Uploaded, 0);



			if (!recordExists(dbWorkoutData, Table_WorkoutActivityResponse, WorkoutActivityResponseId, data.WorkoutActivityResponseID))
			{
				newValues.put(DeviceCreateDate, Lib.currentDateTime());
				// A new response gets the current time as its creation date and the caller's
				// creation date as its modified date, matching the activity and set methods.
				newValues.put(DeviceModifiedDate, data.DeviceCreateDate);
				if (dbWorkoutData.insert(Table_WorkoutActivityResponse, null, newValues) <= 0)
					success = false;			
			}
			else
			{				
				newValues.put(DeviceCreateDate, data.DeviceCreateDate);
				newValues.put(DeviceModifiedDate, Lib.currentDateTime());
				
				String where = WorkoutActivityResponseId + " = ?";
				if(dbWorkoutData.update(Table_WorkoutActivityResponse, newValues, where, new String[] { data.WorkoutActivityResponseID }) <= 0)
					success = false;
			}
		}
		catch(Exception e)
		{
			success = false;
			Log.d("krg", "saveWorkoutResponse: " + e.getMessage());
		}


		return success;
	}
	
	/**
	 * Saves a copy of a workout named with " - Copy" appended and returns the new id, even if the
	 * save failed. getTypedValues is true, so for data type 3 the copied NumericValue is truncated
	 * to an int (7.9 becomes 7), and types 3 and 4 lose their TextValue. The copy keeps the
	 * source's WorkoutType and its stored parent ids.
	 */
	public String  cloneWorkout(String WorkoutID)
	{
		WorkoutData data = getWorkout(WorkoutID,true);
		data = assignNewGuids(data);
		data.Name += " - Copy";		
		saveWorkout(data,false);
		return data.WorkoutID;
	}
	
	/**
	 * Builds an unsaved template copy of another template for the caller to edit and save. The
	 * workout's dates, times, parent workout, customer and appointment are cleared. Its children
	 * keep Parent*ID values pointing at the source rows. If an exception occurs, the partly
	 * prepared object is still returned.
	 */
	public WorkoutData getNewTemplateFromTemplate(String WorkoutID)
	{
		WorkoutData data = null;
		try
		{			
			// getparentIds is true, so every child's parent id becomes its source row's own id
			// before assignNewGuids replaces the row ids.
			data = getWorkout(WorkoutID,false,true);
			data = assignNewGuids(data);
			data.WorkoutType = WorkoutType_UserTemplate;	
			data.Name += " - Copy";
			data.StartDate = "";
			data.StartTime = 0;
			data.EndDate = "";	
			data.EndTime = 0;	
			data.ParentWorkoutID = "";
			data.CustomerID = 0;
			data.AppointmentId = 0; 			
			data.fromTemplate = true;
			data.IsFuture = 0;
		}
		catch(Exception ex){
			Log.d("krg", ex.getMessage());
		}
		
		return data;
				
	}
	
	/**
	 * Loads without parent-id remapping, so every Parent*ID and both appointment ids come back as
	 * stored.
	 */
	public WorkoutData getWorkout(String WorkoutID, boolean getTypedValues) {
		return getWorkout(WorkoutID, getTypedValues,false);
	}
	
	
	/**
	 * Loads one workout with its whole tree of activities, sets and responses. With getparentIds
	 * every Parent*ID is set to the row's own id, and AppointmentId moves to ParentAppointmentId
	 * while AppointmentId becomes 0. A copy made afterwards with assignNewGuids then points back
	 * at these source rows. An unknown id returns a blank WorkoutData.
	 */
	public WorkoutData getWorkout(String WorkoutID, boolean getTypedValues,boolean getparentIds) {


		WorkoutData data = new WorkoutData();	
		try{
		SQLiteDatabase dbWorkoutData = this.getReadableDatabase();
		// Looks up a single row by primary key. Only the first row of the cursor is read.
		String sql = "select * from " + Table_Workout + " where " + WorkoutId + " = ?";
		Cursor cursor = dbWorkoutData.rawQuery(sql, new String[] { WorkoutID });

		if(cursor != null)
		{
			cursor.moveToFirst();
		
			if (cursor.getCount() == 0) {
				cursor.close();
				return data;
			}
			data.WorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));
			data.CardioMinutes = cursor.getInt(cursor.getColumnIndexOrThrow(CardioMinutes));	
			data.CustomerID = cursor.getInt(cursor.getColumnIndexOrThrow(CustomerId));	
			data.DeviceCreateDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
			data.DeviceModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
			data.StartDate = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
			data.EndDate = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));	
			data.LocationName = cursor.getString(cursor.getColumnIndexOrThrow(LocationName));
			data.LocationLatitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LocationLatitude));
			data.LocationLongitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LocationLongitude));
			data.Name = cursor.getString(cursor.getColumnIndexOrThrow(Name));
			data.WorkoutMinutes = cursor.getInt(cursor.getColumnIndexOrThrow(WorkoutMinutes));
			data.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
			data.WorkoutType = cursor.getInt(cursor.getColumnIndexOrThrow(WorkoutType));
			data.Uploaded = cursor.getInt(cursor.getColumnIndexOrThrow(Uploaded));					
			// With getparentIds, the copy's ParentWorkoutID is the source's WorkoutId. The
			// source's AppointmentId moves to ParentAppointmentId and AppointmentId becomes 0.
			if(getparentIds) 
			{
				data.ParentWorkoutID =  cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));
				data.ParentAppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(AppointmentId));
				data.AppointmentId = 0;
			}
			else
			{
				data.AppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(AppointmentId));
				data.ParentAppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(ParentAppointmentId));
				data.ParentWorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(ParentWorkoutID));
			}
			
	
			cursor.close();
			
		
			//get activities
			sql = "select * from " + Table_WorkoutActivity + " where " + WorkoutId + " = ?" + " order by " + SeqNo;
			cursor = dbWorkoutData.rawQuery(sql, new String[] { WorkoutID });
	
			if(cursor != null)
			{
				// SeqNo is renumbered in query order rather than read from the row. Stored values
				// 2, 5 and 9 load as 1, 2 and 3, so gaps left by earlier edits disappear in
				// memory.
				int seqno=1;
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutActivityData activity = new WorkoutActivityData();
					activity.WorkoutActivityID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutActivityId));
					activity.WorkoutID  = WorkoutID;
					activity.ActivityID = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityId));
					activity.Description = cursor.getString(cursor.getColumnIndexOrThrow(Description));
					activity.DeviceCreateDate  = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
					activity.DeviceModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
					activity.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
					activity.SeqNo = seqno++;
					activity.Uploaded = cursor.getInt(cursor.getColumnIndexOrThrow(Uploaded));									
					activity.newInWorkout = false;								
					if(getparentIds)
						activity.ParentWorkoutActivityID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutActivityId));
					else
						activity.ParentWorkoutActivityID = cursor.getString(cursor.getColumnIndexOrThrow(ParentWorkoutActivityID));
					
					
					//get sets
					String sql2 = "select * from " + Table_WorkoutActivitySet + " where " + WorkoutActivityId + " = ?" + " order by " + SetNo;
					Cursor cursor2 = dbWorkoutData.rawQuery(sql2, new String[] { activity.WorkoutActivityID });
					
					if(cursor2 != null)
					{
						// SetNo is renumbered in the same way within each activity, starting again
						// at 1.
						int setno=1;
						//sets
						for(cursor2.moveToFirst(); !cursor2.isAfterLast(); cursor2.moveToNext())
						{
							WorkoutSetData set = new WorkoutSetData();
							set.WorkoutActivitySetID = cursor2.getString(cursor2.getColumnIndexOrThrow(WorkoutActivitySetId));
							set.WorkoutActivityID = cursor2.getString(cursor2.getColumnIndexOrThrow(WorkoutActivityId));
							set.SetNo = setno++;
							set.Notes = cursor2.getString(cursor2.getColumnIndexOrThrow(Notes));
							set.DeviceCreateDate = cursor2.getString(cursor2.getColumnIndexOrThrow(DeviceCreateDate));
							set.DeviceModifiedDate = cursor2.getString(cursor2.getColumnIndexOrThrow(DeviceModifiedDate));
							set.Uploaded = cursor2.getInt(cursor2.getColumnIndexOrThrow(Uploaded));									
							set.newInWorkout  = false;								
							if(getparentIds)
								set.ParentWorkoutActivitySetID = cursor2.getString(cursor2.getColumnIndexOrThrow(WorkoutActivitySetId));
							else
								set.ParentWorkoutActivitySetID = cursor2.getString(cursor2.getColumnIndexOrThrow(ParentWorkoutActivitySetID));
							
							//responses
							String qry = "select wq.QuestionText, war.* from WorkoutActivityResponse war " +
										 "join WLQ_Question wq on wq.QuestionId = war.Questionid " + 
										 "join WL_Activity wa on wa.ActivityId = " + activity.ActivityID + " " +
										 "join WLQ_Category wc on wc.FormId = wa.FormId " + 
										 "join WLQ_CategoryQuestion wcq on wcq.CategoryId = wc.CategoryId and wcq.QuestionId = war.QuestionId where WorkoutActivitySetId = " + 							 
										"?" + " order by wcq.CategoryQuestionSeq asc " ;					
			
							String sql3 = qry;
							Cursor cursor3 = dbWorkoutData.rawQuery(sql3, new String[] { set.WorkoutActivitySetID });
														
							if(cursor3 != null)
							{
								for(cursor3.moveToFirst(); !cursor3.isAfterLast(); cursor3.moveToNext())
								{
									WorkoutResponseData response = new WorkoutResponseData();
									response.WorkoutActivityResponseID =  cursor3.getString(cursor3.getColumnIndexOrThrow(WorkoutActivityResponseId));
									response.WorkoutActivitySetID = cursor3.getString(cursor3.getColumnIndexOrThrow(WorkoutActivitySetId));		
									response.ResponseDataTypeId= cursor3.getInt(cursor3.getColumnIndexOrThrow(ResponseDataTypeId));
									response.QuestionID = cursor3.getInt(cursor3.getColumnIndexOrThrow(QuestionId));										
									// Typed loading uses the row's data type. Type 3 reads the
									// number as an int, so 12.6 becomes 12, and blanks the text.
									// Type 4 reads a float and blanks the text. Any other type
									// keeps both values as stored.
									if(getTypedValues)
									{										
										switch(cursor3.getInt(cursor3.getColumnIndexOrThrow(ResponseDataTypeId)))
									    { 
									        case 3:
									        	response.TextValue  = "";
												response.NumericValue = cursor3.getInt(cursor3.getColumnIndexOrThrow(NumericValue));
					 				
												break;	
									        case 4:
									        	response.TextValue  ="";
									        	response.NumericValue = cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
									        	break;
									        default: 
											response.TextValue  = cursor3.getString(cursor3.getColumnIndexOrThrow(TextValue));
											response.NumericValue = cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
									    } 
										
									}
									else
									{
										response.TextValue  = cursor3.getString(cursor3.getColumnIndexOrThrow(TextValue));
										response.NumericValue = cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
										response.ParentWorkoutActivityResponseID = cursor3.getString(cursor3.getColumnIndexOrThrow(ParentWorkoutActivityResponseID));
									}								
									response.UnitOfMeasure = cursor3.getString(cursor3.getColumnIndexOrThrow(UnitOfMeasure));
									response.DeviceCreateDate = cursor3.getString(cursor3.getColumnIndexOrThrow(DeviceCreateDate));
									response.DeviceModifiedDate = cursor3.getString(cursor3.getColumnIndexOrThrow(DeviceModifiedDate));
									response.Uploaded = cursor3.getInt(cursor3.getColumnIndexOrThrow(Uploaded));
																		
									
									// The prev fields hold the raw stored number, text and unit,
									// regardless of the typed conversion above. The in-memory
									// response therefore carries both its editable values and the
									// values it was loaded with.
									response.prevNumericValue =  cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
									response.prevTextValue = cursor3.getString(cursor3.getColumnIndexOrThrow(TextValue));
									response.prevUnitOfMeasure = response.UnitOfMeasure;
									// The question-log helper is fetched and opened once per
									// response, and the question text fills
									// ResponseSetDescription.
									WorkoutLogDBOpenHelper db = WorkoutLogDBOpenHelper.getInstance(context);
									db.open();
									response.ResponseSetDescription = db.getQuestionText(response.QuestionID);
									response.newInWorkout = false;									
									set.WorkoutResponses.add(response);								
								}
							}
								
							cursor3.close();
							
							activity.WorkoutSets.add(set);	
						}
					}
					cursor2.close();
					data.WorkoutActivities.add(activity);					
				}
			}				
		cursor.close();

		}
	   }
		catch(Exception ex){
			// Any exception ends loading with whatever parts of the tree were filled so far.
			Log.d("krg", ex.getMessage());
		}
		return data;
	}

	
	/**
	 * Returns "" when no workout has this id or when the lookup throws.
	 */
	public String getWorkoutName(String WorkoutID)
	{
		String workoutName = "";
		try {
			SQLiteDatabase dbWorkoutData = this.getReadableDatabase();
			String sql = "select " + Name + 
					" from " + Table_Workout + " where " + 
					WorkoutId + " = ?";
			Cursor cursor = dbWorkoutData.rawQuery(sql, new String[] { WorkoutID });
			
			if(cursor != null){
				if (cursor.moveToFirst())
					workoutName = cursor.getString(0);
				cursor.close();
			}
		}
		catch(Exception ex)
		{
			Log.d("krg", ex.getMessage());
		}
		return workoutName;
	}
	
	/**
	 * Builds an unsaved new workout from a template: fresh ids, type 1, a generated name, and
	 * ParentWorkoutID set to the template id. Returns null only if getWorkout itself throws, and
	 * otherwise the object as far as it was prepared.
	 */
	public WorkoutData getNewWorkoutFromTemplate(String templateID) {
		WorkoutData data = null;
		try
		{
			
			//Load template
			data = getWorkout(templateID,false,true);
			
			// assign new ids to the workout and all of its children
				
			data = assignNewGuids(data);			
			data.WorkoutType = WorkoutType_Workout;	
			// The name comes from WorkoutJournalLib rather than from the template.
			data.Name = new WorkoutJournalLib().getWorkoutName();
			data.fromTemplate = true;
			// getWorkout already set this to the template id, and assignNewGuids leaves it
			// untouched. This line sets the same value directly.
			data.ParentWorkoutID = templateID;
								
		}
		catch(Exception ex){
			Log.d("krg", ex.getMessage());
		}
		
		return data;
		
	}
	
	/**
	 * Each row fills a WorkoutSetData, and SelectWorkoutResponse loads that set's responses. Any
	 * exception returns the list built so far.
	 */
	public ArrayList<WorkoutSetData> SelectWorkoutSets(String workoutActivityID)
	{
		ArrayList<WorkoutSetData> workoutSets = new ArrayList<WorkoutSetData>();
		try{
			SQLiteDatabase dbWorkoutData = this.getReadableDatabase();
			String sql="select * from " + 
						Table_WorkoutActivitySet + " s join " + Table_WorkoutActivityResponse + " r on " + 
						"r." + WorkoutActivitySetId + " = s." + WorkoutActivitySetId + " " +
						" where s." + WorkoutActivityId + workoutActivityID + " order by s." + SetNo + " asc";
			Cursor cursor = dbWorkoutData.rawQuery(sql,null);
			if(cursor != null){
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutSetData data = new WorkoutSetData();
					data.WorkoutActivityID = workoutActivityID;
					data.WorkoutActivitySetID = cursor.getString(cursor.getColumnIndexOrThrow("WorkoutActivitySetID"));
					data.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
					data.SetNo = cursor.getInt(cursor.getColumnIndexOrThrow(SetNo));					
					data.DeviceCreateDate  = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
					data.DeviceModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
					data.IsActive = cursor.getInt(cursor.getColumnIndexOrThrow(IsActive));					
					data.WorkoutResponses = SelectWorkoutResponse(data.WorkoutActivitySetID);
					workoutSets.add(data);
				}
			cursor.close();		
			}
		}
		catch(Exception ex)
		{
			
		}
		return workoutSets;
		
	}
	
	/**
	 * Fills WorkoutResponseData objects for one set id. Any exception returns the list built so
	 * far, and it is empty if the query itself fails.
	 */
	public ArrayList<WorkoutResponseData> SelectWorkoutResponse(String workoutSetID)
	{
		ArrayList<WorkoutResponseData> workoutResponses = new ArrayList<WorkoutResponseData>();
		try{
			SQLiteDatabase dbWorkoutData = this.getReadableDatabase();
			String sql="select * from " + 
						Table_WorkoutActivityResponse + " r " +
						" where s." + WorkoutActivitySetId + workoutSetID + " order by s." + SetNo + " asc";
			Cursor cursor = dbWorkoutData.rawQuery(sql,null);
			if(cursor != null){
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutResponseData data = new WorkoutResponseData();
					data.WorkoutActivityResponseID = cursor.getString(cursor.getColumnIndexOrThrow("WorkoutActivityResponseID"));
					data.QuestionID = cursor.getInt(cursor.getColumnIndexOrThrow("QuestionID"));
					data.NumericValue = cursor.getFloat(cursor.getColumnIndexOrThrow(NumericValue));					
					data.TextValue = cursor.getString(cursor.getColumnIndexOrThrow(TextValue));
					data.UnitOfMeasure = cursor.getString(cursor.getColumnIndexOrThrow("unitOfMeasure"));
					data.WorkoutActivitySetID = workoutSetID;
					data.DeviceCreateDate  = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
					data.DeviceModifiedDate  = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));					
					data.IsActive = cursor.getInt(cursor.getColumnIndexOrThrow(IsActive));	
					workoutResponses.add(data);
				}
				cursor.close();
			}
		}
		catch(Exception ex)
		{
			
		}
		return workoutResponses;		
	}

	
	/**
	 * Counts rows whose id column equals id. Callers use the result to choose between insert and
	 * update.
	 */
	private boolean recordExists(SQLiteDatabase db, String tableName, String IdName, String id) {
		double count = 0;
		try
		{
			SQLiteStatement sql = db.compileStatement("select count(*) from " + tableName + 
					" where "+ IdName + " = ?");
			// A null id is bound as NULL. In SQL, = NULL is never true, so a null id always counts
			// as absent and the caller takes the insert path.
			if (id != null)
				sql.bindString(1, id);
			else
				sql.bindNull(1);
			
			count = sql.simpleQueryForLong();
			sql.close();
		}catch (Exception ex){}

		// Any exception, such as an unknown table, leaves count at 0 and reports the row as
		// absent.
		return count>0;
	}	

	/**
	 * Reports whether an incoming modification date is later than the stored one. InsertWorkouts
	 * uses it so older server copies never overwrite newer local rows.
	 */
	private boolean recordShouldBeUpdated(SQLiteDatabase db, String tableName,  String idname, String id, String deviceModifiedDate) {
		boolean shouldupdate = false;
		try
		{
			String sql = "select * from " + tableName + " where "+ idname + " = ?";
	
			Cursor cursor = db.rawQuery(sql, new String[] { id });
			
			if(cursor != null){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					String deviceModifiedDbDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
					// The comparison is on strings. Incoming "B" against stored "A" returns true,
					// and equal strings return false. A NULL stored date or a null incoming date
					// throws, and the catch returns false.
					if(deviceModifiedDate.compareTo(deviceModifiedDbDate) > 0)
						shouldupdate = true;
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			
		}
		return shouldupdate;
	}

	/**
	 * Gives the workout and every activity, set and response a new random UUID, then rewires each
	 * child's link to its parent's new id. It changes the object in place and returns it.
	 * Parent*ID fields, creation dates and sequence numbers are left as they were.
	 */
	public WorkoutData assignNewGuids(WorkoutData data)
	{
		try{

		UUID newID;
		String woId = "";

		
		newID =UUID.randomUUID();
		String id = newID.toString();

		woId = id;
		// One timestamp is used for every node, so the whole copied tree shares the same
		// DeviceModifiedDate.
		String dateModified = Lib.currentDateTime();
		
		data.WorkoutID = id;
		data.DeviceModifiedDate = dateModified;
		data.Uploaded = 0;
		
				
		for(int j=0;j<data.WorkoutActivities.size();j++)
		{
			WorkoutActivityData woa = data.WorkoutActivities.get(j);
			
			//Update workout activity - new id and asign workoutid			
			newID =UUID.randomUUID();
			String waID = newID.toString();
			
			// Activities receive the workout's new id, sets the activity's new id and responses
			// the set's new id. After this, no child points at any row of the source tree.
			woa.WorkoutID = woId;
			woa.WorkoutActivityID = waID;				 
			woa.DeviceModifiedDate = dateModified;
			woa.Uploaded = 0;
			Log.d("krg","Update activity id: " + woa.WorkoutActivityID);
			//Update workout activity sets			

			for(int o=0;o<woa.WorkoutSets.size();o++)
			{
				WorkoutSetData was = woa.WorkoutSets.get(o);
				newID =UUID.randomUUID();
				String setID = newID.toString();
				 
				was.WorkoutActivitySetID = setID;
				was.WorkoutActivityID = waID;
				was.DeviceModifiedDate = dateModified;
				was.Uploaded = 0;
				Log.d("krg","Update set id: " + was.WorkoutActivitySetID);
				//Update workout activity response
				
				for(int r=0;r< was.WorkoutResponses.size();r++)
				{					
					WorkoutResponseData war = was.WorkoutResponses.get(r);
					newID =UUID.randomUUID();
					String responseID = newID.toString();
					 
					war.WorkoutActivityResponseID = responseID;
					war.WorkoutActivitySetID = setID;
					war.DeviceModifiedDate = dateModified;
					war.Uploaded = 0;
					Log.d("krg","Update response id: " + war.WorkoutActivityResponseID);
				}
			}
		}
		}
		catch(Exception ex)
		{
			Log.d("krg", "Error creating new template: " + ex.getMessage());
		}
		
		return data;
	}


	/**
	 * Returns active type 1 workouts whose StartTime falls in the half-open range from inclusive
	 * to to exclusive, oldest first. For from 1000 and to 2000, a StartTime of 1000 is included
	 * and 2000 is not. Rows with NULL StartTime never match.
	 */
	public ArrayList<WorkoutData> selectAllWorkoutsByDate(long from, long to)
	{
		ArrayList<WorkoutData> workouts = new ArrayList<WorkoutData>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " +
					"*  from " + Table_Workout +
					" where " +
					IsActive + " = 1 and " +
					StartTime + " >=" + from + " and " +
					StartTime + "<" + to + " and " +
					WorkoutType + "=" + WorkoutType_Workout ;



			Cursor cursor = db.rawQuery(sql + " order by " + StartTime + " asc" , null);
			if(cursor != null){
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutData wo = new WorkoutData();
					wo.WorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));
					wo.Name = cursor.getString(cursor.getColumnIndexOrThrow(Name));
                    wo.StartDate = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
                    wo.EndDate = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));
                    wo.StartTime = cursor.getLong(cursor.getColumnIndexOrThrow(StartTime));
                    wo.EndTime = cursor.getLong(cursor.getColumnIndexOrThrow(EndTime));
                    wo.AppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(AppointmentId));
                    wo.ParentAppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(ParentAppointmentId));
                    wo.ParentWorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(ParentWorkoutID));

					workouts.add(wo);
				}
			}
			// On an exception the list is returned with the rows read so far.
			cursor.close();
		}
		catch(Exception ex)
		{
			Log.d("la", ex.getMessage());
		}
		return workouts;
	}

    /**
     * Applies a batch of sync records. Only records whose table is "PT" are handled: action "a"
     * upserts a PTCalendar row by SourceId, and "d" deletes it. It returns 0 when the batch is
     * processed, and -1 when the database is null or a record's data is not valid JSON.
     */
    public int DataSync(ArrayList<SyncData> deletedData) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null)
            return -1;

        for (int r=0;r<deletedData.size();r++) {
            JSONObject jo;
            SyncData data = deletedData.get(r);
            try {
                // A JSON parse failure returns -1 at once. Records applied earlier in the batch
                // stay applied, and later ones are not processed.
                jo = new JSONObject(data.data);

                if(data.table.equalsIgnoreCase("PT")) {
                    // PT calendar entries

                    if (data.action.equalsIgnoreCase("a")) {
                        try {
                            ContentValues newValues = new ContentValues();
                            newValues.put(EventTypeId, jo.getInt(EventTypeId));
                            newValues.put(EventDescription, jo.getString(EventDescription));
                            newValues.put(ClubId, jo.getInt(ClubId));
                            newValues.put(ClubName, jo.getString(ClubName));
                            newValues.put(StartDate, jo.getString(StartDate));
                            newValues.put(EndDate, jo.getString(EndDate));
                            newValues.put(Notes, jo.getString(Notes));
                            newValues.put(InstructorName, jo.getString(InstructorName));
                            // IsFuture is read from JSON as a string and stored as given.
                            // DeleteFuturePT later compares the column with 1.
                            newValues.put(IsFuture, jo.getString(IsFuture));


                            // If either date does not parse, getTime() is called on null and
                            // throws. The inner catch logs it and the record is skipped.
                            newValues.put(StartTime, Lib.getDateFromAPIDate(jo.getString(StartDate)).getTime());
                            newValues.put(EndTime, Lib.getDateFromAPIDate(jo.getString(EndDate)).getTime());

                            // The update matches on SourceId first. SourceId is added to the
                            // values only for the insert, which runs when no existing row was
                            // changed.
                            long result = db.update( Table_PTCalendar, newValues, SourceId + "=" +  jo.getInt(SourceId), null);
                            if(result == 0) {
                                newValues.put(SourceId, jo.getInt(SourceId));
                                result = db.insert(Table_PTCalendar, null, newValues);
                            }
                        } catch (Exception ex) {
                            Log.d("category insert", ex.getMessage());
                        }
                    }
                    else if(data.action.equalsIgnoreCase("d")) {
                        try {

                            // The delete and any failure in it are logged but do not stop the
                            // batch.
                            db.execSQL("delete from " + Table_PTCalendar + " where " + SourceId +  "=" + jo.getInt(SourceId));
                        } catch (Exception ex) {
                            Log.d("PT Calendar insert", ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Deletes every PTCalendar row with IsFuture 1. It returns true even when no row matched, and
     * false only on an exception.
     */
    public boolean DeleteFuturePT()
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues newValues = new ContentValues();
            db.delete(Table_PTCalendar, IsFuture + " = 1", null);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Soft-deletes a workout: IsActive 0, DeviceModifiedDate now and Uploaded 0 on the workout and
     * on every child reached through the loaded tree. It returns true when the workout row was
     * updated, and child update results are not checked.
     */
    public boolean deleteWorkout(String workoutID)
	{
		try
		{
			ContentValues newValues = new ContentValues();
					
			SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

			// The tree is loaded before the update so the child ids are known. Responses missing
			// from getWorkout's question joins are not in this tree, so they are not marked.
			WorkoutData data = this.getWorkout(workoutID,false);
			
			// workout data base record
			newValues.put(IsActive, 0);
			newValues.put(DeviceModifiedDate, Lib.currentDateTime());
			newValues.put(Uploaded, 0);

			String where = WorkoutId + " = ?";
			
			// The same values object is reused for every table, so all children get the identical
			// modified time.
			if (dbWorkoutData.update(Table_Workout, newValues, where, new String[] { workoutID }) > 0) {

				for(int j =0;j< data.WorkoutActivities.size(); j++) {

					WorkoutActivityData woa = data.WorkoutActivities.get(j);
					where = WorkoutActivityId + " = ?";
					dbWorkoutData.update(Table_WorkoutActivity, newValues, where, new String[] { woa.WorkoutActivityID });

					for (int k = 0; k < woa.WorkoutSets.size(); k++) {

						WorkoutSetData was = woa.WorkoutSets.get(k);
						where = WorkoutActivitySetId + " = ?";
						dbWorkoutData.update(Table_WorkoutActivitySet, newValues, where, new String[] { was.WorkoutActivitySetID });

						for (int l= 0; l < was.WorkoutResponses.size(); l++) {

							WorkoutResponseData war = was.WorkoutResponses.get(l);
							where = WorkoutActivityResponseId + " = ?";
							dbWorkoutData.update(Table_WorkoutActivityResponse, newValues, where, new String[] { war.WorkoutActivityResponseID });
						}
					}
				}

				return true;
			}
		}
		catch(Exception ex)
		{
		}
		
		return false;
	}

	/**
	 * Returns PT calendar rows whose StartTime falls in the half-open range from inclusive to to
	 * exclusive, oldest first. Each row is mapped into a WorkoutData with WorkoutType set to 3.
	 */
	public ArrayList<WorkoutData> selectPTCalendarsByDate(long from, long to)
	{
		ArrayList<WorkoutData> workouts = new ArrayList<WorkoutData>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " +
					SourceId + ", " +
					EventDescription + "," +
					ClubId + ", " +
					ClubName + ", " +
					StartDate + ", " +
					EndDate + ", " +
					StartTime + ", " +
					EndTime + ", " +
					Notes + ", " +
					InstructorName + ", " +
					IsFuture +
					" from " + Table_PTCalendar +
					" where " + StartTime + " >=" + from + " and " +
					StartTime + "<" + to ;



			Cursor cursor = db.rawQuery(sql + " order by " + StartTime + " asc" , null);
			if(cursor != null){
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WorkoutData wo = new WorkoutData();
					wo.SourceID = cursor.getInt(cursor.getColumnIndexOrThrow(SourceId));
					wo.Name = cursor.getString(cursor.getColumnIndexOrThrow(EventDescription));
					// ClubName is carried in LocationName, and EventDescription in Name, so PT
					// entries can be shown alongside workouts.
					wo.LocationName = cursor.getString(cursor.getColumnIndexOrThrow(ClubName));
					wo.ClubID = cursor.getInt(cursor.getColumnIndexOrThrow(ClubId));
					wo.StartDate = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
					wo.EndDate = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));
					wo.StartTime = cursor.getLong(cursor.getColumnIndexOrThrow(StartTime));
					wo.EndTime = cursor.getLong(cursor.getColumnIndexOrThrow(EndTime));
					wo.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
					wo.InstructorName = cursor.getString(cursor.getColumnIndexOrThrow(InstructorName));
					wo.IsFuture = cursor.getInt(cursor.getColumnIndexOrThrow(IsFuture));
					wo.WorkoutType = WorkoutType_PT;
					// Runs one extra query per calendar row to find a recorded workout linked to
					// this entry's SourceId.
					wo.PTWorkoutID = SelectWorkoutIDForPT(wo.SourceID);



					workouts.add(wo);
				}
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			Log.d("la", ex.getMessage());
		}
		return workouts;
	}

	/**
	 * Returns the WorkoutId of the earliest-created active type 1 workout whose AppointmentId
	 * equals appointmentId, or "" when there is none. Earliest means lowest DeviceCreateDate in
	 * string order.
	 */
	public String SelectWorkoutIDForPT(int appointmentId) {

		String workoutIDResult = "";
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();


		String sql = "select WorkoutID " +
					 " from " + Table_Workout +
					 " where " + AppointmentId + " = " + appointmentId + " and " +
						WorkoutType + " = " + WorkoutType_Workout + " and " +
						IsActive + " = 1" +
						" order by " + DeviceCreateDate + " asc " +
						" LIMIT 1";

			Cursor cursor = db.rawQuery(sql , null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				workoutIDResult = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));

			}

			cursor.close();
		}
		catch(Exception ex)
		{
			Log.d("la", ex.getMessage());
		}

		return workoutIDResult;
	}

    /**
     * Collects workouts with Uploaded 0, up to the configured limit, each with its full activity,
     * set and response tree, in the API types used for sending. Any exception returns the workouts
     * gathered so far.
     */
    public ArrayList<Workout> SelectWorkoutsToUpload() {

        ArrayList<Workout> workouts = new ArrayList<Workout>();
        // The limit is concatenated into a LIMIT clause. In SQLite a negative LIMIT means no
        // limit.
        int limit = new AppLib().GetFrequency("Workout_DataSyncRecordLimit",App.AppContext());
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // There is no IsActive filter, so soft-deleted workouts that are still pending are
            // sent too, with IsActive false.
            String sql= "select * from " + Table_Workout +  " where " + Uploaded + " = 0 limit " + limit;
            Cursor cursor = db.rawQuery(sql,null);

            if(cursor != null){

                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    Workout workout = new Workout();
                    workout.WorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutId));
                    workout.AppointmentId = cursor.getInt(cursor.getColumnIndexOrThrow(AppointmentId));
                    workout.ParentAppointmentID = cursor.getInt(cursor.getColumnIndexOrThrow(ParentAppointmentId));
                    workout.CardioMinutes = cursor.getInt(cursor.getColumnIndexOrThrow(CardioMinutes));
                    workout.CustomerID = cursor.getInt(cursor.getColumnIndexOrThrow(CustomerId));
                    workout.DeviceCreateDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
                    workout.DeviceModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
                    workout.StartDate = cursor.getString(cursor.getColumnIndexOrThrow(StartDate));
                    workout.EndDate = cursor.getString(cursor.getColumnIndexOrThrow(EndDate));
                    workout.LocationName = cursor.getString(cursor.getColumnIndexOrThrow(LocationName));
                    // NULL LocationName and Notes become "" so the sent object has no nulls in
                    // these fields.
                    if(workout.LocationName == null) workout.LocationName = "";
                    workout.LocationLatitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LocationLatitude));
                    workout.LocationLongitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LocationLongitude));
                    workout.Name = cursor.getString(cursor.getColumnIndexOrThrow(Name));
                    workout.WorkoutMinutes = cursor.getInt(cursor.getColumnIndexOrThrow(WorkoutMinutes));
                    workout.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
                    if(workout.Notes == null) workout.Notes = "";
                    workout.ParentWorkoutID = cursor.getString(cursor.getColumnIndexOrThrow(ParentWorkoutID));
                    // The whole child tree is attached regardless of each child's own Uploaded
                    // value.
                    workout.WorkoutActivities = SelectWorkoutActivitiesToUpload(workout.WorkoutID);
                    workout.IsActive = cursor.getInt(cursor.getColumnIndexOrThrow(IsActive)) == 1;
					workout.WorkoutTypeID = cursor.getInt(cursor.getColumnIndexOrThrow(WorkoutType));
                    workouts.add(workout);
                }
                cursor.close();
            }
        }
        catch(Exception ex) {
           Log.d("la", ex.getMessage());
        }

        return workouts;

    }

    /**
     * Reads every activity of a workout, with its sets and each set's responses, in the API types.
     * It has no catch of its own, so an exception propagates to SelectWorkoutsToUpload's catch.
     * SeqNo and SetNo are sent as stored, not renumbered as in getWorkout.
     */
    public ArrayList<WorkoutActivity> SelectWorkoutActivitiesToUpload(String WorkoutID)
    {
        ArrayList<WorkoutActivity> workoutActivities = new ArrayList<WorkoutActivity>();
        String sql = "select * from " + Table_WorkoutActivity + " where " + WorkoutId + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { WorkoutID });

        if (cursor != null) {

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                WorkoutActivity woActivity = new WorkoutActivity();
                woActivity.WorkoutActivityID = cursor.getString(cursor.getColumnIndexOrThrow(WorkoutActivityId));
                woActivity.WorkoutID = WorkoutID;
                woActivity.ActivityID = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityId));
                woActivity.Description = cursor.getString(cursor.getColumnIndexOrThrow(Description));
                woActivity.DeviceCreateDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceCreateDate));
                woActivity.DeviceModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow(DeviceModifiedDate));
                woActivity.Notes = cursor.getString(cursor.getColumnIndexOrThrow(Notes));
                woActivity.SeqNo = cursor.getInt(cursor.getColumnIndexOrThrow(SeqNo));
                woActivity.IsActive = cursor.getInt(cursor.getColumnIndexOrThrow(IsActive)) == 1;
                woActivity.ParentWorkoutActivityID = cursor.getString(cursor.getColumnIndexOrThrow(ParentWorkoutActivityID));

                //get sets for activity
                String sql2 = "select * from " + Table_WorkoutActivitySet + " where " + WorkoutActivityId + " = ?";
                Cursor cursor2 = db.rawQuery(sql2, new String[] { woActivity.WorkoutActivityID });

                if (cursor2 != null) {

                    for (cursor2.moveToFirst(); !cursor2.isAfterLast(); cursor2.moveToNext()) {
                        WorkoutSet woSet = new WorkoutSet();
                        woSet.WorkoutActivitySetID = cursor2.getString(cursor2.getColumnIndexOrThrow(WorkoutActivitySetId));
                        woSet.WorkoutActivityID = cursor2.getString(cursor2.getColumnIndexOrThrow(WorkoutActivityId));
                        woSet.SetNo = cursor2.getInt(cursor2.getColumnIndexOrThrow(SetNo));
                        woSet.Notes = cursor2.getString(cursor2.getColumnIndexOrThrow(Notes));
                        woSet.DeviceCreateDate = cursor2.getString(cursor2.getColumnIndexOrThrow(DeviceCreateDate));
                        woSet.DeviceModifiedDate = cursor2.getString(cursor2.getColumnIndexOrThrow(DeviceModifiedDate));
                        woSet.ParentWorkoutActivitySetID = cursor2.getString(cursor2.getColumnIndexOrThrow(ParentWorkoutActivitySetID));
                        woSet.IsActive = cursor2.getInt(cursor2.getColumnIndexOrThrow(IsActive)) == 1;

                        //get responses for set
                        String sql3 = "select * from " + Table_WorkoutActivityResponse + " where " + WorkoutActivitySetId + " = ?";
                        Cursor cursor3 = db.rawQuery(sql3, new String[] { woSet.WorkoutActivitySetID });

                        if (cursor3 != null) {
                            for (cursor3.moveToFirst(); !cursor3.isAfterLast(); cursor3.moveToNext()) {
                                WorkoutResponse woResponse = new WorkoutResponse();
                                woResponse.WorkoutActivityResponseID = cursor3.getString(cursor3.getColumnIndexOrThrow(WorkoutActivityResponseId));
                                woResponse.WorkoutActivitySetID = cursor3.getString(cursor3.getColumnIndexOrThrow(WorkoutActivitySetId));
                                woResponse.QuestionID = cursor3.getInt(cursor3.getColumnIndexOrThrow(QuestionId));

                                // This follows the same data-type rule as getWorkout's typed load:
                                // type 3 sends an int-truncated number with empty text, type 4 a
                                // float with empty text, and others send both values as stored.
                                switch (cursor3.getInt(cursor3.getColumnIndexOrThrow(ResponseDataTypeId))) {
                                    case 3:
                                        woResponse.TextValue = "";
                                        woResponse.NumericValue = cursor3.getInt(cursor3.getColumnIndexOrThrow(NumericValue));

                                        break;
                                    case 4:
                                        woResponse.TextValue = "";
                                        woResponse.NumericValue = cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
                                        break;
                                    default:
                                        woResponse.TextValue = cursor3.getString(cursor3.getColumnIndexOrThrow(TextValue));
                                        woResponse.NumericValue = cursor3.getFloat(cursor3.getColumnIndexOrThrow(NumericValue));
                                }


                                woResponse.ParentWorkoutActivityResponseID = cursor3.getString(cursor3.getColumnIndexOrThrow(ParentWorkoutActivityResponseID));
                                woResponse.UnitOfMeasure = cursor3.getString(cursor3.getColumnIndexOrThrow(UnitOfMeasure));
                                woResponse.DeviceCreateDate = cursor3.getString(cursor3.getColumnIndexOrThrow(DeviceCreateDate));
                                woResponse.DeviceModifiedDate = cursor3.getString(cursor3.getColumnIndexOrThrow(DeviceModifiedDate));
                                woResponse.IsActive = cursor3.getInt(cursor3.getColumnIndexOrThrow(IsActive)) == 1;

                                woSet.WorkoutResponses.add(woResponse);
                            }
                            cursor3.close();
                        }

                        woActivity.WorkoutSets.add(woSet);
                    }
                    cursor2.close();
                }

                workoutActivities.add(woActivity);
            }
            cursor.close();
        }
        return workoutActivities;

    }

    /**
     * Marks a sent workout as uploaded, top-down, with one bulk update per parent id. It returns
     * false as soon as a level changes no rows. Levels already marked before the failure keep
     * Uploaded 1, since there is no transaction.
     */
    public boolean UpdateUploadFlag(Workout workout)
    {
        boolean result = true;
        SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        try {

            newValues.put(Uploaded, 1);
            // The update counts matching rows even if Uploaded was already 1, so a zero count here
            // means the workout id is not in the table.
            long updateCount = dbWorkoutData.update(Table_Workout, newValues, WorkoutId + "=?", new String[] { workout.WorkoutID });
            if(updateCount > 0) {
                if(workout.WorkoutActivities != null && workout.WorkoutActivities.size() > 0) {

                    newValues = new ContentValues();
                    newValues.put(Uploaded, 1);

                    // Marks every activity row of this workout, not only the activities listed in
                    // the object.
                    updateCount = dbWorkoutData.update(Table_WorkoutActivity, newValues, WorkoutId + "=?", new String[] { workout.WorkoutID });
                    if(updateCount> 0){
                        for (WorkoutActivity woa : workout.WorkoutActivities) {
                            if(woa.WorkoutSets != null && woa.WorkoutSets.size() > 0) {

                                newValues = new ContentValues();
                                newValues.put(Uploaded, 1);
                                // Activities sent without sets are skipped. For the others, every
                                // set row of that activity is marked.
                                updateCount = dbWorkoutData.update(Table_WorkoutActivitySet, newValues, WorkoutActivityId + "=?", new String[] { woa.WorkoutActivityID });
                                if (updateCount > 0) {
                                    for (WorkoutSet was : woa.WorkoutSets) {
                                        if(was.WorkoutResponses != null && was.WorkoutResponses.size() > 0) {

                                            newValues = new ContentValues();
                                            newValues.put(Uploaded, 1);

                                            // Sets sent without responses are skipped. A set whose
                                            // responses update no rows makes the method return
                                            // false immediately.
                                            updateCount = dbWorkoutData.update(Table_WorkoutActivityResponse, newValues, WorkoutActivitySetId + "=?", new String[] { was.WorkoutActivitySetID });
                                            if (updateCount <= 0)
                                                return false;
                                        }
                                    }
                                }
                                else
                                    return false;
                            }
                        }
                    }
                    else
                        return false;
                }
            }
            else
                return false;

        } catch (Exception ex) {
            result = false;
        }

        return  result;
    }


    /**
     * Writes received workouts with Uploaded 1 so they are not queued for upload again. A new row
     * is inserted, and an existing row is replaced only when the incoming DeviceModifiedDate is
     * later. The first exception stops the loop and returns false, leaving the remaining workouts
     * unwritten.
     */
    public boolean InsertWorkouts(ArrayList<Workout> workouts)
    {
        SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

        // One ContentValues object is reused across workouts. Every key is put again on each pass
        // except the two time columns, which are handled below.
        ContentValues newValues = new ContentValues();
        MyZone myzone = (MyZone) new Util().LoadObject(App.AppContext(), "myzone");
        boolean shared = false;
        if(myzone != null && myzone.IsEmployee == 1)
            shared = true;


        for (Workout workout: workouts) {


            try {
                if(shared)
                    newValues.put("IsShared",1);
                else
                    newValues.put("IsShared", 0);

                // workout data base record
                newValues.put(WorkoutId, workout.WorkoutID);
                newValues.put(Name, workout.Name);
                newValues.put(AppointmentId, workout.AppointmentId);
                newValues.put(ParentAppointmentId, workout.ParentAppointmentID);
                newValues.put(LocationName, workout.LocationName);
                newValues.put(LocationLatitude, workout.LocationLatitude);
                newValues.put(LocationLongitude, workout.LocationLongitude);
                newValues.put(StartDate, workout.StartDate);
                newValues.put(EndDate, workout.EndDate);

                Date dtStart = Lib.getDateFromAPIDate(workout.StartDate);
                Date dtEnd = Lib.getDateFromAPIDate(workout.EndDate);

                if (dtStart != null) {
                    newValues.put(StartTime, dtStart.getTime());
                } else {
                    // The key is removed so that a previous workout's millisecond value is not
                    // written onto this one when its date does not parse.
                    newValues.remove(StartTime);
                }

                if (dtEnd != null) {
                    newValues.put(EndTime, dtEnd.getTime());
                } else {
                    newValues.remove(EndTime);
                }

                newValues.put(CustomerId, workout.CustomerID);
                newValues.put(this.CardioMinutes, workout.CardioMinutes);
                newValues.put(this.WorkoutMinutes, workout.WorkoutMinutes);
                newValues.put(WorkoutType, workout.WorkoutTypeID);
                newValues.put(IsActive, workout.IsActive);
                newValues.put(this.Notes, workout.Notes);
                newValues.put(ParentWorkoutID, workout.ParentWorkoutID);

                //upload sync true
                newValues.put(Uploaded, 1);

                //is featured
                newValues.put("IsFeatured", workout.IsFeatured);

                newValues.put(DeviceCreateDate, workout.DeviceCreateDate);
                newValues.put(DeviceModifiedDate, workout.DeviceModifiedDate);

                // The insert result is not checked, so a failed insert still lets the method
                // return true.
                if (!recordExists(dbWorkoutData, Table_Workout, WorkoutId, workout.WorkoutID)) {

                    dbWorkoutData.insert(Table_Workout, null, newValues);
                } else {

                    if (recordShouldBeUpdated(dbWorkoutData, Table_Workout, WorkoutId, workout.WorkoutID, workout.DeviceModifiedDate)) {
                        String where = WorkoutId + " = ?";
                        dbWorkoutData.update(Table_Workout, newValues, where, new String[] { workout.WorkoutID });
                    }
                }
            } catch (Exception e) {
                Log.d("la", "saveWorkout: " + e.getMessage());
                return false;
            }
        }

        return true;

    }

    /**
     * Upserts received activities with Uploaded 1. Unlike InsertWorkouts, an existing row is
     * always overwritten, with no date comparison. It returns false at the first item that fails,
     * and true for an empty list.
     */
    public boolean InsertWorkoutActivities(ArrayList<WorkoutActivity> workoutActivities)
    {
        // keeps the result of the last successful write when a later item throws
        boolean success = false;
        SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();

        for (WorkoutActivity woa: workoutActivities) {

            try {
                newValues.put(WorkoutActivityId, woa.WorkoutActivityID);
                newValues.put(WorkoutId, woa.WorkoutID);
                newValues.put(SeqNo, woa.SeqNo);
                newValues.put(ActivityId, woa.ActivityID);
                newValues.put(Description, woa.Description);
                newValues.put(Notes, woa.Notes);
                newValues.put(DeviceModifiedDate, woa.DeviceModifiedDate);
                newValues.put(IsActive, woa.IsActive);
                newValues.put(ParentWorkoutActivityID, woa.ParentWorkoutActivityID);
                newValues.put(Uploaded, 1);

                if (!recordExists(dbWorkoutData, Table_WorkoutActivity, WorkoutActivityId, woa.WorkoutActivityID)) {
                    // Same date rule as saveWorkoutActivity: on insert the creation date is the
                    // current time and the modified date is the item's creation date.
                    newValues.put(DeviceCreateDate, Lib.currentDateTime());
                    newValues.put(DeviceModifiedDate, woa.DeviceCreateDate);
                    if (dbWorkoutData.insert(Table_WorkoutActivity, null, newValues) <= 0)
                        success = false;
                    else
                        success = true;
                } else {
                    newValues.put(DeviceCreateDate, woa.DeviceCreateDate);
                    newValues.put(DeviceModifiedDate, Lib.currentDateTime());

                    String where = WorkoutActivityId + " = ?";
                    if (dbWorkoutData.update(Table_WorkoutActivity, newValues, where, new String[] { woa.WorkoutActivityID }) <= 0)
                        success =  false;
                    else
                        success = true;

                }
            } catch (Exception e) {
                Log.d("la", "saveWorkoutActivity: " + e.getMessage());
            }

            // A failure stops processing, so later items in the list are never written.
            if (!success)
                return false;
        }

        return true;
    }

    /**
     * Upserts received sets with Uploaded 1, using the same date rules and stop-on-first-failure
     * behavior as InsertWorkoutActivities.
     */
    public boolean InsertWorkoutSets(ArrayList<WorkoutSet> workoutSets)
    {
        // keeps the result of the last successful write when a later item throws
        boolean success = false;


        SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();

        for (WorkoutSet wos : workoutSets) {

            try {
                newValues.put(WorkoutActivitySetId, wos.WorkoutActivitySetID);
                newValues.put(WorkoutActivityId, wos.WorkoutActivityID);
                newValues.put(SetNo, wos.SetNo);

                newValues.put(Notes, wos.Notes);
                newValues.put(DeviceModifiedDate, wos.DeviceModifiedDate);
                newValues.put(IsActive, wos.IsActive);
                newValues.put(ParentWorkoutActivitySetID, wos.ParentWorkoutActivitySetID);
                newValues.put(Uploaded, 1);

                if (!recordExists(dbWorkoutData, Table_WorkoutActivitySet, WorkoutActivitySetId, wos.WorkoutActivitySetID)) {
                    newValues.put(DeviceCreateDate, Lib.currentDateTime());
                    newValues.put(DeviceModifiedDate, wos.DeviceCreateDate);
                    if (dbWorkoutData.insert(Table_WorkoutActivitySet, null, newValues) <= 0)
                        success = false;
                    else
                        success = true;
                } else {
                    newValues.put(DeviceCreateDate, wos.DeviceCreateDate);
                    newValues.put(DeviceModifiedDate, Lib.currentDateTime());

                    String where = WorkoutActivitySetId + " = ?";
                    if (dbWorkoutData.update(Table_WorkoutActivitySet, newValues, where, new String[] { wos.WorkoutActivitySetID }) <= 0)
                        success = false;
                    else
                        success = true;
                }
            } catch (Exception e) {
                Log.d("krg", "saveWorkoutSet: " + e.getMessage());
            }

            if (!success)
                return false;
        }

            return true;
    }

    /**
     * Upserts received responses with Uploaded 1 and stops at the first item that fails. Items
     * before the failure remain written.
     */
    public boolean InsertWorkoutResponse(ArrayList<WorkoutResponse> workoutResponses)
    {
        // keeps the result of the last successful write when a later item throws
        boolean success = false;



        SQLiteDatabase dbWorkoutData = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        for (WorkoutResponse wor : workoutResponses) {

            try {
                newValues.put(WorkoutActivityResponseId, wor.WorkoutActivityResponseID);
                newValues.put(WorkoutActivitySetId, wor.WorkoutActivitySetID);
                newValues.put(QuestionId, wor.QuestionID);
                // The data type is not taken from the incoming response. It is looked up from its
                // question, so a question unknown to the question tables makes this item throw.
                newValues.put(ResponseDataTypeId, getResponseDataTypeID(wor.QuestionID));

                newValues.put(NumericValue, 0);
                newValues.put(TextValue, wor.TextValue);

                newValues.put(TextValue, wor.TextValue);
                newValues.put(NumericValue, wor.NumericValue);


                newValues.put(UnitOfMeasure, wor.UnitOfMeasure);
                newValues.put(IsActive, wor.IsActive);
                newValues.put(ParentWorkoutActivityResponseID, wor.ParentWorkoutActivityResponseID);
                newValues.put(Uploaded, 1);



                if (!recordExists(dbWorkoutData, Table_WorkoutActivityResponse, WorkoutActivityResponseId, wor.WorkoutActivityResponseID)) {
                    newValues.put(DeviceCreateDate, Lib.currentDateTime());
                    newValues.put(DeviceModifiedDate, wor.DeviceCreateDate);
                    if (dbWorkoutData.insert(Table_WorkoutActivityResponse, null, newValues) <= 0)
                        success = false;
                    else
                        success = true;
                } else {
                    newValues.put(DeviceCreateDate, wor.DeviceCreateDate);
                    newValues.put(DeviceModifiedDate, Lib.currentDateTime());

                    String where = WorkoutActivityResponseId + " = ?";
                    if (dbWorkoutData.update(Table_WorkoutActivityResponse, newValues, where, new String[] { wor.WorkoutActivityResponseID }) <= 0)
                        success = false;
                    else
                        success = true;
                }
            } catch (Exception e) {
                Log.d("LA", "InsertWorkoutResponse " + e.getMessage());
            }
            if(!success)
                return false;
        }
        return true;
    }

    /**
     * Finds a question's response data type by joining question, response set, format type and
     * data type tables. It reads from WorkoutLogDBOpenHelper's database rather than this helper's.
     */
    private int getResponseDataTypeID(int questionID)
    {
        int dataTypeID = 0;
        WorkoutLogDBOpenHelper db = WorkoutLogDBOpenHelper.getInstance(context);
        db.open();
        String qry = "select wt.ResponseDataTypeId " +
             "  from WLQ_Question q inner join WLQ_ResponseSet s on s.ResponseSetId = q.ResponseSetId " +
             " inner join WLQ_ResponseFormatType t on t.ResponseFormatTypeId = s.AndroidResponseFormatTypeId " +
             "inner join WLQ_ResponseDataType wt on wt.ResponseDataTypeId = t.DataTypeId " +
             "where q.QuestionId =" + questionID;
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null){
            // The result of moveToFirst is not checked. With no matching row, getInt throws, and
            // the exception propagates to the caller's catch.
            cursor.moveToFirst();
            dataTypeID = cursor.getInt(0);
        }
        if(cursor != null)
            cursor.close();

        return dataTypeID;
    }

}
