/*
 * Keeps downloaded images in a local SQLite file keyed by a path string, so a caller can store the
 * bytes once and later read them back as raw bytes or as a decoded Bitmap. One shared helper comes
 * from getInstance, and each method opens the database through it. Each method catches its
 * exceptions and reports failure as -1, null or false instead of throwing. save stamps every row
 * with the current time, which removeUnusedImages uses to purge rows older than one day. A schema
 * version change drops the table, so every cached image is lost on upgrade or downgrade.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ImageCacheDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ImageCache.db";
    /**
     * Passed to the superclass constructor; onUpgrade and onDowngrade overwrite it with the new
     * version, which then applies to helpers built later in the same process.
     */
    private static int DATABASE_VERSION = 3;

    private SQLiteDatabase mDb;

    // Database creation SQL statement
    private static final String Image_TABLE_CREATE =
            "create table Image (ImagePath text, ImageBinary blob,DownloadDate long )";

    /**
     * Milliseconds in one day: 1000*60*60*24 = 86,400,000, which fits in an int before being
     * widened to long.
     */
    private long oneDay = 1000 * 60 * 60 * 24;

    Context context;
    public ImageCacheDBOpenHelper(Context context) {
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
        // Drop the cached images, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS Image");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }


    /**
     * Overridden so a lower version clears the cache the same way an upgrade does, instead of the
     * framework default of throwing on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return; //no need to upgrade if same version
        // Drop the cached images, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS Image");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }

    private static ImageCacheDBOpenHelper _instance = null;

    /**
     * Creates the helper on the first call and returns that same object on every later call; a
     * context passed after the first call is ignored.
     */
    public static ImageCacheDBOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new ImageCacheDBOpenHelper(context);

        return _instance;
    }


    /**
     * @param ImagePath
     * @param ImageBinary
     * @return A value greater than zero is returned if the row was inserted, otherwise -1
     */
    public long save(String ImagePath, byte[] ImageBinary) {
        long result = -1;

        try {

            // Gets the data repository in write mode
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ImageBinary", ImageBinary);
            values.put("ImagePath", ImagePath);
            Calendar cal = Calendar.getInstance();
            values.put("DownloadDate", cal.getTimeInMillis());


            // Tries an update first, with the path bound as a parameter, so this method inserts
            // only when no row for the path exists yet. An update that matches a row leaves result
            // at -1, so the method returns -1 in that case.
            int updateRslt = db.update("Image", values, "ImagePath=?", new String[]{ImagePath});
            if (updateRslt == 0) {
                result = db.insert("Image", null, values);
            }


            // db.insert returns the new row id or -1 on error, so a positive value marks a
            // successful insert.
            if (result > 0) {
                return result;
            }


        }

        catch (Exception e){
        }




        return -1;
    }



    public byte[] GetImageBinary(String ImagePath)
    {
        byte[] binData = null;



        try {

            SQLiteDatabase db = getReadableDatabase();


            Cursor cursor = db.rawQuery("select ImageBinary from Image where ImagePath =?", new String[]{ImagePath});
            try {

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and null is returned; otherwise only the first matching row is read.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                binData = cursor.getBlob(0);
                break;
            }
            } finally {
                // Closes the cursor even when reading the blob throws.
                cursor.close();
            }
        }catch (Exception e){
            Log.d("lai", e.getMessage());
        }


        return binData;
    }




    public Bitmap GetImage(String ImagePath)
    {
        Bitmap decodedByte = null;

        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.rawQuery("select ImageBinary from Image where ImagePath =?", new String[]{ImagePath});
            try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                byte[] binData = cursor.getBlob(0);
                // decodeByteArray returns null when the bytes are not a decodable image, so the
                // caller gets null both for a missing row and for bad data.
                decodedByte = BitmapFactory.decodeByteArray(binData,0,binData.length);
                break;
            }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d("lai", e.getMessage());
        }


        return decodedByte;
    }


    public void deleteAllImages()
    {
        try {


            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from Image ");
        }catch (Exception e){

        }
    }


    public void removeUnusedImages() {

        try {

            SQLiteDatabase db = getWritableDatabase();
            // The cutoff is now minus 24 hours; at 1,000,000,000,000 ms it is 999,913,600,000, and
            // every row saved before that time is deleted.
            Date refreshImageDate = new Date(new Date().getTime() - oneDay);

            db.execSQL("delete from Image where DownloadDate < "+refreshImageDate.getTime());

            // VACUUM rebuilds the database file so the space freed by the delete is given back to
            // the file system.
            db.execSQL("VACUUM");
        }catch (Exception e){
            Log.d("ImageCacheDBOpenHelper","removeUnusedImages error: " + e.getMessage());
        }

    }

    public boolean IsImageExist(String ImagePath)
    {
        boolean isExist = false;

        try {

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select ImagePath from Image where ImagePath =?", new String[]{ImagePath});

            cursor.moveToFirst();
            // Any matching row makes the result true; the column value itself is never read.
            while (!cursor.isAfterLast()) {
                isExist = true;
                break;
            }
            cursor.close();
        }catch (Exception e){
        }

        return isExist;
    }



}
