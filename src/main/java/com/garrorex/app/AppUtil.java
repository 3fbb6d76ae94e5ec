package com.garrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.MemberStatus;
import com.garrorex.api.MyZone;
import com.garrorex.api.URLConfig;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.services.DownloadWorkoutLogDBService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * App-wide helpers: the app config and the downloaded databases, and the member's values kept
 * with Util.SaveObject (preferences, check-in values, status, photos, favorites).
 */
public class AppUtil {

	public static final String fileUserPreferences = "UserPreferences";
	public static final String fileURLConfig = "URLConfig";
	/**
	 * Sent when a new club database has been put in place.
	 */
	public static final String ACTION_DATABASE_UPDATED = "com.garrorex.garrorex.intent.Database_Updated";

	// ---------------------------------------------------------------------------------------
	// App config
	// ---------------------------------------------------------------------------------------

	/**
	 * With forceUpdate the config is downloaded from the URL_AppConfig setting and stored; either
	 * way the stored config is then copied into App's statics, and the club database is pointed
	 * at the files dir. Returns false when no config could be applied.
	 */
	public boolean GetCurrentAppConfig(Context context, boolean forceUpdate) {
		Util util = new Util();
		ClubDBOpenHelper.getInstance(context).initializeDatabase(context.getFilesDir().getPath());
		if (forceUpdate) {
			try {
				SharedPreferences prefs = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
				String url = prefs.getString("URL_AppConfig", context.getString(R.string.URL_AppConfig));
				String body = new Json().Get(url);
				if (body != null && body.trim().length() > 0) {
					URLConfig downloaded = (URLConfig) new Json().ToObject(body, URLConfig.class);
					if (downloaded != null && downloaded.URL_API != null) {
						downloaded.dateLastChecked = Calendar.getInstance().getTimeInMillis();
						util.SaveObject(context, fileURLConfig, downloaded);
					}
				}
			} catch (Exception e) {
			}
		}

		URLConfig cfg = (URLConfig) util.LoadObject(context, fileURLConfig);
		if (cfg == null) return false;

		if (cfg.URL_API != null) App.URL_API = cfg.URL_API;
		if (cfg.URL_ClubPicture != null) App.URL_ClubPicture = cfg.URL_ClubPicture;
		if (cfg.URL_WorkoutlogDB != null) {
			App.URL_WorkoutlogDB = cfg.URL_WorkoutlogDB;
			// the zip's own file name; DownloadWorkoutLogDBService unzips it beside itself
			App.WorkoutlogDB_NameInDownloadZip = cfg.URL_WorkoutlogDB.substring(cfg.URL_WorkoutlogDB.lastIndexOf('/') + 1);
		}
		App.homePageId = cfg.HomePageId;
		App.profilePageId = cfg.ProfilePageId;
		App.drawerPageId = cfg.SideMenuId;
		if (cfg.BrandList != null) App.brandList = cfg.BrandList;
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// Databases
	// ---------------------------------------------------------------------------------------

	public String GetCurrentDB(Context context) {
		return GetCurrentDB(context, false);
	}

	public String ForceGetCurrentDB(Context context) {
		return GetCurrentDB(context, true);
	}

	/**
	 * Puts the club database in the files dir, where ClubDBOpenHelper opens it. Without
	 * forceDownload the server is asked at most every Const.DB_CHECKTIME_CLUB1 ms, and the zip is
	 * fetched only when its RetrievedDate differs from the stored one or the file is missing.
	 * Returns "" on success or when nothing was due, else the error text.
	 */
	public String GetCurrentDB(Context context, boolean forceDownload) {
		String dbDir = context.getFilesDir().getPath();
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(context);
		clubDb.initializeDatabase(dbDir);

		if (!App.ClubDBUpdatingEnabled && !forceDownload) return "";

		URLConfig cfg = (URLConfig) new Util().LoadObject(context, fileURLConfig);
		if (cfg == null || cfg.URL_ClubDB == null || cfg.URL_ClubDB.length() == 0)
			return "No club database address";

		String result = DownloadDatabase(context, cfg.URL_ClubDB, ClubDBOpenHelper.DATABASE_NAME, "Club",
				"db_version", Const.db_lastDownloaded, Const.DB_CHECKTIME_CLUB1, forceDownload);

		if (result.equals("updated")) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(Const.db_lastDownloadedString,
					new SimpleDateFormat("MM/dd/yyyy h:mm a").format(new Date()));
			editor.commit();

			clubDb.open();

			Intent intent = new Intent(ACTION_DATABASE_UPDATED);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			result = "";
		}
		return result;
	}

