package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.TrackUser2;
import com.garrorex.api.WSResponse;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

/**
 * A queue of API calls that need not succeed at once. Each call is kept with its path and its
 * value as JSON until the server answers it with Success; "Private.svc/" calls are sent with
 * the member's login. Queuing with tryNow sends everything waiting, on a worker thread.
 */
public class LazyApiCallDBOpenHelper extends SQLiteOpenHelper {

	private static LazyApiCallDBOpenHelper mInstance;

	public static final String DATABASE_NAME = "LazyApiCall.db";
	private static final int DATABASE_VERSION = 1;
	private static final String Table_ApiCall = "ApiCall";

	private static final String APICALL_TABLE_CREATE = "create table " + Table_ApiCall + " ("
			+ "_id INTEGER PRIMARY KEY, Path text, Value text, Created integer)";

	private final Context mContext;

	public static synchronized LazyApiCallDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LazyApiCallDBOpenHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public LazyApiCallDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(APICALL_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Table_ApiCall);
		onCreate(db);
	}

	public long insert(boolean tryNow, String path, int value) {
		return insert(tryNow, path, new Gson().toJson(value));
	}

	public long insert(boolean tryNow, String path, TrackUser2 value) {
		return insert(tryNow, path, new Gson().toJson(value));
	}

	private long insert(boolean tryNow, String path, String valueJson) {
		ContentValues v = new ContentValues();
		v.put("Path", path);
		v.put("Value", valueJson);
		v.put("Created", System.currentTimeMillis());
		long id = getWritableDatabase().insert(Table_ApiCall, null, v);
		if (tryNow) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPending();
				}
			}).start();
		}
		return id;
	}

	/**
	 * Sends the waiting calls in order, removing each one the server answers with Success. It
	 * stops when the connection is lost.
	 */
	private synchronized void sendPending() {
		ArrayList<long[]> ids = new ArrayList<long[]>();
		ArrayList<String[]> calls = new ArrayList<String[]>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select _id, Path, Value from " + Table_ApiCall + " order by _id", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ids.add(new long[] { c.getLong(0) });
			calls.add(new String[] { c.getString(1), c.getString(2) });
			c.moveToNext();
		}
		c.close();

		Json json = new Json();
		for (int i = 0; i < calls.size(); i++) {
			if (Lib.ConnectionState() < 0) break;
			String path = calls.get(i)[0];
			String value = calls.get(i)[1];
			try {
				String result;
				if (path.startsWith("Private.svc/")) {
					MemberAccount m = new com.garrorex.api.Lib().GetUser(mContext);
					result = json.LafPost(value, path, m.Username, m.Password);
				} else {
					result = json.LafPost(value, path);
				}
				WSResponse response = (WSResponse) json.ToObject(result, WSResponse.class);
				if (response != null && response.Success)
					db.delete(Table_ApiCall, "_id = ?", new String[] { String.valueOf(ids.get(i)[0]) });
			} catch (Exception e) {
			}
		}
	}
}
