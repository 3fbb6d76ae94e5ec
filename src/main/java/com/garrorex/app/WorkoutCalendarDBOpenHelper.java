/*
 * Keeps the member's workout calendar and its event types in SQLite and moves them both ways with
 * the server. Entries made on the device enter through WorkoutCalendar_Save. The upload step reads
 * them with WorkoutCalendar_AllToUpload and records the server id with WorkoutCalendar_Update.
 * Note edits and hidden rows are gathered by WorkoutCalendar_UploadNotes and
 * WorkOutCalendar_SelectAllDeleted, then cleared by WokroutCalendar_UpdateFlag once accepted.
 * DataSync writes the server's own changes in, keyed by the SourceId and SourceTableId pair.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.lib.Lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * The member's workout calendar on the device. Entries made here wait with Uploaded 0 until the
 * server gives them an id (SourceId); changed notes wait with NotesChanged 1 and hidden entries
 * with Deleted 1 until the server confirms them. Dates are epoch milliseconds.
 */
public class WorkoutCalendarDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * The shared helper, created lazily by getInstance.
	 */
	private static WorkoutCalendarDBOpenHelper mInstance;

	public static final String DATABASE_NAME = "WorkoutCalendar.db";
	/**
	 * Raising this number runs onUpgrade, which drops both tables, so every entry not yet uploaded
	 * is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String Table_WorkoutCalendar = "WorkoutCalendar";
	private static final String Table_EventType = "EventType";

	/**
	 * _id is the local row id. SourceId and SourceTableId together identify the row on the server,
	 * and a SourceId of 0 means the server has not given an id yet. Uploaded, NotesChanged and
	 * Deleted hold 0 or 1.
	 */
	private static final String WORKOUTCALENDAR_TABLE_CREATE = "create table " + Table_WorkoutCalendar + " ("
			+ "_id INTEGER PRIMARY KEY, SourceId integer, SourceTableId integer, EventTypeID integer, "
			+ "EventDescription text, EventColor text, ClubID integer, ClubName text, StartDate integer, EndDate integer, "
			+ "WorkoutTime text, ClassSchedulesID integer, InstructorID integer, InstructorName text, CustomerID integer, "
			+ "Notes text, Uploaded integer, NotesChanged integer, Deleted integer)";
	private static final String EVENTTYPE_TABLE_CREATE = "create table " + Table_EventType + " ("
			+ "EventTypeID integer primary key, EventDescription text, EventColor text)";

	/**
	 * WokroutCalendar_SelectAll reads these columns by position 0 to 13, so a reordering here must
	 * be matched there.
	 */
	private static final String SELECT_FIELDS = "_id, EventTypeID, EventDescription, EventColor, ClubID, ClubName, StartDate, "
			+ "EndDate, WorkoutTime, ClassSchedulesID, InstructorID, InstructorName, CustomerID, Notes";

	/**
	 * Synchronized so two threads cannot build two helpers; the application context keeps the
	 * helper from holding on to an activity.
	 */
	public static synchronized WorkoutCalendarDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WorkoutCalendarDBOpenHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public WorkoutCalendarDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(WORKOUTCALENDAR_TABLE_CREATE);
		db.execSQL(EVENTTYPE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: both tables are rebuilt empty and refilled only by later syncs.
		db.execSQL("DROP TABLE IF EXISTS " + Table_WorkoutCalendar);
		db.execSQL("DROP TABLE IF EXISTS " + Table_EventType);
		onCreate(db);
	}

	/**
	 * Null when the event type is unknown.
	 */
	public EventType WorkoutCalendar_EventTypeGetByTypeID(int eventTypeId) {
		// A failed query also yields null, so callers cannot tell an error from an unknown type;
		// only the description is filled in.
		EventType eventType = null;
		try {
			Cursor c = getReadableDatabase().rawQuery("select EventDescription from " + Table_EventType + " where EventTypeID = ?",
					new String[] { String.valueOf(eventTypeId) });
			if (c.moveToFirst()) {
				eventType = new EventType();
				eventType.EventDescription = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
		}
		return eventType;
	}

	/**
	 * Takes the caller's db so it can run inside DataSync's transaction; gives "" when the type
	 * row is missing or its colour is null.
	 */
	private String EventColor(SQLiteDatabase db, int eventTypeId) {
		String color = "";
		Cursor c = db.rawQuery("select EventColor from " + Table_EventType + " where EventTypeID = ?",
				new String[] { String.valueOf(eventTypeId) });
		if (c.moveToFirst() && !c.isNull(0)) color = c.getString(0);
		c.close();
		return color;
	}

	/**
	 * Adds the workout, waiting for upload; returns its row id, or -1.
	 */
	public long WorkoutCalendar_Save(WorkoutItem item) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("SourceId", 0);
			v.put("SourceTableId", 0);
			v.put("EventTypeID", item.EventTypeID);
			v.put("EventDescription", item.EventDescription);
			// The item's own colour wins; a null or empty colour falls back to the event type's,
			// e.g. "" with EventTypeID 3 takes EventType row 3's colour, or "" when that row is
			// absent.
			v.put("EventColor", item.EventColor != null && item.EventColor.length() > 0 ? item.EventColor : EventColor(db, item.EventTypeID));
			v.put("ClubID", item.ClubID);
			v.put("ClubName", item.ClubName);
			v.put("StartDate", item.LongStartDate);
			v.put("EndDate", item.LongEndDate);
			v.put("WorkoutTime", item.WorkoutTime);
			v.put("ClassSchedulesID", item.ClassSchedulesID);
			v.put("InstructorID", item.InstructorID);
			v.put("InstructorName", item.InstructorName);
			v.put("CustomerID", item.CustomerID);
			v.put("Notes", item.Notes == null ? "" : item.Notes);
			// All three flags start at 0, which is what makes WorkoutCalendar_AllToUpload pick the
			// row up.
			v.put("Uploaded", 0);
			v.put("NotesChanged", 0);
			v.put("Deleted", 0);
			// insert gives -1 on failure; on success the new id is written back into item.ID so
			// later note updates can find the row.
			long id = db.insert(Table_WorkoutCalendar, null, v);
			if (id > 0) item.ID = (int) id;
			return id > 0 ? id : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Stores the workout's notes, to be sent to the server.
	 */
	public boolean WokroutCalendar_NotesUpdate(WorkoutItem item) {
		try {
			ContentValues v = new ContentValues();
			v.put("Notes", item.Notes);
			// The flag only matters after upload: WorkoutCalendar_UploadNotes also needs SourceId
			// > 0, while a row not yet uploaded carries its notes in WorkoutCalendar_AllToUpload.
			v.put("NotesChanged", 1);
			// True only when a row with item.ID exists.
			return getWritableDatabase().update(Table_WorkoutCalendar, v, "_id = ?", new String[] { String.valueOf(item.ID) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The workouts starting from start up to end, earliest first, hidden ones left out.
	 */
	public ArrayList<WorkoutItem> WokroutCalendar_SelectAll(long start, long end) {
		ArrayList<WorkoutItem> list = new ArrayList<WorkoutItem>();
		try {
			// The range includes start and excludes end, so consecutive days, e.g. midnight to the
			// next midnight, never share a workout.
			Cursor c = getReadableDatabase().rawQuery("select " + SELECT_FIELDS + " from " + Table_WorkoutCalendar
					+ " where StartDate >= ? and StartDate < ? and Deleted = 0 order by StartDate",
					new String[] { String.valueOf(start), String.valueOf(end) });
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// does not run and the list stays empty.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				WorkoutItem item = new WorkoutItem();
				item.ID = c.getInt(0);
				item.EventTypeID = c.getInt(1);
				item.EventDescription = c.getString(2);
				item.EventColor = c.isNull(3) ? "" : c.getString(3);
				item.ClubID = c.getInt(4);
				item.ClubName = c.getString(5);
				item.LongStartDate = c.getLong(6);
				item.StartDate = new Date(item.LongStartDate);
				item.LongEndDate = c.getLong(7);
				item.EndDate = new Date(item.LongEndDate);
				item.WorkoutTime = c.getString(8);
				item.ClassSchedulesID = c.getInt(9);
				item.InstructorID = c.getInt(10);
				item.InstructorName = c.getString(11);
				item.CustomerID = c.getInt(12);
				item.Notes = c.isNull(13) ? "" : c.getString(13);
				list.add(item);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		// After a failure, holds the rows read before it.
		return list;
	}

	/**
	 * The member's workouts not uploaded yet.
	 */
	public ArrayList<NewWorkoutCalendarEntry> WorkoutCalendar_AllToUpload(int customerId) {
		ArrayList<NewWorkoutCalendarEntry> list = new ArrayList<NewWorkoutCalendarEntry>();
		try {
			// A row stays in this list for as long as WorkoutCalendar_Update has not set Uploaded
			// to something other than 0.
			Cursor c = getReadableDatabase().rawQuery("select _id, EventTypeID, ClubID, StartDate, EndDate, ClassSchedulesID, "
					+ "InstructorID, Notes, EventDescription from " + Table_WorkoutCalendar + " where Uploaded = 0 and CustomerID = ?",
					new String[] { String.valueOf(customerId) });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				NewWorkoutCalendarEntry entry = new NewWorkoutCalendarEntry();
				// LocalID carries _id so that WorkoutCalendar_Update can find the local row after
				// the upload.
				entry.LocalID = c.getInt(0);
				entry.CustomerID = customerId;
				entry.EventTypeID = c.getInt(1);
				entry.ClubID = c.getInt(2);
				// Stored epoch milliseconds are turned into the API's date text by
				// Lib.formateDateForAPI.
				entry.StartDate = Lib.formateDateForAPI(c.getLong(3));
				entry.EndDate = Lib.formateDateForAPI(c.getLong(4));
				entry.ClassSchedulesID = c.getInt(5);
				entry.InstructorID = c.getInt(6);
				entry.Notes = c.isNull(7) ? "" : c.getString(7);
				entry.EventDescription = c.isNull(8) ? "" : c.getString(8);
				list.add(entry);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Marks the uploaded entry with its upload state and the id the server gave it.
	 */
	public boolean WorkoutCalendar_Update(NewWorkoutCalendarEntry entry, int uploaded, int sourceId) {
		try {
			ContentValues v = new ContentValues();
			v.put("Uploaded", uploaded);
			// Once sourceId is above 0, the row can be reported by WorkoutCalendar_UploadNotes and
			// WorkOutCalendar_SelectAllDeleted.
			v.put("SourceId", sourceId);
			return getWritableDatabase().update(Table_WorkoutCalendar, v, "_id = ?", new String[] { String.valueOf(entry.LocalID) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The changed notes of the member's uploaded workouts.
	 */
	public ArrayList<WorkoutCalendarNote> WorkoutCalendar_UploadNotes(int customerId) {
		ArrayList<WorkoutCalendarNote> list = new ArrayList<WorkoutCalendarNote>();
		try {
			// Rows without a server id are left out, because the server can only address a note by
			// the SourceId and SourceTableId pair.
			Cursor c = getReadableDatabase().rawQuery("select SourceId, SourceTableId, Notes from " + Table_WorkoutCalendar
					+ " where NotesChanged = 1 and SourceId > 0 and CustomerID = ?", new String[] { String.valueOf(customerId) });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				WorkoutCalendarNote note = new WorkoutCalendarNote();
				note.SourceId = c.getInt(0);
				note.SourceTableId = c.getInt(1);
				note.Notes = c.isNull(2) ? "" : c.getString(2);
				note.CustomerID = customerId;
				list.add(note);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The member's hidden workouts the server still shows.
	 */
	public ArrayList<WorkoutCalendarDeletedEvent> WorkOutCalendar_SelectAllDeleted(int customerId) {
		ArrayList<WorkoutCalendarDeletedEvent> list = new ArrayList<WorkoutCalendarDeletedEvent>();
		try {
			// Only hidden rows the server knows by id are listed; nothing here removes a hidden
			// row that was never uploaded.
			Cursor c = getReadableDatabase().rawQuery("select SourceId, SourceTableId from " + Table_WorkoutCalendar
					+ " where Deleted = 1 and SourceId > 0 and CustomerID = ?", new String[] { String.valueOf(customerId) });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				WorkoutCalendarDeletedEvent event = new WorkoutCalendarDeletedEvent();
				event.SourceId = c.getInt(0);
				event.SourceTableId = c.getInt(1);
				event.CustomerID = customerId;
				list.add(event);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The server has taken the entry's change: its notes flag is cleared and a hidden entry is
	 * removed.
	 */
	public boolean WokroutCalendar_UpdateFlag(int sourceId, int sourceTableId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String[] args = new String[] { String.valueOf(sourceId), String.valueOf(sourceTableId) };
			// A hidden row with this key is removed first; the update then clears the notes flag
			// on any row left with the key. Gives true even when nothing matches.
			db.delete(Table_WorkoutCalendar, "SourceId = ? and SourceTableId = ? and Deleted = 1", args);
			ContentValues v = new ContentValues();
			v.put("NotesChanged", 0);
			db.update(Table_WorkoutCalendar, v, "SourceId = ? and SourceTableId = ?", args);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Applies server changes of the tables "calendar" (keyed by SourceId and SourceTableId) and
	 * "eventtype": action "a" adds or replaces, "d" deletes. Rows with local changes not yet sent
	 * keep their notes. Returns false when the database cannot be written.
	 */
	public boolean DataSync(ArrayList<SyncData> syncData) {
		SQLiteDatabase db;
		try {
			// When the database cannot be opened, nothing is applied and the caller gets false.
			db = getWritableDatabase();
		} catch (Exception e) {
			return false;
		}
		// All records are applied in one transaction.
		db.beginTransaction();
		try {
			for (SyncData data : syncData) {
				// Each record has its own try, so a bad one (invalid JSON, missing SourceId,
				// unreadable date) is skipped while the others are still applied and committed.
				try {
					JSONObject jo = new JSONObject(data.data);
					// Any action other than "a", in any case, is treated as a delete.
					boolean add = data.action.equalsIgnoreCase("a");
					if (data.table.equalsIgnoreCase("calendar")) {
						String[] key = new String[] { String.valueOf(jo.getInt("SourceId")), String.valueOf(jo.getInt("SourceTableId")) };
						if (add) {
							ContentValues v = new ContentValues();
							v.put("SourceId", jo.getInt("SourceId"));
							v.put("SourceTableId", jo.getInt("SourceTableId"));
							v.put("EventTypeID", jo.optInt("EventTypeID", 0));
							v.put("EventDescription", jo.optString("EventDescription", ""));
							// The fallback is computed before optString runs, so the event type
							// lookup runs for each added record even when the JSON has a colour.
							v.put("EventColor", jo.optString("EventColor", EventColor(db, jo.optInt("EventTypeID", 0))));
							v.put("ClubID", jo.optInt("ClubID", 0));
							v.put("ClubName", jo.optString("ClubName", ""));
							v.put("StartDate", Lib.getDateFromAPIDate(jo.getString("StartDate")).getTime());
							v.put("EndDate", Lib.getDateFromAPIDate(jo.getString("EndDate")).getTime());
							v.put("WorkoutTime", jo.optString("WorkoutTime", ""));
							v.put("ClassSchedulesID", jo.optInt("ClassSchedulesID", 0));
							v.put("InstructorID", jo.optInt("InstructorID", 0));
							v.put("InstructorName", jo.optString("InstructorName", ""));
							v.put("CustomerID", jo.optInt("CustomerID", 0));
							// Rows from the server are marked uploaded so they are never sent back
							// by WorkoutCalendar_AllToUpload.
							v.put("Uploaded", 1);
							// Deleted 0 also applies to an existing row, so a locally hidden entry
							// the server sends again is shown again.
							v.put("Deleted", 0);
							ContentValues notes = new ContentValues();
							notes.put("Notes", jo.optString("Notes", ""));
							// Updates in place when the pair exists; when 0 rows change the record
							// is new and is inserted with its notes and a clear notes flag.
							if (db.update(Table_WorkoutCalendar, v, "SourceId = ? and SourceTableId = ?", key) == 0) {
								v.putAll(notes);
								v.put("NotesChanged", 0);
								db.insert(Table_WorkoutCalendar, null, v);
							} else {
								// Notes are replaced only where NotesChanged is 0, e.g. a row
								// edited locally to "legs" and not yet sent keeps "legs" whatever
								// the server sends.
								db.update(Table_WorkoutCalendar, notes, "SourceId = ? and SourceTableId = ? and NotesChanged = 0", key);
							}
						} else {
							// The row goes whatever its local flags, unsent note edits included.
							db.delete(Table_WorkoutCalendar, "SourceId = ? and SourceTableId = ?", key);
						}
					} else if (data.table.equalsIgnoreCase("eventtype")) {
						String id = String.valueOf(jo.getInt("EventTypeID"));
						if (add) {
							ContentValues v = new ContentValues();
							v.put("EventTypeID", jo.getInt("EventTypeID"));
							v.put("EventDescription", jo.optString("EventDescription", ""));
							v.put("EventColor", jo.optString("EventColor", ""));
							// The same upsert as for calendar rows, keyed by EventTypeID alone.
							if (db.update(Table_EventType, v, "EventTypeID = ?", new String[] { id }) == 0)
								db.insert(Table_EventType, null, v);
						} else {
							db.delete(Table_EventType, "EventTypeID = ?", new String[] { id });
						}
					}
				} catch (Exception e) {
				}
			}
			// Reached even when some records were skipped, so the sync returns true in that case
			// as well.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}
}
