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

public class ClubDBOpenHelper extends SQLiteOpenHelper {

	private static ClubDBOpenHelper mInstance = null;
	public static final String DATABASE_NAME = "club.db";

	private String DATABASE_PATH;
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	private boolean mUpdateDatabase;
	private boolean mCreateDatabase;

	/**
	 * Opened directly from DATABASE_PATH by doOpen and returnDB, separately from any database
	 * SQLiteOpenHelper opens itself.
	 */
	private SQLiteDatabase mDb;

	private Context _context;

	public ClubDBOpenHelper(Context context) {
		// Schema version 1 with the default cursor factory.
		super(context, DATABASE_NAME, null, 1);
		this._context = context;
	}

	/**
	 * Must be called before open() or returnDB(). Until then DATABASE_PATH is null, and string
	 * concatenation turns the path into "null/club.db".
	 */
	public void initializeDatabase(String path) {
		DATABASE_PATH = path;
	}

	/**
	 * The Context from the first call is kept in the static instance. Contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized ClubDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ClubDBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Tries up to 10 times with a 62 ms pause after each failure. A total failure returns false
	 * after about 620 ms of sleeping.
	 */
	public boolean open() {
		// retry the open up to 10 times
		for (int idx = 0; idx < 10; idx++) {
			if (doOpen()) {
				return true;
			}
			try {
				Thread.sleep(62);
			} catch (Exception e) {
			}
		}
		return false;
	}

