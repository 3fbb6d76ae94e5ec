/*
 * Keeps a local SQLite cache of banners, grouped by category, and of their image data in a second
 * table keyed by image id. Callers write banners with Insert_Banner, which updates a row by
 * BannerID or inserts it, then mark all rows ready with SetBannerReady. Only after that does
 * getBanners return the ready, unexpired rows of one category, ordered by priority. Image data
 * goes in through Insert_BannerImage and is read back by IsImageExist, needToUpdateImage and
 * GetImageBinary. deleteExpired and deleteImages prune banners first and then images that no
 * banner references any more. The data methods catch their own exceptions and return a default
 * value where one is expected.
 */
package com.garrorex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BannersOpenHelper extends SQLiteOpenHelper {

    /**
     * Single shared helper handed out by getInstance.
     */
    private static BannersOpenHelper _instance;

    private static final String Table_Banner = "Banner";
    private static final String Table_BannerImage = "BannerImage";

    /**
     * Insert_Banner never writes IsReady or IsActive, so new rows start with NULL there; StartDate
     * and EndDate hold millisecond values, and an EndDate of 0 is treated as having no end.
     */
    private static final String Banner_TABLE_CREATE =
            "create table " + Table_Banner + " (BannerID integer, Category text, ImageID integer, BannerActionTypeID Integer,BannerActionType text,ActionEndPoint text,ManualBannerButtonName text," +
                    "ManualBannerTitle text,ManualBannerDescription text,Priority integer,BannerRotateInSeconds integer,BannerRefreshInMinutes integer, StartDate integer, EndDate integer, CustomerID integer, IsManualBanner boolean," +
                    "ManualColorCode text,IsActive boolean,IsReady boolean,BannerDescription text,ImageFileName text)";

    private static final String colBannerID = "BannerID";
    private final String colCategory = "Category";
    private static final String colImageID = "ImageID";
    private static final String colActionTypeID = "BannerActionTypeID";
    private static final String colActionType = "BannerActionType";
    private static final String colActionEndPoint = "ActionEndPoint";
    private static final String colButtonName = "ManualBannerButtonName";
    private static final String colBannerTitle = "ManualBannerTitle";
    private static final String colDescription = "ManualBannerDescription";
    private static final String colPriority = "Priority";
    private static final String colRotateInSeconds = "BannerRotateInSeconds";
    private static final String colRefreshInMinutes = "BannerRefreshInMinutes";
    private static final String colStartDate = "StartDate";
    private static final String colEndDate = "EndDate";
    private static final String colCustomerID = "CustomerID";
    private static final String colIsManualBanner = "IsManualBanner";
    private static final String colManualColorCode = "ManualColorCode";
    private static final String colIsActive = "IsActive";
    private static final String colIsReady = "IsReady";
    private static final String colBannerDescription = "BannerDescription";
    private static final String colImageFileName = "ImageFileName";

    /**
     * One row per image id; the blob column can also hold text when the String overload of
     * Insert_BannerImage writes it.
     */
    private static final String BannerImage_TABLE_CREATE =
            "create table " + Table_BannerImage + " (ImageID integer, ImageBinary blob)";

    private static final String colImageBinary = "ImageBinary";

    private SQLiteDatabase mDb;

    /**
     * The constant names are stored as text in the Category column via toString, so renaming a
     * constant leaves rows already cached under the old name unreachable by getBanners.
     */
    public static enum BannerCategory
    {
        homepage, profilepage
    }

    public static final String DATABASE_NAME = "Banners.db";

    /**
     * Changing this value makes onUpgrade or onDowngrade drop and recreate both tables.
     */
    private static int DATABASE_VERSION = 7;

    public BannersOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper lazily on the first call; later calls return that same object and ignore
     * their context argument.
     */
    public static BannersOpenHelper getInstance(Context context)
    {
        if (_instance == null)
            _instance = new BannersOpenHelper(context);

        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Banner_TABLE_CREATE);
        db.execSQL(BannerImage_TABLE_CREATE);
    }

    /**
     * Any version change discards all cached banners and images instead of migrating them: both
     * tables are dropped and onCreate rebuilds the current schema.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        if (oldVersion == newVersion)
            return;

        db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
        db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);

        DATABASE_VERSION = newVersion;

        onCreate(db);
    }
    /**
     * A lower stored version is handled the same way, so moving between versions in either
     * direction empties the cache.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {

        if (oldVersion == newVersion)
            return;

        db.execSQL("DROP TABLE IF EXISTS " + Table_Banner);
        db.execSQL("DROP TABLE IF EXISTS " + Table_BannerImage);

        DATABASE_VERSION = newVersion;

        onCreate(db);
    }

    /**
     * Clears only the Banner table; image rows stay until deleteImages removes the ones no banner
     * refers to.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + Table_Banner);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes one banner under the given category, first trying an UPDATE on its BannerID and
     * inserting only when no row matched, so BannerID acts as the key although the table declares
     * none. Only the insert branch can give a positive return, the new row id; an updated row and
     * any caught exception, such as one from a null StartDate or EndDate, both end at -1.
     */
    public long Insert_Banner(Banner Banner, BannerCategory category) {

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            values = new ContentValues();

            // Assign values for each row.
            values.put(colImageID,Banner.ImageID);

            values.put(colActionEndPoint,Banner.ActionEndPoint);
            values.put(colActionTypeID,Banner.BannerActionTypeID);
            values.put(colActionType,Banner.BannerActionType);
            values.put(colBannerTitle,Banner.ManualBannerTitle);
            values.put(colButtonName,Banner.ManualBannerButtonName);
            values.put(colDescription,Banner.ManualBannerDescription);
            values.put(colPriority,Banner.Priority);

            // Dates are kept as their getTime() millisecond values so that getBanners and
            // deleteExpired can compare them numerically with the current time.
            long start = Banner.StartDate.getTime();
            long   end = Banner.EndDate.getTime();

            values.put(colStartDate, start);
            values.put(colEndDate, end);
            values.put(colRotateInSeconds,Banner.BannerRotateInSeconds);
            values.put(colRefreshInMinutes,Banner.BannerRefreshInMinutes);
            values.put(colCustomerID,Banner.CustomerID);
            values.put(colIsManualBanner,Banner.IsManualBanner);

            values.put(colManualColorCode,Banner.ManualColorCode);

            values.put(colManualColorCode,Banner.ManualColorCode);
            values.put(colBannerDescription, Banner.BannerDescription);
            values.put(colImageFileName, Banner.ImageName);
            values.put(colCategory, category.toString());

            long newId = 0;

            // BannerID is added to values only for the insert, since the update already locates
            // the row by it.
            int numRows = db.update(Table_Banner, values, colBannerID + "='" + Banner.BannerID + "'", null);
            if (numRows == 0) {
                // Add the ID to the row, since it wasn't set yet.
                values.put(colBannerID, Banner.BannerID);
                // Update failed, so need to Insert this new row.
                newId = db.insert(Table_Banner, null, values);
            }

            // Did the insert fail?
            if (newId > 0L)
                return newId;
        } catch (Exception ex) {
        }
        return -1L;
    }
    /**
     * Stores an image given as a String, using the same update-then-insert pattern keyed by
     * ImageID; as with Insert_Banner, only a newly inserted row returns a positive id.
     */
    public long Insert_BannerImage(int imageId, String imageBinary) {

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            values = new ContentValues();

            // Assign values for each row.
            values.put(colImageBinary,imageBinary);

            long newId = 0;

            int numRows = db.update(Table_BannerImage, values, colImageID + "='" + imageId + "'", null);
            if (numRows == 0) {
                // Add the ID to the row, since it wasn't set yet.
                values.put(colImageID, imageId);
                // Update failed, so need to Insert this new row.
                newId = db.insert(Table_BannerImage, null, values);
            }

            // Did the insert fail?
            if (newId > 0L)
                return newId;
        } catch (Exception ex) {
        }
        return -1L;
    }
    /**
     * Byte-array variant of the same upsert; here the id is compared unquoted, while the String
     * overload quotes it.
     */
    public long Insert_BannerImage(int imageId, byte[] imageBinary) {

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            values = new ContentValues();

            // Assign values for each row.
            values.put(colImageBinary,imageBinary);

            long newId = 0;

            int numRows = db.update(Table_BannerImage, values, colImageID + "=" + imageId, null);
            if (numRows == 0) {
                // Add the ID to the row, since it wasn't set yet.
                values.put(colImageID, imageId);
                // Update failed, so need to Insert this new row.
                newId = db.insert(Table_BannerImage, null, values);
            }

            // Did the insert fail?
            if (newId > 0L)
                return newId;
        } catch (Exception ex) {
        }
        return -1L;
    }
    /**
     * Builds the filter for one category: EndDate of 0 or later than now, IsReady = 1, sorted by
     * Priority ascending. StartDate is not checked, so banners whose start still lies ahead are
     * returned too. Rows inserted but not yet flagged by SetBannerReady have NULL IsReady and are
     * left out.
     */
    public ArrayList<Banner> getBanners(BannerCategory category) {
        // Example: with the clock at 1000 ms, rows with EndDate 0 or 1500 pass, while a row with
        // EndDate 900 is filtered out.
        String sql = " where (" + colEndDate + " = 0 or " + colEndDate + " > " +
                Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) + ")";
        sql += " and "+colIsReady+" = 1";
        sql += " and "+colCategory+" = '"+category.toString()+"' ";

        sql += " order by " + colPriority + " asc";
        ArrayList<Banner> customerList = new ArrayList<Banner>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The cursor columns are read by position below, so this select list must stay in the
            // same order as indexes 0 to 15.
            Cursor c = db.rawQuery(
                    "select "+colBannerID+", b."+colImageID+", "+colActionTypeID+","+colActionType+","+colActionEndPoint+","+
                    colButtonName+","+colBannerTitle+","+colDescription+","+colPriority+","+colRotateInSeconds+","+colRefreshInMinutes+
                    ", "+colIsManualBanner+","+colManualColorCode+","+colCustomerID+","+colBannerDescription+","+
                            colImageFileName
                            +" from " + Table_Banner + " b "+sql, null);

            c.moveToFirst();
            while (c.isAfterLast() == false) {
                Banner banner = new Banner();
                banner.BannerID = c.getInt(0);
                banner.ImageID = c.getInt(1);
                banner.BannerActionTypeID = c.getInt(2);
                banner.BannerActionType = c.getString(3);
                banner.ActionEndPoint = c.getString(4);
                banner.ManualBannerButtonName = c.getString(5);
                banner.ManualBannerTitle = c.getString(6);
                banner.ManualBannerDescription = c.getString(7);
                banner.Priority = c.getInt(8);
                banner.BannerRotateInSeconds = c.getInt(9);
                banner.BannerRefreshInMinutes = c.getInt(10);
                // Any positive stored value becomes true, everything else false.
                banner.IsManualBanner = c.getInt(11) > 0 ? true :false;
                banner.ManualColorCode = c.getString(12);
                banner.CustomerID = c.getInt(13);
                banner.BannerDescription = c.getString(14);
                banner.ImageName = c.getString(15);
                customerList.add(banner);
                c.moveToNext();
            }
            c.close();

        } catch (Exception ex) {
            // On failure the rows read so far are still returned, so the list can be partial.
            Log.d("krg",ex.getMessage());
        }
        return customerList;
    }
    /**
     * Reports whether any BannerImage row has this id; the loop body runs at most once, and any
     * error gives false.
     */
    public boolean IsImageExist(int imageId) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select "+colImageID+", "+colImageBinary+" from " + Table_BannerImage + " where "+colImageID+" ='"+imageId+"'", null);

            c.moveToFirst();
            while (c.isAfterLast() == false) {
                isExist = true;
                break;
            }
            c.close();

        } catch (Exception ex) {
        }
        return isExist;
    }

    /**
     * Removes banners whose non-zero EndDate has already passed, and those with IsActive = 0; rows
     * whose IsActive is NULL, as Insert_Banner leaves it, do not match that clause. Their images
     * are left for deleteImages.
     */
    public void deleteExpired() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(Table_Banner, "((" + colEndDate + " > 0 and " + colEndDate + " < ?) or "+colIsActive+"=0)",
                    new String[]{Long.toString(Calendar.getInstance(Locale.getDefault()).getTimeInMillis())});
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps only the banners whose ids appear in oldBannerIDs, which is spliced directly into a
     * NOT IN clause, so it must be comma-separated ids; for example 3,7 deletes every banner
     * except 3 and 7. An empty string drops the where clause and deletes all banners, while a null
     * argument throws before the delete runs, so nothing is removed.
     */
    public void deleteExpired(String oldBannerIDs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "";
            sql = "delete from " + Table_Banner;
            int customerId = 0;
            Calendar today_cal = Calendar.getInstance(Locale.getDefault());

            Lib lib = new Lib();
            if(lib.IsUserLoggedIn(App.AppContext())) {
                Util util = new Util();
                customerId = ((CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic")).ID;
            }
            if(!oldBannerIDs.isEmpty())
                sql += " where "+colBannerID+" not in ("+oldBannerIDs+")";

            db.execSQL(sql);
        } catch (Exception ex) {
        }
    }
    /**
     * Deletes images whose id no banner row still uses, so it belongs after the banner deletions;
     * running it first would keep the images of banners removed afterwards.
     */
    public void deleteImages() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from "+Table_BannerImage+"  where "+colImageID+" not in(select "+colImageID+" from "+Table_Banner+")");
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the first stored blob for the id, or null when none exists or the query fails.
     */
    public byte[] GetImageBinary(int imageID) {
        byte[] imageBinary = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select "+colImageBinary+" from " + Table_BannerImage + " where "+colImageID+" ='"+imageID+"'", null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                imageBinary = c.getBlob(0);
                break;
            }
            c.close();
        } catch (Exception ex) {
        }
        return imageBinary;
    }

    /**
     * Marks every banner row ready at once, not just the new ones; getBanners shows nothing
     * inserted until this runs.
     */
    public void SetBannerReady() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("Update "+Table_Banner+" set "+colIsReady+" = 1 ");
        } catch (Exception ex) {
        }
    }

    /**
     * Decides whether an image must be fetched again: the result is false only when some banner
     * with this image id already records the same file name. No matching banner, a null name or a
     * query error all give true. Example: banner rows for image 4 named a.png and b.png give false
     * when asked about b.png and true for c.png.
     */
    public boolean needToUpdateImage(int imageId, String imageFileName) {
        boolean isNeedToUpdate = true;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select "+colImageFileName+" from " + Table_Banner + " where "+colImageID+" ='"+imageId+"'", null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                String img = c.getString(0);
                if(imageFileName != null && imageFileName.equals(img))
                {
                    isNeedToUpdate = false;
                    break;
                }
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
        }
        return isNeedToUpdate;
    }
}
