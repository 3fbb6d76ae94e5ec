/*
 * Gives the app read access to a bundled SQLite club database: clubs, opening and holiday hours,
 * amenities, leagues, weekly class schedules with per-date changes, instructors, app settings,
 * links, achievements and homepage layout. One shared instance from getInstance holds the open
 * connection in mDb. initializeDatabase must set the folder before open(), which opens club.db
 * there or, when the file is absent, first copies it from the app assets. Many searches chain: a
 * point or city search yields clubs, GetNearestClubIDs or placeholders turns them into an IN list,
 * and class, amenity, league or schedule queries then filter by it.
 */
package com.garrorex.app;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.App;
import com.garrorex.garrorex.achievement.AchievementCategory;
import com.garrorex.garrorex.achievement.AchievementType;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomePageSuggestedClasses;
import com.garrorex.lib.Lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Only the lifecycle hooks and getWritableDatabase come from SQLiteOpenHelper; every query goes
 * through mDb, which is opened directly from DATABASE_PATH by doOpen or returnDB.
 */
public class ClubDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and reused afterwards, so it keeps the Context passed
	 * by that first caller.
	 */
	private static ClubDBOpenHelper mInstance = null;
	public static final String DATABASE_NAME = "club.db";

	/**
	 * Folder that holds club.db. It stays null until initializeDatabase runs, and string
	 * concatenation would then build the path "null/club.db".
	 */
	private String DATABASE_PATH;
	/**
	 * Projection map for getLikeCityNames. It is built once when the class loads because the map
	 * never changes.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	/**
	 * Set only by the onUpgrade callback and the onCreate callback below.
	 */
	private boolean mUpdateDatabase;
	private boolean mCreateDatabase;

	/**
	 * The connection shared by every query method. Methods that check it return an empty result
	 * while it is null, so open() or returnDB() must succeed first.
	 */
	private SQLiteDatabase mDb;

	private Context _context;

	/**
	 * Registers club.db at version 1 with SQLiteOpenHelper. That machinery is reached only through
	 * getWritableDatabase in copyDatabase.
	 */
	public ClubDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this._context = context;
	}

	/**
	 * Must run before open() or returnDB(), because both build the file path from this folder.
	 */
	public void initializeDatabase(String path) {
		DATABASE_PATH = path;
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create an instance.
	 * After the first call the context argument is ignored.
	 */
	public static synchronized ClubDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ClubDBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Makes up to 10 attempts with a 62 ms pause after each failure, so it gives up after about
	 * 620 ms and returns false.
	 */
	public boolean open() {
		// retry the open up to 10 times
		for (int idx = 0; idx < 10; idx++) {
			if (doOpen()) {
				return true;
			}
			try {
				// An interrupt only cuts this pause short; the loop still goes on to the next
				// attempt.
				Thread.sleep(62);
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Returns true when the connection is already open or a fresh open succeeds. A missing file
	 * triggers one copy from the assets followed by another open.
	 */
	private boolean doOpen() {
		String path = DATABASE_PATH + "/" + DATABASE_NAME;
		boolean ret = false;
		// A closed connection is reopened here, but ret stays false. The retry loop in open() then
		// calls again, finds it open, and returns true on the second pass.
		if (mDb != null) {
			if (mDb.isOpen()) {
				ret = true; // already open;
			} else {
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		} else {
			// The first open of a new connection. Any failure, such as a missing or unreadable
			// file, goes to the catch below.
			try {
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (mDb != null) {
					ret = true;
				}
			} catch (Exception e) {
				// database missing: copy it from the assets and try again
				if (!checkdatabase(path)) {
					// Reached only when no file exists at the path. If the file exists but would
					// not open, nothing is copied and ret stays false, so open() retries the same
					// failure.
					try {
						_context.getAssets();
						copyDatabase();
						mDb = SQLiteDatabase.openDatabase(path, null,
								SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						if (mDb != null) {
							ret = true;
						}
					} catch (Exception e1) {
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Tests only that a file exists at the path. It does not check that the file is a valid SQLite
	 * database.
	 */
	private boolean checkdatabase(String path) {
		boolean checkdb = false;
		String myPath = path;
		try {
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {

		}
		return checkdb;
	}

	/**
	 * Streams the asset club.db into DATABASE_PATH/club.db, overwriting any file already there.
	 * The nested finally blocks close the output and then the input even when a read or write
	 * throws, and the IOException still reaches doOpen.
	 */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = _context.getAssets().open(DATABASE_NAME);
		try {

		// Path of the database file to write
		String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;

		// Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which stops the copy. Each pass writes exactly
		// the number of bytes read, so the last partial block is not padded.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		} finally {
			myOutput.close();
		}
		} finally {
			myInput.close();
		}
		// Opening and closing the database that SQLiteOpenHelper manages under DATABASE_NAME lets
		// it run its version check, which calls onCreate or onUpgrade as needed.
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();

	}

	/**
	 * Opens like doOpen but with no asset copy and no retry. It sets mDb as well and returns null
	 * when the open throws an SQLException.
	 */
	public SQLiteDatabase returnDB() throws SQLException {
		SQLiteDatabase db = null;
		String path = DATABASE_PATH+"/"+ DATABASE_NAME;
		try {

			if(mDb!=null){
			if (mDb.isOpen() == false) {
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			}
			}
			else{
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				
			}
			db = mDb;

		} catch (SQLException sqle2) {

		}

		return db;

	}

	/**
	 * Only raises a flag and creates no tables; the schema and data come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		mCreateDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mUpdateDatabase = true;
	}

	/**
	 * Left empty on purpose: callers that close the helper must not close the shared mDb that
	 * every other screen uses.
	 */
	@Override
	public void close() {
		// the shared database is kept open
	}

	/**
	 * Null until a successful open().
	 */
	public SQLiteDatabase DB() {
		return mDb;
	}

	/**
	 * Clubs whose CountryCode is exactly 'CAN', in table order and with no distance set. Returns
	 * an empty list when not opened.
	 */
	public List<Club> getCanadianClubs() {
		List<Club> members = new ArrayList<Club>();
		Club member;
		String where = "CountryCode = 'CAN'";
		Cursor cursor = null;
		if (mDb != null) {
			// Passing null for the columns returns every column. cursorToClub reads them by
			// position, so the Club table's column order must match.
			cursor = mDb.query("Club", null, where, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor);
					members.add(member);
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return members;
	}

	/**
	 * Has no null check, so it must be called after a successful open(); with mDb null it throws a
	 * NullPointerException.
	 */
	public long getCount() {
		String cityQuery = "SELECT COUNT(*) FROM Club";

		SQLiteStatement statement = mDb.compileStatement(cityQuery);
		try {
			long count = statement.simpleQueryForLong();
			return count;
		} finally {
			statement.close();
		}
	}

	/**
	 * If several rows share the id, the loop keeps the last one. Returns null when no row matches
	 * or the database is not open.
	 */
	public Club getClubByClubID(String ClubID) {
		Cursor cursor = null;
		Club club = null;
		String Query = "SELECT * FROM Club WHERE CLUB_ID = ?";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, new String[] { ClubID });
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					club = cursorToClub(cursor);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return club;
	}

	/**
	 * Builds a ClassInfo from the first seven Class columns by position, so that column order must
	 * match the ClassInfo constructor. Returns the last matching row, or null.
	 */
	public ClassInfo getClassByClassID(int classID) {
		ClassInfo classinfo;
		classinfo = null;
		Cursor cursor = null;
		String Query = "SELECT * FROM Class WHERE CLASSES_ID = '" + classID
				+ "'";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					classinfo = new ClassInfo(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getInt(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6));
					cursor.moveToNext();
				}
			}
		}
		return classinfo;
	}

	/**
	 * Every club in table order, built without a reference point.
	 */
	public List<Club> getAllClubs() {
		List<Club> members = new ArrayList<Club>();
		Club member;
		Cursor cursor = null;
		if (mDb != null) {
			cursor = mDb.query("Club", null, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor);

					members.add(member);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * A cheap SQL box of plus or minus one degree around the point comes first. Each club in it
	 * gets its distance computed from the point, and only clubs under the saved search radius are
	 * kept, nearest first. Example: lat 43.7 keeps LAT from 42.7 to 44.7.
	 */
	public List<Club> getNearestClubs(double lat, double lon) {
		Cursor cursor = null;
		AppUtil u = new AppUtil();
		int distance = u.GetSearchRadious(App.AppContext());
		Club member;
		List<Club> members = new ArrayList<Club>();
		double minLat, maxLat, minLong, maxLong;
		minLat = lat - 1;
		maxLat = lat + 1;
		minLong = lon - 1;
		maxLong = lon + 1;
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON <= '" + maxLong + "' and LON >= '" + minLong + "'";
		if (mDb != null) {
			cursor = mDb.query("Club", null, where, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor, lat, lon);

					// Strict less-than, so a club exactly at the radius is left out.
					if (member.getDistance() < distance)
						members.add(member);
					cursor.moveToNext();
				}
				// Collections.sort is stable, so clubs at equal distance keep their table order.
				Collections.sort(members, new Comparator<Club>() {

					@Override
					public int compare(Club l1, Club l2) {

						int result = 0;
						if (l1.getDistance() < l2.getDistance()) {
							result = -1;
						} else if (l1.getDistance() > l2.getDistance()) {
							result = 1;
						}
						return result;
					}
				});

				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Uses the box the caller passes instead of plus or minus one degree, sorts every club in it
	 * by distance from lat/lon and returns at most the 20 nearest. Example: 35 clubs in the box
	 * give the 20 nearest; 7 give all 7.
	 */
	public List<Club> getNearestClubs(double lat, double lon, double maxLat,
			double maxLong, double minLat, double minLong) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		List<Club> nearMembers = new ArrayList<Club>();
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON <= '" + maxLong + "' and LON >= '" + minLong + "'";
		if (mDb != null) {
			cursor = mDb.query("Club", null, where, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor, lat, lon);
					members.add(member);
					cursor.moveToNext();
				}

				Collections.sort(members, new Comparator<Club>() {

					@Override
					public int compare(Club l1, Club l2) {

						int result = 0;
						if (l1.getDistance() < l2.getDistance()) {
							result = -1;
						} else if (l1.getDistance() > l2.getDistance()) {
							result = 1;
						}
						return result;
					}
				});
				int NearCount;
				NearCount = 20;
				// With fewer than 20 clubs the copy stops at the list size, so get(i) never runs
				// past the end.
				if (members.size() < 20)
					NearCount = members.size();

				for (int i = 0; i < NearCount; i++) {
					nearMembers.add(members.get(i));
				}
				cursor.close();
			}
		}
		return nearMembers;
	}

	/**
	 * The same box filter as getNearestClubs(double, double), but the radius comes from the caller
	 * instead of the saved setting.
	 */
	public List<Club> getNearestClubsByDistance(double lat, double lon,
			double distance) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		double minLat, maxLat, minLong, maxLong;
		minLat = lat - 1;
		maxLat = lat + 1;
		minLong = lon - 1;
		maxLong = lon + 1;
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON <= '" + maxLong + "' and LON >= '" + minLong + "'";
		if (mDb != null) {
			cursor = mDb.query("Club", null, where, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor, lat, lon);

					if (member.getDistance() < distance)
						members.add(member);
					cursor.moveToNext();
				}
				Collections.sort(members, new Comparator<Club>() {

					@Override
					public int compare(Club l1, Club l2) {

						int result = 0;
						if (l1.getDistance() < l2.getDistance()) {
							result = -1;
						} else if (l1.getDistance() > l2.getDistance()) {
							result = 1;
						}
						return result;
					}
				});

				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Every club, unfiltered, with its distance from the point, nearest first.
	 */
	public List<Club> getAllClubs(double lat, double lon) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		if (mDb != null) {
			cursor = mDb.query("Club", null, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor, lat, lon);

					members.add(member);
					cursor.moveToNext();
				}
				Collections.sort(members, new Comparator<Club>() {

					@Override
					public int compare(Club l1, Club l2) {

						int result = 0;
						if (l1.getDistance() < l2.getDistance()) {
							result = -1;
						} else if (l1.getDistance() > l2.getDistance()) {
							result = 1;
						}
						return result;
					}
				});
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * The upper-cased text is compared with "City, State" built in SQL. A match therefore needs
	 * the stored values to be upper case: "toronto, on" is sent as "TORONTO, ON". Clubs are built
	 * with cursorToClubCity, with no point to measure from.
	 */
	public List<Club> getNearestClubs(String city) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();

		city = city.toUpperCase();

		String where = "City || ', ' || State = ?";
		if (mDb != null) {
			cursor = mDb.query("Club", null, where, new String[] { city },
					null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClubCity(cursor, city);
					members.add(member);
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return members;
	}

	/**
	 * Returns every club row in table order, each built by cursorToClub(cursor, city); the city
	 * does not narrow the query.
	 */
	public List<Club> getAllClubs(String city) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		if (mDb != null) {
			cursor = mDb.query("Club", null, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					member = cursorToClub(cursor, city);

					members.add(member);
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return members;
	}

	/**
	 * The distinct classes (name, description, id) scheduled at any club near the point, by name.
	 * The quoted id list from GetNearestClubIDs is pasted into IN (...). With no clubs the list is
	 * empty, and SQLite treats IN () as matching nothing.
	 */
	public ArrayList<AerobicClass> getNearestClasses(double lat, double lon) {

		Cursor cursor = null;
		ArrayList<AerobicClass> members = new ArrayList<AerobicClass>();
		AerobicClass AClass;
		List<Club> clubs = getNearestClubs(lat, lon);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select DISTINCT c.[NAME],c.[DESCRIPTION], c.[CLASSES_ID] from Class c inner join ClassSchedule cs on cs.[CLASSES_ID] = c.[CLASSES_ID]  where cs.[CLUB_ID] IN ("
				+ clubids + ") order by c.[NAME] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AClass = new AerobicClass(cursor.getString(0),
							cursor.getString(1), cursor.getInt(2));
					members.add(AClass);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Like getNearestClasses(double, double), but the clubs come from the caller's radius through
	 * getNearestClubsByDistance.
	 */
	public ArrayList<AerobicClass> getNearestClasses(double lat, double lon,
			int distance) {

		Cursor cursor = null;
		ArrayList<AerobicClass> members = new ArrayList<AerobicClass>();
		AerobicClass AClass;
		List<Club> clubs = getNearestClubsByDistance(lat, lon, distance);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select DISTINCT c.[NAME],c.[DESCRIPTION], c.[CLASSES_ID] from Class c inner join ClassSchedule cs on cs.[CLASSES_ID] = c.[CLASSES_ID]  where cs.[CLUB_ID] IN ("
				+ clubids + ") order by c.[NAME] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AClass = new AerobicClass(cursor.getString(0),
							cursor.getString(1), cursor.getInt(2));
					members.add(AClass);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * Like getNearestClasses(double, double), but the clubs are those of a "City, ST" city as
	 * matched by getNearestClubs(String).
	 */
	public ArrayList<AerobicClass> getNearestClasses(String city) {

		Cursor cursor = null;
		ArrayList<AerobicClass> members = new ArrayList<AerobicClass>();
		AerobicClass AClass;
		List<Club> clubs = getNearestClubs(city);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select DISTINCT c.[NAME],c.[DESCRIPTION], c.[CLASSES_ID] from Class c inner join ClassSchedule cs on cs.[CLASSES_ID] = c.[CLASSES_ID]  where cs.[CLUB_ID] IN ("
				+ clubids + ") order by c.[NAME] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AClass = new AerobicClass(cursor.getString(0),
							cursor.getString(1), cursor.getInt(2));
					members.add(AClass);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * The distinct amenity descriptions at clubs near the point, alphabetical. The left join keeps
	 * a ClubAmenity row with no matching Amenity row, which gives a null description.
	 */
	public ArrayList<String> getNearestAmenities(double lat, double lon) {

		Cursor cursor = null;
		ArrayList<String> amenities = new ArrayList<String>();
		String amenity;

		List<Club> clubs = getNearestClubs(lat, lon);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select distinct a.[Description] from ClubAmenity ca left join Amenity a on a.[AmenityID] = ca. [AmenityID]"
				+ "where ca.[CLUB_ID] IN ("
				+ clubids
				+ ") order by a.[Description] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					amenity = cursor.getString(0);
					amenities.add(amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return amenities;
	}

	/**
	 * Every amenity by description. "Racquetball Courts", matched ignoring case, is renamed by
	 * countries: 3 gives "Racquetball/Squash Courts", 2 gives "Squash Courts", and 1 keeps the
	 * name, so "racquetball courts" becomes "Racquetball Courts". Any other value of countries
	 * leaves the stored text as it is.
	 */
	public ArrayList<Amenity> getAllAmenities(int countries) {

		Cursor cursor = null;
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();
		String description;
		Amenity amenity;

		String Query = "select * from Amenity order by [Description] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					description = cursor.getString(1);
					if (countries == 3
							&& description
									.equalsIgnoreCase("Racquetball Courts"))
						description = "Racquetball/Squash Courts";
					if (countries == 2
							&& description
									.equalsIgnoreCase("Racquetball Courts"))
						description = "Squash Courts";

					if (countries == 1
							&& description
									.equalsIgnoreCase("Racquetball Courts"))
						description = "Racquetball Courts";

					amenity = new Amenity(cursor.getInt(0), description);
					amenities.add(amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return amenities;
	}

	/**
	 * The city form of getNearestAmenities, with the clubs taken from getNearestClubs(String).
	 */
	public ArrayList<String> getNearestAmenities(String city) {

		Cursor cursor = null;
		ArrayList<String> amenities = new ArrayList<String>();
		String amenity;

		List<Club> clubs = getNearestClubs(city);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select distinct a.[Description] from ClubAmenity ca left join Amenity a on a.[AmenityID] = ca. [AmenityID]"
				+ "where ca.[CLUB_ID] IN ("
				+ clubids
				+ ") order by a.[Description] asc";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					amenity = cursor.getString(0);
					amenities.add(amenity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return amenities;
	}

	/**
	 * DISTINCT runs on the raw sport codes before they are translated, so "BB" and "bb" both give
	 * "Basketball" and it appears twice. A code outside bb, rb, sq and vb adds an empty string
	 * rather than being skipped.
	 */
	public ArrayList<String> getNearestLeagues(double lat, double lon) {

		Cursor cursor = null;
		ArrayList<String> leagues = new ArrayList<String>();
		String league;

		List<Club> clubs = getNearestClubs(lat, lon);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select distinct [Sport] from League ca " + " where "
				+ "ca.[CLUB_ID] IN (" + clubids + ") ";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					league = "";
					if (cursor.getString(0).equalsIgnoreCase("bb"))
						league = "Basketball";
					else if (cursor.getString(0).equalsIgnoreCase("rb"))
						league = "Racquetball";
					else if (cursor.getString(0).equalsIgnoreCase("sq"))
						league = "Squash";
					else if (cursor.getString(0).equalsIgnoreCase("vb"))
						league = "Volleyball";
					leagues.add(league);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return leagues;
	}

	/**
	 * The city form of getNearestLeagues, with the same code-to-name mapping and the same empty
	 * entries for unknown codes.
	 */
	public ArrayList<String> getNearestLeagues(String city) {

		Cursor cursor = null;
		ArrayList<String> leagues = new ArrayList<String>();
		String league;
		List<Club> clubs = getNearestClubs(city);
		String clubids = GetNearestClubIDs(clubs);

		String Query = "select distinct [Sport] from League ca " + " where "
				+ "ca.[CLUB_ID] IN (" + clubids + ") ";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					league = "";
					if (cursor.getString(0).equalsIgnoreCase("bb"))
						league = "Basketball";
					else if (cursor.getString(0).equalsIgnoreCase("rb"))
						league = "Racquetball";
					else if (cursor.getString(0).equalsIgnoreCase("sq"))
						league = "Squash";
					else if (cursor.getString(0).equalsIgnoreCase("vb"))
						league = "Volleyball";
					leagues.add(league);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return leagues;
	}

	/**
	 * For each favorite (class id, club id) pair, in order, looks up the class and club names. It
	 * then lists today's start times there as "Today: " plus times joined by ", ", or "No class
	 * today." when none. A pair whose class or club row is missing gets an "Unknown class"
	 * placeholder with no hours.
	 */
	public FavoriteClasses getFavoriteClasses(FavoriteClasses classes) {

		FavoriteClasses f = new FavoriteClasses();

		String sql;
		Cursor cClass, cTime;
		String hours = "";

		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), the same numbering DAY_ID uses,
		// and is pasted in as text.
		String dayOfWeek = Integer
				.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

		SimpleDateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		for (int idx = 0; idx < classes.size(); idx++) {
			String[] favoriteArgs = new String[] {
					String.valueOf(classes.get(idx).ClassId),
					String.valueOf(classes.get(idx).ClubId) };
			// The class and club are found independently (a cross join), so a pair matches
			// whenever both rows exist, even if that club never schedules the class.
			sql = "select class.classes_id, class.name, club.club_id, club.description from class, club where class.classes_id = ?"
					+ " and club.club_id = ?";
			cClass = mDb.rawQuery(sql, favoriteArgs);
			if (cClass.moveToFirst()) {
				sql = "select distinct t1.Time as START_TIME from ClassSchedule cs JOIN Time t1 on t1.TimeID=cs.START_TIME WHERE CLASSES_ID = ?"
						+ " AND CLUB_ID = ?"
						+ " AND DAY_ID = '"
						+ dayOfWeek
						+ "' ORDER BY START_TIME";
				if (mDb != null) {
					cTime = mDb.rawQuery(sql, favoriteArgs);
					if (cTime.moveToFirst()) {
						hours = "Today: ";
						while (!cTime.isAfterLast()) {
							try {
							Date dt = dfIn.parse(cTime.getString(0));
							// "Today: " is 7 characters, so a longer string means a time has
							// already been added and the next one needs the ", " separator.
							if (hours.length() > 7) {
								hours += ", "
										+ Lib.FormatTimeForSchedule(dt);
							} else {
								hours += Lib.FormatTimeForSchedule(dt);
							}
							} catch (Exception px) {
								
							}
							cTime.moveToNext();
						}
						cTime.close();
					} else {
						hours = "No class today.";
					}
				}
				f.add(new FavoriteClass(cClass.getString(2), cClass.getString(3),
						cClass.getString(0), cClass.getString(1), hours));

			} else {
				f.add(new FavoriteClass(classes.get(idx).ClubId, "",
						classes.get(idx).ClassId, "Unknown class", ""));
			}
			cClass.close();
		}

		return f;
	}

	/**
	 * Builds one line of today's hours per favorite club. Three queries made up front return
	 * today's regular hours (schedule type 1), today's Kids Klub hours (type 2) and today's
	 * holidays for all the clubs together. Each club's text then comes from a holiday that
	 * replaces regular hours or, failing that, from its regular row, followed by its Kids Klub
	 * line.
	 */
	public FavoriteClubs getFavoriteClubs(FavoriteClubs clubs) {

		FavoriteClubs f = new FavoriteClubs();
		String sqlClubs, sqlHours, sqlKidsKlub, sqlHoliday;
		String clubId, name, phone, country;
		int idxClub = 0;

		String dayOfWeek = Integer
				.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

		// The same id array is bound to each of the three queries below, each of which has one
		// placeholder per favorite club.
		String[] clubArgs = new String[clubs.size()];
		for (int idx = 0; idx < clubs.size(); idx++) {
			clubArgs[idx] = String.valueOf(clubs.get(idx).ClubId);
		}
		String clubList = placeholders(clubs.size());

		sqlHours = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN ("
				+ clubList
				+ ")"
				+ " AND SCHEDULE_TYPE_ID = '1' AND DAY_ID = '"
				+ dayOfWeek
				+ "' "
				+ "ORDER BY SCHEDULE_TYPE_ID, DAY_ID ";

		sqlKidsKlub = "SELECT CLUB_ID, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, OPEN24, CLOSED FROM ClubHours ch "
				+ "JOIN Time t1 on t1.TimeID=ch.OPEN_TIME "
				+ "JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "WHERE CLUB_ID IN ("
				+ clubList
				+ ")"
				+ " AND SCHEDULE_TYPE_ID = '2' AND DAY_ID = '"
				+ dayOfWeek
				+ "' "
				+ "ORDER BY SCHEDULE_TYPE_ID, DAY_ID";

		// The holiday joins on country code, so one holiday covers every club in that country.
		// DISTINCT collapses the copies produced when several favorites share a country.
		sqlHoliday = "SELECT DISTINCT ch.Description, ch.CountryCode, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, REGULAR_HOURS, CLOSED, t3.Time AS KK_OPEN_TIME, "
				+ "t4.Time AS KK_CLOSE_TIME, KK_CLOSED, KK_REGULAR_HOURS "
				+ "FROM ClubHoliday ch JOIN Club c ON ch.CountryCode = c.COUNTRYCODE JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "JOIN Time t3 on t3.TimeID=ch.KK_OPEN_TIME JOIN Time t4 on t4.TimeID=ch.KK_CLOSE_TIME "
				+ "WHERE date(ObservedDate) = date('now', 'localtime') AND c.CLUB_ID IN ("
				+ clubList + ") ";

		Cursor cClub, cHours, cKids, cHoliday;
		cHours = mDb.rawQuery(sqlHours, clubArgs);
		cKids = mDb.rawQuery(sqlKidsKlub, clubArgs);
		cHoliday = mDb.rawQuery(sqlHoliday, clubArgs);
		String hours = "";
		boolean regularHours, regularKidsKlubHours;
		SimpleDateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date dt;
		// Any exception, such as a time that will not parse, ends the whole loop. The clubs built
		// so far are still returned.
		try {

			for (idxClub = 0; idxClub < clubs.size(); idxClub++) {

				sqlClubs = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE FROM Club WHERE CLUB_ID = ?";

				cClub = mDb.rawQuery(sqlClubs,
						new String[] { String.valueOf(clubs.get(idxClub).ClubId) });

				// A favorite whose club row no longer exists is skipped and does not appear in the
				// result.
				if (cClub.getCount() > 0) {
					cClub.moveToFirst();

					clubId = cClub.getString(0);
					name = cClub.getString(1);
					phone = cClub.getString(2);
					country = cClub.getString(3);
					int idxHoliday = -1;
					int ct = -1;
					// Leaves cHours on this club's row. If the club has no row for today, the
					// cursor ends past the last row, and the later read in the regular-hours
					// branch throws into the outer catch.
					cHours.moveToFirst();
					while (!cHours.isAfterLast()) {
						ct++;
						if (cHours.getString(0).equals(clubId)) {
							break;
						}
						cHours.moveToNext();
					}

					ct = -1;
					cHoliday.moveToFirst();
					while (!cHoliday.isAfterLast()) {
						ct++;
						// Column 1 is the holiday's country code, so the first holiday for the
						// club's country is chosen.
						if (cHoliday.getString(1).equals(country)) {
							idxHoliday = ct;
							break;
						}
						cHoliday.moveToNext();
					}

					regularHours = true;
					regularKidsKlubHours = true;
					if (idxHoliday > -1) {
						// REGULAR_HOURS "0" means the holiday replaces the normal hours. CLOSED
						// "1" closes both the club and Kids Klub. Otherwise the holiday's own
						// times are used, and KK_CLOSED or KK_REGULAR_HOURS decide the Kids Klub
						// part. Example: REGULAR_HOURS 0, CLOSED 0, KK_CLOSED 0, KK_REGULAR_HOURS
						// 1 gives holiday club hours followed by the regular Kids Klub line.
						if (cHoliday.getString(4).equals("0")) {
							regularHours = false;

							// otherwise use holiday hours
							if (cHoliday.getString(5).equals("1")) {
								hours = "Closed" + "\nKids Klub: Closed";
								regularKidsKlubHours = false;
							} else {
								hours = "Today's Hours: ";
								dt = dfIn.parse(cHoliday.getString(2));
								hours = hours + Lib.FormatTimeForSchedule(dt);
								dt = dfIn.parse(cHoliday.getString(3));
								hours = hours + " - "
										+ Lib.FormatTimeForSchedule(dt);
								if (cHoliday.getString(8).equals("1")) {
									hours = hours + "\nKids Klub: Closed";
									regularKidsKlubHours = false;
								} else {
									if (cHoliday.getString(9).equals("0")) {
										regularKidsKlubHours = false;
										dt = dfIn.parse(cHoliday.getString(6));
										hours = hours + "\nKids Klub: "
												+ Lib.FormatTimeForSchedule(dt);
										dt = dfIn.parse(cHoliday.getString(7));
										hours = hours + " - "
												+ Lib.FormatTimeForSchedule(dt);
									}
								}
							}
						}
					}

					// True when there is no holiday for the country or the holiday keeps regular
					// hours; both cases read the club's row in cHours.
					if (regularHours) {
						// if no holiday hours, then use regular hours
						hours = "Today's Hours: ";
						dt = dfIn.parse(cHours.getString(1));
						hours = hours + Lib.FormatTimeForSchedule(dt);
						dt = dfIn.parse(cHours.getString(2));
						hours = hours + " - " + Lib.FormatTimeForSchedule(dt);

					}

					// Takes the club's first Kids Klub row. If the very next row belongs to the
					// same club, its range is added after ", ". A third range is not read.
					if (regularKidsKlubHours) {
						cKids.moveToFirst();
						while (!cKids.isAfterLast()) {
							if (cKids.getString(0).equals(clubId)) {
								// Column 4 is CLOSED, so a closed Kids Klub day prints "Closed" in
								// place of times.
								if (cKids.getString(4).equals("1")) {
									hours = hours + "\n";
									hours = hours + "Kids Klub: Closed";
								} else {
									dt = dfIn.parse(cKids.getString(1));
									hours = hours + "\n";
									hours = hours + "Kids Klub: "
											+ Lib.FormatTimeForSchedule(dt);
									dt = dfIn.parse(cKids.getString(2));
									hours = hours + " - "
											+ Lib.FormatTimeForSchedule(dt);
								}
								cKids.moveToNext();
								if (!cKids.isAfterLast()) {
									if (cKids.getString(0).equals(clubId)) {
										dt = dfIn.parse(cKids.getString(1));
										hours = hours + ", "
												+ Lib.FormatTimeForSchedule(dt);
										dt = dfIn.parse(cKids.getString(2));
										hours = hours + " - "
												+ Lib.FormatTimeForSchedule(dt);
									}
								}
								break;
							}
							cKids.moveToNext();
						}
					}

					f.add(new FavoriteClub(clubId, name, phone, hours));
					cClub.moveToNext();
				}
				cClub.close();
			}

			cHours.close();
			cKids.close();
			cHoliday.close();

		} catch (Exception e) {

		}
		return f;
	}

	/**
	 * Runs one query per weekday, 1 to 7. Only days that have classes add an entry, labeled "Sun"
	 * to "Sat" and holding that day's classes by start time. j counts the entries added, so get(j
	 * - 1) is the one just created.
	 */
	public ArrayList<AerobicClassSchedule> getClassesByClubId(String clubId) {

		ArrayList<AerobicClassSchedule> schedule = new ArrayList<AerobicClassSchedule>();

		String day = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		int j = 0;
		for (int i = 1; i <= 7; i++) {
			String Query = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID from ClassSchedule cs  "
					+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]  "
					+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
					+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
					+ "where CLUB_ID = ?"
					+ " and Day_ID = '"
					+ i
					+ "' "
					+ "order by t1.Time";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(Query, new String[] { clubId });

				if (cursor != null) {

					if (cursor.getCount() > 0) {
						switch (i) {
						case 1:
							day = "Sun";
							break;
						case 2:
							day = "Mon";
							break;
						case 3:
							day = "Tue";
							break;
						case 4:
							day = "Wed";
							break;
						case 5:
							day = "Thu";
							break;
						case 6:
							day = "Fri";
							break;
						case 7:
							day = "Sat";
							break;
						}
						schedule.add(new AerobicClassSchedule(day));
						j++;
						ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							// A row whose start or end time fails to parse is logged and left out,
							// and the rest of the day is still read.
							try {
								Date startdate = sdf.parse(cursor.getString(2));
								Date enddate = sdf.parse(cursor.getString(3));

								String start = Lib
										.FormatLocalTime(startdate);
								String end = Lib.FormatLocalTime(enddate);
								classes.add(new AerobicClass(cursor.getInt(0),
										cursor.getString(1), start, end,
										clubId, cursor.getInt(4),
										cursor.getString(5), cursor.getString(6),
										cursor.getInt(7), cursor.getString(8),
										cursor.getString(9), cursor.getString(10),
										0L, 0,0,0,0));

							} catch (Exception e) {

								e.printStackTrace();
							}
							cursor.moveToNext();
						}
						schedule.get(j - 1).setClasses(classes);
					}
					cursor.close();

				}
			}
		}
		return schedule;
	}

	/**
	 * Every class of the club for the week, each stamped with the epoch time of its next start, in
	 * ascending order. tm is milliseconds since local midnight, so StartOfToday is today's
	 * midnight in epoch milliseconds.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive2(
			String clubId) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startDt = new Date();
		Calendar dt = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		int tm = ((hour * 60 * 60) + (min * 60) + sec) * 1000 + ms;
		long StartOfToday = cal.getTimeInMillis() - tm;

		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		String Query = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, c.CardioEffort,"
				+ " c.BalanceEffort, c.ToneEffort, c.DanceEffort from ClassSchedule cs  "
				+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]  "
				+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
				+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
				+ "where CLUB_ID = ? "
				+ "order by day_id, t1.Time";

		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(Query, new String[] { clubId });
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						try {

							int classDayId = cursor.getInt(0);
							Date startdate = sdf.parse(cursor.getString(2));
							Date enddate = sdf.parse(cursor.getString(3));
							String start = Lib.FormatLocalTime(startdate);
							String end = Lib.FormatLocalTime(enddate);
							dt.setTime(startdate);
							int startTm = dt.get(Calendar.HOUR_OF_DAY) * 3600 + 
										 dt.get(Calendar.MINUTE) * 60 +
										 dt.get(Calendar.SECOND);
					
							
							// Days ahead to the next occurrence. Example: today Tuesday (3) and a
							// class on Thursday (5) gives 2. A class on Monday (2) gives 7 - 3 + 2
							// = 6. The same weekday starts at 7, meaning next week.
							int dayOffset = 7;

							if (classDayId > dayOfWeek) {
								dayOffset = classDayId - dayOfWeek; 
							}
							else if (classDayId < dayOfWeek) {
								dayOffset = 7 - dayOfWeek + classDayId; 
							}
							else {
								// same day of week
								if (classDayId == dayOfWeek && startTm >= (tm/1000) - 900) {
									dayOffset = 0;
									// The int products stay in range: at most 86,399,000 ms for a
									// start time and 604,800,000 ms for seven days.
									startDt.setTime((long)(startTm * 1000) + StartOfToday + (7 * 86400000) );
									classes.add(new AerobicClass(classDayId,
											cursor.getString(1), start, end, clubId,
											cursor.getInt(4), cursor.getString(5),
											cursor.getString(6), cursor.getInt(7),
											cursor.getString(8), cursor.getString(9),
											cursor.getString(10), startDt.getTime(), 
											cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14)));
								}
							}

							// startDt is reused for every row, but getTime() passes its value as a
							// long, so earlier classes keep their own times.
							startDt.setTime((long)(startTm * 1000) + StartOfToday + (dayOffset * 86400000) );
							classes.add(new AerobicClass(classDayId,
									cursor.getString(1), start, end, clubId,
									cursor.getInt(4), cursor.getString(5),
									cursor.getString(6), cursor.getInt(7),
									cursor.getString(8), cursor.getString(9),
									cursor.getString(10), startDt.getTime(), 
									cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14)));
							
							cursor.moveToNext();

						} catch (Exception e) {
							// Any failure ends the loop without moving the cursor, and the classes
							// read so far are still sorted and returned.
							break;
						}
					}
				}
			}
		}
		Collections.sort(classes, new Comparator<AerobicClass>() {

			@Override
			public int compare(AerobicClass c1, AerobicClass c2) {
				return c1.getStartTm() < c2.getStartTm()?-1:c1.getStartTm()> c2.getStartTm()?1:0;
			}
		});

		return classes;
	}

	/**
	 * The club's next class from now, in the week's order. The query sorts classes already past
	 * this week last, so the first row is the answer. Example: on Wednesday at 10:00, classes Mon
	 * 9:00, Wed 9:00, Wed 18:00 and Fri 7:00 sort as Wed 18:00, Fri 7:00, Mon 9:00, Wed 9:00.
	 */
	public AerobicClass getNextClassByClubIdTimeSensitive(String clubId) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		String Query;
		// Returned unchanged when the club has no class or a time fails to parse.
		AerobicClass aerobicClass = new AerobicClass("0");
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		Date tempDt = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		// The current time of day on the fixed date 1900-01-01, so it can be compared as text with
		// the Time column's values.
		String whereDt = "1900-01-01 " + sdf2.format(tempDt) + ".000";

		Query = "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], "
				+ "cs.CLASSES_ID, cl.NAME, cl.DESCRIPTION, cl.CLASS_CATEGORY_ID, cl.WHAT_TO_BRING, cl.CALORIES, cl.YOUTUBE_ID from ClassSchedule cs  "
				+ "join Class cl on cs.[CLASSES_ID] = cl.[CLASSES_ID]  "
				+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
				+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
				+ "where CLUB_ID = ?  "
				// Classes already past this week (an earlier day, or today before now) sort last,
				// as next week's.
				+ "order by (cs.[DAY_ID] < ? or (cs.[DAY_ID] = ? and t1.[Time] < ?)), day_id, t1.Time";

		String day = Integer.toString(dayOfWeek);
		// The weekday string is bound twice, once for each DAY_ID comparison in the ORDER BY, and
		// whereDt is bound last.
		Cursor cursor = mDb.rawQuery(Query, new String[] { clubId, day, day, whereDt });

		if (cursor != null) {

			// Only the first row is used. The ORDER BY makes it the next class from now.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				try {

					String start = Lib.FormatLocalTime(sdf.parse(cursor
							.getString(2)));
					String end = Lib.FormatLocalTime(sdf.parse(cursor
							.getString(3)));

					aerobicClass = new AerobicClass(cursor.getInt(0),
							cursor.getString(1), start, end, clubId,
							cursor.getInt(4), cursor.getString(5),
							cursor.getString(6), cursor.getInt(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10),0L, 0,0,0,0);

				} catch (Exception e) {
				}
			}
		}

		return aerobicClass;
	}

	/**
	 * For each distinct weekday on which the club runs the class, adds one entry labeled "Sun" to
	 * "Sat" holding that day's sessions by start time. The club's coordinates fill both position
	 * pairs of each AerobicClass.
	 */
	public ArrayList<AerobicClassSchedule> getNearestClubsClassSchedule(
			String clubID, int classID) {

		ArrayList<AerobicClassSchedule> schedule = new ArrayList<AerobicClassSchedule>();

		String day = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		String dayQuery = "select DISTINCT DAY_ID from ClassSchedule cs where cs.[CLASSES_ID] = '"
				+ classID + "' and cs.[CLUB_ID] = ?";
		Cursor cursor = mDb.rawQuery(dayQuery, new String[] { clubID });
		if (cursor != null) {
			cursor.moveToFirst();
			int j = 0;
			while (!cursor.isAfterLast()) {
				// DAY_ID is read as text and parsed. A non-numeric value throws a
				// NumberFormatException out of the method.
				int i = Integer.parseInt(cursor.getString(0));
				switch (i) {
				case 1:
					day = "Sun";
					break;
				case 2:
					day = "Mon";
					break;
				case 3:
					day = "Tue";
					break;
				case 4:
					day = "Wed";
					break;
				case 5:
					day = "Thu";
					break;
				case 6:
					day = "Fri";
					break;
				case 7:
					day = "Sat";
					break;
				}
				String Query = "select distinct c.[NAME],C.[DESCRIPTION], cs.[CLASSES_ID], cl.[DESCRIPTION], cs.DAY_ID, t1.Time as [START_TIME],cl.[LAT],  cl.[LON],"
						+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID,cl.[ADDRESS], t2.Time as [END_TIME], Instructor, cs.CLUB_ID from Club cl  "
						+ "inner join ClassSchedule cs on cs.[CLUB_ID] = cl.[CLUB_ID] "
						+ "inner join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]  inner join Time t1 on t1.[TimeID] = cs.[START_TIME] "
						+ " inner join Time t2 on t2.[TimeID] = cs.[END_TIME] "
						+ "WHERE  cs.[CLASSES_ID] = '"
						+ String.valueOf(classID)
						+ "' and cs.[CLUB_ID] = ? "
						+ "and cs.Day_ID = '"
						+ i
						+ "'  "
						+ "order by cs.DAY_ID, t1.Time ASC";

				Cursor scheduleCursor = mDb.rawQuery(Query,
						new String[] { clubID });
				scheduleCursor.moveToFirst();
				// An empty day adds no entry, so j stays the index of the last entry added.
				if (scheduleCursor.getCount() > 0) {
					schedule.add(new AerobicClassSchedule(day));
					ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
					j++;
					while (!scheduleCursor.isAfterLast()) {
						try {
							String start = Lib.FormatLocalTime(sdf
									.parse(scheduleCursor.getString(5)));
							String end = Lib.FormatLocalTime(sdf
									.parse(scheduleCursor.getString(12)));

							classes.add(new AerobicClass(scheduleCursor
									.getString(0), scheduleCursor.getString(1),
									scheduleCursor.getInt(2), scheduleCursor
											.getString(3), scheduleCursor
											.getInt(4), start, scheduleCursor
											.getDouble(6), scheduleCursor
											.getDouble(7), scheduleCursor
											.getDouble(6), scheduleCursor
											.getDouble(7), scheduleCursor
											.getString(8), scheduleCursor
											.getString(9), scheduleCursor
											.getString(10), scheduleCursor
											.getString(11), end, scheduleCursor
											.getString(13), scheduleCursor
											.getString(14)));

						} catch (Exception e) {

							e.printStackTrace();
						}
						scheduleCursor.moveToNext();
					}
					schedule.get(j - 1).setClasses(classes);

				}
				scheduleCursor.close();
				cursor.moveToNext();
			}
			cursor.close();
		}

		return schedule;

	}

	/**
	 * Wraps the club in a one-club list and uses the club's own position with a radius of 5. An
	 * unknown club id makes club null, and the field access throws a NullPointerException.
	 */
	public ArrayList<AerobicClass> getClassScheduleforClubClassTimeSensitive(
			String clubID, int classID) {
		List<Club> clubs = new ArrayList<Club>();
		Club club = getClubByClubID(clubID);
		clubs.add(club);
		return getNearestClubsClassScheduleTimeSensitive2(clubs, club.latitude,
				club.longitude, classID, 5);
	}

	/**
	 * Restricts to clubs near the point that schedule the class, then for each weekday 1 to 7 that
	 * has sessions adds an entry labeled "Sun" to "Sat" holding them by time. The caller's lat/lon
	 * is passed with each class as its reference position.
	 */
	public ArrayList<AerobicClassSchedule> getNearestClubsClassSchedule(
			double lat, double lon, int classID) {

		ArrayList<AerobicClassSchedule> schedule = new ArrayList<AerobicClassSchedule>();

		String day = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		// Resolves to the (double, double, int classID) overload, which keeps only nearby clubs
		// that schedule the class.
		List<Club> clubs = getNearestClubs(lat, lon, classID);
		String clubids = GetNearestClubIDs(clubs);
		int j = 0;
		for (int i = 1; i <= 7; i++) {
			switch (i) {
			case 1:
				day = "Sun";
				break;
			case 2:
				day = "Mon";
				break;
			case 3:
				day = "Tue";
				break;
			case 4:
				day = "Wed";
				break;
			case 5:
				day = "Thu";
				break;
			case 6:
				day = "Fri";
				break;
			case 7:
				day = "Sat";
				break;
			}

			String Query = "select distinct c.[NAME],C.[DESCRIPTION], cs.[CLASSES_ID], cl.[DESCRIPTION], cs.DAY_ID, t1.Time as [START_TIME],cl.[LAT], cl.[LON],"
					+ "WHAT_TO_BRING, CALORIES, YOUTUBE_ID,cl.[ADDRESS], t2.Time as [END_TIME], [INSTRUCTOR], cs.CLUB_ID from Club cl  "
					+ "inner join ClassSchedule cs on cs.[CLUB_ID] = cl.[CLUB_ID] "
					+ "inner join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]  inner join Time t1 on t1.[TimeID] = cs.[START_TIME] "
					+ " inner join Time t2 on t2.[TimeID] = cs.[END_TIME] "
					+ "WHERE  cs.[CLASSES_ID] = '"
					+ String.valueOf(classID)
					+ "' and cs.[CLUB_ID] in ("
					+ clubids
					+ ") "
					+ "and cs.Day_ID = '"
					+ i
					+ "'  "
					+ "order by cs.DAY_ID, t1.Time ASC";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(Query, null);

				if (cursor != null) {

					if (cursor.getCount() > 0) {
						schedule.add(new AerobicClassSchedule(day));
						ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
						cursor.moveToFirst();
						j++;
						while (!cursor.isAfterLast()) {
							try {
								String start = Lib.FormatLocalTime(sdf
										.parse(cursor.getString(5)));
								String end = Lib.FormatLocalTime(sdf
										.parse(cursor.getString(12)));

								classes.add(new AerobicClass(cursor
										.getString(0), cursor.getString(1),
										cursor.getInt(2), cursor.getString(3),
										cursor.getInt(4), start,
										cursor.getDouble(6),
										cursor.getDouble(7), lat, lon, cursor
												.getString(8), cursor
												.getString(9), cursor
												.getString(10), cursor
												.getString(11), end, cursor
												.getString(13), cursor
												.getString(14)));

							} catch (Exception e) {

								e.printStackTrace();
							}
							cursor.moveToNext();
						}
						schedule.get(j - 1).setClasses(classes);
					}
					cursor.close();

				}
			}
		}
		return schedule;
	}

	/**
	 * Nearby clubs (the plus or minus one degree box and saved radius) that schedule the class.
	 * Each is re-read by id, so its distance is recomputed from the point before the nearest-first
	 * sort.
	 */
	public List<Club> getNearestClubs(double lat, double lon, int classID) {
		List<Club> clubs = getNearestClubs(lat, lon);
		String clubids = GetNearestClubIDs(clubs);
		String Query = "select  DISTINCT CLUB_ID from ClassSchedule cs where  cs.[CLASSES_ID] = '"
				+ String.valueOf(classID)
				+ "'AND cs.[CLUB_ID] in ("
				+ clubids
				+ ") ";

		List<Club> clubs2 = new ArrayList<Club>();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(Query, null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Club club = getClubByClubID(cursor.getString(0));

					// add distance
					club.distance = club.calculateDistance(club.getLatitude(),
							club.getLongitude(), lat, lon);
					clubs2.add(club);
					cursor.moveToNext();
				}

				Collections.sort(clubs2, new Comparator<Club>() {
					@Override
					public int compare(Club c1, Club c2) {
						return c1.getDistance() < c2.getDistance() ? -1 : c1
								.getDistance() > c2.getDistance() ? 1 : 0;
					}
				});
				cursor.close();

			}
		}
		return clubs2;
	}

	/**
	 * The same as the three-argument form, but the clubs come from the caller's radius through
	 * getNearestClubsByDistance.
	 */
	public List<Club> getNearestClubs(double lat, double lon, int classID,
			int distance) {
		List<Club> clubs = getNearestClubsByDistance(lat, lon, distance);
		String clubids = GetNearestClubIDs(clubs);
		String Query = "select  DISTINCT CLUB_ID from ClassSchedule cs where  cs.[CLASSES_ID] = '"
				+ String.valueOf(classID)
				+ "'AND cs.[CLUB_ID] in ("
				+ clubids
				+ ") ";
		List<Club> clubs2 = new ArrayList<Club>();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(Query, null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Club club = getClubByClubID(cursor.getString(0));

					// add distance
					club.distance = club.calculateDistance(club.getLatitude(),
							club.getLongitude(), lat, lon);
					clubs2.add(club);
					cursor.moveToNext();
				}

				Collections.sort(clubs2, new Comparator<Club>() {
					@Override
					public int compare(Club c1, Club c2) {
						return c1.getDistance() < c2.getDistance() ? -1 : c1
								.getDistance() > c2.getDistance() ? 1 : 0;
					}
				});
				cursor.close();

			}
		}
		return clubs2;
	}

	/**
	 * Clubs of the city that schedule the class. Every distance is set to 0, so the stable sort
	 * keeps the query's order.
	 */
	public List<Club> getNearestClubs(String city, int classID) {
		List<Club> clubs = getNearestClubs(city);
		String clubids = GetNearestClubIDs(clubs);
		String Query = "select  DISTINCT CLUB_ID from ClassSchedule cs where  cs.[CLASSES_ID] = '"
				+ String.valueOf(classID)
				+ "'AND cs.[CLUB_ID] in ("
				+ clubids
				+ ") ";

		List<Club> clubs2 = new ArrayList<Club>();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(Query, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Club club = getClubByClubID(cursor.getString(0));
					club.distance = 0;

					clubs2.add(club);
					cursor.moveToNext();
				}

				Collections.sort(clubs2, new Comparator<Club>() {
					@Override
					public int compare(Club c1, Club c2) {
						return c1.getDistance() < c2.getDistance() ? -1 : c1
								.getDistance() > c2.getDistance() ? 1 : 0;
					}
				});
				cursor.close();

			}
		}
		return clubs2;
	}

	/**
	 * Runs one query per nearby club and keeps the club when it has an amenity whose description
	 * equals the text exactly. Because the join fixes the club id, each query returns at most that
	 * one club; the matches are then sorted nearest first.
	 */
	public List<Club> getNearestClubs(double lat, double lon, String amenity) {

		List<Club> clubs = getNearestClubs(lat, lon);
		List<Club> clubs2 = new ArrayList<Club>();

		for (Club c : clubs) {

			String Query = "select  DISTINCT c.* from ClubAmenity ca "
					+ "join Amenity a on ca.[AmenityID] = a.[AmenityID] "
					+ "join Club c on c.[CLUB_ID] = ca.[CLUB_ID] AND ca.[CLUB_ID] = ? "
					+ "where  a.[Description] = ?"
					+ " order by c.[DESCRIPTION] asc";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(Query,
						new String[] { c.getClubId(), amenity });
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						Club club = cursorToClub(cursor, lat, lon);

						clubs2.add(club);
						cursor.moveToNext();
					}
					cursor.close();

				}
			}
		}
		Collections.sort(clubs2, new Comparator<Club>() {
			@Override
			public int compare(Club c1, Club c2) {
				return c1.getDistance() < c2.getDistance() ? -1 : c1
						.getDistance() > c2.getDistance() ? 1 : 0;
			}
		});
		return clubs2;
	}

	/**
	 * The city form of the amenity filter. Clubs are built with cursorToClub(cursor, city), with
	 * no point, and then sorted by whatever distance that gives them.
	 */
	public List<Club> getNearestClubs(String city, String amenity) {

		List<Club> clubs = getNearestClubs(city);
		List<Club> clubs2 = new ArrayList<Club>();

		for (Club c : clubs) {

			String Query = "select  DISTINCT c.* from ClubAmenity ca "
					+ "join Amenity a on ca.[AmenityID] = a.[AmenityID] "
					+ "join Club c on c.[CLUB_ID] = ca.[CLUB_ID] AND ca.[CLUB_ID] = ? "
					+ "where  a.[Description] = ?"
					+ " order by c.[DESCRIPTION] asc";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(Query,
						new String[] { c.getClubId(), amenity });
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						Club club = cursorToClub(cursor, city);

						clubs2.add(club);
						cursor.moveToNext();
					}
					cursor.close();

				}
			}
		}
		Collections.sort(clubs2, new Comparator<Club>() {
			@Override
			public int compare(Club c1, Club c2) {
				return c1.getDistance() < c2.getDistance() ? -1 : c1
						.getDistance() > c2.getDistance() ? 1 : 0;
			}
		});
		return clubs2;
	}

	/**
	 * Maps the league name, ignoring case, to its two-letter code, so "squash" gives "SQ". An
	 * unknown name leaves "" and the code is compared exactly with SPORT. Matching clubs near the
	 * point are returned nearest first.
	 */
	public List<Club> getNearestClubsByLeague(double lat, double lon,
			String league) {

		String leagueName = "";
		if (league.equalsIgnoreCase("Basketball")) {
			leagueName = "BB";
		} else if (league.equalsIgnoreCase("Racquetball")) {
			leagueName = "RB";
		} else if (league.equalsIgnoreCase("Squash")) {
			leagueName = "SQ";
		} else if (league.equalsIgnoreCase("Volleyball")) {
			leagueName = "VB";
		}
		List<Club> clubs = getNearestClubs(lat, lon);
		String clubids = GetNearestClubIDs(clubs);
		String query = "select DISTINCT c.* from league a "
				+ "join Club c on a.[CLUB_ID] = c.[CLUB_ID] AND c.[CLUB_ID] in ("
				+ clubids
				+ ") "
				+ "where SPORT = '"
				+ leagueName
				+ "' order by c.[DESCRIPTION] asc";

		List<Club> clubs2 = new ArrayList<Club>();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Club club = cursorToClub(cursor, lat, lon);

					clubs2.add(club);
					cursor.moveToNext();
				}

				Collections.sort(clubs2, new Comparator<Club>() {
					@Override
					public int compare(Club c1, Club c2) {
						return c1.getDistance() < c2.getDistance() ? -1 : c1
								.getDistance() > c2.getDistance() ? 1 : 0;
					}
				});
				cursor.close();

			}
		}

		return clubs2;

	}

	/**
	 * The city form of getNearestClubsByLeague. Clubs are built with cursorToClub(cursor, city)
	 * and sorted by the distance that gives them.
	 */
	public List<Club> getNearestClubsByLeague(String city, String league) {

		String leagueName = "";
		if (league.equalsIgnoreCase("Basketball")) {
			leagueName = "BB";
		} else if (league.equalsIgnoreCase("Racquetball")) {
			leagueName = "RB";
		} else if (league.equalsIgnoreCase("Squash")) {
			leagueName = "SQ";
		} else if (league.equalsIgnoreCase("Volleyball")) {
			leagueName = "VB";
		}

		List<Club> clubs = getNearestClubs(city);
		String clubids = GetNearestClubIDs(clubs);
		String query = "select DISTINCT c.* from league a "
				+ "join Club c on a.[CLUB_ID] = c.[CLUB_ID] AND c.[CLUB_ID] in ("
				+ clubids
				+ ") "
				+ "where SPORT = '"
				+ leagueName
				+ "' order by c.[DESCRIPTION] asc";

		List<Club> clubs2 = new ArrayList<Club>();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Club club = cursorToClub(cursor, city);

					clubs2.add(club);
					cursor.moveToNext();
				}

				Collections.sort(clubs2, new Comparator<Club>() {
					@Override
					public int compare(Club c1, Club c2) {
						return c1.getDistance() < c2.getDistance() ? -1 : c1
								.getDistance() > c2.getDistance() ? 1 : 0;
					}
				});
				cursor.close();

			}
		}
		return clubs2;

	}

	/**
	 * Joins the club ids as quoted, comma-separated text for pasting into IN (...): clubs 12 and
	 * 40 give "'12','40'". An empty list gives "".
	 */
	public String GetNearestClubIDs(List<Club> clubs) {
		String clubids = "";
		if (clubs.size() > 0) {
			for (int i = 0; i < clubs.size(); i++) {
				Club club = clubs.get(i);
				clubids = clubids + "'" + club.club_id + "'";
				if (i < clubs.size() - 1) {
					clubids = clubids + ",";
				}
			}

			return clubids;
		}
		return clubids;
	}

	/**
	 * One "?" per value, comma-separated: 3 gives "?,?,?" and 0 gives "". The bound argument array
	 * must have exactly count entries.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Returns a list whose first entry is "Amenities" with the club's amenity names. A second
	 * "League" entry is added only when the club has League rows, with RB, BB, SQ and VB mapped to
	 * names by exact upper-case match; other codes are skipped.
	 */
	public ArrayList<Amenities> getAllAmenities(String ClubID) {
		ArrayList<Amenities> amenities = new ArrayList<Amenities>();
		ArrayList<String> list = new ArrayList<String>();

		amenities.add(new Amenities("Amenities"));
		String[] select = new String[] { "*" };
		String table = "ClubAmenity ca join Amenity a on a.[AmenityID] = ca.AmenityID ";
		String where = "Club_ID = ?";
		String[] whereArgs = new String[] { ClubID };
		Cursor cursor = null;
		if (mDb != null) {
			cursor = mDb.query(table, select, where, whereArgs, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					// Column 3 of the joined "*" row is taken as the amenity name, so it depends
					// on the column order of ClubAmenity followed by Amenity.
					list.add(cursor.getString(3));
					cursor.moveToNext();
				}
				cursor.close();
				amenities.get(0).setAmenities(list);
			}
			table = "League";
			where = "Club_ID = ?";
			// The closed amenity cursor still holds a reference here. It only records that the
			// first query ran, and the league query reuses the variable.
			if (cursor != null) {
				cursor = mDb.query(table, select, where, whereArgs, null, null, null);
				if (cursor.getCount() > 0) {
					ArrayList<String> leagues = new ArrayList<String>();
					amenities.add(new Amenities("League"));
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if ((cursor.getString(1)).compareTo("RB") == 0)
							leagues.add("Racquetball");
						else if ((cursor.getString(1)).compareTo("BB") == 0)
							leagues.add("Basketball");
						else if ((cursor.getString(1)).compareTo("SQ") == 0)
							leagues.add("Squash");
						else if ((cursor.getString(1)).compareTo("VB") == 0)
							leagues.add("Volleyball");
						cursor.moveToNext();
					}
					cursor.close();
					amenities.get(1).setAmenities(leagues);
				} else {
					cursor.close();
				}
			}
		}

		return amenities;
	}

	/**
	 * Runs one query per weekday. cursorToHoursDetail appends a ClubHours for each club-hours row
	 * (type 1) and writes Kids Klub text into entry day - 1 for type 2 rows. This relies on
	 * exactly one type-1 row per day, from Sunday on, so that entry 3 is Wednesday.
	 */
	public ArrayList<ClubHours> getClubHours(String clubId) {
		ArrayList<ClubHours> hours = new ArrayList<ClubHours>();

		for (int i = 1; i <= 7; i++) {
			String[] select = new String[] { "Schedule_type_id", "day_id",
					"open24", "closed", "t1.Time", "t2.Time" };
			String table = "ClubHours ch join Time t1 on ch.[OPEN_TIME] = t1.TimeID join Time t2 on ch.[CLOSE_TIME] = t2.TimeID";
			String where = "Club_ID = ? and Day_ID = '" + i + "'";
			Cursor cursor = null;
			if (mDb != null) {
				cursor = mDb.query(table, select, where,
						new String[] { clubId }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						cursorToHoursDetail(cursor, hours);
						cursor.moveToNext();
					}
					cursor.close();

				}
			}
		}
		return hours;
	}

	/**
	 * Holidays for the country observed from today through 15 days ahead. Each gives "Description
	 * : date", a club-hours line and a Kids Klub line.
	 */
	public String getClubHolidayHours(String countryCode) {

		// The date bounds are "yyyy-MM-dd" text, and BETWEEN compares them with ObservedDate as
		// strings.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String fromDate = dateFormat.format(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, 15);
		String toDate = dateFormat.format(cal.getTime());

		String holidayNotice = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date clubOpen;
		Date clubClose;
		Date kkOpen;
		Date kkClose;
		Date date;

		String query = "select ObservedDate, CountryCode, Description, t1.Time as [OpenTime], t2.Time as [CloseTime], "
				+ "Regular_Hours, Closed, t3.Time as [KK_OpenTime], t4.Time as [KK_CloseTime], KK_Regular_Hours, KK_Closed "
				+ "from ClubHoliday ch join Time t1 on ch.[OPEN_TIME] = t1.[TimeID] "
				+ "join Time t2 on ch.[CLOSE_TIME] = t2.[TimeID] join Time t3 on ch.[KK_OPEN_TIME] = t3.[TimeID] "
				+ "join Time t4 on ch.[KK_CLOSE_TIME] = t4.[TimeID] "
				+ "where ObservedDate between '"
				+ fromDate
				+ "' and '" + toDate + "' and CountryCode = ?";
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, new String[] { countryCode });
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					try {

						clubOpen = sdf.parse(cursor.getString(3));
						clubClose = sdf.parse(cursor.getString(4));
						kkOpen = sdf.parse(cursor.getString(7));
						kkClose = sdf.parse(cursor.getString(8));
						date = sdf.parse(cursor.getString(0));

						holidayNotice = holidayNotice + cursor.getString(2)
								+ " : " + Lib.FormatDate(date) + "\n";

						// Column 6 is CLOSED. Zero shows the holiday open and close times;
						// anything else shows "Closed".
						if (cursor.getInt(6) == 0) {
							holidayNotice = holidayNotice
									+ "Club Hours: "
									+ Lib.FormatLocalTime(clubOpen) + " to "
									+ Lib.FormatLocalTime(clubClose) + "\n";
						} else {
							holidayNotice = holidayNotice + "Club Hours: Closed"
									+ "\n";
						}

						// Column 10 is KK_CLOSED, with the same rule for the Kids Klub line.
						if (cursor.getInt(10) == 0) {
							holidayNotice = holidayNotice
									+ "Kids Klub Hours: "
									+ Lib.FormatLocalTime(kkOpen) + " to "
									+ Lib.FormatLocalTime(kkClose);
						} else {
							holidayNotice = holidayNotice
									+ "Kids Klub Hours: Closed";
						}

						// getCount counts every row, so with two or more holidays each entry, the
						// last included, ends with a blank line.
						if (cursor.getCount() > 1)
							holidayNotice = holidayNotice + "\n\n";

					} catch (ParseException e) {
					}
					// A row with an unparsable time adds nothing, because all of its text is built
					// inside the try.
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return holidayNotice;

	}

	/**
	 * Turns one ClubHours row into text. Type 1 rows append a new day entry; type 2 rows set the
	 * Kids Klub text on the entry already appended for that day.
	 */
	private void cursorToHoursDetail(Cursor cursor,
			ArrayList<ClubHours> hours) {

		String day = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startdate;
		Date enddate;
		String start = "";
		String end = "";

		// Column 1 is DAY_ID, 1 to 7, mapped to "Sun" to "Sat". Any other value leaves the name
		// "".
		switch (cursor.getInt(1)) {
		case 1:
			day = "Sun";
			break;
		case 2:
			day = "Mon";
			break;
		case 3:
			day = "Tue";
			break;
		case 4:
			day = "Wed";
			break;
		case 5:
			day = "Thu";
			break;
		case 6:
			day = "Fri";
			break;
		case 7:
			day = "Sat";
			break;
		}
		if ((cursor.getInt(0)) == 1) {

			try {
				startdate = sdf.parse(cursor.getString(4));
				enddate = sdf.parse(cursor.getString(5));
				// After parsing the stored form, the same formatter is switched to a 12-hour
				// display, so 18:30 becomes "6:30 PM" in an English locale. A new formatter per
				// call keeps this pattern change from reaching other rows.
				sdf.applyPattern("h:mm a");
				start = sdf.format(startdate);
				end = sdf.format(enddate);

			} catch (ParseException e) {
			}
			String time;
			// Column 3 is CLOSED and overrides the times. If parsing failed, start and end stay
			// "", and the text would be " - ".
			if ((cursor.getInt(3)) == 1) {
				time = "Closed";
			} else {
				time = start + " - " + end;
			}
			ClubHours hour = new ClubHours(day, time);
			hours.add(hour);
		}

		if ((cursor.getInt(0)) == 2) {
			try {
				startdate = sdf.parse(cursor.getString(4));
				enddate = sdf.parse(cursor.getString(5));
				sdf.applyPattern("h:mm a");
				start = sdf.format(startdate);
				end = sdf.format(enddate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String kidsKlub;
			if ((cursor.getInt(3)) == 1) {
				kidsKlub = "Closed";
			} else {
				kidsKlub = start + " - " + end;
			}
			// Writes into the entry at index day - 1, so the Kids Klub row for Wednesday (4)
			// updates hours.get(3).
			hours.get((cursor.getInt(1)) - 1).setKidsKlub(kidsKlub);
		}
	}

	/**
	 * Builds a Club from the first ten columns by position: seven strings, two doubles at 7 and 8,
	 * and one string. A query whose columns are in another order gives wrong fields.
	 */
	private Club cursorToClub(Cursor cursor) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9));
		return withBrand(club, cursor);
	}

	private Club cursorToClub(Cursor cursor, String city) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9));
		return withBrand(club, cursor);
	}

	/**
	 * Like cursorToClub(Cursor), but passes -1.0 as an eleventh constructor argument in place of a
	 * reference point.
	 */
	private Club cursorToClubCity(Cursor cursor, String city) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9), -1.0);
		return withBrand(club, cursor);
	}

	/**
	 * Passes the reference point to Club, whose getDistance the location searches then filter and
	 * sort by.
	 */
	private Club cursorToClub(Cursor cursor, double currentLocationLat,
			double currentLocationLong) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9), currentLocationLat,
				currentLocationLong);
		return withBrand(club, cursor);
	}

	/**
	 * The row's BRAND_ID and CLUB_TYPE, which the club searches filter and show by.
	 */
	private Club withBrand(Club club, Cursor cursor) {
		// getColumnIndex returns -1 when the query did not select the column, and then the Club
		// keeps its default. A NULL value also leaves the default.
		int idx = cursor.getColumnIndex("BRAND_ID");
		if (idx >= 0 && !cursor.isNull(idx)) club.BrandID = cursor.getInt(idx);
		idx = cursor.getColumnIndex("CLUB_TYPE");
		if (idx >= 0 && !cursor.isNull(idx)) club.ClubType = cursor.getString(idx);
		return club;
	}

	/**
	 * Clubs of the city that schedule the class, each with its week of sessions.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassSchedule2(
			String city, int classID) {
		List<Club> clubs = getNearestClubs(city, classID);
		return getNearestClubsClassSchedule2(clubs, classID);
	}

	/**
	 * Nearby clubs (the box and saved radius) that schedule the class, each with its week of
	 * sessions.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassSchedule2(
			double lat, double lon, int classID) {
		List<Club> clubs = getNearestClubs(lat, lon, classID);
		return getNearestClubsClassSchedule2(clubs, classID);
	}

	/**
	 * Returns one ClubClassSchedule per club, in list order. Each holds a single list where a
	 * day-header entry comes before the first session of each day. Example: sessions Mon 6:00, Mon
	 * 18:00 and Wed 7:00 give [Mon, 6:00, 18:00, Wed, 7:00]. The class details come from a second
	 * query per session.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassSchedule2(
			List<Club> clubs, int classID) {

		ArrayList<ClubClassSchedule> schedule = new ArrayList<ClubClassSchedule>();

		String day = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		int j = 0;
		for (Club c : clubs) {

			schedule.add(new ClubClassSchedule(c));
			ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

			String Query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID from ClassSchedule cs "
					+ " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME] "
					+ " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME] "
					+ " WHERE  cs.[CLASSES_ID] = '"
					+ String.valueOf(classID)
					+ "' and cs.[CLUB_ID] = ?"
					+ " order by cs.DAY_ID, t1.Time ASC";
			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(Query,
						new String[] { c.getClubId() });

				if (cursor != null) {
					cursor.moveToFirst();
					int dayID = 0;
					while (!cursor.isAfterLast()) {
						try {
							String cQuery = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID  from Class cl  where CLASSES_ID = '"
									+ cursor.getInt(4) + "'";

							Cursor cc = mDb.rawQuery(cQuery, null);
							cc.moveToFirst();

							while (!cc.isAfterLast()) {

								// dayID starts at 0, so the first session always gets a header,
								// and later ones get one only when the day changes.
								if (dayID != (cursor.getInt(0))) {
									switch (cursor.getInt(0)) {
									case 1:
										day = "Sun";
										break;
									case 2:
										day = "Mon";
										break;
									case 3:
										day = "Tue";
										break;
									case 4:
										day = "Wed";
										break;
									case 5:
										day = "Thu";
										break;
									case 6:
										day = "Fri";
										break;
									case 7:
										day = "Sat";
										break;
									}
									classes.add(new AerobicClass(day));
									dayID = cursor.getInt(0);
								}

								String start = Lib.FormatLocalTime(sdf
										.parse(cursor.getString(2)));
								String end = Lib.FormatLocalTime(sdf
										.parse(cursor.getString(3)));
								classes.add(new AerobicClass(cursor.getInt(0),
										null, cursor.getString(1), start, end,
										cursor.getInt(4), cc.getString(0), cc
												.getString(1), cc.getString(2),
										cc.getString(3)));

								cc.moveToNext();
							}
							cc.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
					cursor.close();
					// j is the index of this club's entry. It advances only when the club's query
					// ran, which keeps it aligned with the entries added.
					schedule.get(j).setClasses(classes);

					j++;
				}
			}
		}
		return schedule;
	}

	/**
	 * Clubs of the city that schedule the class, with upcoming sessions first.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			String city, int classID) {
		List<Club> clubs = getNearestClubs(city, classID);

		return getNearestClubsClassScheduleTimeSensitive(clubs, classID);
	}

	/**
	 * The radius comes from the saved search radius read through AppUtil.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			double lat, double lon, int classID) {
		AppUtil u = new AppUtil();
		int distance = u.GetSearchRadious(App.AppContext());
		List<Club> clubs = getNearestClubs(lat, lon, classID, distance);
		return getNearestClubsClassScheduleTimeSensitive(clubs, classID);
	}

	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			double lat, double lon, int classID, int distance) {
		List<Club> clubs = getNearestClubs(lat, lon, classID, distance);
		return getNearestClubsClassScheduleTimeSensitive(clubs, classID);
	}

	/**
	 * For each club, splits the class's sessions into those ahead this week and the rest. Ahead
	 * means a later weekday, or today starting more than 30 minutes from now. The upcoming group
	 * comes first, each day group led by a dated header. tm is minutes since midnight.
	 */
	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			List<Club> clubs, int classID) {

		ArrayList<ClubClassSchedule> schedule = new ArrayList<ClubClassSchedule>();

		int DayOfWeek;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startdate;
		int j = 0;

		Calendar dt = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int tm = (hour * 60) + min;

		for (Club c : clubs) {

			schedule.add(new ClubClassSchedule(c));
			ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
			ArrayList<AerobicClass> classesFuture = new ArrayList<AerobicClass>();
			ArrayList<AerobicClass> classesPast = new ArrayList<AerobicClass>();

			String Query = "select Day_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID from ClassSchedule cs "
					+ " JOIN Time t1 on t1.[TimeID] = cs.[START_TIME] "
					+ " JOIN Time t2 on t2.[TimeID] = cs.[END_TIME] "
					+ " WHERE  cs.[CLASSES_ID] = '"
					+ String.valueOf(classID)
					+ "' and cs.[CLUB_ID] = ?"
					+ " order by cs.DAY_ID, t1.Time ASC";

			// Has no null check on mDb, so it must run after a successful open().
			Cursor cursor = mDb.rawQuery(Query, new String[] { c.getClubId() });

			if (cursor != null) {
				cursor.moveToFirst();
				classesFuture.clear();
				classesPast.clear();
				int previousDayId = 0;
				int futureDayId = 0;
				while (!cursor.isAfterLast()) {
					try {

						String cQuery = "select NAME, DESCRIPTION, WHAT_TO_BRING, YOUTUBE_ID  from Class cl  where CLASSES_ID = '"
								+ cursor.getInt(4) + "'";

						Cursor cc = mDb.rawQuery(cQuery, null);
						cc.moveToFirst();

						while (!cc.isAfterLast()) {

							DayOfWeek = cursor.getInt(0);
							startdate = sdf.parse(cursor.getString(2));
							String start = Lib.FormatLocalTime(startdate);
							String end = Lib.FormatLocalTime(sdf.parse(cursor
									.getString(3)));

							dt.setTime(startdate);
							int startTm = dt.get(Calendar.HOUR_OF_DAY) * 60
									+ dt.get(Calendar.MINUTE);

							// if time has passed for this day, show as
							// last
							if ((DayOfWeek > dayOfWeek)
									|| (DayOfWeek == dayOfWeek && startTm > (tm + 30))) {
								if (futureDayId != DayOfWeek) {
									cal = Calendar.getInstance();
									Date dd = new Date();
									int offset = DayOfWeek - dayOfWeek;
									if (offset < 0)
										offset += 7;
									// At most 7 × 86,400,000 = 604,800,000 ms, which fits in an
									// int before it is added to the long.
									dd.setTime(cal.getTimeInMillis()
											+ (86400000 * offset));
									String day = Lib
											.FormatDateWithDay(dd);
									classesFuture.add(new AerobicClass(day));
									futureDayId = DayOfWeek;
								}

								classesFuture.add(new AerobicClass(DayOfWeek,
										null, cursor.getString(1), start, end,
										cursor.getInt(4), cc.getString(0), cc
												.getString(1), cc.getString(2),
										cc.getString(3)));
							} else {
								if (previousDayId != DayOfWeek) {
									cal = Calendar.getInstance();
									Date dd = new Date();
									int offset = DayOfWeek - dayOfWeek;
									// A session already past today gets offset 7, so it is dated
									// next week. Monday on a Wednesday gives -2 + 7 = 5 days.
									if (offset <= 0)
										offset += 7;
									dd.setTime(cal.getTimeInMillis()
											+ (86400000 * offset));
									String day = Lib
											.FormatDateWithDay(dd);
									classesPast.add(new AerobicClass(day));
									previousDayId = DayOfWeek;
								}
								classesPast.add(new AerobicClass(DayOfWeek,
										null, cursor.getString(1), start, end,
										cursor.getInt(4), cc.getString(0), cc
												.getString(1), cc.getString(2),
										cc.getString(3)));
							}

							cc.moveToNext();
						}
						cc.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
				cursor.close();

			}
			// put in future class first
			for (int idx = 0; idx < classesFuture.size(); idx++) {
				classes.add(classesFuture.get(idx));
			}
			// then last weeks class at the end
			for (int idx = 0; idx < classesPast.size(); idx++) {
				classes.add(classesPast.get(idx));
			}

			// Every club adds exactly one schedule entry, so j always indexes this club's entry.
			schedule.get(j).setClasses(classes);
			j++;

		}

		return schedule;

	}

	/**
	 * Uses the centre of the city clubs' bounding box as the reference point: latitudes from 43.6
	 * to 43.8 give 43.7. It then returns the sessions of those clubs that run the class.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(
			String city, int classID, int distance) {
		List<Club> clubs = getNearestClubs(city, classID);
		double lat = 0;
		double lon = 0;

		String query = "select min(lat) as minLat, max(lat) as maxLat, min(lon) as minLon, max(lon) as maxLon from club where City || ', ' || State = ?";
		Cursor cursor = null;

		if (mDb != null) {
			cursor = mDb.rawQuery(query, new String[] { city.toUpperCase() });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						try {
							double minLat = cursor.getDouble(0);
							double maxLat = cursor.getDouble(1);
							double minLon = cursor.getDouble(2);
							double maxLon = cursor.getDouble(3);

							lat = (minLat + maxLat) / 2;
							lon = (minLon + maxLon) / 2;

							cursor.moveToNext();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return getNearestClubsClassScheduleTimeSensitive2(clubs, lat, lon,
				classID, distance);
	}

	/**
	 * The radius comes from the saved search radius read through AppUtil, and the same radius
	 * picks the clubs.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(
			double lat, double lon, int classID) {
		AppUtil u = new AppUtil();
		int distance = u.GetSearchRadious(App.AppContext());
		List<Club> clubs = getNearestClubs(lat, lon, classID, distance);
		return getNearestClubsClassScheduleTimeSensitive2(clubs, lat, lon,
				classID, distance);
	}

	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(
			double lat, double lon, int classID, int distance) {
		List<Club> clubs = getNearestClubs(lat, lon, classID, distance);
		return getNearestClubsClassScheduleTimeSensitive2(clubs, lat, lon,
				classID, distance);
	}

	/**
	 * Gets every session of the class at all the clubs in one query. Each is stamped with its next
	 * start as in getClassesByClubIdTimeSensitive2, so a same-day session that started no more
	 * than 15 minutes ago appears twice, today and next week. The result is sorted by start and
	 * then by distance.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(
			List<Club> clubs, double lat, double lon, int classID, int distance) {

		AerobicClass aerobicClass;
		String day = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startDt = new Date();
		Calendar dt = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		int tm = (((hour * 60) * 60) + (min * 60) + sec) * 1000 + ms;
		long StartOfToday = cal.getTimeInMillis() - tm;

		String[] clubArgs = new String[clubs.size()];
		int argIdx = 0;
		for (Club c : clubs) {
			clubArgs[argIdx++] = c.getClubId();
		}
		// One placeholder per club, so the ids are bound and never pasted into the text. An empty
		// club list gives "()", which matches no rows.
		String whereIn = "(" + placeholders(clubArgs.length) + ")";

		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		String query = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], "
				+ "cs.CLASSES_ID, NAME, c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, "
				+ "cb.CLUB_ID, cb.[LAT], cb.[LON], cb.[description] as [ClubName], cb.[address], cb.[city],"
				+ " c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort "
				+ "from ClassSchedule cs "
				+ "join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]  "
				+ "join Club  cb on cb.CLUB_ID = cs.CLUB_ID "
				+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
				+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
				+ "where cb.CLUB_ID in "
				+ whereIn
				+ " "
				+ "  and c.classes_id = '"
				+ Integer.toString(classID)
				+ "' "
				+ "order by day_id, t1.Time";

		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(query, clubArgs);
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						try {

							int classDayId = cursor.getInt(0);
							Date startdate = sdf.parse(cursor.getString(2));
							String start = Lib.FormatLocalTime(startdate);
							String end = Lib.FormatLocalTime(sdf.parse(cursor
									.getString(3)));
							String address = cursor.getString(15) + ", "
									+ cursor.getString(16);
							dt.setTime(startdate);
							int startTm = dt.get(Calendar.HOUR_OF_DAY) * 3600 + 
										 dt.get(Calendar.MINUTE) * 60 +
										 dt.get(Calendar.SECOND);
							
							int dayOffset = 7;
							
							if (classDayId > dayOfWeek) {
								dayOffset = classDayId - dayOfWeek; 
							}
							else if (classDayId < dayOfWeek) {
								dayOffset = 7 - dayOfWeek + classDayId; 
							}
							else {
								// same day of week, if the class starts no earlier than 15 minutes ago
								if (classDayId == dayOfWeek && startTm >= (tm/1000) - 900) {
									dayOffset = 0;
									startDt.setTime((long)(startTm * 1000) + StartOfToday + (7 * 86400000) );
									aerobicClass = new AerobicClass(
											cursor.getString(5),
											cursor.getString(6), cursor.getInt(4),
											cursor.getString(14), cursor.getInt(0),
											day, start, cursor.getDouble(13),
											cursor.getDouble(12),
											lon, lat, cursor.getString(8),
											cursor.getString(9), cursor.getString(10),
											address, end, cursor.getString(1), cursor.getString(11),
											startDt.getTime(), cursor.getInt(17),
								              cursor.getInt(18), cursor.getInt(19), cursor.getInt(20));
									classes.add(aerobicClass);
								}
							}
							startDt.setTime((long)(startTm * 1000) + StartOfToday + (dayOffset * 86400000) );
							aerobicClass = new AerobicClass(cursor.getString(5),
									cursor.getString(6), cursor.getInt(4),
									cursor.getString(14), cursor.getInt(0),
									day, start, cursor.getDouble(13),
									cursor.getDouble(12),
									lon, lat, cursor.getString(8),
									cursor.getString(9), cursor.getString(10),
									address, end, cursor.getString(1), cursor.getString(11),
									startDt.getTime(), 
									cursor.getInt(17),
						              cursor.getInt(18), cursor.getInt(19), cursor.getInt(20));
							classes.add(aerobicClass);
							cursor.moveToNext();

						} catch (Exception e) {
							// A failure stops reading at that row. The cursor is closed only when
							// the loop ends by reaching the last row.
							break;
						}
					}
					cursor.close();

				}
			}
		}
		// Earlier start first. On equal starts the nearer club comes first.
		Collections.sort(classes, new Comparator<AerobicClass>() {

			@Override
			public int compare(AerobicClass c1, AerobicClass c2) {
				int result = -1;
				if (c1.getStartTm() >= c2.getStartTm()) {
					if (c1.getStartTm() > c2.getStartTm()) {
						result = 1;
					} else {
						// equal so far
						if (c1.getStartTm() < c2.getStartTm()) {
							result = -1;
						} else {
							if (c1.getDistance() < c2.getDistance()) {
								result = -1;
							} else if (c1.getDistance() > c2.getDistance()) {
								result = 1;
							} else
								result = 0;
						}
					}

				}
				return result;
			}
		});

		return classes;
	}

	/**
	 * Each distinct "City, State" text, ordered by City. This is the form that
	 * getNearestClubs(String) matches after upper-casing.
	 */
	public ArrayList<String> getAllCityNames() {
		ArrayList<String> cities = new ArrayList<String>();
		if (mDb != null) {
			String classQuery = "SELECT DISTINCT City || ', ' || State FROM Club cs ORDER BY City";

			Cursor cursor = mDb.rawQuery(classQuery, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String city = "";
					city = cursor.getString(0);
					cities.add(city);
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return cities;
	}

	public ArrayList<String> getAllYouTubeIDs() {
		ArrayList<String> youtubeIds = new ArrayList<String>();
		// Leaves out empty ids. A NULL id is left out too, because NULL <> '' evaluates to NULL
		// and not to true.
		String classQuery = "SELECT YOUTUBE_ID from Class WHERE YOUTUBE_ID <> ''";
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(classQuery, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					youtubeIds.add(cursor.getString(0));
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return youtubeIds;
	}

	/**
	 * Backs search suggestions. The projection map exposes only the four mapped keys and serves
	 * rowid under _id and the suggestion id columns; SQLiteQueryBuilder throws an
	 * IllegalArgumentException for any other requested column. Grouping by "City, State" lists
	 * each city once. No rows gives null, with the cursor already closed.
	 */
	public Cursor getLikeCityNames(String selection, String[] selectionArgs,
			String[] columns) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Club");
		qb.setProjectionMap(mColumnMap);
		Cursor c = qb.query(mDb, columns, selection, selectionArgs,
				"City || ', ' || State", null, null);
		if (c == null) {
			return null;
		} else if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}

	/**
	 * A prefix match: "tor" becomes "tor%". SQLite's LIKE ignores case for ASCII letters, so "Tor"
	 * and "TOR" match the same cities.
	 */
	public Cursor getCityMatches(String query, String[] columns) {
		String selection = "City Like ?";
		String[] selectionArgs = new String[] { query + "%" };

		return getLikeCityNames(selection, selectionArgs, columns);

	}

	/**
	 * Looks up the row whose rowid is the id a suggestion supplied.
	 */
	public Cursor getCity(String rowId, String[] columns) {
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };
		return getLikeCityNames(selection, selectionArgs, columns);

	}

	/**
	 * Each map key is the column name callers ask for, and each value is the SQL put in its place;
	 * rowid is aliased so the suggestion framework finds the names it expects.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("City || ', ' || State", "City || ', ' || State");
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS "
				+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS "
				+ SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}
	
	/**
	 * Keeps, in their original order, the clubs that have every requested amenity. An empty
	 * amenity list keeps all of them, and so does a closed database, because no club is then
	 * excluded.
	 */
	public ArrayList<ClubExtended> filterOutClubs(ArrayList<Amenity> amenities,
			ArrayList<ClubExtended> clubList) {

		ArrayList<String> excludedClubID = new ArrayList<String>();

		for (ClubExtended ce : clubList) {
			ArrayList<Integer> clubAmenities = new ArrayList<Integer>();
			// "in (?)" with a single argument behaves like an equality test on the club id.
			String query = "SELECT AmenityID FROM ClubAmenity ca WHERE Club_ID in (?)";

			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(query,
						new String[] { ce.club.getClubId() });
				if (cursor != null) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						clubAmenities.add(cursor.getInt(0));
						cursor.moveToNext();
					}
					cursor.close();

					// exclude the club if it lacks any of the requested amenities
					for (Amenity a : amenities)
						if (!clubAmenities.contains(a.AmenitiyID)) {
							excludedClubID.add(ce.club.getClubId());
							break;
						}
				}
			}
		}

		// build new list
		ArrayList<ClubExtended> list = new ArrayList<ClubExtended>();
		for (ClubExtended ce : clubList) {
			if (excludedClubID.contains(ce.club.getClubId()) == false)
				list.add(ce);
		}
		return list;
	}


	// ---------------------------------------------------------------------------------------
	// Club lookups by id, brand and distance
	// ---------------------------------------------------------------------------------------

	public Club getClubByClubID(int ClubID) {
		// The decimal text of the id, so 40 looks up "40".
		return getClubByClubID(String.valueOf(ClubID));
	}

	/**
	 * A club row with its BRAND_ID and CLUB_TYPE columns, and its distance from the given point
	 * (-1.0 when no point is given).
	 */
	private Club cursorToBrandedClub(Cursor cursor, double lat, double lon) {
		// A point of exactly 0, 0 is taken to mean no point, so a real location at latitude 0,
		// longitude 0 is handled the same way.
		Club club;
		if (lat == 0 && lon == 0)
			club = cursorToClubCity(cursor, null);
		else
			club = cursorToClub(cursor, lat, lon);
		return club;
	}

	private void sortByDistance(List<Club> clubs) {
		Collections.sort(clubs, new Comparator<Club>() {
			@Override
			public int compare(Club l1, Club l2) {
				// Double.compare gives a total order, so the sort is well defined even with equal
				// distances. The stable sort keeps ties in their input order.
				return Double.compare(l1.getDistance(), l2.getDistance());
			}
		});
	}

	/**
	 * The ids of a list such as "'12','40'" or "12,40", as bind arguments.
	 */
	private static String[] idList(String ids) {
		// Strips quotes and spaces and drops empty pieces: "'12', '40'" gives ["12", "40"], "3,,7"
		// gives ["3", "7"], and null or "" gives an empty array.
		ArrayList<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String value = id.replace("'", "").trim();
				if (value.length() > 0) list.add(value);
			}
		}
		return list.toArray(new String[0]);
	}

	private static String[] concat(String[] a, String[] b) {
		// a comes first and b after it, matching the order of the placeholders in the SQL each
		// caller builds.
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static String[] categoryIds(ArrayList<ClassCategory> categories) {
		String[] ids = new String[categories.size()];
		// One text id per category, in list order, ready to bind to
		// placeholders(categories.size()).
		for (int i = 0; i < categories.size(); i++) ids[i] = String.valueOf(categories.get(i).ClassCategoryID);
		return ids;
	}

	/**
	 * Clubs within distance miles of the point, nearest first. A positive maxRecords keeps only
	 * that many; a non-empty query keeps clubs whose name, address, city, state or zip contains it.
	 */
	public List<Club> getNearestClubsByDistance(double lat, double lon, int distance, int maxRecords, String query) {
		// Unlike the three-argument form, there is no latitude and longitude box; every club row,
		// or every row matching the text, gets its distance computed in Java. The text is put
		// inside %...% for LIKE, so a "%" or "_" typed in it acts as a wildcard.
		List<Club> members = new ArrayList<Club>();
		if (mDb == null) return members;
		Cursor cursor;
		if (query != null && query.trim().length() > 0) {
			String like = "%" + query.trim() + "%";
			cursor = mDb.rawQuery("SELECT * FROM Club WHERE DESCRIPTION LIKE ? OR ADDRESS LIKE ? OR CITY LIKE ? OR STATE LIKE ? OR ZIP LIKE ?",
					new String[] { like, like, like, like, like });
		} else {
			cursor = mDb.rawQuery("SELECT * FROM Club", null);
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Club club = cursorToBrandedClub(cursor, lat, lon);
			if (club.getDistance() < distance) members.add(club);
			cursor.moveToNext();
		}
		cursor.close();
		sortByDistance(members);
		// Example: maxRecords 10 with 25 matches keeps the 10 nearest, and 0 keeps all 25. The
		// subList is copied into a new list so the result does not hang on the larger list.
		if (maxRecords > 0 && members.size() > maxRecords) members = new ArrayList<Club>(members.subList(0, maxRecords));
		return members;
	}

	/**
	 * The clubs of a "City, ST" city, nearest to the point first, plus any other club within
	 * radius miles of it.
	 */
	public List<Club> getNearestClubsByCity(String city, double lat, double lon, int radius) {
		// A point of 0, 0 builds clubs with no point through cursorToBranded Club. The city test
		// goes through getCityState and ignores case.
		List<Club> members = new ArrayList<Club>();
		if (mDb == null) return members;
		Cursor cursor = mDb.rawQuery("SELECT * FROM Club", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Club club = cursorToBrandedClub(cursor, lat, lon);
			if (club.getCityState().equalsIgnoreCase(city) || club.getDistance() < radius) members.add(club);
			cursor.moveToNext();
		}
		cursor.close();
		sortByDistance(members);
		return members;
	}

	/**
	 * Clubs of the brand (any brand when brandId is below 1) whose name, address, city, state or
	 * zip contains the search text, by name.
	 */
	public List<Club> getNearestClubsByBrand(String searchText, int brandId) {
		return getClubsByBrand(searchText, brandId, null);
	}

	/**
	 * As getNearestClubsByBrand, keeping clubs that have classes of any of the categories.
	 */
	public List<Club> getNearestClubsByBrandWithClasses(String searchText, int brandId, ArrayList<ClassCategory> categories) {
		return getClubsByBrand(searchText, brandId, categories);
	}

	/**
	 * CAST(? AS INTEGER) < 1 lets one statement serve both cases: brandId 0 makes the first test
	 * true for every brand, while 5 makes BRAND_ID = '5' decide. A null search text gives "%%",
	 * which matches any non-null field.
	 */
	private List<Club> getClubsByBrand(String searchText, int brandId, ArrayList<ClassCategory> categories) {
		List<Club> members = new ArrayList<Club>();
		if (mDb == null) return members;
		String like = "%" + (searchText == null ? "" : searchText.trim()) + "%";
		String sql = "SELECT * FROM Club WHERE (DESCRIPTION LIKE ? OR ADDRESS LIKE ? OR CITY LIKE ? OR STATE LIKE ? OR ZIP LIKE ?)"
				+ " AND (CAST(? AS INTEGER) < 1 OR BRAND_ID = ?)";
		String[] args = new String[] { like, like, like, like, like, String.valueOf(brandId), String.valueOf(brandId) };
		if (categories != null && categories.size() > 0) {
			// The category filter binds its ids after the seven text and brand arguments, which
			// matches the order of the "?" marks in the SQL.
			sql += " AND CLUB_ID IN (SELECT cs.CLUB_ID FROM ClassSchedule cs JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID"
					+ " WHERE c.CLASS_CATEGORY_ID IN (" + placeholders(categories.size()) + "))";
			args = concat(args, categoryIds(categories));
		}
		sql += " ORDER BY DESCRIPTION";
		Cursor cursor = mDb.rawQuery(sql, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Built with the point 0, 0, so no distance is measured; the SQL orders the clubs by
			// name.
			members.add(cursorToBrandedClub(cursor, 0, 0));
			cursor.moveToNext();
		}
		cursor.close();
		return members;
	}

	/**
	 * Clubs of the brand (any brand when brandId is below 1) within distance miles that have
	 * classes of any of the categories, nearest first.
	 */
	public List<Club> getNearestClubsByDistanceWithClasses(Double lat, Double lon, int distance, int brandId, ArrayList<ClassCategory> categories) {
		// The categories list must not be null. Null lat or lon objects throw when they are
		// unboxed for cursorToBrandedClub.
		List<Club> members = new ArrayList<Club>();
		if (mDb == null) return members;
		String sql = "SELECT * FROM Club WHERE (CAST(? AS INTEGER) < 1 OR BRAND_ID = ?)";
		String[] args = new String[] { String.valueOf(brandId), String.valueOf(brandId) };
		if (categories.size() > 0) {
			sql += " AND CLUB_ID IN (SELECT cs.CLUB_ID FROM ClassSchedule cs JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID"
					+ " WHERE c.CLASS_CATEGORY_ID IN (" + placeholders(categories.size()) + "))";
			args = concat(args, categoryIds(categories));
		}
		Cursor cursor = mDb.rawQuery(sql, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Club club = cursorToBrandedClub(cursor, lat, lon);
			if (club.getDistance() < distance) members.add(club);
			cursor.moveToNext();
		}
		cursor.close();
		sortByDistance(members);
		return members;
	}

	/**
	 * Number of clubs of the brand (any brand when brandId is below 1) that have classes.
	 */
	public long getClubsWithClassesCount(int brandId) {
		// Returns 0 when the database is not open. A club counts once however many classes it
		// schedules, because the test is IN on the schedule's club ids.
		if (mDb == null) return 0;
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM Club WHERE (CAST(? AS INTEGER) < 1 OR BRAND_ID = ?)"
				+ " AND CLUB_ID IN (SELECT CLUB_ID FROM ClassSchedule)",
				new String[] { String.valueOf(brandId), String.valueOf(brandId) });
		long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * True when at least one ClubAmenity row links the club to the amenity id.
	 */
	public boolean checkClubAmenity(String clubId, int amenityId) {
		if (mDb == null) return false;
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM ClubAmenity WHERE CLUB_ID = ? AND AmenityID = ?",
				new String[] { clubId, String.valueOf(amenityId) });
		boolean found = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return found;
	}

	/**
	 * True when the club has classes of any of the categories; an empty list needs any class.
	 */
	public boolean checkClubHasClasses(String clubId, ArrayList<ClassCategory> categories) {
		// The categories list must not be null.
		if (mDb == null) return false;
		String sql = "SELECT COUNT(*) FROM ClassSchedule cs JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID WHERE cs.CLUB_ID = ?";
		String[] args = new String[] { clubId };
		if (categories.size() > 0) {
			sql += " AND c.CLASS_CATEGORY_ID IN (" + placeholders(categories.size()) + ")";
			args = concat(args, categoryIds(categories));
		}
		Cursor cursor = mDb.rawQuery(sql, args);
		boolean found = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return found;
	}

	/**
	 * Ids of the clubs within distance miles, as GetNearestClubIDs(List) gives them.
	 */
	public String GetNearestClubIDs(double lat, double lon, int distance) {
		// The int radius selects the (double, double, double) overload, so the plus or minus one
		// degree box also applies here.
		return GetNearestClubIDs(getNearestClubsByDistance(lat, lon, distance));
	}

	public String GetNearestClubIDs(String city) {
		return GetNearestClubIDs(getNearestClubs(city));
	}

	// ---------------------------------------------------------------------------------------
	// Class categories
	// ---------------------------------------------------------------------------------------

	private ArrayList<ClassCategory> queryClassCategories(String sql, String[] args) {
		// Reads the id from column 0 and the name from column 1, so each query passed in must
		// select them in that order.
		ArrayList<ClassCategory> list = new ArrayList<ClassCategory>();
		if (mDb == null) return list;
		Cursor cursor = mDb.rawQuery(sql, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassCategory category = new ClassCategory();
			category.ClassCategoryID = cursor.getInt(0);
			category.ClassCategoryName = cursor.getString(1);
			list.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The categories of the classes a club has, by name; every category when clubId is below 1.
	 */
	public ArrayList<ClassCategory> GetClassCategory(int clubId) {
		// Below 1 means any club, so every category is listed, including those with no class.
		if (clubId < 1)
			return queryClassCategories("SELECT CLASS_CATEGORY_ID, CLASS_CATEGORY_NAME FROM ClassCategory ORDER BY CLASS_CATEGORY_NAME", null);
		return queryClassCategories("SELECT DISTINCT cc.CLASS_CATEGORY_ID, cc.CLASS_CATEGORY_NAME FROM ClassCategory cc"
				+ " JOIN Class c ON c.CLASS_CATEGORY_ID = cc.CLASS_CATEGORY_ID"
				+ " JOIN ClassSchedule cs ON cs.CLASSES_ID = c.CLASSES_ID"
				+ " WHERE cs.CLUB_ID = ? ORDER BY cc.CLASS_CATEGORY_NAME", new String[] { String.valueOf(clubId) });
	}

	/**
	 * Null when no category has the id.
	 */
	public ClassCategory GetClassCategoryByID(String categoryId) {
		// The id is bound as given, so its text must match the stored value.
		ArrayList<ClassCategory> list = queryClassCategories(
				"SELECT CLASS_CATEGORY_ID, CLASS_CATEGORY_NAME FROM ClassCategory WHERE CLASS_CATEGORY_ID = ?",
				new String[] { categoryId });
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The clubs come from the box-limited getNearestClubsByDistance, and the categories are those
	 * of the classes they schedule.
	 */
	public ArrayList<ClassCategory> getNearestClassCategories(double lat, double lon, int distance) {
		return getClassCategoriesAtClubs(getNearestClubsByDistance(lat, lon, distance));
	}

	public ArrayList<ClassCategory> getNearestClassCategories(String city) {
		return getClassCategoriesAtClubs(getNearestClubs(city));
	}

	/**
	 * An empty club list gives IN (), which SQLite treats as matching nothing, so the result is
	 * empty.
	 */
	private ArrayList<ClassCategory> getClassCategoriesAtClubs(List<Club> clubs) {
		String[] args = new String[clubs.size()];
		for (int i = 0; i < clubs.size(); i++) args[i] = clubs.get(i).getClubId();
		return queryClassCategories("SELECT DISTINCT cc.CLASS_CATEGORY_ID, cc.CLASS_CATEGORY_NAME FROM ClassCategory cc"
				+ " JOIN Class c ON c.CLASS_CATEGORY_ID = cc.CLASS_CATEGORY_ID"
				+ " JOIN ClassSchedule cs ON cs.CLASSES_ID = c.CLASSES_ID"
				+ " WHERE cs.CLUB_ID IN (" + placeholders(args.length) + ") ORDER BY cc.CLASS_CATEGORY_NAME", args);
	}

	/**
	 * The distinct classes of the categories at the clubs, by name. Both are id lists such as
	 * "'12','40'" or "3,7".
	 */
	public ArrayList<AerobicClass> getClassesByClubsByCategories(String clubIds, String categoryIds) {
		// Example: clubIds "'12','40'" and categoryIds "3,7" bind [12, 40, 3, 7] against "?,?" and
		// "?,?". An empty list on either side returns no classes.
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		if (mDb == null) return classes;
		String[] clubs = idList(clubIds);
		String[] categories = idList(categoryIds);
		Cursor cursor = mDb.rawQuery("SELECT DISTINCT c.NAME, c.DESCRIPTION, c.CLASSES_ID FROM Class c"
				+ " JOIN ClassSchedule cs ON cs.CLASSES_ID = c.CLASSES_ID"
				+ " WHERE cs.CLUB_ID IN (" + placeholders(clubs.length) + ")"
				+ " AND c.CLASS_CATEGORY_ID IN (" + placeholders(categories.length) + ") ORDER BY c.NAME",
				concat(clubs, categories));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			classes.add(new AerobicClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
			cursor.moveToNext();
		}
		cursor.close();
		return classes;
	}

	/**
	 * The class names for an id list, joined with ", ".
	 */
	public String getClassNames(String classIds) {
		// Names in alphabetical order, joined with ", ": ids for classes named Yoga and Cycle give
		// "Cycle, Yoga". An empty id list gives "".
		String names = "";
		if (mDb == null) return names;
		String[] ids = idList(classIds);
		Cursor cursor = mDb.rawQuery("SELECT NAME FROM Class WHERE CLASSES_ID IN (" + placeholders(ids.length) + ") ORDER BY NAME", ids);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			names += (names.length() > 0 ? ", " : "") + cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return names;
	}

	/**
	 * The class as offered by a brand; null when that brand has no such class.
	 */
	public ClassInfo getBrandedClassByClassID(int classID, int brandId) {
		// Both the class id and the brand id must match one Class row; only the first row is read.
		ClassInfo classinfo = null;
		if (mDb == null) return null;
		Cursor cursor = mDb.rawQuery("SELECT CLASSES_ID, NAME, DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID"
				+ " FROM Class WHERE CLASSES_ID = ? AND BRAND_ID = ?",
				new String[] { String.valueOf(classID), String.valueOf(brandId) });
		if (cursor.moveToFirst()) {
			classinfo = new ClassInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
		}
		cursor.close();
		return classinfo;
	}

	// ---------------------------------------------------------------------------------------
	// Scheduled classes (ClassSchedule with the ClassScheduleChange rows of the class date)
	// ---------------------------------------------------------------------------------------

	/**
	 * The first ? is the class date, "yyyy-MM-dd", for ClassScheduleChange.
	 */
	private static final String SCHEDULE_SELECT = "SELECT cs.CLASS_SCHEDULES_ID, cs.DAY_ID, cs.INSTRUCTOR, cs.INSTRUCTOR_ID, t1.Time, t2.Time,"
			+ " cs.CLUB_ID, cs.CLASSES_ID, c.NAME, c.DESCRIPTION, c.CLASS_CATEGORY_ID, c.WHAT_TO_BRING, c.CALORIES, c.YOUTUBE_ID,"
			+ " c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, cs.RESERVE_TYPE_ID, cs.CLASS_TYPE_ID,"
			+ " cb.DESCRIPTION, cb.ADDRESS, cb.LAT, cb.LON,"
			+ " IFNULL(x.SUBSTITUTE_CLASSES_ID, 0), IFNULL(sc.NAME, ''), IFNULL(x.SUBSTITUTE_INSTRUCTOR_ID, 0),"
			+ " IFNULL(x.SUBSTITUTE_INSTRUCTOR, ''), IFNULL(x.IS_CANCELLED, 0)"
			+ " FROM ClassSchedule cs"
			+ " JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID"
			+ " JOIN Club cb ON cb.CLUB_ID = cs.CLUB_ID"
			+ " JOIN Time t1 ON t1.TimeID = cs.START_TIME"
			+ " JOIN Time t2 ON t2.TimeID = cs.END_TIME"
			+ " LEFT JOIN ClassScheduleChange x ON x.CLASS_SCHEDULES_ID = cs.CLASS_SCHEDULES_ID AND x.CLASS_DATE = ?"
			+ " LEFT JOIN Class sc ON sc.CLASSES_ID = x.SUBSTITUTE_CLASSES_ID ";

	/**
	 * Locale.US keeps the digits ASCII, so the text matches ClassScheduleChange.CLASS_DATE
	 * whatever the device's language.
	 */
	private static String dbDate(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day.getTime());
	}

	/**
	 * Midnight of the date, read as "MM/dd/yyyy", "yyyy-MM-dd" or the other forms G2DateLib
	 * knows; today when it cannot be read.
	 */
	private static Calendar classDay(String date) {
		// When the text cannot be read, the Calendar stays at now. Either way the result is cut to
		// local midnight.
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(com.g2.lib.G2DateLib.stringToDate(date));
		} catch (Exception e) {
		}
		return midnight(day);
	}

	/**
	 * Changes the Calendar it is given and returns that same object.
	 */
	private static Calendar midnight(Calendar day) {
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/**
	 * The next date, from today on, that falls on dayId (1 Sunday to 7 Saturday).
	 */
	private static Calendar nextClassDay(int dayId) {
		// Example: on a Thursday (5), dayId 2 moves 4 days ahead to Monday, and dayId 5 gives
		// today. An out-of-range dayId stops after 7 steps, at a week from today.
		Calendar day = midnight(Calendar.getInstance());
		for (int i = 0; i < 7 && day.get(Calendar.DAY_OF_WEEK) != dayId; i++) day.add(Calendar.DATE, 1);
		return day;
	}

	/**
	 * Builds the class occurring on the given date from a SCHEDULE_SELECT row; the distance is
	 * measured from lat/lon when they are set.
	 */
	private AerobicClass cursorToScheduledClass(Cursor cursor, Calendar day, double lat, double lon) throws ParseException {
		// Columns by position: 0 schedule id, 1 day, 2 instructor, 3 instructor id, 4 and 5 times,
		// 6 club, 7 class, 8 to 13 class fields, 14 to 17 efforts, 18 and 19 reserve and class
		// types, 20 to 23 club name, address and position, 24 to 28 that date's change. The IFNULL
		// defaults mean a date with no change row reads as no substitute and not cancelled.
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date start = sdfIn.parse(cursor.getString(4));
		Date end = sdfIn.parse(cursor.getString(5));
		Calendar time = Calendar.getInstance();
		time.setTime(start);
		// A clone, so setting the hour here does not change the day shared by every row. Its
		// milliseconds stay 0 from midnight, so the start is the exact second.
		Calendar occurrence = (Calendar) day.clone();
		occurrence.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		occurrence.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		occurrence.set(Calendar.SECOND, time.get(Calendar.SECOND));

		AerobicClass aerobicClass = new AerobicClass(cursor.getInt(1), cursor.getString(2),
				Lib.FormatLocalTime(start), Lib.FormatLocalTime(end), cursor.getString(6), cursor.getInt(7),
				cursor.getString(8), cursor.getString(9), cursor.getInt(10), cursor.getString(11),
				cursor.getString(12), cursor.getString(13), occurrence.getTimeInMillis(),
				cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getInt(17));
		aerobicClass.setScheduleDetails(cursor.getInt(0), cursor.getInt(3), cursor.getInt(18), cursor.getInt(19),
				new SimpleDateFormat("HH:mm:ss.SSS").format(start), cursor.getInt(24), cursor.getString(25),
				cursor.getInt(26), cursor.getString(27), cursor.getInt(28) == 1);
		if (lat != 0 || lon != 0)
			aerobicClass.setClubLocation(cursor.getString(20), cursor.getString(21), cursor.getDouble(22),
					cursor.getDouble(23), lat, lon);
		return aerobicClass;
	}

	/**
	 * The date is put before the caller's arguments because the LEFT JOIN in SCHEDULE_SELECT holds
	 * the first "?". A row whose times do not parse is skipped.
	 */
	private ArrayList<AerobicClass> queryScheduledClasses(String where, String[] whereArgs, Calendar day, double lat, double lon) {
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		if (mDb == null) return classes;
		Cursor cursor = mDb.rawQuery(SCHEDULE_SELECT + where, concat(new String[] { dbDate(day) }, whereArgs));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				classes.add(cursorToScheduledClass(cursor, day, lat, lon));
			} catch (ParseException e) {
			}
			cursor.moveToNext();
		}
		cursor.close();
		return classes;
	}

	/**
	 * The centre of a "City, ST" city's clubs, as {lat, lon}; {0, 0} when it has none.
	 */
	private double[] cityCentre(String city) {
		// Example: latitudes from 43.6 to 43.8 give 43.7. MIN over no rows is NULL, which the
		// isNull check catches, leaving {0, 0}.
		double[] centre = new double[] { 0, 0 };
		if (mDb == null || city == null || city.length() == 0) return centre;
		Cursor cursor = mDb.rawQuery("SELECT MIN(LAT), MAX(LAT), MIN(LON), MAX(LON) FROM Club WHERE City || ', ' || State = ?",
				new String[] { city.toUpperCase() });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			centre[0] = (cursor.getDouble(0) + cursor.getDouble(1)) / 2;
			centre[1] = (cursor.getDouble(2) + cursor.getDouble(3)) / 2;
		}
		cursor.close();
		return centre;
	}

	/**
	 * No class filter, no point and no city, so the class positions are never set.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(String clubId, String date) {
		return getClassesByClubIdByDateByCustomerID(clubId, "", date, 0, 0, "");
	}

	/**
	 * The classes of the clubs on the date, by start time, with their changes for that date. A
	 * non-empty class id list keeps only those classes. Distances are from lat/lon, or from the
	 * centre of the city's clubs when no point is given.
	 */
	public ArrayList<AerobicClass> getClassesByClubIdByDateByCustomerID(String clubIds, String classIds, String date,
			double lat, double lon, String city) {
		// The date's weekday picks the DAY_ID rows, and the same date picks which
		// ClassScheduleChange rows are joined.
		Calendar day = classDay(date);
		if (lat == 0 && lon == 0) {
			double[] centre = cityCentre(city);
			lat = centre[0];
			lon = centre[1];
		}
		String[] clubs = idList(clubIds);
		String[] classes = idList(classIds);
		// Club ids bind first and then the weekday, matching the order of the "?" marks in the
		// text.
		String where = "WHERE cs.CLUB_ID IN (" + placeholders(clubs.length) + ") AND cs.DAY_ID = ?";
		String[] args = concat(clubs, new String[] { String.valueOf(day.get(Calendar.DAY_OF_WEEK)) });
		if (classes.length > 0) {
			where += " AND cs.CLASSES_ID IN (" + placeholders(classes.length) + ")";
			args = concat(args, classes);
		}
		where += " ORDER BY t1.Time, c.NAME";
		return queryScheduledClasses(where, args, day, lat, lon);
	}

	/**
	 * The class schedule's next occurrence, from today on; null when there is no such schedule.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleId) {
		// Reads the schedule's weekday first. A missing schedule reads as 0, which no weekday
		// uses, and returns null.
		if (mDb == null) return null;
		Cursor cursor = mDb.rawQuery("SELECT DAY_ID FROM ClassSchedule WHERE CLASS_SCHEDULES_ID = ?",
				new String[] { String.valueOf(classScheduleId) });
		int dayId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		if (dayId == 0) return null;
		return getClassScheduleByClassScheduleID(classScheduleId, nextClassDay(dayId));
	}

	/**
	 * The class schedule on the given date ("MM/dd/yyyy" or "yyyy-MM-dd"); null when there is no
	 * such schedule.
	 */
	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleId, String date) {
		return getClassScheduleByClassScheduleID(classScheduleId, classDay(date));
	}

	/**
	 * The class schedule on the day of the given time (epoch milliseconds).
	 */
	public AerobicClass getClassScheduleByClassScheduleID(int classScheduleId, long date) {
		// The given instant is cut to local midnight, so any time on the day gives the same class
		// date.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(date);
		return getClassScheduleByClassScheduleID(classScheduleId, midnight(day));
	}

	private AerobicClass getClassScheduleByClassScheduleID(int classScheduleId, Calendar day) {
		// Using the point 0, 0 leaves the club position unset.
		ArrayList<AerobicClass> classes = queryScheduledClasses("WHERE cs.CLASS_SCHEDULES_ID = ?",
				new String[] { String.valueOf(classScheduleId) }, day, 0, 0);
		return classes.size() > 0 ? classes.get(0) : null;
	}

	/**
	 * Sets the class's distance from the point, or from the centre of the city's clubs when no
	 * point is given.
	 */
	public AerobicClass GetClassDistance(double lat, double lon, String city, AerobicClass aerobicClass) {
		// Without a club row, or with no point and no city centre, the class comes back unchanged.
		if (lat == 0 && lon == 0) {
			double[] centre = cityCentre(city);
			lat = centre[0];
			lon = centre[1];
		}
		Club club = getClubByClubID(aerobicClass.getClubID());
		if (club != null && (lat != 0 || lon != 0))
			aerobicClass.setClubLocation(club.getDescription(), club.getAddress(), club.getLatitude(), club.getLongitude(), lat, lon);
		return aerobicClass;
	}

	/**
	 * Hours and minutes ("HH:mm") of a time of day such as "06:30 PM", "6:30PM" or "18:30:00.000".
	 */
	private static String timeOfDay(String time) {
		// Strict parsing (setLenient false) tries the patterns in order and uses the first that
		// fits: "06:30 PM" gives "18:30", "6:30PM" falls through to "h:mma", and "18:30:00.000"
		// gives "18:30". Text that fits none is returned unchanged.
		String[] patterns = { "hh:mm a", "h:mma", "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
				f.setLenient(false);
				return new SimpleDateFormat("HH:mm").format(f.parse(time.trim()));
			} catch (Exception e) {
			}
		}
		return time;
	}

	/**
	 * The class at the club on that weekday and start time, on its next occurrence; null when
	 * there is none.
	 */
	public AerobicClass getClassDetail(String clubId, String classId, int dayId, String startTime) {
		// SUBSTR(t1.Time, 12, 5) takes characters 12 to 16 of "yyyy-MM-dd HH:mm:ss.SSS", which are
		// "HH:mm", matching timeOfDay's output.
		ArrayList<AerobicClass> classes = queryScheduledClasses(
				"WHERE cs.CLUB_ID = ? AND cs.CLASSES_ID = ? AND cs.DAY_ID = ? AND SUBSTR(t1.Time, 12, 5) = ?",
				new String[] { clubId, classId, String.valueOf(dayId), timeOfDay(startTime) }, nextClassDay(dayId), 0, 0);
		return classes.size() > 0 ? classes.get(0) : null;
	}

	/**
	 * The instructor's classes over the next seven days, including those they substitute in,
	 * by start time; classes already started today are left out.
	 */
	public ArrayList<AerobicClass> getInstructorClassList(int instructorId) {
		// Walks seven days from today's midnight. Each day's own date picks both the weekday rows
		// and that date's changes, so a substitute assignment counts only on its date.
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		long now = Calendar.getInstance().getTimeInMillis();
		Calendar day = midnight(Calendar.getInstance());
		for (int i = 0; i < 7; i++) {
			ArrayList<AerobicClass> dayClasses = queryScheduledClasses(
					"WHERE cs.DAY_ID = ? AND (cs.INSTRUCTOR_ID = ? OR x.SUBSTITUTE_INSTRUCTOR_ID = ?) ORDER BY t1.Time",
					new String[] { String.valueOf(day.get(Calendar.DAY_OF_WEEK)), String.valueOf(instructorId), String.valueOf(instructorId) },
					(Calendar) day.clone(), 0, 0);
			for (AerobicClass aerobicClass : dayClasses) {
				// Classes are kept only when their start on that date is not earlier than now, so
				// classes already begun today drop out.
				if (aerobicClass.getStartTm() >= now) classes.add(aerobicClass);
			}
			day.add(Calendar.DATE, 1);
		}
		return classes;
	}

	/**
	 * The classes over the next seven days taught, or substituted, by the instructors of the id
	 * list at clubs within distance miles, from 15 minutes ago on, by start time and then
	 * distance.
	 */
	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(double lat, double lon, String instructorIds, int distance) {
		// Each day binds the club ids, the weekday, and then the instructor ids twice, once for
		// the regular instructor test and once for the substitute test.
		ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();
		List<Club> clubs = getNearestClubsByDistance(lat, lon, distance);
		String[] instructors = idList(instructorIds);
		if (clubs.size() == 0 || instructors.length == 0) return classes;
		String[] clubArgs = new String[clubs.size()];
		for (int i = 0; i < clubs.size(); i++) clubArgs[i] = clubs.get(i).getClubId();
		// 900,000 ms is 15 minutes, so a class that began up to 15 minutes ago is kept.
		long from = Calendar.getInstance().getTimeInMillis() - 900000;
		Calendar day = midnight(Calendar.getInstance());
		for (int d = 0; d < 7; d++) {
			String where = "WHERE cs.CLUB_ID IN (" + placeholders(clubArgs.length) + ") AND cs.DAY_ID = ?"
					+ " AND (cs.INSTRUCTOR_ID IN (" + placeholders(instructors.length) + ")"
					+ " OR x.SUBSTITUTE_INSTRUCTOR_ID IN (" + placeholders(instructors.length) + "))";
			String[] args = concat(concat(clubArgs, new String[] { String.valueOf(day.get(Calendar.DAY_OF_WEEK)) }),
					concat(instructors, instructors));
			for (AerobicClass aerobicClass : queryScheduledClasses(where, args, (Calendar) day.clone(), lat, lon)) {
				if (aerobicClass.getStartTm() >= from) classes.add(aerobicClass);
			}
			day.add(Calendar.DATE, 1);
		}
		Collections.sort(classes, new Comparator<AerobicClass>() {
			@Override
			public int compare(AerobicClass c1, AerobicClass c2) {
				if (c1.getStartTm() != c2.getStartTm()) return c1.getStartTm() < c2.getStartTm() ? -1 : 1;
				return Double.compare(c1.getDistance(), c2.getDistance());
			}
		});
		return classes;
	}

	/**
	 * Null when no instructor has the id.
	 */
	public Instructor getInstructorInfo(int instructorId) {
		Instructor instructor = null;
		if (mDb == null) return null;
		Cursor cursor = mDb.rawQuery("SELECT INSTRUCTOR_ID, NAME, TITLE, BIO FROM Instructor WHERE INSTRUCTOR_ID = ?",
				new String[] { String.valueOf(instructorId) });
		if (cursor.moveToFirst()) {
			instructor = new Instructor(cursor.getInt(0), cursor.getString(1),
					cursor.isNull(2) ? "" : cursor.getString(2), cursor.isNull(3) ? "" : cursor.getString(3));
		}
		cursor.close();
		return instructor;
	}

	public ArrayList<AerobicClass> getClassesByClubIdTimeSensitive(int clubId) {
		return getClassesByClubIdTimeSensitive2(String.valueOf(clubId));
	}

	/**
	 * Today's classes at the club that start within minutes before or after now, as calendar
	 * entries of the event type.
	 */
	public ArrayList<WorkoutItem> MyCal_GetAvailableClassesToScan(String clubId, int minutes, int eventTypeId) {
		// The window is built as a long (minutes × 60000L). Example: a 30-minute window at 9:20
		// takes a 9:00 class (20 minutes off) but not an 8:45 one (35 minutes off). Cancelled
		// classes are skipped.
		ArrayList<WorkoutItem> items = new ArrayList<WorkoutItem>();
		Calendar day = midnight(Calendar.getInstance());
		long now = Calendar.getInstance().getTimeInMillis();
		long window = minutes * 60000L;
		ArrayList<AerobicClass> classes = queryScheduledClasses("WHERE cs.CLUB_ID = ? AND cs.DAY_ID = ? ORDER BY t1.Time",
				new String[] { clubId, String.valueOf(day.get(Calendar.DAY_OF_WEEK)) }, day, 0, 0);
		Club club = getClubByClubID(clubId);
		// the member who scanned, whose calendar the workout goes on
		com.garrorex.api.CustomerBasic customer = (com.garrorex.api.CustomerBasic) new com.garrorex.lib.Util().LoadObject(App.AppContext(), "CustomerBasic");
		for (AerobicClass aerobicClass : classes) {
			if (aerobicClass.isCancelled()) continue;
			if (Math.abs(aerobicClass.getStartTm() - now) > window) continue;
			WorkoutItem item = new WorkoutItem();
			item.EventTypeID = eventTypeId;
			// A substitute class on that date shows the substitute's name; otherwise the scheduled
			// class name is used.
			item.EventDescription = aerobicClass.isSubstituteClass() ? aerobicClass._substituteClassName : aerobicClass.getClassName();
			// The club id must be numeric text, or parseInt throws a NumberFormatException.
			item.ClubID = Integer.parseInt(clubId);
			item.ClubName = (club != null) ? club.getDescription() : "";
			item.StartDate = new Date(aerobicClass.getStartTm());
			item.LongStartDate = aerobicClass.getStartTm();
			// The end is the start plus the class length in minutes, converted with a long
			// multiplier.
			item.EndDate = new Date(aerobicClass.getStartTm() + aerobicClass.getDuration() * 60000L);
			item.LongEndDate = item.EndDate.getTime();
			item.WorkoutTime = aerobicClass.getStartTimeYYMMDD();
			item.ClassSchedulesID = aerobicClass.classScheduleId();
			if (customer != null) item.CustomerID = customer.ID;
			// A substitute instructor on that date replaces the scheduled one.
			if (aerobicClass._substituteInstructorId > 0) {
				item.InstructorID = aerobicClass._substituteInstructorId;
				item.InstructorName = aerobicClass.getSubstituteName();
			} else {
				item.InstructorID = aerobicClass.getInstructorId();
				item.InstructorName = aerobicClass.getIntructorName();
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Classes over the next days at clubs within radius miles that are favorites, or taught by a
	 * favorite instructor, and have not started yet, by start time.
	 */
	public ArrayList<HomePageSuggestedClasses> getSuggestedClassesMultiDays(int days, Double lat, Double lon, int radius,
			FavoriteInstructors2 favInstructors, FavoriteClasses3 favClasses) {
		// Returns early when there are no favorites or no clubs in range. lat and lon are unboxed,
		// so they must not be null. The int radius selects the box-limited three-argument club
		// search.
		ArrayList<HomePageSuggestedClasses> suggested = new ArrayList<HomePageSuggestedClasses>();
		if (favClasses.size() == 0 && favInstructors.size() == 0) return suggested;
		List<Club> clubs = getNearestClubsByDistance(lat, lon, radius);
		if (clubs.size() == 0) return suggested;
		String[] clubArgs = new String[clubs.size()];
		for (int i = 0; i < clubs.size(); i++) clubArgs[i] = clubs.get(i).getClubId();
		long now = Calendar.getInstance().getTimeInMillis();
		Calendar day = midnight(Calendar.getInstance());
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
		for (int d = 0; d < days; d++) {
			ArrayList<AerobicClass> classes = queryScheduledClasses(
					"WHERE cs.CLUB_ID IN (" + placeholders(clubArgs.length) + ") AND cs.DAY_ID = ? ORDER BY t1.Time",
					concat(clubArgs, new String[] { String.valueOf(day.get(Calendar.DAY_OF_WEEK)) }), (Calendar) day.clone(), lat, lon);
			for (AerobicClass aerobicClass : classes) {
				// Skips classes that have started or are cancelled for that date.
				if (aerobicClass.getStartTm() < now || aerobicClass.isCancelled()) continue;
				// A favorite is a class marked as a favorite at that club, or a class whose
				// scheduled instructor is a favorite; the substitute instructor is not checked.
				boolean favorite = favClasses.containsId(aerobicClass.getClubID(), String.valueOf(aerobicClass.getClassID()))
						|| favInstructors.containsId(aerobicClass.getInstructorId());
				if (!favorite) continue;
				HomePageSuggestedClasses s = new HomePageSuggestedClasses();
				s.clubId = aerobicClass.getClubID();
				s.classId = String.valueOf(aerobicClass.getClassID());
				s.classDayId = aerobicClass.getDayId();
				s.classTime = aerobicClass.getStartTimeYYMMDD();
				s.startTime = startFormat.format(new Date(aerobicClass.getStartTm()));
				s.className = aerobicClass.getClassName();
				s.clubName = aerobicClass.getclubname();
				s.instructorName = aerobicClass.getIntructorName();
				suggested.add(s);
			}
			day.add(Calendar.DATE, 1);
		}
		return suggested;
	}

	// ---------------------------------------------------------------------------------------
	// Class status and booking
	// ---------------------------------------------------------------------------------------

	/**
	 * The display values of a class status; null when the status is unknown.
	 */
	public ClassScheduleStatus GetClassStatus(int statusId) {
		// Only the first matching row is read, and a null status means the caller must handle an
		// unknown id.
		ClassScheduleStatus status = null;
		if (mDb == null) return null;
		Cursor cursor = mDb.rawQuery("SELECT ButtonText, TextColor, TextIndicator, MessageText, UserInteractionEnable"
				+ " FROM ClassStatus WHERE StatusID = ?", new String[] { String.valueOf(statusId) });
		if (cursor.moveToFirst()) {
			status = new ClassScheduleStatus();
			status.ButtonText = cursor.getString(0);
			status.TextColor = cursor.getString(1);
			status.TextIndicator = cursor.getString(2);
			status.MessageText = cursor.getString(3);
			status.UserInteractionEnable = cursor.getInt(4);
		}
		cursor.close();
		return status;
	}

	/**
	 * Another name for GetClassStatus, with the same lookup and null rule.
	 */
	public ClassScheduleStatus GetClassScheduleStatus(int statusId) {
		return GetClassStatus(statusId);
	}

	/**
	 * The club's class booking window in days, as text; "" when the club has none.
	 */
	public String GetClassBookintWindow(int clubId) {
		// A NULL window is treated like a missing club and gives "".
		String window = "";
		if (mDb == null) return window;
		Cursor cursor = mDb.rawQuery("SELECT CLASS_BOOKING_WINDOW FROM Club WHERE CLUB_ID = ?", new String[] { String.valueOf(clubId) });
		if (cursor.moveToFirst() && !cursor.isNull(0)) window = cursor.getString(0);
		cursor.close();
		return window;
	}

	// ---------------------------------------------------------------------------------------
	// Settings, links and images
	// ---------------------------------------------------------------------------------------

	/**
	 * The app setting of that name from the Dynamic table (the row with no club); "" when none.
	 */
	public String GetDynamic(String key) {
		// Opens the database on demand, so a setting can be read before anything else has opened
		// it. IFNULL(ClubID, 0) = 0 accepts rows whose ClubID is either NULL or 0.
		if (mDb == null || !mDb.isOpen()) open();
		String value = "";
		if (mDb == null) return value;
		Cursor cursor = mDb.rawQuery("SELECT Value FROM Dynamic WHERE Name = ? AND IFNULL(ClubID, 0) = 0", new String[] { key });
		if (cursor.moveToFirst() && !cursor.isNull(0)) value = cursor.getString(0);
		cursor.close();
		return value;
	}

	/**
	 * The club's own value of the setting, or the app-wide one when the club has none.
	 */
	public String GetDynamic(String key, String clubId) {
		// A club row whose Value is NULL leaves value null too and falls back, like a missing row:
		// the app-wide value is then looked up.
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return "";
		Cursor cursor = mDb.rawQuery("SELECT Value FROM Dynamic WHERE Name = ? AND ClubID = ?", new String[] { key, clubId });
		String value = null;
		if (cursor.moveToFirst()) value = cursor.getString(0);
		cursor.close();
		return (value != null) ? value : GetDynamic(key);
	}

	/**
	 * A web address kept as an app setting, e.g. "URL-PurchaseGiftCard".
	 */
	public String GetURL(String name) {
		// The same lookup as GetDynamic(String), with the name used as the key.
		return GetDynamic(name);
	}

	/**
	 * Minutes between video list refreshes, the "PTVideoRefreshTime" setting; 60 when unset.
	 */
	public int GetPTVideoRefreshtime() {
		// An empty or non-numeric setting throws inside parseInt and gives 60; "15" gives 15.
		try {
			return Integer.parseInt(GetDynamic("PTVideoRefreshTime"));
		} catch (Exception e) {
			return 60;
		}
	}

	/**
	 * Links of the category and type, in Sequence order. NULL text or URL values become "".
	 */
	public ArrayList<MobileAppLink> GetMobileLinks(String category, String type) {
		ArrayList<MobileAppLink> links = new ArrayList<MobileAppLink>();
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return links;
		Cursor cursor = mDb.rawQuery("SELECT Sequence, Text, URL FROM MobileAppLink WHERE Category = ? AND Type = ? ORDER BY Sequence",
				new String[] { category, type });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MobileAppLink link = new MobileAppLink();
			link.Sequence = cursor.getInt(0);
			link.Text = cursor.isNull(1) ? "" : cursor.getString(1);
			link.URL = cursor.isNull(2) ? "" : cursor.getString(2);
			links.add(link);
			cursor.moveToNext();
		}
		cursor.close();
		return links;
	}

	/**
	 * The link for the brand and variant, a row for all brands (0) or variants (0) serving when
	 * there is no closer one; null when none.
	 */
	public WebLink getWebLink(int urlId, int brandId, int variantId) {
		// Rows for all brands or variants use 0, and sorting by BrandID and then VariantID, both
		// descending, puts the closest row first. Example: brand 3 and variant 2 with rows (3, 0)
		// and (0, 2) picks (3, 0), because the brand sorts first.
		WebLink link = null;
		if (mDb == null) return null;
		Cursor cursor = mDb.rawQuery("SELECT URL FROM WebLink WHERE UrlID = ? AND BrandID IN (?, 0) AND VariantID IN (?, 0)"
				+ " ORDER BY BrandID DESC, VariantID DESC LIMIT 1",
				new String[] { String.valueOf(urlId), String.valueOf(brandId), String.valueOf(variantId) });
		if (cursor.moveToFirst()) {
			link = new WebLink();
			link.url = cursor.getString(0);
		}
		cursor.close();
		return link;
	}

	/**
	 * The ids of the images of a type (an ImagesDBOpenHelper.imageType ordinal) the club
	 * database uses.
	 */
	public ArrayList<String> GetImageIDs(int imageTypeId) {
		// Ids of every image of the type, as text, in table order.
		ArrayList<String> ids = new ArrayList<String>();
		if (mDb == null) return ids;
		Cursor cursor = mDb.rawQuery("SELECT ImageID FROM Images WHERE ImageTypeID = ?", new String[] { String.valueOf(imageTypeId) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return ids;
	}

	// ---------------------------------------------------------------------------------------
	// Achievements
	// ---------------------------------------------------------------------------------------

	public ArrayList<AchievementCategory> GetAchievementCategory() {
		// Sorted by Seq, with CategoryID breaking ties.
		ArrayList<AchievementCategory> list = new ArrayList<AchievementCategory>();
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return list;
		Cursor cursor = mDb.rawQuery("SELECT CategoryID, CategoryName FROM AchievementCategory ORDER BY Seq, CategoryID", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AchievementCategory category = new AchievementCategory();
			category.CategoryID = cursor.getInt(0);
			category.CategoryName = cursor.getString(1);
			list.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The caller's where clause, including any ORDER BY, is appended after the fixed column list,
	 * and args must fill its "?" marks in order.
	 */
	private ArrayList<AchievementType> queryAchievementTypes(String where, String[] args) {
		ArrayList<AchievementType> list = new ArrayList<AchievementType>();
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return list;
		Cursor cursor = mDb.rawQuery("SELECT CategoryID, TypeID, TypeName, TrophyDescription, AchievementBadgeID, DefaultBadgeID"
				+ " FROM AchievementType " + where, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AchievementType type = new AchievementType();
			type.CategoryID = cursor.getInt(0);
			type.TypeID = cursor.getInt(1);
			type.TypeName = cursor.getString(2);
			type.TrophyDescription = cursor.getString(3);
			type.AchievementBadgeID = cursor.getInt(4);
			type.DefaultBadgeID = cursor.getInt(5);
			list.add(type);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The category's types, sorted by Seq with TypeID breaking ties.
	 */
	public ArrayList<AchievementType> GetAchievementTypes(int categoryId) {
		return queryAchievementTypes("WHERE CategoryID = ? ORDER BY Seq, TypeID", new String[] { String.valueOf(categoryId) });
	}

	/**
	 * Null when the category has no such type.
	 */
	public AchievementType GetAchievementType(int categoryId, int typeId) {
		// Only the first row is used if the pair matches more than one.
		ArrayList<AchievementType> list = queryAchievementTypes("WHERE CategoryID = ? AND TypeID = ?",
				new String[] { String.valueOf(categoryId), String.valueOf(typeId) });
		return list.size() > 0 ? list.get(0) : null;
	}

	// ---------------------------------------------------------------------------------------
	// Homepage layout: sections of a page and the controls of a section
	// ---------------------------------------------------------------------------------------

	private static final String SECTION_SELECT = "SELECT SectionID, SectionName, Type, LayoutName, Columns, UserCanCustomize,"
			+ " BackgroundStartColor, BackgroundEndColor FROM HomePageSection ";

	/**
	 * NULL text becomes "" and a NULL column count keeps the object's default. UserCanCustomize is
	 * true only for the value 1.
	 */
	private ArrayList<HomepageSections> querySections(String where, String[] args) {
		ArrayList<HomepageSections> list = new ArrayList<HomepageSections>();
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return list;
		Cursor cursor = mDb.rawQuery(SECTION_SELECT + where, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HomepageSections section = new HomepageSections();
			section.sectionId = cursor.getInt(0);
			section.sectionName = cursor.isNull(1) ? "" : cursor.getString(1);
			section.type = cursor.isNull(2) ? "" : cursor.getString(2);
			section.layoutName = cursor.isNull(3) ? "" : cursor.getString(3);
			if (!cursor.isNull(4)) section.columns = cursor.getInt(4);
			section.UserCanCustomize = cursor.getInt(5) == 1;
			section.backgroundStartColor = cursor.isNull(6) ? "" : cursor.getString(6);
			section.backgroundEndColor = cursor.isNull(7) ? "" : cursor.getString(7);
			list.add(section);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The sections of a page for the brand and variant (rows for all brands or variants have 0
	 * there), in order; with enabledOnly 1 only the enabled ones.
	 */
	public ArrayList<HomepageSections> getHomePageSections(int pageId, int brandId, int variantId, int enabledOnly) {
		// The CAST test makes 0 return every section, while any other value, not only 1, keeps
		// only enabled ones.
		return querySections("WHERE PageID = ? AND BrandID IN (?, 0) AND VariantID IN (?, 0) AND (CAST(? AS INTEGER) = 0 OR Enabled = 1) ORDER BY Seq",
				new String[] { String.valueOf(pageId), String.valueOf(brandId), String.valueOf(variantId), String.valueOf(enabledOnly) });
	}

	/**
	 * A section by id; an empty section when there is none.
	 */
	public HomepageSections getHomePageSection(int sectionId) {
		// An unknown id gives a new, empty section rather than null, so callers can read its
		// fields without a null check.
		ArrayList<HomepageSections> list = querySections("WHERE SectionID = ?", new String[] { String.valueOf(sectionId) });
		return list.size() > 0 ? list.get(0) : new HomepageSections();
	}

	/**
	 * The page's first section of the type; null when it has none.
	 */
	public HomepageSections getSectionForPage(int pageId, int brandId, int variantId, String sectionType, int enabled) {
		// The first section by Seq wins. The enabled argument works like enabledOnly in
		// getHomePageSections.
		ArrayList<HomepageSections> list = querySections("WHERE PageID = ? AND BrandID IN (?, 0) AND VariantID IN (?, 0)"
				+ " AND Type = ? AND (CAST(? AS INTEGER) = 0 OR Enabled = 1) ORDER BY Seq",
				new String[] { String.valueOf(pageId), String.valueOf(brandId), String.valueOf(variantId), sectionType, String.valueOf(enabled) });
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The column order matches the indexes that queryParameters reads, 0 to 17.
	 */
	private static final String PARAMETER_SELECT = "SELECT ItemParmID, ParamID, SectionID, ControlType, Row, Col, Alternate,"
			+ " AllowedForService, Data, ImageID, UrlID, TextLine1, TextLine2, Text1Color, Text2Color, IconColor, BorderColor,"
			+ " BackgroundColor FROM HomePageParameter ";

	/**
	 * Turns SQL NULL into "", so display fields are never null.
	 */
	private static String text(Cursor cursor, int index) {
		return cursor.isNull(index) ? "" : cursor.getString(index);
	}

	/**
	 * Each paired field, such as textLine1 and TextLine1, gets the same value, so code reading
	 * either name sees the same text. data alone keeps NULL as null.
	 */
	private ArrayList<HomePageParameter> queryParameters(String where, String[] args) {
		ArrayList<HomePageParameter> list = new ArrayList<HomePageParameter>();
		if (mDb == null || !mDb.isOpen()) open();
		if (mDb == null) return list;
		Cursor cursor = mDb.rawQuery(PARAMETER_SELECT + where, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HomePageParameter p = new HomePageParameter();
			p.itemParmId = cursor.getInt(0);
			p.paramId = cursor.getInt(1);
			p.sectionId = cursor.getInt(2);
			p.controlType = text(cursor, 3);
			p.row = cursor.getInt(4);
			p.col = cursor.getInt(5);
			p.alternate = cursor.getInt(6);
			p.allowedForService = text(cursor, 7);
			p.data = cursor.isNull(8) ? null : cursor.getString(8);
			p.imageId = cursor.getInt(9);
			p.urlId = cursor.getInt(10);
			p.textLine1 = p.TextLine1 = text(cursor, 11);
			p.textLine2 = p.TextLine2 = text(cursor, 12);
			p.text1Color = p.Text1Color = text(cursor, 13);
			p.text2Color = p.Text2Color = text(cursor, 14);
			p.iconColor = p.IconColor = text(cursor, 15);
			p.borderColor = p.BorderColor = text(cursor, 16);
			p.backgroundColor = text(cursor, 17);
			list.add(p);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The controls of a section under the parent item (0 for the top level) for the brand and
	 * variant, by row and column; with controlName one per control type, by its first text line.
	 */
	public ArrayList<HomePageParameter> getHomePageParameters(int sectionId, int brandId, int variantId, int parentId, boolean controlName) {
		// A NULL ParentID counts as 0, the top level. Alternate and variant controls are left out
		// here; getHomePageParameter reaches them.
		String where = "WHERE SectionID = ? AND IFNULL(ParentID, 0) = CAST(? AS INTEGER) AND BrandID IN (?, 0) AND VariantID IN (?, 0)"
				+ " AND IFNULL(Alternate, 0) = 0 AND IFNULL(ControlVariant, 0) = 0";
		if (controlName)
			where += " GROUP BY ControlType ORDER BY TextLine1";
		else
			where += " ORDER BY Row, Col, Seq";
		return queryParameters(where, new String[] { String.valueOf(sectionId), String.valueOf(parentId),
				String.valueOf(brandId), String.valueOf(variantId) });
	}

	/**
	 * The named control of a section for the alternate and variant given; null when there is
	 * none.
	 */
	public HomePageParameter getHomePageParameter(String controlName, int sectionId, int brandId, int variantId,
			int parentId, int alternate, int variant) {
		// The most specific brand and variant row comes first, and only that one is returned.
		ArrayList<HomePageParameter> list = queryParameters("WHERE ControlName = ? AND SectionID = ? AND IFNULL(ParentID, 0) = CAST(? AS INTEGER)"
				+ " AND BrandID IN (?, 0) AND VariantID IN (?, 0) AND IFNULL(Alternate, 0) = CAST(? AS INTEGER) AND IFNULL(ControlVariant, 0) = CAST(? AS INTEGER)"
				+ " ORDER BY BrandID DESC, VariantID DESC",
				new String[] { controlName, String.valueOf(sectionId), String.valueOf(parentId), String.valueOf(brandId),
						String.valueOf(variantId), String.valueOf(alternate), String.valueOf(variant) });
		return list.size() > 0 ? list.get(0) : null;
	}

}
