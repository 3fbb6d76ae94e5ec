/*
 * Keeps the app's notifications in a local SQLite table and serves them to the member who is
 * loaded now. A single shared helper from getInstance opens the notifications database. Most reads
 * go through getNotifications, which runs a select over SELECT_ALL_FIELDS and maps each row by
 * fixed column positions, while inserts, updates and deletes work on the table directly. Rows are
 * filtered by expiry (ExpDt 0 means never), by a Viewed state that the mark methods and
 * setReminder change, and by the member id from the saved CustomerBasic object, where rows stored
 * with MemberId 0 match any member. setReminder both stores a reminder time and schedules an alarm
 * broadcast for it.
 */
package com.garrorex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotificationsOpenHelper extends SQLiteOpenHelper {
	/**
	 * Reminder length in hours that setReminder uses when the caller passes zero or less. It is
	 * public and not final, so other code can change it.
	 */
	public static double DEFAULT_REMINDER_TIME = 24;
	public final static String DATABASE_NAME = "notifications.db";
	/**
	 * Passed to the base helper at construction. onUpgrade and onDowngrade overwrite it with the
	 * new version, which only affects helpers built afterwards in the same process.
	 */
	private static int DATABASE_VERSION = 4;
	/**
	 * Shared instance handed out by getInstance, created on the first call.
	 */
	private static NotificationsOpenHelper _instance = null;

	private final static String ID = "_id";
	private final static String MemberId = "MemberId";
	private final static String NoticeId = "NoticeId";
	private final static String Category = "Category";
	private final static String Title = "Title";
	private final static String ActionTitle = "ActionTitle";
	private final static String RemindTitle = "RemindTitle";
	private final static String DismissTitle = "DismissTitle";
	private final static String Summary = "Summary";
	private final static String Detail = "Detail";
	private final static String ExtraInfo = "ExtraInfo";
	private final static String URL = "URL";
	private final static String Viewed = "Viewed";
	private final static String ShowPopup = "ShowPopup";
	private final static String ReminderPeriod = "ReminderPeriod";
	private final static String ReminderDt = "ReminderDt";
	private final static String ExpDt = "ExpDt";
	private final static String CreateDt = "CreateDt";
	private final static String Icon = "Icon";
	private final static String MessageId = "MessageId";
	private final static String Action2Title = "Action2Title";
	private final static String URL2 = "URL2";
	private final static String Table_Notifications = "Notifications";
	/**
	 * Column list that the reads use. Its order, not the table's, fixes the index constants below,
	 * so ShowPopup is read at position 18 here although it sits earlier in the table. The list
	 * leaves out MessageId, Action2Title and URL2, so rows read through it carry none of those.
	 */
	private final static String SELECT_ALL_FIELDS = "_id, MemberId,NoticeId,Category,Title,ActionTitle,RemindTitle,DismissTitle,Summary,Detail,ExtraInfo,URL,Viewed,ReminderPeriod,ReminderDt,ExpDt,CreateDt,Icon,ShowPopup";		
	/**
	 * Schema of the single table. SQLite gives the declared type string numeric affinity, so a
	 * ReminderPeriod holding one value such as "24" is stored as a number, while a list like
	 * "4,24" stays text; getString reads both back as text.
	 */
	private final static String NOTICICATIONS_TABLE_CREATE =
		    		   "create table " + Table_Notifications + " (" +
		               ID + " INTEGER PRIMARY KEY, "	+						
		               MemberId + " integer, "+
		               NoticeId  + " integer, "+
		               Category + " text, "+
		               Title + " text, "+
		               ActionTitle + " text, "+
		               RemindTitle + " text, "+
		               DismissTitle + " text, "+
		               Summary + " text, "+
		               Detail + " text, "+
		               ExtraInfo + " text, "+
		               URL + " text, "+		               
		               Viewed + " integer, "+
		               ShowPopup + " integer, "+
		               ReminderPeriod + " string, "+
		               ReminderDt + " integer, "+
		               ExpDt + " integer, "+
		               CreateDt + " integer, "+
		               Icon + " blob, "+
		               MessageId + " integer, "+
		               Action2Title + " text, "+
		               URL2 + " text)";

	/**
	 * Cursor positions for queries that select SELECT_ALL_FIELDS. Each must match that list's
	 * order, so a column added there needs a matching constant here.
	 */
	private final static int _id = 0;
	private final static int _memberId = 1;
	private final static int _noticeId = 2;
	private final static int _category = 3;
	private final static int _title = 4;
	private final static int _actionTitle = 5;
	private final static int _remindTitle = 6;
	private final static int _dismissTitle = 7;
	private final static int _summary = 8;
	private final static int _detail  = 9;
	private final static int _extraInfo  = 10;
	private final static int _url  = 11;
	private final static int _viewed  = 12; 
	private final static int _reminderPeriod = 13;
	private final static int _reminderDt = 14;
	private final static int _expDt = 15;
	private final static int _createDt = 16;
	private final static int _icon = 17;
	private final static int _showPopup = 18;

	/**
	 * Returns the process-wide helper, building it with the given context on the first call;
	 * contexts passed on later calls are ignored.
	 */
	public static NotificationsOpenHelper getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new NotificationsOpenHelper(ctx);
		}
		return _instance;
	}
	
	
	/**
	 * Opens nothing yet; the base class creates or upgrades the file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public NotificationsOpenHelper (Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);        		
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is new, and again from onUpgrade and onDowngrade after they
		// drop the table.
		db.execSQL(NOTICICATIONS_TABLE_CREATE);		
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion)
			return;
		// Any version change discards all stored notifications: the table is dropped and rebuilt
		// empty rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Notifications);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}
	
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion)
			return;
		// Same drop and rebuild as onUpgrade, so moving to an older version also starts from an
		// empty table.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Notifications);
		DATABASE_VERSION = newVersion;
		onCreate(db);
	}

	
	public boolean deleteAll() {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "delete from " + Table_Notifications;
			// Removes every row of every member, unlike the reads, which filter by member. A
			// failure is swallowed and reported as false.
			db.execSQL(sql);
		    bSuccess = true;
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;
	}
	
	
	public ArrayList<Integer> deleteExpired() {
		ArrayList<Integer> itemsDeleted = new ArrayList<Integer>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A Calendar keeps the time it was created with, so the select and the delete below
			// use the same cutoff.
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// ExpDt 0 marks a notification that never expires, so only rows with a positive expiry
			// in the past qualify. With now at 1000, rows with ExpDt 0 and 1500 stay and 900 goes.
			// No member filter applies here.
			String sql = "select "+ NoticeId + " from " + Table_Notifications +  " where (" + ExpDt + " > 0 and " + ExpDt + " < " + Long.toString(calendar.getTimeInMillis()) + ")";		
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			//loop through notifications and add to array
			while(!c.isAfterLast()){
				int noticeId = c.getInt(0);
				// Collects NoticeId values, not the local _id.
				itemsDeleted.add(noticeId);
				c.moveToNext();
			}
			c.close();
			
			String filter = "("+ ExpDt + " > 0 and " + ExpDt + " < ?)";
			String[] filterArgs =  {Long.toString(calendar.getTimeInMillis())};
			db.delete(Table_Notifications, filter, filterArgs);			
		} catch (Exception ex) {
			// Do nothing
		}
		// On a failure the list may be partial or empty; no error reaches the caller.
		return itemsDeleted;
	}
	
	
	
	/**
	 * Deletes by local _id. An int argument selects the overload deleteNotification(int), which
	 * matches on MessageId, so callers must pass a long to delete by row id.
	 */
	public boolean deleteNotification(long _id) {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String filter = ID + " =?";
			String[] filterArgs =  {String.valueOf(_id)};
			bSuccess = (db.delete(Table_Notifications, filter, filterArgs) > 0);
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;		
	}

	
	/**
	 * Finds the first row with this NoticeId, across all members, and deletes it through
	 * deleteNotification. Returns the deleted _id, or 0 when no row matched or the delete failed.
	 */
	public long deleteNotificationById(int noticeId) {
		long _id = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "select " + ID + " from " + Table_Notifications +  " where " + NoticeId + "=" + Integer.toString(noticeId);		
			Cursor c = db.rawQuery(sql, null);			
			c.moveToFirst();
			// only the first matching row is deleted
			while(!c.isAfterLast()){
				_id = c.getLong(0);
				if (!deleteNotification(_id))
					_id = 0;
				break;
			}
			c.close();
		} catch (Exception ex) {
			// Do nothing
		}
		return _id;		
	}	
	
	
	public ArrayList<Notification> getActiveNotifications() {
		return getActiveNotifications(false);
	}
	
	
	/**
	 * Active means not expired (ExpDt 0 or later than now) and belonging to the loaded member or
	 * to member 0. Results are ordered by CreateDt, oldest first unless descending is true.
	 */
	public ArrayList<Notification> getActiveNotifications(boolean descending) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		long tm = calendar.getTimeInMillis();
		String where = " where (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(tm) + ")" + " and " + GetMemberIdWhere();
		if (descending)
			where += " order by " + CreateDt + " desc";
		else
			where += " order by " + CreateDt;
		return getNotifications(where);
	}
	
	
	public ArrayList<Notification> getActiveNotificationsDesc() {
		return getActiveNotifications(true);
	}
	
	
	/**
	 * Counts the same rows that getActiveNotifications returns; returns 0 on any failure.
	 */
	public int getActiveNotificationCount() {
		int ct = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			long tm = calendar.getTimeInMillis();
			String sql = "select count(*) from " + Table_Notifications +  " where (" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(tm) + ")"  + " and " + GetMemberIdWhere();		
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			// A count query yields one row, so this loop runs once.
			while(!c.isAfterLast()){
				ct = c.getInt(0);
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			// Do nothing
		}
		return ct;
	}
	
	
	/**
	 * No where clause, so rows of every member and every expiry state are returned.
	 */
	public ArrayList<Notification> getAllNotifications() {
		String where = "";
		return getNotifications(where);		
	}
	
	
	/**
	 * Looks up by local _id without a member filter and returns a new Notification when nothing
	 * matches. An int argument selects getNotification(int), which looks up MessageId instead.
	 */
	public Notification getNotification(long _id) {
		String where = " where " + ID + " = " + Long.toString(_id);
		ArrayList<Notification> notices = getNotifications(where);
		return (notices.size()==0) ? new Notification() : notices.get(0);
	}
	
	
	/**
	 * Matches NoticeId for the loaded member or member 0, with no expiry check. If several rows
	 * match, the first one returned by the unordered query is used.
	 */
	public Notification getNotificationById(int noticeId) { 
		String where = " where " + NoticeId + " = " + Integer.toString(noticeId) + " and " + GetMemberIdWhere();
		ArrayList<Notification> notices = getNotifications(where);
		return (notices.size()==0) ? new Notification() : notices.get(0);
	}	
	

	/**
	 * Callers pass the where text with its leading space and keyword, or an empty string, and it
	 * is appended unchanged. Any failure ends the read and returns the rows mapped so far.
	 */
	private ArrayList<Notification>  getNotifications(String where) {
		ArrayList<Notification>  notifications = new ArrayList<Notification>();
		try { 
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " + SELECT_ALL_FIELDS + " from " + Table_Notifications + where;
			Cursor c = db.rawQuery(sql, null);			
			c.moveToFirst();
			while(!c.isAfterLast()){
				String periods = c.getString(_reminderPeriod);
				// ReminderPeriod holds comma-separated hours. A token that fails to parse is
				// skipped, but the array keeps its full length, so "4,x,24" gives [4, 24, 0].
				String[] tokens = periods.split(",");
				int[] reminderPeriods = new int[tokens.length];
				int idx2 = 0;
				for (int idx = 0; idx < tokens.length; idx++) {
					try {
						reminderPeriods[idx2] = Integer.parseInt(tokens[idx]);
						idx2++;	
					} catch (Exception ex) {
						// ignore parsing errors
					}
				}
				byte[] icon = c.getBlob(_icon);
				// The arguments put NoticeId before MemberId, the reverse of the column list, to
				// follow the Notification constructor's parameter order.
				Notification n = new Notification(
						c.getLong(_id), // _id, 
						c.getInt(_noticeId), // NoticeId,
						c.getInt(_memberId), // MemberId,
						c.getString(_category), // Category,
						c.getString(_title), // Title,
						c.getString(_actionTitle), // ActionTitle,
						c.getString(_remindTitle), // RemindTitle,
						c.getString(_dismissTitle), // DismissTitle,
						c.getString(_summary), // Summary,
						c.getString(_detail), // Detail,
						c.getString(_extraInfo), // ExtraInfo,
						c.getString(_url), // URL,
						c.getInt(_viewed), //Viewed
						c.getInt(_showPopup), // ShowPopup
						reminderPeriods, // ReminderPeriod, 
						c.getLong(_reminderDt), // ReminderDt,
						c.getLong(_expDt), // ExpDt,
						c.getLong(_createDt), // CreateDt,
						icon); // icon
				notifications.add(n);
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			// Do nothing
		}
		return notifications;
	}
	
	
	public ArrayList<Notification> getPopupNotifications() {
		// Returns rows flagged ShowPopup 1 for the loaded member or member 0, with no expiry
		// check.
		String where = " where " + ShowPopup + " = 1 and " + GetMemberIdWhere();
		return getNotifications(where);		
	}
	
	
	public ArrayList<Notification> getReminderNotifications() {
		ArrayList<Notification> notifications;
		try {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			long tm = calendar.getTimeInMillis();
			// Viewed 1 is what setReminder writes, so this picks rows whose reminder time has
			// passed. Rows marked active (0) or processed (2) are left out.
			String where = " where " + Viewed + " = 1 and " + ReminderDt + " < " + Long.toString(tm) + " and " + GetMemberIdWhere();
			notifications = getNotifications(where);
		} catch (Exception ex) {
			notifications = new ArrayList<Notification>();
		}
		return notifications;
	}
	
	
	/**
	 * Reads one row's reminder choices by local _id and parses them as getNotifications does.
	 * Falls back to a single 24-hour option when the row is missing or the read fails.
	 */
	public int[] getReminderTimeOptions(long _id) {
		int[] reminderPeriods;
		try { 
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select " + SELECT_ALL_FIELDS + " from " + Table_Notifications + " where " + ID + " = " + Long.toString(_id);
			Cursor c = db.rawQuery(sql, null);			
			c.moveToFirst();
			if(!c.isAfterLast()){
				String periods = c.getString(_reminderPeriod);
				String[] tokens = periods.split(",");
				reminderPeriods = new int[tokens.length];
				int idx2 = 0;
				for (int idx = 0; idx < tokens.length; idx++) {
					try {
						reminderPeriods[idx2] = Integer.parseInt(tokens[idx]);
						idx2++;	
					} catch (Exception ex) {
						// ignore parsing errors
					}
				}
			} else {
			  // A literal 24 rather than DEFAULT_REMINDER_TIME, so changing that field leaves this
			  // fallback as it is.
			  reminderPeriods = new int[1];
			  reminderPeriods[0] = 24;
			}
			c.close();
		} catch (Exception ex) {
			reminderPeriods = new int[1];
			reminderPeriods[0] = 24;
		}
		return reminderPeriods;
	}
	
	
	/**
	 * Copies fields from the object. ShowPopup, MessageId and the second action fields are not
	 * passed, and MemberId comes from the loaded member rather than the object.
	 */
	public long insertNotification(Notification notice) {
		return insertNotification(
			notice.NoticeId,
			notice.Category,
		    notice.Title,
		    notice.ActionTitle,
		    notice.RemindTitle,
		    notice.DismissTitle,
		    notice.Summary,
		    notice.Detail,
		    notice.ExtraInfo,
		    notice.URL,
		    notice.ReminderPeriod,
		    notice.ExpDt,
		    notice.CreateDt,
		    notice.Icon);
	}
	
	
	public long insertNotification(int noticeId, String category, String title, String actionTitle, String remindTitle, 
			                       String dismissTitle, String summary, String detail, String extraInfo, String url, 
			                       int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		// A null array is stored as "0", an empty one as the empty string, and {4, 24} as "4,24".
		String reminderPeriods = "";
		if (reminderPeriod == null)
			reminderPeriods = "0";
		else {
			for (int idx = 0; idx < reminderPeriod.length; idx++) {
				if (idx > 0)
					reminderPeriods += ",";
				reminderPeriods += Integer.toString(reminderPeriod[idx]);
			}			
		}
		
		// Not wrapped in try, so a failure to open the database reaches the caller.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NoticeId, noticeId);
		values.put(Category, category);
		values.put(Title, title);
		values.put(ActionTitle, actionTitle);
		values.put(RemindTitle, remindTitle);
		values.put(DismissTitle, dismissTitle);
		values.put(Summary, summary);
		values.put(Detail, detail);
		values.put(ExtraInfo, extraInfo);
		values.put(URL, url);
		values.put(ReminderPeriod, reminderPeriods);
		values.put(ExpDt, expDt);
		values.put(CreateDt, createDt);
		values.put(Icon, icon);
		// New rows start with Viewed 0 and no reminder time, which keeps them out of
		// getReminderNotifications until setReminder runs.
		values.put(Viewed, 0);
		values.put(ReminderDt, 0);
		values.put(MemberId, GetMemberId());
		long rowID = db.insert(Table_Notifications, null, values);
		// SQLiteDatabase.insert returns -1 on failure. Row ids start at 1, so any value that is
		// not positive is reported as -1.
		return (rowID > 0) ? rowID : -1;
	}
	
	
	/**
	 * Viewed values written here and in setReminder: 0 active or unread, 1 reminder pending, 2
	 * processed.
	 */
	public boolean markAsActive(long _id) {
		return setViewed(_id, 0);
	}
		
	
	public boolean markAsProcessed(long _id) {
		return setViewed(_id, 2);
	}

	
	public boolean notificationExists(int id) {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			long tm = calendar.getTimeInMillis();
			String sql = "select count(*) from " + Table_Notifications +  " where "+
			             NoticeId + " = " + Integer.toString(id) + " and " + 
					     "(" + ExpDt + " = 0 or " + ExpDt + " > " + Long.toString(tm) + ")" + " and " +
			             GetMemberIdWhere();
			Cursor c = db.rawQuery(sql, null);
			int ct = 0;
			c.moveToFirst();
			while(!c.isAfterLast()){
			    ct = c.getInt(0);
				c.moveToNext();
			}
			c.close();
			bSuccess = (ct > 0);
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;		
	}


	/**
	 * Stores the reminder time, sets Viewed to 1 and writes ShowPopup for the row with this local
	 * _id. The alarm is scheduled only when that update changed a row.
	 */
	public boolean setReminder(long _id, int reminderLength, boolean showPopup) { 
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A reminderLength of zero or less falls back to DEFAULT_REMINDER_TIME hours.
			double hours = DEFAULT_REMINDER_TIME;
   		    if (reminderLength > 0)
   		    	hours = (double)reminderLength;
   		    // Compress the time period outside production.
		    if (!App.Prod) {
		    	// Outside production the wait shrinks to a tenth, so 24 hours becomes 2.4.
		    	hours *= .1;
		    }
		    // Converts hours to milliseconds. 24 gives 60 × 24 × 60 × 1000 = 86,400,000 and 2.4
		    // gives 8,640,000; the cast drops any fraction of a millisecond.
		    long miliseconds = (long) (60.0 * hours * 60.0 * 1000.0);
		    Calendar calendar = Calendar.getInstance(Locale.getDefault());
		    long dt = calendar.getTimeInMillis() + miliseconds;

			ContentValues data = new ContentValues();
   		    data.put(ReminderDt, dt);
  		    data.put(Viewed, 1);
  		    if (showPopup)
  		    	data.put(ShowPopup, 1);
  		    else
  		    	data.put(ShowPopup, 0);
  		    // The update returns the number of rows changed, so a missing row leaves the alarm
  		    // unset and the method returns false.
  		    if (db.update(Table_Notifications, data, ID + "=" + _id, null) > 0) {
			      // Get the AlarmManager service  
			      AlarmManager am = (AlarmManager)App.AppContext().getSystemService(Context.ALARM_SERVICE);  
			      long timeOrLengthOfWait = dt;
			      Intent intentToFire = new Intent("com.garrorex.app.AlarmReceiverNotifications.Process");  
	 		      // Pending intents are matched on their type among other fields, so a per-row
	 		      // type keeps each row's alarm separate. FLAG_CANCEL_CURRENT then replaces only
	 		      // an earlier alarm for the same row.
	 		      intentToFire.setType("msg/" + Long.toString(_id));
			      PendingIntent pendingIntent = PendingIntent.getBroadcast(App.AppContext(), 0, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
			      // RTC_WAKEUP takes an absolute wall-clock time, which is why the stored dt is
			      // passed unchanged.
			      am.set(AlarmManager.RTC_WAKEUP, timeOrLengthOfWait, pendingIntent);	
			      bSuccess = true;
  		    }
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;	
	}
	
		
	/**
	 * Writes whatever status it is given; the reads treat only 1 as showing a popup.
	 */
	public boolean setShowPopup(long _id, int status) {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put(ShowPopup, status);
			bSuccess = (db.update(Table_Notifications, data, ID + "=" + _id, null) > 0);
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;		
	}

	/**
	 * Shared by markAsActive and markAsProcessed. Returns true only when a row with this _id
	 * exists.
	 */
	private boolean setViewed(long _id, int status) {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put(Viewed, status);
			bSuccess = (db.update(Table_Notifications, data, ID + "=" + _id, null) > 0);
		} catch (Exception ex) {
			// Do nothing
		}
		return bSuccess;		
	}	
	
	
	public boolean updateNotification(Notification notice) {
		return updateNotification(notice._id, notice.Category, notice.Title, notice.ActionTitle, notice.RemindTitle, notice.DismissTitle, notice.Summary, notice.Detail, notice.ExtraInfo, notice.URL, notice.Viewed, notice.ReminderPeriod, notice.ExpDt, notice.CreateDt, notice.Icon);
	}
	
	
	
	/**
	 * Rewrites the listed columns of the row with local _id, Viewed included. MemberId, NoticeId,
	 * ShowPopup, ReminderDt, MessageId and the second action fields are left as they are. True
	 * only when exactly one row changed.
	 */
	public boolean updateNotification(long _id, String category, String title, String actionTitle, String remindTitle, 
			                       String dismissTitle, String summary, String detail, String extraInfo, String url, 
			                       int viewed, int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		boolean isOK = false;
		try {
			String reminderPeriods = "";
			if (reminderPeriod == null)
				reminderPeriods = "0";
			else {
				for (int idx = 0; idx < reminderPeriod.length; idx++) {
					if (idx > 0)
						reminderPeriods += ",";
					reminderPeriods += Integer.toString(reminderPeriod[idx]);
				}			
			}
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Category, category);
			values.put(Title, title);
			values.put(ActionTitle, actionTitle);
			values.put(RemindTitle, remindTitle);
			values.put(DismissTitle, dismissTitle);
			values.put(Summary, summary);
			values.put(Detail, detail);
			values.put(ExtraInfo, extraInfo);
			values.put(URL, url);
			values.put(Viewed, viewed);
			values.put(ReminderPeriod, reminderPeriods);
			values.put(ExpDt, expDt);
			values.put(CreateDt, createDt);
			values.put(Icon, icon);
			
			String filter = ID + " =?";
			String[] filterArgs =  {String.valueOf(_id)};
			isOK = (db.update(Table_Notifications, values, filter, filterArgs) == 1);
		} catch (Exception ex) {
			// Do nothing - return false
		}
		return isOK;
	}
	

	
	/**
	 * Same encoding as the loops in the older insert and update: null gives "0" and {4, 24} gives
	 * "4,24".
	 */
	private static String JoinPeriods(int[] reminderPeriod) {
		if (reminderPeriod == null) return "0";
		String reminderPeriods = "";
		for (int idx = 0; idx < reminderPeriod.length; idx++) {
			if (idx > 0)
				reminderPeriods += ",";
			reminderPeriods += Integer.toString(reminderPeriod[idx]);
		}
		return reminderPeriods;
	}

	/**
	 * Stores a message of the messaging service, keyed by its MessageId, for the member loaded
	 * now. Returns the new row's _id, or -1.
	 */
	public long insertNotification(long messageId, int noticeId, String category, String title, String actionTitle,
			String action2Title, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo,
			String url, String url2, int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		// Not wrapped in try, so a failure to open the database reaches the caller.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MessageId, messageId);
		values.put(NoticeId, noticeId);
		values.put(Category, category);
		values.put(Title, title);
		values.put(ActionTitle, actionTitle);
		values.put(Action2Title, action2Title);
		values.put(RemindTitle, remindTitle);
		values.put(DismissTitle, dismissTitle);
		values.put(Summary, summary);
		values.put(Detail, detail);
		values.put(ExtraInfo, extraInfo);
		values.put(URL, url);
		values.put(URL2, url2);
		values.put(ReminderPeriod, JoinPeriods(reminderPeriod));
		values.put(ExpDt, expDt);
		values.put(CreateDt, createDt);
		values.put(Icon, icon);
		values.put(Viewed, 0);
		values.put(ReminderDt, 0);
		values.put(MemberId, GetMemberId());
		long rowID = db.insert(Table_Notifications, null, values);
		return (rowID > 0) ? rowID : -1;
	}

	/**
	 * Updates the row with this local _id; true when exactly one row changed.
	 */
	public boolean updateNotification(long _id, String category, String title, String actionTitle, String action2Title,
			String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String url, String url2,
			int viewed, int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		// A long first argument picks this overload and keys on _id, and an int picks the next one
		// and keys on MessageId, so the argument's type decides which row is updated.
		return updateNotification(ID, _id, category, title, actionTitle, action2Title, remindTitle, dismissTitle, summary,
				detail, extraInfo, url, url2, viewed, reminderPeriod, expDt, createDt, icon);
	}

	/**
	 * Updates the row of this MessageId; true when exactly one row changed.
	 */
	public boolean updateNotification(int messageId, String category, String title, String actionTitle, String action2Title,
			String remindTitle, String dismissTitle, String summary, String detail, String extraInfo, String url, String url2,
			int viewed, int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		return updateNotification(MessageId, messageId, category, title, actionTitle, action2Title, remindTitle, dismissTitle,
				summary, detail, extraInfo, url, url2, viewed, reminderPeriod, expDt, createDt, icon);
	}

	/**
	 * Both callers pass a column constant as keyColumn, so only the key value is bound as an
	 * argument; an int MessageId is widened to long here. Unlike the older update, this one also
	 * writes Action2Title and URL2.
	 */
	private boolean updateNotification(String keyColumn, long key, String category, String title, String actionTitle,
			String action2Title, String remindTitle, String dismissTitle, String summary, String detail, String extraInfo,
			String url, String url2, int viewed, int[] reminderPeriod, long expDt, long createDt, byte[] icon) {
		boolean isOK = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Category, category);
			values.put(Title, title);
			values.put(ActionTitle, actionTitle);
			values.put(Action2Title, action2Title);
			values.put(RemindTitle, remindTitle);
			values.put(DismissTitle, dismissTitle);
			values.put(Summary, summary);
			values.put(Detail, detail);
			values.put(ExtraInfo, extraInfo);
			values.put(URL, url);
			values.put(URL2, url2);
			values.put(Viewed, viewed);
			values.put(ReminderPeriod, JoinPeriods(reminderPeriod));
			values.put(ExpDt, expDt);
			values.put(CreateDt, createDt);
			values.put(Icon, icon);
			isOK = (db.update(Table_Notifications, values, keyColumn + " =?", new String[] { String.valueOf(key) }) == 1);
		} catch (Exception ex) {
		}
		return isOK;
	}

	/**
	 * The row of this MessageId; an empty Notification (_id 0) when there is none.
	 */
	public Notification getNotification(int messageId) {
		// No member or expiry filter applies.
		ArrayList<Notification> notices = getNotifications(" where " + MessageId + " = " + Integer.toString(messageId));
		Notification none = new Notification();
		// Set explicitly so that callers can test for _id 0 to detect that nothing was found.
		none._id = 0L;
		return (notices.size() == 0) ? none : notices.get(0);
	}

	/**
	 * Deletes the row of this MessageId; false when none was removed.
	 */
	public boolean deleteNotification(int messageId) {
		try {
			// Removes every row with this MessageId, across all members.
			return this.getWritableDatabase().delete(Table_Notifications, MessageId + " =?", new String[] { String.valueOf(messageId) }) > 0;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The number of active notifications, as getActiveNotificationCount.
	 */
	public int getNotificationCount() {
		return getActiveNotificationCount();
	}

	/**
	 * The number of active notifications the member has not opened yet (Viewed 0).
	 */
	public int getUnreadNotificationCount() {
		int ct = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The current time is bound as a query argument here rather than joined into the SQL
			// text.
			long tm = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			String sql = "select count(*) from " + Table_Notifications + " where (" + ExpDt + " = 0 or " + ExpDt + " > ?) and "
					+ Viewed + " = 0 and " + GetMemberIdWhere();
			Cursor c = db.rawQuery(sql, new String[] { Long.toString(tm) });
			// moveToFirst returns false on an empty cursor, which leaves the count at 0.
			if (c.moveToFirst()) ct = c.getInt(0);
			c.close();
		} catch (Exception ex) {
		}
		return ct;
	}

	/**
	 * Loads the saved CustomerBasic through Util on every call. Returns 0 when none is loaded, and
	 * 0 is also the id that every member's filter accepts.
	 */
	private int GetMemberId() {
		Util u = new Util();
		CustomerBasic c = (CustomerBasic)u.LoadObject(App.AppContext(), "CustomerBasic");				
		return (c == null) ? 0 : c.ID;
	}
	
	private String GetMemberIdWhere() {
		Util u = new Util();
		CustomerBasic c = (CustomerBasic)u.LoadObject(App.AppContext(), "CustomerBasic");				
		// With no member loaded the filter is "MemberId=0". With member 17 loaded it is
		// "(MemberId=0 or MemberId = 17)", in parentheses because callers join it to other
		// conditions with and.
		return (c == null) ? MemberId + "=0": "(" + MemberId + "=0 or " + MemberId + " = " + Integer.toString(c.ID) + ")";
	}
}
