/*
 * Keeps a local SQLite database named Images.db with three favorites tables: Classes, Clubs and
 * Instructors. onCreate builds the tables from the string constants at the bottom of the class.
 * Both upgrade and downgrade drop and rebuild all three tables. getInstance hands out one shared
 * helper. The add methods insert one row each, stamped with the current time, and GetImageBinary
 * reads a single blob from an Image table by two integer keys.
 */
package com.garrorex.garrorex.prototypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

class FavoritesDBOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Images.db";
	/**
	 * Not final: the constructor passes this value to SQLiteOpenHelper, and onUpgrade and
	 * onDowngrade overwrite it with newVersion, so a helper built later in the same process asks
	 * for that newer version.
	 */
	private static int DATABASE_VERSION = 3;
	/**
	 * Filled on the first getInstance call and then returned to every later caller.
	 */
	private static FavoritesDBOpenHelper _instance;
	Context context;
	
	public FavoritesDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	private SQLiteDatabase mDb;

	@Override
	public void onCreate(SQLiteDatabase database) {
		// These three statements run only when the file has no schema yet, which happens on the
		// first getReadableDatabase or getWritableDatabase call.
		database.execSQL(Classes_TABLE_CREATE);
		database.execSQL(Clubs_TABLE_CREATE);
		database.execSQL(Instructors_TABLE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Equal versions need no rebuild, so the tables and their rows are kept.
		if (oldVersion == newVersion) return;
		// Upgrading is destructive: every stored favorite is dropped before onCreate recreates
		// empty tables.
		db.execSQL("DROP TABLE IF EXISTS Classes");
		db.execSQL("DROP TABLE IF EXISTS Clubs");
		db.execSQL("DROP TABLE IF EXISTS Instructors");
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overridden because SQLiteOpenHelper's default onDowngrade throws; here a downgrade
		// rebuilds the tables just like an upgrade.
		if (oldVersion == newVersion) return;
		db.execSQL("DROP TABLE IF EXISTS Classes");
		db.execSQL("DROP TABLE IF EXISTS Clubs");
		db.execSQL("DROP TABLE IF EXISTS Instructors");
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	/**
	 * The first caller's Context is kept for the life of the process, and any Context passed later
	 * is ignored.
	 */
	public static FavoritesDBOpenHelper getInstance(Context context){
		if(_instance == null){
			_instance = new FavoritesDBOpenHelper(context);
		}
		return _instance;
	}
	
	/**
	 * Returns the first matching row's ImageBinary blob, or null when no row matches or any
	 * exception is raised.
	 */
	public byte[] GetImageBinary(int imageID, int ImageTypeID){
		try {
			  SQLiteDatabase db = this.getReadableDatabase(); 

			  // Both keys are ints, so the string can hold only digits and a sign.
			  String selectQuery = "select ImageBinary from Image where ImageID =" + imageID + " and ImageTypeID=" + ImageTypeID;
			  
			  Cursor cursor = db.rawQuery(selectQuery, null);
			  // On an empty result moveToFirst fails and isAfterLast is true, so the method closes
			  // the cursor and returns null.
			  cursor.moveToFirst();
			  if(!cursor.isAfterLast())
			  {
				  byte[] bytes = cursor.getBlob(0);
				  cursor.close();
			      return bytes;
			  }
			  cursor.close();
			  return null;
			  } catch (Exception e) {
			    Log.d("lai", e.getMessage());
			    return null;
			}
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails; any exception is discarded.
	 */
	public long addClass(int ClubId, int ClassId, int ClassDay, String ClassHours){
		try {
			 // Opening for writing can trigger onCreate or onUpgrade first.
			 SQLiteDatabase db = this.getWritableDatabase(); 
			 
			 ContentValues values = new ContentValues();
			 values.put("ClubId", ClubId);
			 values.put("ClassId", ClassId);
			 values.put("ClassDay", ClassDay);
			 values.put("ClassHours", ClassHours);
			 // ModifiedDate holds the current time in epoch milliseconds.
			 values.put("ModifiedDate", Calendar.getInstance().getTimeInMillis());
			 
			 // A class is keyed by club, class, day and hours, so one club can hold several.
			 return db.insert("Classes", null, values);
		} catch (Exception ex) {  }
		return -1;
	}
	
	/**
	 * ClubId is the integer primary key, so adding the same club twice makes db.insert return -1
	 * rather than a second row.
	 */
	public long addClub(int ClubId){
		try {
			 SQLiteDatabase db = this.getWritableDatabase(); 
			 
			 ContentValues values = new ContentValues();
			 values.put("ClubId", ClubId);
			 values.put("ModifiedDate", Calendar.getInstance().getTimeInMillis());
			 
			 return db.insert("Clubs", null, values);
		} catch (Exception ex) {  }
		return -1;
	}
	
	public long addInstructor(int InstructorId){
		try {
			 SQLiteDatabase db = this.getWritableDatabase(); 
			 
			 ContentValues values = new ContentValues();
			 // The column is InstructorIdC, which is the name the Instructors table declares as
			 // its key.
			 values.put("InstructorIdC", InstructorId);
			 values.put("ModifiedDate", Calendar.getInstance().getTimeInMillis());
			 
			 return db.insert("Instructors", null, values);
		} catch (Exception ex) {  }
		return -1;
	}
	
		   //Classes
		   private static final String Classes_TABLE_CREATE =
		                "create table Classes (ClubId int, ClassId int, ClassDay int, ClassHours text, ModifiedDate long, primary key (ClubId, ClassId, ClassDay, ClassHours))";
		   
		   //Clubs
		   private static final String Clubs_TABLE_CREATE =
		                "create table Clubs (ClubId integer primary key, ModifiedDate long)";
		   
		   //Instructors
		   private static final String Instructors_TABLE_CREATE =
		                "create table Instructors (InstructorIdC integer primary key, ModifiedDate long)";
}
