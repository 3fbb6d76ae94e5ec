/*
 * Looks up coordinates by postal code, and finds the nearest postal code to a point, in a SQLite
 * file shipped as an app asset. getInstance copies the asset into the app's files directory when
 * the file is absent (initializeDatabase) and then opens it read-only (open). Every query method
 * reads through the postalDb handle that open sets, so open must run first. getLatitude and
 * getLongitude each run one bound single-value query. getZipCode pulls the rows in a one-degree
 * box around the point, keeps those under 30 miles by the haversine distance in PostalCodes, and
 * returns the closest.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostalCodeDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Directory that holds the database file. initializeDatabase sets it, and copyDatabase and
	 * open both build their paths from it, so it must be set before either runs.
	 */
	private String DATABASE_PATH;
	private SQLiteDatabase postalDb;
	public static final String DATABASE_NAME = "postal.db";
	private final Context context;
	/**
	 * onCreate and onUpgrade set these flags to true, and initializeDatabase resets both to false
	 * when it finds an existing file.
	 */
	private boolean mCreateDatabase;
	private boolean mUpdateDatabase;

	public PostalCodeDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Process-wide instance, assigned only after open has succeeded.
	 */
	private static PostalCodeDBOpenHelper mInstance;

	/**
	 * The shared helper on the postal database in the app's files dir, already opened. It is kept
	 * only once it opened, so a later call tries again.
	 */
	public static synchronized PostalCodeDBOpenHelper getInstance(Context context) {
		if (mInstance != null) return mInstance;
		PostalCodeDBOpenHelper helper = new PostalCodeDBOpenHelper(context.getApplicationContext());
		try {
			helper.initializeDatabase(context.getFilesDir().getPath());
			helper.open();
			mInstance = helper;
		} catch (Throwable e) {
		}
		return helper;
	}

	/**
	 * Makes sure DATABASE_NAME exists under dbPath, copying it from assets when it is missing. An
	 * existing file is left as it is, so a changed asset never replaces it. A failed copy becomes
	 * an Error, which getInstance swallows.
	 */
	public void initializeDatabase(String dbPath) {

		this.DATABASE_PATH = dbPath;
		File dbFile = new File(this.DATABASE_PATH + "/" + DATABASE_NAME);
		if (dbFile.exists()) {
			mCreateDatabase = false;
			mUpdateDatabase = false;
		}else{
			try {
				copyDatabase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}

	}
	/**
	 * Streams the asset into DATABASE_PATH in 1 KB chunks. The nested finally blocks close the
	 * output and then the input, even if a read or write throws.
	 */
	private void copyDatabase() throws IOException{

		//Open the bundled db asset as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		try {

		// Path of the db file to create
		String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;

		//Open the target file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
		// number of bytes actually read.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		} finally {
			myOutput.close();
		}
		} finally {
			myInput.close();
		}
		//Let the open helper open the copied db once
		this.getWritableDatabase().close();
	}
	/**
	 * Opens the file read-only. NO_LOCALIZED_COLLATORS skips the locale collator setup, so the
	 * asset file needs no android_metadata table. A failure is rethrown to the caller as
	 * SQLException.
	 */
	public void open() throws SQLException{
		try {
			//Open the database
			String myPath = DATABASE_PATH + "/" + DATABASE_NAME;

			postalDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException sqle){
			throw sqle;
		}
	}
	public void close() {
		postalDb.close();
	}


	/**
	 * No schema is created here; the flag only records that SQLiteOpenHelper called this method.
	 */
	@Override

	public void onCreate(SQLiteDatabase db) {
		mCreateDatabase = true;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mUpdateDatabase = true;
	}

	//returns latitude
	public double getLatitude(String zipInput)  {
		String query;
		Double d;
		// Without an open handle the method returns 0.0 instead of failing.
		if (postalDb == null) return 0.0;
		try{
			query = "SELECT Latitude FROM PostalCodes WHERE PostalCode = ?";
			SQLiteStatement ss = postalDb.compileStatement(query);
			try {
				ss.bindString(1, String.valueOf(zipInput));
				// simpleQueryForString returns the first column of the first row. When no row
				// matches, it throws SQLiteDoneException, which is a SQLException, so an unknown
				// code yields 0.0 from the catch below.
				d = Double.parseDouble(ss.simpleQueryForString());
			} finally {
				ss.close();
			}
			return d;

		}catch(SQLException sqle){
			d=0.0;
		}
		return d;
	}

	//returns longitude
	public double getLongitude(String zipInput) throws SQLException {
		String query;
		Double d;
		if (postalDb == null) return 0.0;
		try{

			query = "SELECT Longitude FROM PostalCodes WHERE PostalCode = ?";
			SQLiteStatement ss = postalDb.compileStatement(query);
			try {
				ss.bindString(1, String.valueOf(zipInput));
				// This is the same lookup as getLatitude, on the Longitude column, and an unknown
				// code again yields 0.0.
				d = Double.parseDouble(ss.simpleQueryForString());
			} finally {
				ss.close();
			}
			return d;
		}catch(SQLException sqle){
			d = 0.0;
		}
		return d;
	}

	//returns zip from lat, long, or "" when none lies within 30 miles
	public String getZipCode(double lat1, double lon1)
	{

		List<PostalCodes> zipCodes = new ArrayList<PostalCodes>();
		// Prefilters rows to a box of plus or minus one degree around the point before the exact
		// distance check. One degree of latitude is about 69 miles with this earth radius (3958.75
		// times pi over 180), so the box reaches past the 30-mile limit to the north and south.
		String whereClause = 
			"Latitude <= '" + (lat1+1) + "' and Latitude >= '" + (lat1-1)+ "' AND Longitude <= '" + (lon1+1) + "' and Longitude >= '" + (lon1-1) + "'";
		// A null column list returns every column, and cursorToClub reads columns 0, 1 and 2 as
		// code, latitude and longitude, so the table's column order matters.
		Cursor cursor = postalDb.query("PostalCodes", null,
				whereClause, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			PostalCodes zip = cursorToClub(cursor, lat1, lon1);

			// Keeps only rows closer than 30 miles; when none qualify, the method returns an empty
			// string.
			if (zip.getDistance() < 30)
			{
				zipCodes.add(zip);
			}
			cursor.moveToNext();
		}

		// Sorts ascending by distance, so index 0 is the nearest code. Equal distances keep their
		// cursor order because Collections.sort is stable.
		Collections.sort(zipCodes, new Comparator<PostalCodes>() {
			public int compare(PostalCodes c1, PostalCodes c2) {
				return c1.getDistance() < c2.getDistance() ? -1 : c1.getDistance() > c2.getDistance() ? 1 : 0;

			}
		});
		// Make sure to close the cursor
		cursor.close();


		return(zipCodes.isEmpty() ? "" : zipCodes.get(0).getZipCode());
	}


	private PostalCodes cursorToClub(Cursor cursor, double lat1, double lon1) {

		PostalCodes zipCodes;
		zipCodes = new PostalCodes(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), lat1, lon1);

		return zipCodes;
	}

	/**
	 * Pairs a postal code with its distance in miles from the query point, computed once in the
	 * constructor.
	 */
	private class PostalCodes {
		String zipCode;
		double distance;

		public PostalCodes ( String zip, double lat1, double long1, double lat2, double long2 )
		{
			zipCode = zip;
			distance = calculateDistance ( lat1, long1, lat2, long2 );
		}

		// calculate pairwise distance using the Haversine Formula.
		private double calculateDistance ( double lat1, double lng1, double lat2, double lng2 )
		{
			double earthRadius = 3958.75; // in miles, change to 6371 for kilometers

			// Worked example: for two points one degree of latitude apart on the same meridian,
			// dLat is about 0.017453 rad, a is about 7.6e-5, c is about 0.017453, and the distance
			// is about 69.1 miles.
			double dLat = Math.toRadians( lat2 - lat1 );
			double dLng = Math.toRadians( lng2 - lng1 );
			double sindLat = Math.sin( dLat / 2 );
			double sindLng = Math.sin( dLng / 2 );
			double a = Math.pow( sindLat, 2 ) + Math.pow( sindLng, 2 ) * Math.cos( Math.toRadians( lat1 ) ) * Math.cos( Math.toRadians( lat2 ) );
			double c = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );

			double dist = earthRadius * c;
			return dist;
		}


		public String getZipCode ()
		{
			return zipCode;
		}
		public double getDistance ()
		{
			return distance;
		}
	}
}
