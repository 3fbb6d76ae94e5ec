/*
 * Caches one pickleball schedule per club in SQLite as a Java-serialized blob, together with the
 * time it was saved. save serializes the schedule and updates or inserts the row by club ID.
 * GetSchedule deserializes that row and copies the saved time into the schedule's cachedTime, so
 * callers can judge how old it is. The helper is shared through getInstance, exceptions are
 * swallowed into -1 or null, and any version change drops the cache table.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.garrorex.reserve.PickleBallSchedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class PickleballCacheOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PickleballCache.db";
    private static int DATABASE_VERSION = 3;

    private SQLiteDatabase mDb;

    // Database creation SQL statement
    private static final String Image_TABLE_CREATE =
            "create table PBCache (ClubId int, Time long, Schedule blob)";

    /**
     * Five minutes in milliseconds: 1000*60*5 = 300,000.
     */
    private static int cacheTime = 1000 * 60*5;

    Context context;
    public PickleballCacheOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context= context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Image_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return; //no need to upgrade if same version
        // Drop the cached schedules, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS PBCache");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overrides the framework default of throwing on a downgrade, so a lower version clears
        // the cache table as an upgrade does.
        if (oldVersion == newVersion) return; //no need to upgrade if same version
        // Drop the cached schedules, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS PBCache");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }

    private static PickleballCacheOpenHelper _instance = null;

    /**
     * Creates the helper on the first call and returns that same object afterwards; a later
     * context is ignored.
     */
    public static PickleballCacheOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new PickleballCacheOpenHelper(context);

        return _instance;
    }


    /**
     * @param clubId
     * @param schedule
     * @return A value greater than zero is returned if the row was inserted, otherwise -1
     */
    public long save(int clubId, PickleBallSchedule schedule) {
        long result = -1;

        try {

            // Gets the data repository in write mode
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ClubId", clubId);

            Calendar cal = Calendar.getInstance();
            values.put("Time", cal.getTimeInMillis());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // writeObject throws when the schedule, or anything it holds, is not Serializable. The
            // exception is caught and save returns -1.
            oos.writeObject(schedule);
            byte [] scheduleBytes = baos.toByteArray();
            values.put("Schedule", scheduleBytes);

            // Updates by club ID first and inserts only when no row matched, so this method keeps
            // one row per club. A matched update leaves result at -1, so -1 is returned then.
            int updateRslt = db.update("PBCache", values, "ClubId=" + clubId, null);
            if (updateRslt == 0) {
                result = db.insert("PBCache", null, values);
            }


            if (result > 0) {
                return result;
            }


        }

        catch (Exception e){
        }




        return -1;
    }



    public PickleBallSchedule GetSchedule(int clubId)
    {
        PickleBallSchedule result = null;



        try {

            SQLiteDatabase db = getReadableDatabase();

            // clubId is concatenated into the SQL, and only the first row returned is read.
            Cursor cursor = db.rawQuery("select Time, Schedule from PBCache where ClubId ="+clubId, null);

            try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = cursor.getLong(0);
                byte[] binData = cursor.getBlob(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(binData);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Bytes that cannot be read back as a PickleBallSchedule raise an exception, which
                // is logged and leaves result null.
                result = (PickleBallSchedule) ois.readObject();
                // cachedTime receives the Time column, the millisecond timestamp written by save,
                // not the time of this read.
                result.cachedTime = time;
                break;
            }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged.
            Log.d("lai", String.valueOf(e.getMessage()));
        }


        return result;
    }





    public void deleteAll()
    {
        try {


            SQLiteDatabase db = getWritableDatabase();
            // Removes every row but keeps the table, so later saves need no schema work.
            db.execSQL("delete from PBCache ");
        }catch (Exception e){

        }
    }


    public void deleteExpired() {

        getWritableDatabase();
        long refreshTime = Calendar.getInstance().getTimeInMillis()-cacheTime;
        String query = "delete from PBCache  where time < "+refreshTime;
    }




}
