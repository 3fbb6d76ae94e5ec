/*
 * Caches employee photos as PNG blobs in a single SQLite table, with one row per employee Id,
 * reached through the shared instance from getInstance. Insert writes or replaces a row and stamps
 * its download and access times. GetPhoto reads the image and bumps the access count and time;
 * when no row exists, it stores a placeholder marked as a dummy photo. GetRefreshList and
 * refreshDummyPhoto compare the stored timestamps with the spans held in the fields, and
 * deleteUnused drops rows not read within a week. The query methods catch their own exceptions and
 * report failure through their return value.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garrorex.lib.Lib;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class EmployeePhotoDBOpenHelper extends SQLiteOpenHelper {

	// Database details
	public static final String DATABASE_NAME = "EmployeePhotos.db";
	/**
	 * Not final: onUpgrade and onDowngrade overwrite it with the version they were given, and it
	 * is read only when the constructor hands it to SQLiteOpenHelper.
	 */
	private static int DATABASE_VERSION =  1;

	private long expirationTime = 864000000; 		// How long before download expires: currently 10 days (in milli-sec)
	/**
	 * Used by GetRefreshList, and by refreshDummyPhoto once a dummy row has been read at least
	 * once.
	 */
	private long dummyImageRetryTime = 86400000;	// currently 1 day (in milli-sec)
	/**
	 * Used by refreshDummyPhoto only while a dummy row's AccessCount is still 0.
	 */
	private long dummyImageRetryShortTime = 30000;	// currently 30 seconds (in milli-sec)
	/**
	 * Compared with LastAccessed in deleteUnused.
	 */
	private long deleteUnusedTime = 604800000; 		// currently 1 week (in milli-sec)
	private SQLiteDatabase mDb;	

	/**
	 * Kept so GetPhoto and InsertDummyPhoto can build the placeholder bitmap.
	 */
	Context context;

	/**
	 * DownloadDate and LastAccessed hold epoch milliseconds; DummyPhoto is 1 for a placeholder and
	 * 0 for a real photo.
	 */
	private static final String Image_TABLE_CREATE =
			"create table " +
					"[Employee] ([Id] INT PRIMARY KEY, [DownloadDate] int, [AccessCount] int, [LastAccessed] int, [DummyPhoto] int, [Image] BLOB)";

	public EmployeePhotoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Image_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion==newVersion)
			return;
		// Any version change, up or down, discards every cached photo instead of migrating it; the
		// table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS Employee");
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion==newVersion)
			return;
		db.execSQL("DROP TABLE IF EXISTS Employee");
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}


	private static EmployeePhotoDBOpenHelper _instance;

	/**
	 * The first Context passed in is kept for the life of the process, and later calls ignore
	 * their argument.
	 */
	public static EmployeePhotoDBOpenHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new EmployeePhotoDBOpenHelper(context);
		}
		return _instance;
	}


	/**
	 * This function converts from a Bitmap to byte array
	 * @param bitmap
	 * @return
	 */
	public static byte[] getBytes(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	/*
	 * Function that converts from a byte array to a bitmap
	 */
	public static Bitmap getImage(byte[] image)
	{
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/*
	 * Updates the photo row for the given employee Id, or inserts it
	 * if no row exists yet.
	 */


	public boolean Insert(int Id, Bitmap bitmap, boolean DummyPhoto)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("Id", Id);
			values.put("Image", getBytes(bitmap));
			values.put("DownloadDate", Calendar.getInstance().getTimeInMillis());
			values.put("AccessCount", 0);
			values.put("DummyPhoto", DummyPhoto ? 1 : 0);
			values.put("LastAccessed", Calendar.getInstance().getTimeInMillis());
			// Updates first so an existing row is overwritten in place; a new row is inserted only
			// when no row matched (result 0). Either path resets AccessCount to 0 and both
			// timestamps to now.
			long result = db.update("Employee", values, "Id=" + Id, null);
			if(result > 0)
				return true;
			// insert returns the new row id, or -1 on error, which falls through to false.
			result = db.insert("Employee", null, values);
			if(result > 0)
				return true;
		}
		catch(Exception Ex)
		{
		}
		return false;
	}

	public boolean InsertDummyPhoto(int Id)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("select Id from Employee where Id = " + Id, null);
	        cursor.moveToFirst();
	        boolean result = false;
			// Only an employee with no row at all gets a placeholder; an existing row, real or
			// dummy, is left alone. The result says whether this call tried to add one, since
			// Insert's own result is not checked.
			if(cursor.getCount() == 0)
			{
				result = true;
				Bitmap dummy = Lib.getCroppedPlaceHolder(context);
				Insert(Id, dummy, true);
			}
			cursor.close();
		    return result;
		}
		catch(Exception Ex)
		{
		}
		return false;
	}
	
	public Bitmap GetPhoto(int Id)
	{
		Bitmap bitmap = null;
		byte[] blob = null;
		String query;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			query = "select image from Employee where Id = " + Id;
			//Select operation : take inputs :1. SQL query
			Cursor cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			// The break makes this run at most once, so it acts as an if on a non-empty cursor.
			while (!cursor.isAfterLast()) {
			  blob = cursor.getBlob(0);
			  bitmap = getImage(blob);
			  break;
			}
			cursor.close();
			// A found row counts as an access. With no row, a dummy row is stored but this call
			// still returns null, so the stored placeholder appears only on later reads.
			if(blob != null)
			{
				db.execSQL("update Employee set " +
					"AccessCount = AccessCount+1, " + 
					"LastAccessed = " + Calendar.getInstance().getTimeInMillis() +
					" where Id = " + Id);
			}
			else
			{
				InsertDummyPhoto(Id);
			
			}
			return bitmap;
		}
		catch (Exception Ex)
		{
			Log.d("krg", Ex.getMessage());
			// On failure the placeholder comes straight from Lib, and the table is not touched.
			return Lib.getCroppedPlaceHolder(context);
		}
	}

	public ArrayList<Integer> GetRefreshList()
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			SQLiteDatabase dbi = this.getWritableDatabase();
			// An Id qualifies if its image is missing or older than expirationTime, or if it is a
			// dummy older than dummyImageRetryTime. For example, with now at 1,000,000,000 ms the
			// 10-day cutoff is 136,000,000, so a photo downloaded at 100,000,000 is listed.
			Cursor cursor = db.rawQuery("select Id from Employee where " +
					"(Image is null or DownloadDate < " + (Calendar.getInstance().getTimeInMillis() - expirationTime) + ") " +
					"   or (DummyPhoto = 1 and DownloadDate < " + (Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime) + ")", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception Ex)
		{
		}
		// On an exception, the ids gathered before it are returned, possibly none.
		return list;
	}

	/**
	 * This function deletes the employee photo specified by Id
	 * @param Id
	 */
	public boolean delete(int Id)
	{
		int i = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "delete from Employee where Id = " + Id;
			// True when at least one row was removed; false when none matched or the call threw.
			i = db.delete("Employee","Id=" + Id,null);
		}
		catch(Exception Ex)
		{
			return false;
		}
		// Return true if the number of rows deleted is greater than 0
		return (i!=0);
	}

	public void deleteUnused()
	{
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			String query;
			ArrayList<Integer> list = new ArrayList<Integer>();
			SQLiteDatabase dbi = this.getWritableDatabase();
			// Gathers all ids and closes the cursor before deleting them one by one. An exception
			// silently stops the remaining deletions.
			Cursor cursor = db.rawQuery("select id from Employee where " +
					"LastAccessed < " + (Calendar.getInstance().getTimeInMillis() - deleteUnusedTime), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
			if(list.size() > 0)
			{
				for(int i=0; i< list.size(); i++)
				{
					// Delete the entry from the database
					query = "delete from Employee where Id = " + list.get(i);
					dbi.execSQL(query);
				}
			}

		}
		catch(Exception Ex)
		{

		}
	}


	/**
	 * Returns true on every path; the query's outcome does not change the result.
	 */
	public boolean IsExpired(int Id)
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select ImageFileName from Employee where " +
					"Id =" + Id + " and DownloadDate < " + (Calendar.getInstance().getTimeInMillis() - expirationTime), null);
			cursor.moveToFirst();
			cursor.isAfterLast();
			cursor.close();
		}
		catch (Exception Ex)
		{
		}
		return true;
	}


	public boolean exists(int Id)
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from Employee where " +
					"id =" + Id, null);
			cursor.moveToFirst();
			// True only when a row with this Id is present; a failing query reports false.
			if (!cursor.isAfterLast()) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		}
		catch (Exception Ex)
		{
			return false;
		}
	}
	
	public boolean isDummyPhoto(int Id)
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select DummyPhoto from Employee where " +
					"id =" + Id, null);
			cursor.moveToFirst();
			// False only for an existing row whose DummyPhoto is 0; a missing row or a failing
			// query both count as dummy.
			if (!cursor.isAfterLast()) 
			{
				if(cursor.getInt(0) != 0)
				{
					cursor.close();
					return true;
				}
				else
				{
					cursor.close();
					return false;
				}
			}
			cursor.close();
			return true;
		}
		catch (Exception Ex)
		{
			return true;
		}	
	}
	
	public boolean refreshDummyPhoto(int Id)
	{
		boolean result = false;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("select DummyPhoto, AccessCount, DownloadDate from Employee where " +
					"id =" + Id, null);
			// No row yields true. A dummy row yields true while it is still within its retry
			// window from DownloadDate: 30 seconds if it was never read, one day otherwise. A real
			// photo yields false.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				if(cursor.getInt(0) != 0)
				{
					int accessCount = cursor.getInt(1);
					long downloadDate = cursor.getLong(2);
					
					if(accessCount == 0)
					{
						// Example: a dummy stored at 1,000,000 with AccessCount 0 gives true at
						// now 1,020,000, since 990,000 < 1,000,000. At 1,040,000 the test fails
						// and the result stays false.
						if (Calendar.getInstance().getTimeInMillis() - dummyImageRetryShortTime < downloadDate)
						{
							result = true;
						}
					}
					else
					{
						if (Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime < downloadDate)
						{
							result = true;
						}
					}
				}
			}
			else
			{
				result = true;
			}
			cursor.close();
		}
		catch (Exception Ex)
		{
		}
		return result;
	}
	
}
