package com.garrorex.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Keeps one shared connection to a database file copied from the assets. The file is opened
 * directly by path, not through the helper's own getters, so onCreate and onUpgrade only set
 * flags.
 */
class ScheduleDBOpenHelper extends SQLiteOpenHelper {
	private String DATABASE_PATH = "";

	public static final String DATABASE_NAME = "schedule.db";

	private SQLiteDatabase mDb;


	public static String _lastError = "";

	@SuppressWarnings("unused")
	private boolean mCreateDatabase;

	private static ScheduleDBOpenHelper mInstance;

	private Context _context;

	private boolean mUpdateDatabase;

	public ScheduleDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);

		_context = context;
	}

	// ---sets the database folder and opens the database---
	public void initializeDatabase(String filepath) {

		DATABASE_PATH = filepath;

		if (mDb == null) {
			open();
		}
	}

	/**
	 * Only the first call creates the instance and picks the folder, the parent of the app's
	 * database path. Later calls ignore their context.
	 */
	public static synchronized ScheduleDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ScheduleDBOpenHelper(context);
			// determine the default path
			String path = context.getDatabasePath("x").getParent();
			mInstance.initializeDatabase(path);
		}

		return mInstance;
	}

	public synchronized boolean open() {

		// Makes at most 10 attempts, 62 ms apart, so it gives up after roughly 620 ms. An existing
		// file that was not yet open reports success only on the second pass.
		for (int i = 0; i < 10; i ++) {

			if (doOpen())
				return true;


			try {
				Thread.sleep(62);
			} catch (Exception e) {}
		}

		return false;
	}

	private boolean doOpen() {

		String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;

		boolean ret = (mDb != null) && (mDb.isOpen());

		if (ret == false) {

			try {
				boolean exists = checkdatabase(dbPath);
				if (exists) {
					// opened here, reported as open on the next attempt of open()
					mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} else {
					// copy the bundled database from the assets, then open it

					try {
						_context.getAssets();
						copyDatabase();
						mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					} catch (Exception ex) {
						_lastError = ex.toString();
					}

					ret = (mDb != null) && mDb.isOpen();

				}//end success copy

			} catch (Exception ex) {

			}
		}

		return ret;
	}

	private boolean checkdatabase(String dbPath)
	{
		try
		{
			File f = new File(dbPath);
			boolean retval =  (f.exists());
			return retval;
		}
		catch(SQLiteException sqlite)
		{
			return false;
		}
	}

	/**
	 * Copies the database from the local assets folder to the database folder,
	 * from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDatabase() throws IOException
	{
		//Open your local db as the input stream
		InputStream myInput = _context.getAssets().open(DATABASE_NAME);
		try {
			// Path to the target db
			String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;

			//Open the target db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				//transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;

				// read returns -1 at end of stream, and the loop also stops on a zero-length read.
				while ((length = myInput.read(buffer))>0)
				{
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} finally {
				//Close the streams
				myOutput.close();
			}
		} finally {
			myInput.close();
		}
	}


	// does nothing; the shared database stays open
	@Override
	public void close() {
	}


	public boolean deleteDb() {

		try {
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {}


		String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
		File file = new File(dbPath);

		// A file that does not exist counts as deleted, and an exception while deleting is also
		// reported as success.
		boolean ret = true;
		try {
			if (file.exists())
				ret = SQLiteDatabase.deleteDatabase(file);
		}
		catch(Exception e) {
			ret = true;
		}

		return ret;
	}



	public Date lastUpdateDate() {
		String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;
		File file = new File(dbPath);
		// File.lastModified returns 0 for a missing file, which gives the 1970 epoch date.
		Date lastModDate = new Date(file.lastModified());

		return lastModDate;
	}


	/**
	 * Opens the shared connection if it was never opened or has been closed. Returns null when
	 * opening throws, leaving mDb as it was.
	 */
	public SQLiteDatabase returnDB() throws SQLException
	{
		SQLiteDatabase db = null;
		String dbPath = DATABASE_PATH + "/" + DATABASE_NAME;

		try {

			if (mDb != null) {
				if (mDb.isOpen() == false) {
					mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
			}else {

				mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			}
			db = mDb;
		} catch (SQLException e)
		{
			db = null;
		}


		return db;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		mCreateDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		mUpdateDatabase = true;
	}

	public void closeDb()
	{
		// Closes the shared connection. A later returnDB or open call reopens it.
		mDb.close();
	}

	public SQLiteDatabase DB() {
		return mDb;
	}

	public long getCount() {
		String sql = "select count(*) from ClassSchedule2";
		SQLiteStatement statement = mDb.compileStatement(sql);
		try {
			long i = statement.simpleQueryForLong();
			return i;
		} finally {
			statement.close();
		}

	}
}