	/**
	 * Same as GetCurrentDB, for postal.db, checked at most every Const.DB_CHECKTIME_POSTAL ms.
	 */
	public String getPostalCodeDB(Context context, boolean forceDownload) {
		URLConfig cfg = (URLConfig) new Util().LoadObject(context, fileURLConfig);
		if (cfg == null || cfg.URL_PostalDB == null || cfg.URL_PostalDB.length() == 0)
			return "No postal code database address";

		String result = DownloadDatabase(context, cfg.URL_PostalDB, PostalCodeDBOpenHelper.DATABASE_NAME, "PostalCodes",
				"postal.db_version", "postal.db_lastDownloaded", Const.DB_CHECKTIME_POSTAL, forceDownload);
		if (result.equals("updated")) {
			try {
				PostalCodeDBOpenHelper postalDb = PostalCodeDBOpenHelper.getInstance(context);
				postalDb.close();
				postalDb.open();
			} catch (Exception e) {
			}
			result = "";
		}
		return result;
	}

	/**
	 * The workout log database is checked and downloaded by the journal's own service; a forced
	 * download clears its stored version first.
	 */
	public void getWorkoutLogDB(Context context, boolean forceDownload) {
		if (forceDownload) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putLong("workoutlog.db_version", 0);
			editor.commit();
		}
		new DownloadWorkoutLogDBService(true).run();
	}

	/**
	 * Time the club database was last replaced, as shown on the About page.
	 */
	public String GetDatabaseTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Const.db_lastDownloadedString, "");
	}

	/**
	 * Downloads url (a zip holding dbName) and puts dbName in the files dir once the unpacked
	 * copy opens and has the given table. Answers "updated" when the file was replaced, "" when
	 * nothing was due, else the error text.
	 */
	private String DownloadDatabase(Context context, String url, String dbName, String checkTable,
			String versionKey, String lastCheckKey, long checkInterval, boolean forceDownload) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String dbDir = context.getFilesDir().getPath();
		File dbFile = new File(dbDir, dbName);
		long now = Calendar.getInstance().getTimeInMillis();

		if (!forceDownload && dbFile.exists() && now - prefs.getLong(lastCheckKey, 0) < checkInterval)
			return "";

		if (com.garrorex.lib.Lib.ConnectionState() < 0) return "No connection";

		Json json = new Json();
		String serverVersion = "";
		try {
			String info = json.Get(url + "?info");
			JSONObject envelope = new JSONObject(info);
			if (envelope.optBoolean("Success", false))
				serverVersion = envelope.getJSONObject("Value").optString("RetrievedDate", "");
		} catch (Exception e) {
			serverVersion = "";
		}

		if (!forceDownload && dbFile.exists() && serverVersion.length() > 0
				&& serverVersion.equals(prefs.getString(versionKey, ""))) {
			prefs.edit().putLong(lastCheckKey, now).commit();
			return "";
		}

		Util util = new Util();
		String zipName = dbName.replace(".db", ".zip");
		String tempDir = dbDir + "/temp_" + dbName.replace(".db", "");
		String result = util.DownloadFile(url, context, zipName);
		if (result.length() > 0) return result;

		result = util.unzip(context, dbDir + "/" + zipName, tempDir);
		util.deleteFile(context, zipName);
		if (result.length() > 0) return result;

		File newDb = new File(tempDir, dbName);
		if (!IsValidDatabase(newDb.getPath(), checkTable)) {
			newDb.delete();
			return "Downloaded database is not valid";
		}

		if (dbName.equals(ClubDBOpenHelper.DATABASE_NAME)) {
			SQLiteDatabase current = ClubDBOpenHelper.getInstance(context).DB();
			if (current != null && current.isOpen()) current.close();
		}

		File saved = new File(dbDir, dbName + "_save");
		if (dbFile.exists()) dbFile.renameTo(saved);
		if (newDb.renameTo(dbFile) || util.copyFile(newDb.getPath(), dbFile.getPath())) {
			saved.delete();
			newDb.delete();
		} else {
			saved.renameTo(dbFile);
			return "Could not replace " + dbName;
		}
		new File(tempDir).delete();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(versionKey, serverVersion);
		editor.putLong(lastCheckKey, now);
		editor.commit();
		return "updated";
	}

	private boolean IsValidDatabase(String path, String table) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Preferences and device
	// ---------------------------------------------------------------------------------------

	/**
	 * Never null: defaults when nothing is stored.
	 */
	public UserPreferences GetUserPreferences(Context context) {
		UserPreferences p = (UserPreferences) new Util().LoadObject(context, fileUserPreferences);
		if (p == null) p = new UserPreferences();
		return p;
	}

	public void SaveUserPreferences(Context context, UserPreferences preferences) {
		new Util().SaveObject(context, fileUserPreferences, preferences);
	}

	/**
	 * Search radius in miles.
	 */
	public int GetSearchRadious(Context context) {
		return GetUserPreferences(context).searchRadious;
	}

	/**
	 * A random id made on first use and kept in the default shared preferences, apart from the
	 * user preferences that the settings screen saves afresh.
	 */
	public String GetDeviceId(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		if (p.getString("deviceId", "").length() == 0) p.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
		return p.getString("deviceId", "");
	}

	public boolean HasPin(Context context) {
		return new Util().LoadObject(context, Const.digitpin) != null;
	}

	// ---------------------------------------------------------------------------------------
	// Member values
	// ---------------------------------------------------------------------------------------

	/**
	 * Never null. Values saved as the older CheckinValues are carried over.
	 */
	public CheckinValues2 GetCheckinValues() {
		Object o = new Util().LoadObject(App.AppContext(), Const.fileCheckinValues);
		if (o instanceof CheckinValues2) return (CheckinValues2) o;
		CheckinValues2 values = new CheckinValues2();
		if (o instanceof CheckinValues) {
			CheckinValues old = (CheckinValues) o;
			values.MemberId = old.MemberId;
			values.Username = old.Username;
			values.ShowCheckin = old.ShowCheckin;
			values.TimeDiff = old.TimeDiff;
			values.SecretKey = old.SecretKey;
		}
		return values;
	}

	public void SaveCheckinValues(CheckinValues values) {
		new Util().SaveObject(App.AppContext(), Const.fileCheckinValues, values);
	}

	/**
	 * Null when no status has been saved.
	 */
	public MemberStatus GetMemberStatus(Context context) {
		return (MemberStatus) new Util().LoadObject(context, Const.memberstatus);
	}

	public void SaveMemberStatus(MemberStatus memberStatus) {
		new Util().SaveObject(App.AppContext(), Const.memberstatus, memberStatus);
	}

	public MyZone GetMyZone() {
		return (MyZone) new Util().LoadObject(App.AppContext(), Const.myzone);
	}

	public GuestPassBarcode LoadGuestPassBarcode() {
		return (GuestPassBarcode) new Util().LoadObject(App.AppContext(), Const.fileGuestPassBarcode);
	}

	public void SaveGuestPassBarcode(GuestPassBarcode barcode) {
		new Util().SaveObject(App.AppContext(), Const.fileGuestPassBarcode, barcode);
	}

	/**
	 * A new guest pass can be made when none was made before or the last one is older than
	 * Const.guestpasssCreationInterval.
	 */
	public boolean CanCreateGuestPass() {
		GuestPassBarcode gp = LoadGuestPassBarcode();
		if (gp == null || gp.CreatedDate == null) return true;
		return (new Date().getTime() - gp.CreatedDate.getTime()) > Const.guestpasssCreationInterval;
	}

	// ---------------------------------------------------------------------------------------
	// Photos
	// ---------------------------------------------------------------------------------------

	public void SaveMemberPhoto(byte[] photo, Context context) {
		if (photo == null) return;
		try {
			FileOutputStream fos = context.openFileOutput(Const.memberPhoto, Context.MODE_PRIVATE);
			fos.write(photo);
			fos.close();
		} catch (Exception e) {
			context.deleteFile(Const.memberPhoto);
		}
	}

	/**
	 * Null when no photo is stored.
	 */
	public Bitmap LoadMemberPhoto(Context context) {
		File f = context.getFileStreamPath(Const.memberPhoto);
		if (!f.exists()) return null;
		return BitmapFactory.decodeFile(f.getPath());
	}

	private String EmployeePhotoFile(int employeeId) {
		return "EmployeePhoto_" + employeeId + ".png";
	}

	public void SaveEmployeePhoto(Context context, int employeeId, Bitmap photo) {
		if (photo == null) return;
		try {
			// Written aside and then renamed, so a reader never decodes a half-written photo.
			File tmp = File.createTempFile("photo", ".tmp", context.getFilesDir());
			FileOutputStream fos = new FileOutputStream(tmp);
			photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			tmp.renameTo(context.getFileStreamPath(EmployeePhotoFile(employeeId)));
		} catch (Exception e) {
			context.deleteFile(EmployeePhotoFile(employeeId));
		}
	}

	/**
	 * Returns the stored photo and marks it used in the cache list of its type (1 trainer, any
	 * other value instructor). When none is stored, null is returned and the photo is fetched in
	 * the background (DownloadEmployeePhotoService announces it with ACTION_DONE).
	 */
	public Bitmap LoadEmployeePhoto(Context context, int employeeId, int employeeType) {
		if (employeeId == 0) return null;
		File f = context.getFileStreamPath(EmployeePhotoFile(employeeId));
		if (!f.exists()) {
			new Thread(new com.garrorex.services.DownloadEmployeePhotoService(false, employeeId, employeeType)).start();
			return null;
		}
		String cache = (employeeType == 1) ? Const.cachedTrainerPictures : "cachedInstructorPictures";
		Util util = new Util();
		Object stored = util.LoadObject(context, cache);
		if (stored instanceof CachedPhotos) {
			CachedPhotos cachedPhotos = (CachedPhotos) stored;
			CachedPhoto cached = cachedPhotos.getEmployee(employeeId);
			if (cached != null) {
				cached.LastAccessed = Calendar.getInstance().getTimeInMillis();
				util.SaveObject(context, cache, cachedPhotos);
			}
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	public void DeleteEmployeePhoto(Context context, int employeeId) {
		context.deleteFile(EmployeePhotoFile(employeeId));
	}

	// ---------------------------------------------------------------------------------------
	// Favorites
	// ---------------------------------------------------------------------------------------

	/**
	 * The lists are stored under the Const.fileFavorite... keys, by the older screens as
	 * FavoriteClasses/FavoriteClubs/FavoriteInstructors and by the newer ones as
	 * FavoriteClasses3/FavoriteClubs2/FavoriteInstructors2; whichever is stored is updated.
	 */
	public void AddFavoriteClass(String clubId, String classId) {
		Util util = new Util();
		Object o = util.LoadObject(App.AppContext(), Const.fileFavoriteClasses);
		if (o instanceof FavoriteClasses3) {
			FavoriteClasses3 favorites = (FavoriteClasses3) o;
			if (favorites.containsId(clubId, classId)) return;
			favorites.add(new FavoriteClass2(clubId, classId));
		} else {
			FavoriteClasses favorites = (o instanceof FavoriteClasses) ? (FavoriteClasses) o : new FavoriteClasses();
			if (favorites.containsId(clubId, classId)) return;
			favorites.add(new FavoriteClass(clubId, classId));
			o = favorites;
		}
		util.SaveObject(App.AppContext(), Const.fileFavoriteClasses, o);
	}

	public void RemoveFavoriteClass(String clubId, String classId) {
		Util util = new Util();
		Object o = util.LoadObject(App.AppContext(), Const.fileFavoriteClasses);
		if (o instanceof FavoriteClasses3) {
			((FavoriteClasses3) o).removeFavorite(clubId, classId);
		} else if (o instanceof FavoriteClasses) {
			((FavoriteClasses) o).removeFavorite(clubId, classId);
		} else {
			return;
		}
		util.SaveObject(App.AppContext(), Const.fileFavoriteClasses, o);
	}

	public void AddFavoriteClub(String clubId) {
		Util util = new Util();
		Object o = util.LoadObject(App.AppContext(), Const.fileFavoriteClubs);
		if (o instanceof FavoriteClubs2) {
			FavoriteClubs2 favorites = (FavoriteClubs2) o;
			if (favorites.containsId(clubId)) return;
			favorites.add(new FavoriteClub2(clubId));
		} else {
			FavoriteClubs favorites = (o instanceof FavoriteClubs) ? (FavoriteClubs) o : new FavoriteClubs();
			if (favorites.containsId(clubId)) return;
			favorites.add(new FavoriteClub(clubId));
			o = favorites;
		}
		util.SaveObject(App.AppContext(), Const.fileFavoriteClubs, o);
	}

	public void RemoveFavoriteClub(String clubId) {
		Util util = new Util();
		Object o = util.LoadObject(App.AppContext(), Const.fileFavoriteClubs);
		if (o instanceof FavoriteClubs2) {
			((FavoriteClubs2) o).removeFavorite(clubId);
		} else if (o instanceof FavoriteClubs) {
			((FavoriteClubs) o).removeFavorite(clubId);
		} else {
			return;
		}
		util.SaveObject(App.AppContext(), Const.fileFavoriteClubs, o);
	}

	public void RemoveFavoriteInstructor(String instructorId) {
		Util util = new Util();
		Object o = util.LoadObject(App.AppContext(), Const.fileFavoriteInstructors);
		if (o instanceof FavoriteInstructors2) {
			((FavoriteInstructors2) o).removeFavorite(Integer.parseInt(instructorId));
		} else if (o instanceof FavoriteInstructors) {
			((FavoriteInstructors) o).removeFavorite(instructorId);
		} else {
			return;
		}
		util.SaveObject(App.AppContext(), Const.fileFavoriteInstructors, o);
	}
}