	private boolean doOpen() {
		String path = DATABASE_PATH + "/" + DATABASE_NAME;
		boolean ret = false;
		if (mDb != null) {
			if (mDb.isOpen()) {
				ret = true; // already open;
			} else {
				// NO_LOCALIZED_COLLATORS lets SQLite open a file without an android_metadata
				// table, as a database copied from assets may lack one. With no OPEN_READONLY
				// flag, the file opens read-write.
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		} else {
			try {
				mDb = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (mDb != null) {
					ret = true;
				}
			} catch (Exception e) {
				// database missing: copy it from the assets and try again
				if (!checkdatabase(path)) {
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
	 * Overwrites the file at DATABASE_PATH with the asset of the same name, copying in 1 KB chunks
	 * until read() returns -1.
	 */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = _context.getAssets().open(DATABASE_NAME);

		// Path of the database file to write
		String outFileName = DATABASE_PATH + "/" + DATABASE_NAME;

		// Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		// Opens and closes the helper's own database by name. This may invoke onCreate or
		// onUpgrade, which here only set flags.
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();

	}

	/**
	 * Returns null when opening throws SQLException. On success the same handle is also kept in
	 * mDb.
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

	@Override
	public void onCreate(SQLiteDatabase db) {
		mCreateDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mUpdateDatabase = true;
	}

	@Override
	public void close() {
		// the shared database is kept open
	}

	public SQLiteDatabase DB() {
		return mDb;
	}

	public List<Club> getCanadianClubs() {
		List<Club> members = new ArrayList<Club>();
		Club member;
		String where = "CountryCode = 'CAN'";
		Cursor cursor = null;
		if (mDb != null) {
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
	 * Requires open() to have succeeded, since mDb is dereferenced directly.
	 */
	public long getCount() {
		String cityQuery = "SELECT COUNT(*) FROM Club";

		SQLiteStatement statement = mDb.compileStatement(cityQuery);
		long count = statement.simpleQueryForLong();
		return count;
	}

	public Club getClubByClubID(String ClubID) {
		Cursor cursor = null;
		Club club = null;
		String Query = "SELECT * FROM Club WHERE CLUB_ID = ?";
		if (mDb != null) {
			cursor = mDb.rawQuery(Query, new String[] { ClubID });
			if (cursor != null) {
				cursor.moveToFirst();

				// When several rows match, the last one wins. The result is null when none match.
				while (!cursor.isAfterLast()) {
					club = cursorToClub(cursor);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return club;
	}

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
				// As with clubs, the last matching row wins, and the result is null when none
				// match.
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

	public List<Club> getNearestClubs(double lat, double lon) {
		Cursor cursor = null;
		AppUtil u = new AppUtil();
		// Clubs whose distance is not strictly less than the radius from AppUtil.GetSearchRadious
		// are dropped below.
		int distance = u.GetSearchRadious(App.AppContext());
		Club member;
		List<Club> members = new ArrayList<Club>();
		double minLat, maxLat, minLong, maxLong;
		// The latitude window is one degree on each side, e.g. 34.05 gives 33.05 to 35.05.
		minLat = lat - 1;
		maxLat = lat + 1;
		minLong = lon - 1;
		maxLong = lon + 1;
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON >= '" + maxLong + "' and LON <= '" + minLong + "'";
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

	public List<Club> getNearestClubs(double lat, double lon, double maxLat,
			double maxLong, double minLat, double minLong) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		List<Club> nearMembers = new ArrayList<Club>();
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON >= '" + maxLong + "' and LON <= '" + minLong + "'";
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
				// Keeps at most the 20 nearest after sorting; for example, 7 matches return all 7.
				int NearCount;
				NearCount = 20;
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

	public List<Club> getNearestClubsByDistance(double lat, double lon,
			int distance) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();
		double minLat, maxLat, minLong, maxLong;
		minLat = lat - 1;
		maxLat = lat + 1;
		minLong = lon - 1;
		maxLong = lon + 1;
		String where = "LAT <= '" + maxLat + "' and LAT >= '" + minLat
				+ "' AND LON >= '" + maxLong + "' and LON <= '" + minLong + "'";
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

	public List<Club> getNearestClubs(String city) {
		Cursor cursor = null;
		Club member;
		List<Club> members = new ArrayList<Club>();

		// Upper-cased to match the value built by City || ', ' || State. SQLite's "=" is
		// case-sensitive by default, so the stored city and state must be upper case too.
		city = city.toUpperCase();

		String where = "City || ', ' || State = ?";
		if (mDb != null) {
			cursor = mDb.query("Club", null, where, new String[] { city },
					null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// City results carry -1.0 as the final Club argument instead of a computed
					// distance.
					member = cursorToClubCity(cursor, city);
					members.add(member);
					cursor.moveToNext();
				}
				cursor.close();

			}
		}
		return members;
	}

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
	 * DISTINCT lists a class once even when several nearby clubs offer it, ordered by name.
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
					// Only "Racquetball Courts" (any case) is relabelled: 3 gives
					// "Racquetball/Squash Courts", 2 gives "Squash Courts", and 1 gives the
					// original spelling. Other values keep the stored text.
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
					// Codes are matched ignoring case. An unrecognised code still adds an empty
					// string.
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

	public FavoriteClasses getFavoriteClasses(FavoriteClasses classes) {

		FavoriteClasses f = new FavoriteClasses();

		String sql;
		Cursor cClass, cTime;
		String hours = "";

		// Calendar.DAY_OF_WEEK yields 1 = Sunday through 7 = Saturday, the same numbering as
		// DAY_ID. For example, Tuesday gives "3".
		String dayOfWeek = Integer
				.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

		SimpleDateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

		for (int idx = 0; idx < classes.size(); idx++) {
			String[] favoriteArgs = new String[] {
					String.valueOf(classes.get(idx).ClassId),
					String.valueOf(classes.get(idx).ClubId) };
			// Cross join filtered on both IDs, so a row comes back only when both the class and
			// the club exist.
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
							// "Today: " is 7 characters, so a longer string already holds a time
							// and needs ", " before the next one.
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
				// A pair that no longer resolves still gets an "Unknown class" entry. The result
				// therefore has one entry per favorite, in input order.
				f.add(new FavoriteClass(classes.get(idx).ClubId, "",
						classes.get(idx).ClassId, "Unknown class", ""));
			}
			cClass.close();
		}

		return f;
	}

	public FavoriteClubs getFavoriteClubs(FavoriteClubs clubs) {

		FavoriteClubs f = new FavoriteClubs();
		String sqlClubs, sqlHours, sqlKidsKlub, sqlHoliday;
		String clubId, name, phone, country;
		int idxClub = 0;

		String dayOfWeek = Integer
				.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

		// The same positional arguments feed the hours, Kids Klub and holiday queries. Each has
		// exactly one "?" per club from placeholders(); dayOfWeek is concatenated, not bound.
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

		sqlHoliday = "SELECT DISTINCT ch.Description, ch.CountryCode, t1.Time AS OPEN_TIME, t2.Time AS CLOSE_TIME, REGULAR_HOURS, CLOSED, t3.Time AS KK_OPEN_TIME, "
				+ "t4.Time AS KK_CLOSE_TIME, KK_CLOSED "
				+ "FROM ClubHoliday ch JOIN Club c ON ch.CountryCode = c.COUNTRYCODE JOIN Time t1 on t1.TimeID=ch.OPEN_TIME JOIN Time t2 on t2.TimeID=ch.CLOSE_TIME "
				+ "JOIN Time t3 on t3.TimeID=ch.KK_OPEN_TIME JOIN Time t4 on t4.TimeID=ch.KK_CLOSE_TIME "
				+ "WHERE date(ObservedDate) = date('now', 'localtime') AND c.CLUB_ID IN ("
				+ clubList + ") ";

		// Each of the three lookups runs once for all clubs and is rescanned from its first row
		// for every club.
		Cursor cClub, cHours, cKids, cHoliday;
		cHours = mDb.rawQuery(sqlHours, clubArgs);
		cKids = mDb.rawQuery(sqlKidsKlub, clubArgs);
		cHoliday = mDb.rawQuery(sqlHoliday, clubArgs);
		String hours = "";
		boolean regularHours, regularKidsKlubHours;
		SimpleDateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date dt;
		// Any exception ends the whole loop, including a parse failure or reading cHours after its
		// last row when a club has no hours row. Clubs handled so far are still returned.
		try {

			for (idxClub = 0; idxClub < clubs.size(); idxClub++) {

				sqlClubs = "SELECT CLUB_ID, DESCRIPTION, PHONE, COUNTRYCODE FROM Club WHERE CLUB_ID = ?";

				cClub = mDb.rawQuery(sqlClubs,
						new String[] { String.valueOf(clubs.get(idxClub).ClubId) });

				// A favorite whose club row is gone is left out of the result rather than given a
				// placeholder.
				if (cClub.getCount() > 0) {
					cClub.moveToFirst();

					clubId = cClub.getString(0);
					name = cClub.getString(1);
					phone = cClub.getString(2);
					country = cClub.getString(3);
					int idxHoliday = -1;
					int ct = -1;
					// Leaves cHours on this club's row for the reads further down.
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
					// Holidays belong to a country, so the match is by the club's country code.
					// The first matching row is used.
					while (!cHoliday.isAfterLast()) {
						ct++;
						if (cHoliday.getString(1).equals(country)) {
							idxHoliday = ct;
							break;
						}
						cHoliday.moveToNext();
					}

					regularHours = true;
					regularKidsKlubHours = true;
					if (idxHoliday > -1) {
						if (cHoliday.getString(6).equals("0")) {
							regularHours = false;

							// otherwise use holiday hours
							if (cHoliday.getString(4).equals("1")) {
								hours = "Closed" + "\nKids Klub: Closed";
							} else {
								hours = "Today's Hours: ";
								dt = dfIn.parse(cHoliday.getString(4));
								hours = hours + Lib.FormatTimeForSchedule(dt);
								dt = dfIn.parse(cHoliday.getString(5));
								hours = hours + " - "
										+ Lib.FormatTimeForSchedule(dt);
								if (cHoliday.getString(11).equals("1")) {
									hours = hours + "\nKids Klub: Closed";
								} else {
									if (cHoliday.getString(10).equals("1")) {
										regularKidsKlubHours = false;
										dt = dfIn.parse(cHoliday.getString(8));
										hours = hours + "\nKids Klub: "
												+ Lib.FormatTimeForSchedule(dt);
										dt = dfIn.parse(cHoliday.getString(9));
										hours = hours + " - "
												+ Lib.FormatTimeForSchedule(dt);
									}
								}
							}
						}
					}

					if (regularHours) {
						// if no holiday hours, then use regular hours
						hours = "Today's Hours: ";
						dt = dfIn.parse(cHours.getString(1));
						hours = hours + Lib.FormatTimeForSchedule(dt);
						dt = dfIn.parse(cHours.getString(2));
						hours = hours + " - " + Lib.FormatTimeForSchedule(dt);

					}

					if (regularKidsKlubHours) {
						cKids.moveToFirst();
						// Finds this club's first Kids Klub row. Only the row right after it is
						// checked for a second interval, so at most two intervals are shown.
						while (!cKids.isAfterLast()) {
							if (cKids.getString(0).equals(clubId)) {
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

					// Only days with at least one class get an entry, so the result holds 0 to 7
					// days, Sunday first.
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
						// j - 1 is the entry just added for this day. Empty days add none, so the
						// list is not indexed by day.
						schedule.get(j - 1).setClasses(classes);
					}
					cursor.close();

				}
			}
		}
		return schedule;
	}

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
		// Milliseconds since local midnight. For example, 14:30:15.250 gives (14*3600 + 30*60 +
		// 15)*1000 + 250 = 52,215,250. Subtracting it from now gives StartOfToday, today's
		// midnight in epoch milliseconds.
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
							// Class start as seconds since midnight, e.g. 18:15:00 gives 65,700.
							// It is compared below with tm/1000, the current time in the same
							// unit.
							int startTm = dt.get(Calendar.HOUR_OF_DAY) * 3600 + 
										 dt.get(Calendar.MINUTE) * 60 +
										 dt.get(Calendar.SECOND);
					
							
							// Days until this class's weekday comes round, with Calendar numbering
							// 1 = Sunday through 7 = Saturday, the same as DAY_ID. On a Thursday
							// (5), a Saturday (7) class is 2 days ahead and a Tuesday (3) class is
							// 7 - 5 + 3 = 5 days ahead. A class earlier today keeps 7, which is
							// next week's occurrence.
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

							// The int products stay in range before widening to long. startTm*1000
							// is under 86,400,000, and dayOffset*86,400,000 is at most
							// 604,800,000. Both are below Integer.MAX_VALUE.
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
							// moveToNext sits inside the try, so carrying on after an exception
							// would re-read the same row forever. Breaking instead drops every row
							// after the first one that fails.
							break;
						}
					}
				}
			}
		}
		// Orders occurrences by absolute start time. Today's remaining classes come first, and
		// next week's repeat of them comes last.
		Collections.sort(classes, new Comparator<AerobicClass>() {

			@Override
			public int compare(AerobicClass c1, AerobicClass c2) {
				return c1.getStartTm() < c2.getStartTm()?-1:c1.getStartTm()> c2.getStartTm()?1:0;
			}
		});

		return classes;
	}

	public AerobicClass getNextClassByClubIdTimeSensitive(String clubId) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		String Query;
		// Returned unchanged when no later class exists or a time fails to parse.
		AerobicClass aerobicClass = new AerobicClass("0");
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		Date tempDt = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

		// Stored times are text with a fixed dummy date, so now is written the same way, e.g.
		// 14:05:09 gives "1900-01-01 14:05:09.000". The comparison with t1.Time is textual and
		// holds only while both sides share this fixed-width layout.
		String whereDt = "1900-01-01 " + sdf2.format(tempDt) + ".000";

		Query = "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], "
				+ "cs.CLASSES_ID, cl.NAME, cl.DESCRIPTION, cl.CLASS_CATEGORY_ID, cl.WHAT_TO_BRING, cl.CALORIES, cl.YOUTUBE_ID from ClassSchedule cs  "
				+ "join Class cl on cs.[CLASSES_ID] = cl.[CLASSES_ID]  "
				+ "join Time t1 on t1.[TimeID] = cs.[START_TIME] "
				+ "join Time t2 on t2.[TimeID] = cs.[END_TIME] "
				+ "where CLUB_ID = ?  "
				+ " and cs.[DAY_ID] >= '"
				+ Integer.toString(dayOfWeek)
				+ "'  "
				+ " and t1.[Time] >= '" + whereDt + "' " + "order by day_id, t1.Time";

		Cursor cursor = mDb.rawQuery(Query, new String[] { clubId });

		if (cursor != null) {

			// Only the first row is used. ORDER BY day_id, t1.Time makes it the earliest match.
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
				// DAY_ID comes back as text and is parsed. Values outside 1 to 7 keep the previous
				// label (null on the first row).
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
					// j - 1 is the entry just added for this day.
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
	 * Wraps the single club in a list and uses its own coordinates as the reference point.
	 */
	public ArrayList<AerobicClass> getClassScheduleforClubClassTimeSensitive(
			String clubID, int classID) {
		List<Club> clubs = new ArrayList<Club>();
		Club club = getClubByClubID(clubID);
		clubs.add(club);
		return getNearestClubsClassScheduleTimeSensitive2(clubs, club.latitude,
				club.longitude, classID, 5);
	}

	public ArrayList<AerobicClassSchedule> getNearestClubsClassSchedule(
			double lat, double lon, int classID) {

		ArrayList<AerobicClassSchedule> schedule = new ArrayList<AerobicClassSchedule>();

		String day = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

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
						// j - 1 is the entry just added, since empty days add none.
						schedule.get(j - 1).setClasses(classes);
					}
					cursor.close();

				}
			}
		}
		return schedule;
	}

	/**
	 * Narrows the nearest clubs to those whose schedule lists classID, then sorts them nearest
	 * first.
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
					// Every city result gets distance 0. Collections.sort is stable, so the list
					// keeps the query's row order.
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

	public List<Club> getNearestClubs(double lat, double lon, String amenity) {

		List<Club> clubs = getNearestClubs(lat, lon);
		List<Club> clubs2 = new ArrayList<Club>();

		for (Club c : clubs) {

			// One query per nearby club. The amenity must equal the Description exactly, and the
			// results are re-sorted by distance after the loop.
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

	public List<Club> getNearestClubsByLeague(double lat, double lon,
			String league) {

		String leagueName = "";
		// Maps display names to the two-letter SPORT codes, ignoring case. Any other name leaves
		// leagueName empty.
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
	 * Builds a quoted, comma-separated list for SQL IN, e.g. clubs 12 and 40 give "'12','40'". An
	 * empty list gives "", which leaves "IN ()" in the callers' queries.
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
	 * A count of 3 gives "?,?,?" and 0 gives "". The count must equal the length of the bound
	 * argument array.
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

	public ArrayList<Amenities> getAllAmenities(String ClubID) {
		ArrayList<Amenities> amenities = new ArrayList<Amenities>();
		ArrayList<String> list = new ArrayList<String>();

		// Index 0 is always the "Amenities" section. A "League" section at index 1 is added only
		// when the club has league rows.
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
					list.add(cursor.getString(3));
					cursor.moveToNext();
				}
				cursor.close();
				amenities.get(0).setAmenities(list);
			}
			table = "League";
			where = "Club_ID = ?";
			// The League lookup runs only if the amenity cursor was obtained.
			if (cursor != null) {
				cursor = mDb.query(table, select, where, whereArgs, null, null, null);
				if (cursor.getCount() > 0) {
					ArrayList<String> leagues = new ArrayList<String>();
					amenities.add(new Amenities("League"));
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Here codes must be upper case exactly, and unknown codes add nothing.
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

	public ArrayList<ClubHours> getClubHours(String clubId) {
		ArrayList<ClubHours> hours = new ArrayList<ClubHours>();

		for (int i = 1; i <= 7; i++) {
			// Column order matters: cursorToHoursDetail reads type, day, open24, closed, open time
			// and close time by index 0 to 5.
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

	public String getClubHolidayHours(String countryCode) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// The window runs from today through 15 days ahead, both as yyyy-MM-dd, and BETWEEN
		// includes both ends.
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
					// A row whose times fail to parse is skipped entirely. moveToNext is outside
					// the try, so the loop still advances.
					try {

						clubOpen = sdf.parse(cursor.getString(3));
						clubClose = sdf.parse(cursor.getString(4));
						kkOpen = sdf.parse(cursor.getString(7));
						kkClose = sdf.parse(cursor.getString(8));
						date = sdf.parse(cursor.getString(0));

						holidayNotice = holidayNotice + cursor.getString(2)
								+ " : " + Lib.FormatDate(date) + "\n";

						// Column 6 is Closed and column 10 is KK_Closed in this SELECT. A value of
						// 0 shows the holiday times.
						if (cursor.getInt(6) == 0) {
							holidayNotice = holidayNotice
									+ "Club Hours: "
									+ Lib.FormatLocalTime(clubOpen) + " to "
									+ Lib.FormatLocalTime(clubClose) + "\n";
						} else {
							holidayNotice = holidayNotice + "Club Hours: Closed"
									+ "\n";
						}

						if (cursor.getInt(10) == 0) {
							holidayNotice = holidayNotice
									+ "Kids Klub Hours: "
									+ Lib.FormatLocalTime(kkOpen) + " to "
									+ Lib.FormatLocalTime(kkClose);
						} else {
							holidayNotice = holidayNotice
									+ "Kids Klub Hours: Closed";
						}

						// With more than one row, every entry, the last included, is followed by a
						// blank line.
						if (cursor.getCount() > 1)
							holidayNotice = holidayNotice + "\n\n";

					} catch (ParseException e) {
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return holidayNotice;

	}

	private void cursorToHoursDetail(Cursor cursor,
			ArrayList<ClubHours> hours) {

		String day = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startdate;
		Date enddate;
		String start = "";
		String end = "";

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
				// If parsing fails, start and end stay empty, and an open day reads " - ".
				startdate = sdf.parse(cursor.getString(4));
				enddate = sdf.parse(cursor.getString(5));
				// sdf is created on every call, so switching it to the output pattern after
				// parsing does not affect the next row.
				sdf.applyPattern("h:mm a");
				start = sdf.format(startdate);
				end = sdf.format(enddate);

			} catch (ParseException e) {
			}
			String time;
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
			// The Kids Klub value is attached to entry day-1. That holds only if every earlier day
			// added exactly one regular-hours (type 1) entry and this day's type 1 row came first.
			hours.get((cursor.getInt(1)) - 1).setKidsKlub(kidsKlub);
		}
	}

	private Club cursorToClub(Cursor cursor) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9));
		return club;
	}

	private Club cursorToClub(Cursor cursor, String city) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9));
		return club;
	}

	private Club cursorToClubCity(Cursor cursor, String city) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9), -1.0);
		return club;
	}

	private Club cursorToClub(Cursor cursor, double currentLocationLat,
			double currentLocationLong) {
		Club club = new Club(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getDouble(7),
				cursor.getDouble(8), cursor.getString(9), currentLocationLat,
				currentLocationLong);
		return club;
	}

	public ArrayList<ClubClassSchedule> getNearestClubsClassSchedule2(
			String city, int classID) {
		List<Club> clubs = getNearestClubs(city, classID);
		return getNearestClubsClassSchedule2(clubs, classID);
	}

	public ArrayList<ClubClassSchedule> getNearestClubsClassSchedule2(
			double lat, double lon, int classID) {
		List<Club> clubs = getNearestClubs(lat, lon, classID);
		return getNearestClubsClassSchedule2(clubs, classID);
	}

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

								// A day header is added when DAY_ID changes. This relies on the
								// ORDER BY cs.DAY_ID keeping each day's rows together.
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
					// j points at the entry added for c at the top of this iteration.
					schedule.get(j).setClasses(classes);

					j++;
				}
			}
		}
		return schedule;
	}

	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			String city, int classID) {
		List<Club> clubs = getNearestClubs(city, classID);

		return getNearestClubsClassScheduleTimeSensitive(clubs, classID);
	}

	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			double lat, double lon, int classID) {
		// Radius taken from AppUtil.GetSearchRadious.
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

	public ArrayList<ClubClassSchedule> getNearestClubsClassScheduleTimeSensitive(
			List<Club> clubs, int classID) {

		ArrayList<ClubClassSchedule> schedule = new ArrayList<ClubClassSchedule>();

		int DayOfWeek;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date startdate;
		int j = 0;

		// dt is reused for each row to read the hour and minute of its start time.
		Calendar dt = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// Here tm is minutes since midnight, not milliseconds, e.g. 14:10 gives 850.
		int tm = (hour * 60) + min;

		for (Club c : clubs) {

			// Every club gets an entry, even one with no matching classes.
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
								// A header row (an AerobicClass built from a label) goes in
								// whenever DAY_ID changes. This needs the query's ORDER BY
								// cs.DAY_ID so each day's rows are contiguous.
								if (futureDayId != DayOfWeek) {
									cal = Calendar.getInstance();
									Date dd = new Date();
									// A later weekday gives its distance in days. Today gives 0,
									// so the header carries today's date.
									int offset = DayOfWeek - dayOfWeek;
									if (offset < 0)
										offset += 7;
									// 86,400,000 * offset stays within int for offsets up to 7
									// (604,800,000).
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
									// "<= 0" dates today's passed classes a week ahead. On a
									// Wednesday (4), a Wednesday class gets 7 and a Monday (2)
									// class gets 7 - 2 = 5.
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

			// j counts clubs processed, so it indexes the ClubClassSchedule added for c at the top
			// of this iteration.
			schedule.get(j).setClasses(classes);
			j++;

		}

		return schedule;

	}

	public ArrayList<AerobicClass> getNearestClubsClassScheduleTimeSensitive2(
			String city, int classID, int distance) {
		List<Club> clubs = getNearestClubs(city, classID);
		double lat = 0;
		double lon = 0;

		// An aggregate without GROUP BY returns exactly one row, so the loop body runs once. lat
		// and lon stay 0 if the query cannot run.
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

							// The reference point is the centre of the bounding box of the city's
							// clubs, e.g. latitudes 33.9 and 34.1 give 34.0.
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
		// As in getClassesByClubIdTimeSensitive2, tm is milliseconds since local midnight and
		// StartOfToday is today's midnight in epoch milliseconds.
		int tm = (((hour * 60) * 60) + (min * 60) + sec) * 1000 + ms;
		long StartOfToday = cal.getTimeInMillis() - tm;

		// whereIn holds one "?" per club, bound by position from clubArgs, so the two must stay
		// the same length.
		String[] clubArgs = new String[clubs.size()];
		int argIdx = 0;
		for (Club c : clubs) {
			clubArgs[argIdx++] = c.getClubId();
		}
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
									// This copy is next week's occurrence of a class still
									// upcoming today. The add after the if-chain records today's
									// occurrence.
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
							// moveToNext is inside the try, so breaking is what stops a failing
							// row from being re-read. Rows after it are dropped.
							break;
						}
					}
					cursor.close();

				}
			}
		}
		// Sorted by start time. When two occurrences start at the same instant, the nearer club
		// comes first.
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

	public Cursor getLikeCityNames(String selection, String[] selectionArgs,
			String[] columns) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Club");
		qb.setProjectionMap(mColumnMap);
		// Grouped by "City, State", so each pair appears once. Returns null when nothing matches;
		// otherwise the cursor is already on its first row and the caller must close it.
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

	public Cursor getCityMatches(String query, String[] columns) {
		String selection = "City Like ?";
		// Prefix match, e.g. "Bos" becomes "Bos%". SQLite's LIKE ignores ASCII case by default.
		String[] selectionArgs = new String[] { query + "%" };

		return getLikeCityNames(selection, selectionArgs, columns);

	}

	public Cursor getCity(String rowId, String[] columns) {
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };
		return getLikeCityNames(selection, selectionArgs, columns);

	}

	/**
	 * Projection map for getLikeCityNames. It exposes rowid as _id and as the search-suggestion
	 * intent-data and shortcut IDs. With a map set, SQLiteQueryBuilder rejects columns the map
	 * doesn't list.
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
	 * A club stays only if it has every requested amenity. An empty amenities list keeps all
	 * clubs, as does a null mDb.
	 */
	public ArrayList<ClubExtended> filterOutClubs(ArrayList<Amenity> amenities,
			ArrayList<ClubExtended> clubList) {

		ArrayList<String> excludedClubID = new ArrayList<String>();

		for (ClubExtended ce : clubList) {
			ArrayList<Integer> clubAmenities = new ArrayList<Integer>();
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
		// The second pass keeps the remaining clubs in their input order.
		for (ClubExtended ce : clubList) {
			if (excludedClubID.contains(ce.club.getClubId()) == false)
				list.add(ce);
		}
		return list;
	}

}
