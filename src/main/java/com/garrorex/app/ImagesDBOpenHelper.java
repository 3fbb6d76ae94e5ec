/*
 * Stores downloaded images in SQLite keyed by a numeric image ID plus an image type, where the
 * type is an ordinal of the imageType enum. needToDownload compares the stored file name and
 * download time against a per-type refresh interval to decide whether a fresh copy is needed.
 * Callers then save the bytes and read them back raw or as a Bitmap, and GetClassImageBinary
 * prefers a class-specific image over a fallback. The cleanup methods ask ClubDBOpenHelper which
 * image IDs are still referenced for a type and delete the other rows of that type. Each method
 * swallows its exceptions into -1, null or false, and a schema version change discards all stored
 * images.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.App;

import java.util.ArrayList;
import java.util.Calendar;

public class ImagesDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Images.db";
    private static int DATABASE_VERSION = 3;
    private static final String Table_Image = "Image";
    private static final String colImageID = "ImageID";
    private static final String colImageTypeID = "ImageTypeID";
    private static final String colImageBinary = "ImageBinary";
    private static final String colImageFileName = "ImageFileName";
    private static final String colDownloadDate = "DownloadDate";
    private SQLiteDatabase mDb;

    // Database creation SQL statement
    private static final String Image_TABLE_CREATE =
            "create table Image (ImageID integer, ImageTypeID integer, ImageBinary blob,ImageFileName text,DownloadDate long )";

    /**
     * 86,400,000 ms. refreshTimes is built from this value, and instance fields initialize in
     * textual order, so this field must stay above it or the intervals would all be zero.
     */
    private long oneDay = 1000*60*60*24;
   // Refresh interval per image type, indexed by imageType ordinal
   private long [] refreshTimes =
           new long [] {
                   0,           //other
                   oneDay*30,   //HomePage
                   oneDay*35,   //Gallery
                   oneDay*30,   //Amenity
                   oneDay*30,   //LicensedAmenityIcon
                   oneDay*35,   //LicensedAmenityLogo
                   oneDay*40,   //Class
                   oneDay*10,   //SpotBooking
                   oneDay*10,   //Achievements
                   oneDay*30,   //AchievmentBadge
                   oneDay*30,   //ClassBanner
                   oneDay*30,   //ClassCategory
                   oneDay       //ClassImage
   };


    /**
     * Declaration order fixes the ordinal stored in ImageTypeID and the index into refreshTimes,
     * which has one entry per constant, thirteen in all. Reordering or inserting constants changes
     * the meaning of rows already stored and shifts their refresh intervals.
     */
    public enum imageType {
        other,
        HomePage,
        Gallery,
        Amenity,
        LicensedAmenityIcon,
        LicensedAmenityLogo,
        Class,
        SpotBooking,
        Achievements,
        AchievmentBadge,
        ClassBanner,
        ClassCategory,
        /**
         * Ordinal 12, the last index of refreshTimes, with a one-day interval.
         */
        ClassImage
    }

    Context context;
    public ImagesDBOpenHelper(Context context) {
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
        // Drop the stored images, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS Image");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return; //no need to upgrade if same version
        // Drop the stored images, they may be outdated
        db.execSQL("DROP TABLE IF EXISTS Image");

        DATABASE_VERSION = newVersion;
        onCreate(db);


    }

    private static ImagesDBOpenHelper _instance = null;

    /**
     * Creates the helper on the first call and returns that same object afterwards; a context
     * passed on later calls is ignored.
     */
    public static ImagesDBOpenHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new ImagesDBOpenHelper(context);

        return _instance;
    }


    /**
     * @param ImageID           ID of the photo in the DB
     * @param ImageBinary  photo image data
     * @return A value greater than zero is returned if the row was inserted, otherwise -1
     */
    public long save(int ImageID, byte[] ImageBinary, String downloadedFileName, int tableID) {
        long result = -1;

        try {

            // Gets the data repository in write mode
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(colImageBinary, ImageBinary);
            values.put(colImageFileName, downloadedFileName);
            Calendar cal = Calendar.getInstance();
            values.put(colDownloadDate, cal.getTimeInMillis());


            // The where clause matches the key columns, and they are not in values, so an update
            // leaves them unchanged. For example, save(42, bytes, "a.jpg", 3) first updates the
            // row with ImageID 42 and type 3 (Amenity).
            int updateRslt = db.update(Table_Image, values, colImageID + "=" + ImageID + " and " + colImageTypeID + " = " + tableID, null);
            if (updateRslt == 0) {
                // The key columns are added only for the insert, which runs when no row for this
                // ID and type exists. A matched update leaves result at -1, so the method returns
                // -1 then too.
                values.put(colImageID, ImageID);
                values.put(colImageTypeID, tableID);
                result = db.insert(Table_Image, null, values);
            }


            // insert returns the new row id or -1, so only a positive id counts as success.
            if (result > 0) {
                return result;
            }

        }

        catch (Exception e){
        }


        return -1;
    }



    public byte[] GetImageBinary(int ImageID, int TableID)
    {
        byte[] binData = null;



        try {

            SQLiteDatabase db = getReadableDatabase();

            // Both ints are concatenated into the SQL. Only the first matching row is read, and an
            // empty result returns null.
            Cursor cursor = db.rawQuery("select ImageBinary from Image where ImageID ="+ImageID+" and ImageTypeID="+TableID, null);
            try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                binData = cursor.getBlob(0);
                break;
            }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d("lai", e.getMessage());
        }


        return binData;
    }




    public Bitmap GetImage(int ImageID, int TableID)
    {

        Bitmap decodedByte = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.rawQuery("select ImageBinary from Image where ImageID ="+ImageID+" and ImageTypeID="+TableID, null);
            try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                byte[] eventByteBlob = cursor.getBlob(0);

                // decodeByteArray gives null for bytes that are not an image, so callers cannot
                // tell a missing row from bad data.
                decodedByte = BitmapFactory.decodeByteArray(eventByteBlob, 0, eventByteBlob.length);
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


    // Load a class image based on classID, or fall back to the image with ImageID
    public byte[] GetClassImageBinary(int ImageID, int classID){
        //First check if this class has a classImage with id = classID and if not get the type 10 image with id ImageID
        byte[] binData = null;
        try {

            SQLiteDatabase db = getReadableDatabase();
            // The class-specific image is a ClassImage row (type 12) whose ImageID equals classID,
            // not ImageID.
            Cursor cursor = db.rawQuery("select ImageBinary from Image where ImageID ="+classID+" and ImageTypeID=" + imageType.ClassImage.ordinal(), null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    binData = cursor.getBlob(0);
                    break;
                }
            }else{
                cursor.close();
                // The fallback uses type 10, the ordinal of ClassBanner, keyed by the ImageID
                // argument. For example, classID 7 with no type-12 row and ImageID 300 returns the
                // ClassBanner image 300, or null when neither row exists.
                cursor = db.rawQuery("select ImageBinary from Image where ImageID ="+ImageID+" and ImageTypeID=10", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    binData = cursor.getBlob(0);
                    break;
                }
            }
            // Closes whichever cursor is current: the first one on the hit path, or the second one
            // after the first was closed in the fallback.
            cursor.close();
        }catch (Exception e){
            Log.d("lai", e.getMessage());
        }
        return binData;
    }



    public void deleteAllImages()
    {
        try {


            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from Image ");
        }catch (Exception e){

        }
    }


    /**
     * Runs the same statement as deleteUnused. It keeps the rows of tableID whose ImageID is in
     * the club database's list and deletes every other row of that type; other types are
     * untouched.
     */
    public void deleteImages(int tableID){

        try{
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            ArrayList<String> clubsForImages = clubDb.GetImageIDs(tableID);

            SQLiteDatabase db = getWritableDatabase();
            // TextUtils.join turns the list into a comma list such as "4,9,15", so the strings
            // from GetImageIDs are placed into the SQL as they are.
            db.execSQL("delete from Image  where ImageTypeID = " + tableID + " and ImageID not in(" + TextUtils.join(",", clubsForImages) + ")");
        }catch (Exception e){

        }
    }

    /**
     * Covers ordinals 1 through 11, so rows of type other (0) and ClassImage (12) are never
     * removed by this sweep.
     */
    public void removeUnusedImages() {
       deleteUnused(imageType.HomePage.ordinal());
       deleteUnused(imageType.Gallery.ordinal());
       deleteUnused(imageType.Amenity.ordinal());
       deleteUnused(imageType.LicensedAmenityIcon.ordinal());
       deleteUnused(imageType.LicensedAmenityLogo.ordinal());
       deleteUnused(imageType.Class.ordinal());
       deleteUnused(imageType.SpotBooking.ordinal());
       deleteUnused(imageType.Achievements.ordinal());
       deleteUnused(imageType.AchievmentBadge.ordinal());
       deleteUnused(imageType.ClassBanner.ordinal());
       deleteUnused(imageType.ClassCategory.ordinal());
    }

    // Deletes images of the given type whose IDs are no longer referenced in the club database
    public void deleteUnused(int tableID) {

        try {
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            ArrayList<String> clubsForImages = clubDb.GetImageIDs(tableID);

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from Image  where ImageTypeID = " + tableID + " and ImageID not in(" + TextUtils.join(",", clubsForImages) + ")");
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when no row exists for the ID and type, when a stored file name differs from
     * imagename ignoring case, or when a stored download time is before now minus
     * refreshTimes[tableID]. Exceptions, such as an index outside 0..12, are logged, and the value
     * reached so far is returned.
     */
    public boolean needToDownload(int ImageID, String imagename, int tableID) {
        boolean needsDownload = false;
        try{
            SQLiteDatabase db = getReadableDatabase();
            Cursor c= db.rawQuery("select " + colImageFileName+ ", "+ colDownloadDate + " from " + Table_Image + " where " + colImageID + " =" + ImageID + " and " + colImageTypeID + "=" + tableID, null);
            try {

            c.moveToFirst();
            // Every row for the pair is checked, so a single renamed or stale row is enough to
            // force a download.
            if (c.getCount()>0){
                while (!c.isAfterLast())
                {
                    if(!imagename.equalsIgnoreCase(c.getString(0)))
                        needsDownload = true;
                    Calendar cal = Calendar.getInstance();
                    // For example, tableID 7 (SpotBooking) has a 10-day interval of 864,000,000
                    // ms, so a row saved 11 days ago is expired even when its name matches. For
                    // type 0 the interval is 0, so any earlier save counts as expired.
                    long cutOff = cal.getTimeInMillis()-refreshTimes[tableID];
                    if(c.getLong(1) < cutOff) needsDownload = true;

                    c.moveToNext();
                }
            }else{
                // No cached row means the image has to be fetched.
                needsDownload=true;
            }
            } finally {
                c.close();
            }
        }catch (Exception e){
            Log.d("krg","needToUpdateImage: " + e.getMessage());
        }

        return needsDownload;
    }

    public boolean IsImageExist(int ImageID, int TableID)
    {
        boolean isExist = false;

        try {

            SQLiteDatabase db = getReadableDatabase();
            // ImageID is written as a quoted text literal. The column's integer affinity converts
            // the text, so it still compares as a number.
            Cursor cursor = db.rawQuery("select ImageID from Image where ImageID ='" + ImageID + "' and ImageTypeID =" + TableID, null);
            cursor.moveToFirst();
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
