/*
 * Keeps three SQLite tables, Category, Video and Rating, behind one shared helper. DataSync writes
 * server records into them inside one transaction. The Get and get methods read them back as
 * PTVideoCategory and PTVideo objects; every video query goes through queryVideos, which joins
 * each video with its rating. audienceWhere builds the bound IN filters used by the list queries.
 * The Update methods fill in images and thumbnails one row at a time.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local store of the training videos, their categories and the member's ratings, kept up to date
 * from the server's sync records (DataSync). Audience id lists are comma separated; an empty list
 * matches every audience.
 */
public class PTVideoDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Shared by every caller of getInstance, so all of them use one connection to PTVideos.db.
	 */
	private static PTVideoDBOpenHelper mInstance;

	public static final String DATABASE_NAME = "PTVideos.db";
	private static final int DATABASE_VERSION = 1;

	private static final String Table_Category = "Category";
	private static final String Table_Video = "Video";
	private static final String Table_Rating = "Rating";

	/**
	 * The Icon column is written only by UpdateCategoryIcon; none of the select statements here
	 * reads it.
	 */
	private static final String CATEGORY_TABLE_CREATE = "create table " + Table_Category + " ("
			+ "CategoryID integer primary key, ParentCategoryID integer, AudienceID integer, CategoryName text, Description text, TextColor text, "
			+ "Image text, Icon text, Seq integer)";
	private static final String VIDEO_TABLE_CREATE = "create table " + Table_Video + " ("
			+ "VideoID integer primary key, VideoKey text, CategoryID integer, AudienceID integer, Name text, "
			+ "Description text, Duration text, Thumbnail text, StreamLink text, SDVideoLink text, HDVideoLink text, "
			+ "SDVideoSize integer, HDVideoSize integer, Seq integer)";
	private static final String RATING_TABLE_CREATE = "create table " + Table_Rating + " ("
			+ "VideoID integer primary key, Rating integer)";

	/**
	 * The left join keeps videos that have no rating row and ifnull turns their missing rating
	 * into 0. The trailing space lets a where clause be appended directly.
	 */
	private static final String VIDEO_SELECT = "select v.VideoID, v.VideoKey, v.Name, v.Description, v.Duration, v.Thumbnail, "
			+ "v.StreamLink, v.SDVideoLink, v.HDVideoLink, v.SDVideoSize, v.HDVideoSize, v.Seq, ifnull(r.Rating, 0) "
			+ "from " + Table_Video + " v left join " + Table_Rating + " r on r.VideoID = v.VideoID ";

	public static synchronized PTVideoDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			// Holds the application context, so the long-lived singleton does not keep an Activity
			// alive.
			mInstance = new PTVideoDBOpenHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public PTVideoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CATEGORY_TABLE_CREATE);
		db.execSQL(VIDEO_TABLE_CREATE);
		db.execSQL(RATING_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Table_Category);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Video);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Rating);
		onCreate(db);
	}

	/**
	 * The audience filter for the column, with its bind arguments added to args.
	 */
	private static String audienceWhere(String column, String audienceIds, ArrayList<String> args) {
		// Example: "3, '5',,7" gives ids 3, 5 and 7 and the text "col in (?,?,?)", with "3", "5"
		// and "7" appended to args. Null, empty or all-blank input gives "1 = 1", which matches
		// every row and adds no args.
		ArrayList<String> ids = new ArrayList<String>();
		if (audienceIds != null) {
			for (String id : audienceIds.split(",")) {
				// Removes single quotes so quoted lists such as "'a1','b2'" are accepted; the
				// values are then bound as arguments, not pasted into the SQL.
				String value = id.replace("'", "").trim();
				if (value.length() > 0) ids.add(value);
			}
		}
		if (ids.size() == 0) return "1 = 1";
		StringBuilder sb = new StringBuilder(column + " in (");
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? ",?" : "?");
			// Values are appended after any args the caller added earlier, so callers must add the
			// values for placeholders that come earlier in the SQL first.
			args.add(ids.get(i));
		}
		return sb.append(")").toString();
	}

	/**
	 * The column indexes follow the column order of VIDEO_SELECT; changing one means changing the
	 * other.
	 */
	private static PTVideo cursorToVideo(Cursor c) {
		PTVideo v = new PTVideo();
		v.ID = c.getInt(0);
		// A video with no key uses its numeric id as text, so ID 42 gets the VideoID "42".
		v.VideoID = c.isNull(1) ? String.valueOf(v.ID) : c.getString(1);
		v.Name = c.getString(2);
		v.Description = c.getString(3);
		v.Duration = c.getString(4);
		v.Thumbnail = c.isNull(5) ? null : c.getBlob(5);
		v.StreamLink = c.getString(6);
		v.SDVideoLink = c.getString(7);
		v.HDVideoLink = c.getString(8);
		v.SDVideoSize = c.getLong(9);
		v.HDVideoSize = c.getLong(10);
		v.Seq = c.getInt(11);
		v.Rating = c.getInt(12);
		return v;
	}

	/**
	 * Any database error ends the read and returns the rows gathered so far, often an empty list.
	 */
	private ArrayList<PTVideo> queryVideos(String where, ArrayList<String> args) {
		ArrayList<PTVideo> list = new ArrayList<PTVideo>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery(VIDEO_SELECT + where, args.toArray(new String[0]));
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(cursorToVideo(c));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Indexes follow the select in GetCategories2 and GetCategoryInfo: CategoryID, Description,
	 * Image, Seq, CategoryName, TextColor. A null name or colour becomes "", while a null
	 * description or image stays null.
	 */
	private static PTVideoCategory cursorToCategory(Cursor c) {
		PTVideoCategory category = new PTVideoCategory();
		category.CategoryID = c.getInt(0);
		category.Description = c.isNull(1) ? null : c.getString(1);
		category.Image = c.isNull(2) ? null : c.getString(2);
		category.Seq = c.getInt(3);
		category.CategoryName = c.isNull(4) ? "" : c.getString(4);
		category.TextColor = c.isNull(5) ? "" : c.getString(5);
		return category;
	}

	/**
	 * The sub-categories of a category for the audiences, by Seq.
	 */
	public ArrayList<PTVideoCategory> GetCategories2(String audienceIds, int parentCategoryId) {
		ArrayList<PTVideoCategory> list = new ArrayList<PTVideoCategory>();
		try {
			ArrayList<String> args = new ArrayList<String>();
			// The parent id is added before audienceWhere runs because its placeholder comes first
			// in the where text.
			args.add(String.valueOf(parentCategoryId));
			String where = "where ParentCategoryID = ? and " + audienceWhere("AudienceID", audienceIds, args) + " order by Seq";
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery("select CategoryID, Description, Image, Seq, CategoryName, TextColor from " + Table_Category + " " + where,
					args.toArray(new String[0]));
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(cursorToCategory(c));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Null when there is no such category.
	 */
	public PTVideoCategory GetCategoryInfo(int categoryId) {
		PTVideoCategory category = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery("select CategoryID, Description, Image, Seq, CategoryName, TextColor from " + Table_Category + " where CategoryID = ?",
					new String[] { String.valueOf(categoryId) });
			// CategoryID is the primary key, so at most one row can match.
			if (c.moveToFirst()) category = cursorToCategory(c);
			c.close();
		} catch (Exception e) {
		}
		return category;
	}

	/**
	 * The videos of a category for the audiences, by Seq.
	 */
	public ArrayList<PTVideo> getPTVideos2(int categoryId, String audienceIds) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(categoryId));
		// For category 4 and audiences "1,2" the args become "4", "1", "2", in the same order as
		// the three placeholders.
		return queryVideos("where v.CategoryID = ? and " + audienceWhere("v.AudienceID", audienceIds, args) + " order by v.Seq", args);
	}

	/**
	 * The videos with the given keys, a list such as "'a1','b2'".
	 */
	public ArrayList<PTVideo> getPTVideoByVideoID(String videoIds) {
		ArrayList<String> args = new ArrayList<String>();
		// audienceWhere is reused here to parse the key list and build a bound IN filter over
		// VideoKey.
		String in = audienceWhere("v.VideoKey", videoIds, args);
		// With no keys, audienceWhere would return "1 = 1" and match every video, so an empty list
		// is returned instead.
		if (args.size() == 0) return new ArrayList<PTVideo>();
		return queryVideos("where " + in + " order by v.Name", args);
	}

	/**
	 * Null when there is no such video.
	 */
	public PTVideo getPTVideoInfo(int videoId) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(videoId));
		// VideoID is the primary key, so the list holds at most one video.
		ArrayList<PTVideo> list = queryVideos("where v.VideoID = ?", args);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The keys of the videos for the audiences; null when they cannot be read.
	 */
	public ArrayList<String> getPTVideoIDs(String audienceIds) {
		try {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> args = new ArrayList<String>();
			String where = audienceWhere("AudienceID", audienceIds, args);
			SQLiteDatabase db = getReadableDatabase();
			// Uses the same fallback as cursorToVideo, so a video with no key is listed by its
			// numeric id.
			Cursor c = db.rawQuery("select ifnull(VideoKey, VideoID) from " + Table_Video + " where " + where,
					args.toArray(new String[0]));
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ids.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
			return ids;
		} catch (Exception e) {
			// The null return tells a read failure apart from an empty result.
			return null;
		}
	}

	/**
	 * Counts only the Video table; false when it is empty or cannot be read.
	 */
	public boolean HaveData() {
		boolean have = false;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery("select count(*) from " + Table_Video, null);
			have = c.moveToFirst() && c.getInt(0) > 0;
			c.close();
		} catch (Exception e) {
		}
		return have;
	}

	public boolean DeleteVideo(int videoId) {
		try {
			// True only when a row was actually removed; the video's Rating row is left in place.
			return getWritableDatabase().delete(Table_Video, "VideoID = ?", new String[] { String.valueOf(videoId) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets one column on the row whose key column equals id. It returns true when at least one row
	 * changed and false when none matched or the write failed.
	 */
	private boolean update(String table, String column, String value, String key, int id) {
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			return getWritableDatabase().update(table, values, key + " = ?", new String[] { String.valueOf(id) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean UpdateCategoryImage(int categoryId, String image) {
		return update(Table_Category, "Image", image, "CategoryID", categoryId);
	}

	public boolean UpdateCategoryIcon(int categoryId, String icon) {
		return update(Table_Category, "Icon", icon, "CategoryID", categoryId);
	}

	public boolean UpdateVideoThumbnail(int videoId, String thumbnail) {
		return update(Table_Video, "Thumbnail", thumbnail, "VideoID", videoId);
	}

	/**
	 * Applies sync records of the tables "category", "video" and "rating": action "a" adds or
	 * replaces the row, "d" deletes it. Images and thumbnails are kept when a row is replaced, as
	 * they are fetched separately. Returns false when the database cannot be written.
	 */
	public boolean DataSync(ArrayList<SyncData> syncData) {
		SQLiteDatabase db;
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			return false;
		}
		// All records are applied in one transaction, so readers see either none of the batch or
		// all of it.
		db.beginTransaction();
		try {
			for (SyncData data : syncData) {
				// Each record has its own try, so a malformed record is skipped and the rest of
				// the batch still applies.
				try {
					JSONObject jo = new JSONObject(data.data);
					// Any action other than "a", not just "d", goes to the delete branch.
					boolean add = data.action.equalsIgnoreCase("a");
					if (data.table.equalsIgnoreCase("category")) {
						// getInt throws when CategoryID is missing, which skips the record through
						// the inner catch.
						String id = String.valueOf(jo.getInt("CategoryID"));
						if (add) {
							ContentValues v = new ContentValues();
							v.put("CategoryID", jo.getInt("CategoryID"));
							v.put("ParentCategoryID", jo.optInt("ParentCategoryID", 0));
							v.put("AudienceID", jo.optInt("AudienceID", 0));
							v.put("CategoryName", jo.optString("CategoryName", ""));
							v.put("Description", jo.optString("Description", null));
							v.put("TextColor", jo.optString("TextColor", ""));
							v.put("Seq", jo.optInt("Seq", 0));
							// The update is tried first and the insert runs only when no row
							// matched. Image and Icon are not in v, so an update leaves them
							// unchanged and an insert leaves them null.
							if (db.update(Table_Category, v, "CategoryID = ?", new String[] { id }) == 0)
								db.insert(Table_Category, null, v);
						} else {
							db.delete(Table_Category, "CategoryID = ?", new String[] { id });
						}
					} else if (data.table.equalsIgnoreCase("video")) {
						String id = String.valueOf(jo.getInt("VideoID"));
						if (add) {
							ContentValues v = new ContentValues();
							v.put("VideoID", jo.getInt("VideoID"));
							// A record without VideoKey gets the id text as its key.
							v.put("VideoKey", jo.optString("VideoKey", id));
							v.put("CategoryID", jo.optInt("CategoryID", 0));
							v.put("AudienceID", jo.optInt("AudienceID", 0));
							v.put("Name", jo.optString("Name", ""));
							v.put("Description", jo.optString("Description", ""));
							v.put("Duration", jo.optString("Duration", ""));
							v.put("StreamLink", jo.optString("StreamLink", ""));
							v.put("SDVideoLink", jo.optString("SDVideoLink", ""));
							v.put("HDVideoLink", jo.optString("HDVideoLink", ""));
							v.put("SDVideoSize", jo.optLong("SDVideoSize", 0));
							v.put("HDVideoSize", jo.optLong("HDVideoSize", 0));
							v.put("Seq", jo.optInt("Seq", 0));
							// Thumbnail is not in v, so an existing row keeps its thumbnail and a
							// new row starts with none.
							if (db.update(Table_Video, v, "VideoID = ?", new String[] { id }) == 0)
								db.insert(Table_Video, null, v);
						} else {
							db.delete(Table_Video, "VideoID = ?", new String[] { id });
						}
					} else if (data.table.equalsIgnoreCase("rating")) {
						String id = String.valueOf(jo.getInt("VideoID"));
						if (add) {
							ContentValues v = new ContentValues();
							v.put("VideoID", jo.getInt("VideoID"));
							v.put("Rating", jo.optInt("Rating", 0));
							if (db.update(Table_Rating, v, "VideoID = ?", new String[] { id }) == 0)
								db.insert(Table_Rating, null, v);
						} else {
							db.delete(Table_Rating, "VideoID = ?", new String[] { id });
						}
					}
				} catch (Exception e) {
				}
			}
			// Commits even when some records were skipped, because each failure was caught inside
			// the loop.
			db.setTransactionSuccessful();
		} finally {
			// If an exception escapes the loop, the transaction ends without being marked
			// successful and SQLite rolls back the whole batch.
			db.endTransaction();
		}
		// True only means the database could be opened for writing, not that every record was
		// applied.
		return true;
	}
}
