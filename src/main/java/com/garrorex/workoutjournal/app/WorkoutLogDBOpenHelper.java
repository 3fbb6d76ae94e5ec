/*
 * Serves the app's reference data (activities, body areas, navigation items, learn categories and
 * questionnaire forms) from a SQLite file that is copied out of the app's assets when it is not
 * yet in the database folder. Every instance shares one static connection, mDb. open() retries
 * doOpen(), which either opens the existing file or copies the asset first and then opens it. Most
 * query methods call open(), run raw SQL and map cursor rows into data objects. Form methods join
 * question definitions read here with answers read through QuestionResponseDBOpenHelper, and most
 * queries swallow failures so that callers get an empty list, an empty string or a default object
 * instead of an exception.
 */
package com.garrorex.workoutjournal.app;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.HomePageParameter;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.LearnData;
import com.garrorex.workoutjournal.data.NavBarItem;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;
import com.garrorex.workoutjournal.data.WorkoutActivity;
import com.garrorex.workoutjournal.data.WorkoutType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * SQLiteOpenHelper is extended only to pass a name and version to the base class. The connection
 * itself comes from SQLiteDatabase.openDatabase in doOpen(), not from the helper's own getters.
 */
public class WorkoutLogDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Default database file name. It is also the asset name that copyDatabase reads, unless the
     * three-argument constructor replaces DATABASE_NAME.
     */
    public static String xDATABASE_NAME = "workoutlog.db";
    /**
     * doOpen() treats this as a folder and appends DATABASE_NAME to it. initializeDatabase and the
     * three-argument constructor set it to the folder for that reason.
     */
    public String DATABASE_PATH;
    public String DATABASE_FOLDER;
    /**
     * Per-instance file name. copyDatabase uses it for both the asset to read and the file to
     * write, and doOpen uses it to build the path it opens.
     */
    public String DATABASE_NAME = xDATABASE_NAME;
    private boolean mCreateDatabase = false;
    private boolean mUpdateDatabase = false;

    // Manage Open, Close and Exclusive access

    private static WorkoutLogDBOpenHelper mInstance = null;
    /**
     * Static, so every instance reads through the same connection. Closing it through any instance
     * closes it for all, and the next open() call on any instance reopens it.
     */
    private static SQLiteDatabase mDb = null;
    /**
     * Kept for asset access in copyDatabase and for reaching QuestionResponseDBOpenHelper in the
     * form methods.
     */
    private Context context;

    /**
     * Uses the platform's database directory. getDatabasePath("x") only builds a path inside that
     * directory, and getParent() strips the probe name off again.
     */
    public WorkoutLogDBOpenHelper(Context context){
        // Version 1 is passed to the base class, but onCreate and onUpgrade are empty, because the
        // schema and data arrive with the copied asset file.
        super(context, xDATABASE_NAME, null, 1);
        this.context = context;

        DATABASE_FOLDER = context.getDatabasePath("x").getParent();
        DATABASE_PATH = DATABASE_FOLDER + "/" + DATABASE_NAME;
    }

    /**
     * Same as the default constructor, except the caller chooses the folder that holds
     * workoutlog.db.
     */
    public WorkoutLogDBOpenHelper(Context context, String appDbDir){

        super(context, xDATABASE_NAME, null, 1);
        this.context = context;
        DATABASE_FOLDER = appDbDir;
        DATABASE_PATH = DATABASE_FOLDER + "/" + DATABASE_NAME;
    }

    /**
     * synchronized, so two threads calling this first at the same time still create a single
     * instance. Later calls ignore their context argument and return the first instance, which
     * opens the database eagerly.
     */
    public static synchronized WorkoutLogDBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WorkoutLogDBOpenHelper(context);
            // The folder passed here becomes DATABASE_PATH, which is the form doOpen() expects.
            mInstance.initializeDatabase(context.getDatabasePath("x").getParent());
        }


        return mInstance;
    }

    /**
     * Stores the folder, not the file, because doOpen() appends DATABASE_NAME itself. Opening is
     * skipped when the shared connection object already exists, even if it has been closed.
     */
    public void initializeDatabase(String appDbDir){
        DATABASE_PATH = appDbDir;
        if (mDb == null){
            open();
        }
    }

    public WorkoutLogDBOpenHelper(Context context, String appDbDir, String dbName){
        super(context, xDATABASE_NAME, null, 1);
        this.context = context;
        DATABASE_FOLDER = appDbDir;
        DATABASE_NAME = dbName;
        // doOpen() appends DATABASE_NAME to the folder, as after initializeDatabase
        DATABASE_PATH = DATABASE_FOLDER;
    }

    /**
     * Requires mDb to be open already, since there is no open() call here. The compiled statement
     * is closed in finally, so it is released even when the query throws.
     */
    public long getCount() {
        SQLiteStatement statement = mDb
                .compileStatement("select count(*) from WLQ_Question");
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Left empty: the tables come from the asset copied in copyDatabase, not from SQL run on
     * creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {



    }

    /**
     * Left empty: the version passed to the base class stays 1, so there is no schema step to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersio) {
    }

    /**
     * Returns true only when the file exists, the shared connection opens, and a query against the
     * Club table's OpenDate column runs. A missing table or column throws, which the catch turns
     * into false.
     */
    public boolean dbExists(Context context) {
        try{
            File file = new File(DATABASE_PATH);
            if (!file.exists()) // db does not exist
            {
                return false;
            }
            else{
                open();
                if (mDb == null){
                    return false;
                }
                else {
                    // The cursor is closed without being read. The query only proves that the
                    // table and column exist.
                    Cursor cursor = mDb.rawQuery("select OpenDate from Club limit 1", null);
                    cursor.close();
                    return true;
                }
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Delegates with preserveExisting set to false.
     */
    public boolean open() {
        return open(false);
    }

    /**
     * Makes up to 10 attempts. After each failure it pauses 250/4, which is 62 ms in integer
     * division, so ten failures add about 620 ms of sleeping before false is returned.
     */
    public boolean open(boolean preserveExisting) {
        boolean result = false;
        for (int retry = 0; retry < 10; retry++) {
            result = doOpen();
            if (result)
                break;
            try {
                // An interrupt during the pause is caught and ignored, and the loop carries on
                // with the next attempt.
                Thread.sleep(250 / 4);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Checks only that the path exists. It does not check that the file is a readable database.
     */
    private boolean checkdatabase(String DBPath)
    {
        try
        {
            File dbPath = new File(DBPath);
            if (dbPath.exists())
                return true;
            else
                return false;
        }
        catch (SQLiteException e)
        {
            return false;
        }

    }

    private void copyDatabase() throws IOException
    {
        // The asset must carry the same name as DATABASE_NAME. Copying is done in 2 KB chunks and
        // stops when read() returns 0 or -1. An existing file of that name in DATABASE_FOLDER is overwritten.
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        try {
        // The copy runs only when mkDir reports success, and mkDir returns true unless creating
        // the folder throws.
        if(mkDir(DATABASE_FOLDER)){
            OutputStream myOutput = new FileOutputStream(DATABASE_FOLDER + "/" + DATABASE_NAME);
            try {
            byte[] buffer = new byte[2048];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            // Flushed before close so the whole asset is on disk before doOpen opens the file.
            myOutput.flush();
            } finally {
                myOutput.close();
            }
        }
        } finally {
            myInput.close();
        }

    }
    private boolean doOpen(boolean preserveExisting){
        boolean result = false;
        if ( (mDb != null) && (mDb.isOpen()) )
            result = true;
        if (!result) {
            try {
                context.getAssets();
                copyDatabase();
                mDb = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                result = true;
            } catch (Exception ignore) {
            }

            try{
                if (mDb.isOpen())
                    result = true;
            } catch (Exception e) {
                Log.d("krg","WorkoutLogDBOpenHelper: doOpen 2: "+e.getMessage());
            }
        }
        return result;
    }



    /**
     * Builds the file path by joining the folder and the name, for example "/data/.../databases"
     * plus "workoutlog.db". An existing file is opened as it is; the asset is copied only when the
     * file is absent, so this path never overwrites a present database.
     */
    private boolean doOpen(){
        boolean result = false;
        String DATABASE_FILENAME = DATABASE_PATH + "/" + DATABASE_NAME;
        // Reuses an already open shared connection, so repeated open() calls cost no file access.
        if ( (mDb != null) && (mDb.isOpen()) )
            result = true;
        if (!result) {

            try {
                boolean dbExist = checkdatabase(DATABASE_FILENAME);
                if(dbExist){
                    mDb = SQLiteDatabase.openDatabase(DATABASE_FILENAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } else{
                    try {
                        // A copy or open failure is swallowed here and leaves mDb unchanged, which
                        // can still be null on the first run.
                        copyDatabase();
                        mDb = SQLiteDatabase.openDatabase(DATABASE_FILENAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    } catch (Exception ignore) {
                    }
                    // When mDb is still null, this call throws a NullPointerException. The outer
                    // catch absorbs it, result stays false, and open() retries.
                    if (mDb.isOpen())
                        result = true;
                }
            } catch (Exception ignore) {            }
        }
        // Final check that also covers the branch where an existing file was opened, which sets no
        // result inside the try.
        if (mDb != null){
            if (mDb.isOpen())
                result = true;
        }
        return result;
    }

    /**
     * Only closes the connection and leaves mDb non-null. doOpen sees isOpen() as false and
     * reopens on the next open().
     */
    public void closeDb(){
        if (mDb != null)
            mDb.close();
    }

    /**
     * Closes the shared connection first so the file is not deleted while in use. The method
     * returns true when the file was absent or when delete threw, and returns false only when
     * delete() itself reports failure.
     */
    public boolean deleteDb(){
        boolean result = true;
        try {
            if (mDb != null)
                mDb.close();
        }
        catch (Exception e){
        }
        File file = new File(DATABASE_PATH);
        try {
            if (file.exists())
                result = file.delete();
            else
                result = true;
        }catch (Exception e){
            result = true;
        }
        return result;
    }

    /**
     * File.lastModified returns 0 for a missing file, which gives the epoch date instead of an
     * error.
     */
    public Date lastUpdateDate(){
        File file = new File(DATABASE_PATH);
        return new Date(file.lastModified());
    }

    /**
     * Returns WorkoutType(0, "") when no row matches or when anything fails. Otherwise it fills in
     * the type of the activity through the WL_Activity join.
     */
    public WorkoutType getActivityType(int activityId){
        WorkoutType type = new WorkoutType(0,"");
        try {
            // open(true) retries like open() and returns whether the shared connection is usable.
            if (open(true)) {
                if (mDb != null) {
                    String sql = "select at.TypeId, at.TypeName from WL_ActivityType at " +
                            "join WL_Activity a on a.TypeId = at.TypeID " +
                            "where a.ActivityId = " + String.valueOf(activityId);
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            type.id = cursor.getInt(0);
                            type.name = cursor.getString(1);
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}
        return type;
    }

    /**
     * limit 1 returns a single body area even when the activity has several. No row, or an error,
     * yields "".
     */
    public String getBodyPart(int activityId){
        String bodyPart = "";
        try {
            if (open(true)) {
                if (mDb != null) {
                    String sql = "select ba.Description from WL_ActivityBodyArea aba " +
                            "join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID " +
                            "where aba.ActivityId = " + String.valueOf(activityId) + " limit 1";
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            bodyPart = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}
        return bodyPart;
    }

    /**
     * Joins descriptions with ", ". For example, with limit 1 and rows A, B, C: A starts the
     * string; B sets count to 1, which is within the limit, giving "A, B"; C sets count to 2,
     * which is over the limit, giving "A, B, ...".
     */
    public String getBodyParts(int activityId, int limit){
        String sep = ", ";
        String omitted = ", "+"...";
        String bodyParts = "";
        int count = 0;
        try {
            if (open(true)) {
                if (mDb != null) {
                    String sql = "select ba.Description from WL_ActivityBodyArea aba " +
                            "join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID " +
                            "where aba.ActivityId = " + String.valueOf(activityId);
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while(!cursor.isAfterLast()) {
                                // The first description is taken without a separator and does not
                                // advance count, so limit counts only the parts after the first.
                                if (bodyParts.length() == 0) {
                                    bodyParts = cursor.getString(0);
                                }
                                else{
                                    count += 1;
                                    if (count > limit) {
                                        bodyParts = bodyParts + omitted;
                                    } else{
                                        bodyParts = bodyParts + sep + cursor.getString(0);
                                    }
                                }
                                cursor.moveToNext();
                            }

                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}
        return bodyParts;
    }


    /**
     * True only when Learn_Category holds at least one row. This acts as a check that the copied
     * file has the expected content.
     */
    public boolean validate() {
        boolean result = false;
        try{
            if (open(true)) {
                if (mDb != null) {
                    String sql = "select count(*) from Learn_Category ";
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // count(*) always returns one row, so the decision rests on its value,
                            // not on the row count.
                            if (cursor.getInt(0) > 0) {
                                result = true;
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }
        catch (Exception e){
            Log.d("krg","WrokoutLogDBOpenHelper: validate: "+e);
        }
        return result;
    }

    /**
     * Picks the navigation group's items for platforms 2 and 10 whose variant range
     * StartVariant..EndVariant contains udid. For example, udid 3 matches a row with range 1..5.
     * Items keep the table's seq order.
     */
    public ArrayList<NavBarItem> getNavBarData(int NavBarId, int udid){
        ArrayList<NavBarItem> items = new ArrayList<NavBarItem>();
        try{
            if (open()) {
                if (mDb != null) {
                    String sql = "select Text, Action, IconName from Nav_Item "
                            + "Where NavGroupId = " + NavBarId
                            + "   and Platform in (2, 10) "
                            + "  and StartVariant <= " + udid
                            + " and EndVariant >= " + udid
                            + " order by seq";
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while(!cursor.isAfterLast()) {
                                NavBarItem navBarItem = new NavBarItem();
                                navBarItem.text = (cursor.getString(0));
                                navBarItem.action = (cursor.getString(1));
                                navBarItem.iconName = (cursor.getString(2));
                                items.add(navBarItem);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }
        catch (Exception e){}
        return items;
    }

    /**
     * Same filter as getNavBarData, but the result is keyed by trimmed Text. A later row with the
     * same text replaces an earlier one in the map.
     */
    public HashMap<String, HomePageParameter> getHomePageParameters(int NavBarId, int udid){
        HashMap<String, HomePageParameter> items = new HashMap<String, HomePageParameter>();
        try{
            if (open()) {
                if (mDb != null) {
                    String sql = "select Text, Action, IconName from Nav_Item "
                            + "Where NavGroupId = " + NavBarId
                            + "   and Platform in (2, 10) "
                            + "  and StartVariant <= " + udid
                            + " and EndVariant >= " + udid
                            + " order by Text";
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while(!cursor.isAfterLast()) {
                                HomePageParameter param = new HomePageParameter();
                                param.itemId = cursor.getString(0).trim();
                                param.textLine1 = cursor.getString(0).trim();
                                param.action = cursor.getString(1).trim();
                                // All three colours get the same fixed grey, so the colour of each
                                // item does not depend on the table.
                                param.borderColor = "#606060";
                                param.text1Color = "#606060";
                                param.iconColor = "#606060";
                                // Icon names are lower-cased, while text and action are trimmed
                                // but keep their case.
                                param.iconName = cursor.getString(2).toLowerCase();
                                items.put(param.itemId,param);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }

                }
            }
        }
        catch (Exception e){}
        return items;
    }

    /**
     * For a non-zero id, returns the child categories of that category together with their
     * content, plus the content attached directly to it, ordered by category then content
     * sequence.
     */
    public ArrayList<LearnData> getLearnData(int categoryId){
        ArrayList<LearnData> items = new ArrayList<LearnData>();

        String sql = "select  cat2.CategoryID as ParentCategporyID, cat2.CategoryName as ParentCategoryName, "
                +"   cat.CategoryID, cat.CategoryName, cat.Description, cat.IsSectionHeader, cat.StartNewPage, cat.Icon, cat.Image, "
                +"  co.IconName, co.Title, co.Text from Learn_Category cat "
                +"LEFT JOIN Learn_Category cat2  ON cat.ParentCategoryID = cat2.CategoryID "
                +"left join Learn_CategoryContent cc on cc.CategoryID = cat.CategoryID "
                +"left join Learn_Content co on co.ContentID = cc.ContentID "
                +"where cat.ParentCategoryID = "+ categoryId
                +"  or cc.CategoryID="+categoryId+" order by cat.Seq, cc.Seq";
                // Id 0 switches to a two-level listing: top-level categories (ParentCategoryID 0)
                // with their children. Here the parent columns come from cat and the child columns
                // from cat2.
                if(categoryId ==0){
                     sql=" select cat.CategoryID as ParentCategporyID, cat.CategoryName as ParentCategoryName, "
                    + " cat.Seq ,cat2.CategoryID, cat2.CategoryName, cat2.Description," +
                             "cat2.Seq, " +
                    " cat2.IsSectionHeader, cat2.StartNewPage, cat2.Icon, cat2.Image"
                    + " from Learn_Category cat LEFT JOIN Learn_Category cat2"
                    + "  ON cat2.ParentCategoryID = cat.CategoryID"
                    + " where cat.ParentCategoryID= " + categoryId
                    + " order by cat.Seq asc, cat2.Seq";
        }
        try{
            if (open()) {
                    if (mDb != null) {
                        Cursor cursor = mDb.rawQuery(sql, null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while(!cursor.isAfterLast()) {
                                    LearnData learnData = new LearnData();
                                    // Columns are read by name. Both queries alias the parent id
                                    // as ParentCategporyID, so that spelling must stay in step
                                    // with the SQL.
                                    learnData.ParentcategoryId = cursor.getInt(cursor.getColumnIndex("ParentCategporyID"));
                                    learnData.ParentcategoryName = cursor.getString(cursor.getColumnIndex("ParentCategoryName"));
                                    learnData.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryID"));
                                    learnData.categoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                                    learnData.description = cursor.getString(cursor.getColumnIndex("Description"));
                                    learnData.isSectionHeader = cursor.getInt(cursor.getColumnIndex("IsSectionHeader"))==1;
                                    learnData.startNewPage = cursor.getInt(cursor.getColumnIndex("StartNewPage"))==1;
                                    learnData.categoryIcon = cursor.getString(cursor.getColumnIndex("Icon"));
                                    learnData.categoryImage = cursor.getString(cursor.getColumnIndex("Image"));
                                    // Title and Text exist only in the non-zero query. Reading
                                    // them in the id 0 case would find no column, so they are read
                                    // only when categoryId > 0.
                                    if(categoryId>0) {
                                        learnData.iconName = cursor.getString(cursor.getColumnIndex("Icon"));
                                        learnData.title = cursor.getString(cursor.getColumnIndex("Title"));
                                        learnData.text = cursor.getString(cursor.getColumnIndex("Text"));
                                    }
                                    items.add(learnData);
                                    cursor.moveToNext();
                                }
                            }
                            cursor.close();
                        }
                    }


            }
        }catch (Exception e){
            Log.d("krg","WorkoutLogDBOpenHelper: getLearnData: Error: "+e.getMessage());
        }

        return items;
    }

    /**
     * Returns a WorkoutActivity that was filled in only when the id matches. The body-area joins
     * can yield several rows, but only the first is read, so bodyPart holds at most one area.
     */
    public WorkoutActivity getActivity(int activityId){
        WorkoutActivity activity = new WorkoutActivity();
        String sql = "select a.ActivityId, a.Description, a.TypeId, a.FormId, ifnull(ba.Description, '') as [BodyPart] "
                + "from WL_Activity a "
                + "left join WL_ActivityBodyArea aba on a.ActivityId = aba.ActivityId "
                + " left join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID "
                + " where a.ActivityId = " + activityId;
        try {
            if (open()) {
                if (mDb != null) {
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // The id is copied from the argument, not from the row, and TypeId is
                            // selected but not stored.
                            activity.activityId = activityId;
                            activity.description = cursor.getString(cursor.getColumnIndex("Description"));
                            activity.formId = cursor.getInt(cursor.getColumnIndex("FormId"));
                            activity.bodyPart = cursor.getString(cursor.getColumnIndex("BodyPart"));
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}
        return activity;
    }


    /**
     * Lists activities with their body areas merged into one comma-separated string each. The
     * bodyPart type instead returns one entry per activity and area pair.
     */
    public ArrayList<WorkoutActivity> getActivities(activityType type){
        ArrayList<WorkoutActivity> activities = new ArrayList<WorkoutActivity>();
        String condition = "";
        String order = "order by a.Description";
        // TypeId 2 is used for exercise and bodyPart, and TypeId 1 for cardio. bodyPart also drops
        // activities with no area and sorts by area name before activity name.
        switch (type) {
            case all:
                break;
            case exercise:
                condition = "where a.TypeId=2";
                break;
            case cardio:
                condition = "where a.TypeId=1";
                break;
            case bodyPart:
                condition = "where a.TypeId=2 and ba.BodyAreaID is not null";
                order = "order by ba.Description, a.Description";
                break;
        }

        String sql = "select a.ActivityId, a.Description, a.FormId, ifnull(ba.Description, '') as [BodyPart] "
                + "from WL_Activity a "
                + "left join WL_ActivityBodyArea aba on a.ActivityId = aba.ActivityId "
                + " left join WL_BodyArea ba on ba.BodyAreaID = aba.BodyAreaID "
                + " " + condition + " " + order;
        try {
            if (open()) {
                if (mDb != null) {

                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Merging relies on the rows of one activity arriving next to each
                            // other, which ordering by description gives when descriptions differ.
                            int lastActivityId = 0;
                            while(!cursor.isAfterLast()) {
                                int currentActivityId = cursor.getInt(cursor.getColumnIndex("ActivityId"));
                                String currentBodyPart = cursor.getString(cursor.getColumnIndex("BodyPart"));
                                // A new entry is made only when the id changes. Later rows of the
                                // same activity fall through and only add their body area below.
                                if (type != activityType.bodyPart) {
                                    if (!(lastActivityId == currentActivityId)){
                                        WorkoutActivity activity = new WorkoutActivity();
                                        activity.activityId = currentActivityId;
                                        activity.bodyPart = "";
                                        activity.description = cursor.getString(cursor.getColumnIndex("Description"));
                                        activity.formId = cursor.getInt(cursor.getColumnIndex("FormId"));
                                        activities.add(activity);
                                        lastActivityId = currentActivityId;
                                    }
                                    else{
                                        // BodyPart is already in last activity.
                                    }
                                } else {
                                    // In bodyPart mode each row becomes its own entry, so an
                                    // activity appears once under each of its areas.
                                    WorkoutActivity activity = new WorkoutActivity();
                                    activity.activityId = currentActivityId;
                                    activity.bodyPart = "";
                                    activity.description = cursor.getString(cursor.getColumnIndex("Description"));
                                    activity.formId = cursor.getInt(cursor.getColumnIndex("FormId"));
                                    activities.add(activity);
                                }

                                // add current BodyPart to last activity.
                                String lastBodyPart = activities.get(activities.size() - 1).bodyPart;
                                // For example, rows (5, Squat, Legs) then (5, Squat, Glutes) give
                                // one entry with "Legs". The second row appends to it, giving
                                // "Legs, Glutes". An empty area keeps the existing text unchanged.
                                if (currentBodyPart.length() > 0){
                                    if (lastBodyPart.length() == 0) {
                                        // no comma, keep the current body part.
                                    }
                                    else{
                                        currentBodyPart = lastBodyPart + ", " + currentBodyPart;
                                    }
                                }
                                else{
                                    currentBodyPart = lastBodyPart;
                                }
                                activities.get(activities.size() - 1).bodyPart = currentBodyPart;
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}
        return activities;
    }

    /**
     * Requires mDb to be open already. Rows whose description contains the term anywhere match,
     * and no match returns null instead of an empty cursor.
     */
    public Cursor SearchCursorFindActivity(String searchTerm, activityType type){
        String condition = "where description like ? ";
        switch (type) {
            case all:
                break;
            case exercise:
                condition += " and TypeId=2 ";
                break;
            case cardio:
                condition += " and TypeId=1 ";
                break;
            case bodyPart:
                condition += " and TypeId=2 ";
                // no way to search bodyPart yet.
                break;
        }
        String sql = "select activityId, description, typeId, formId from WL_Activity "
                + condition + " order by Description ";
        Cursor searchCursor = null;
        // The term is bound as a parameter, with the % wildcards added around it here. Characters
        // such as % or _ inside the term still act as LIKE wildcards.
        Cursor cursor = mDb.rawQuery(sql, new String[] {"%" + searchTerm + "%"});
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null; // no rows match
            }
            // "_id" and SearchManager.SUGGEST_COLUMN_TEXT_1 are the column names that search
            // suggestion cursors use. The activity id fills _id and the description fills the text
            // column.
            String[] columns = new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
            // The initial capacity of 1 is only a starting size; MatrixCursor grows as rows are
            // added.
            searchCursor = new MatrixCursor(columns, 1);
            // Copies row by row until the source runs past its last row. A row that fails to copy
            // is skipped and does not stop the loop.
            for (int rowIndex = 0; rowIndex < cursor.getCount(); rowIndex++) {
                try {
                    MatrixCursor.RowBuilder row = ((MatrixCursor) searchCursor).newRow();
                    row.add(cursor.getString(0)).add(cursor.getString(1));
                } catch (Exception e){}
                cursor.moveToNext();
                if (cursor.isAfterLast()) {
                    break; // done.
                }
            }
            cursor.close();
        }
        return searchCursor;
    }

    /**
     * Looks up a single activity by SQLite rowid and returns the open cursor, positioned on that
     * row, which the caller must close. No match returns null.
     */
    public Cursor WordCursorFindActivity(String activityId){
        // The alias suggest_text_1 matches SearchManager.SUGGEST_COLUMN_TEXT_1, so the cursor can
        // feed search suggestions directly.
        String sql = "select description as suggest_text_1 from WL_Activity where rowid = ?";

        // an unbound parameter compares as null, so a null id matches no rows
        Cursor cursor = mDb.rawQuery(sql, activityId == null ? null : new String[] {activityId});
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null; // no rows match
            }
        }
        return cursor;
    }



    /**
     *
     * @param formId the form to load, or 0 for all forms
     * @param initScreen category to restrict the questions to, or 0 for all categories
     * @return Form contains is a list of questions (that holds an arraylist of answers)
     */
    public Form getQuestions(int formId, int initScreen){
        Form formObj = new Form();
        formObj.Questions = new ArrayList<>();

        String condition = "";
        String group = "";
        // For example, formId 3 and initScreen 7 give " where f.FormId = 3 and (c.CategoryId = 7
        // or c.ParentCategoryId = 7)". formId 0 adds no where clause, so initScreen is ignored and
        // every form's questions are returned.
        if (formId > 0) {
            condition = " where f.FormId = "+ formId;
            if (initScreen > 0) {
                group = "and (c.CategoryId = " + initScreen + " or c.ParentCategoryId = " + initScreen + ")";
            }
            condition = condition+" "+group;
        }
        // The inner joins drop any question that lacks a response set, a format type or a data
        // type. The left join leaves SectionName null for top-level categories.
        String sql = "select f.FormId, f.FormDescription, f.FormTypeId, c.CategoryId, c.ParentCategoryId, c2.CategoryDescription as SectionName, c.CategoryDescription,"
                +"c.StartNewPage, c.ShowCategoryHeader,"
                +"  cq.QuestionId, cq.CategoryQuestionSeq,cq.Required, q.QuestionText, q.ResponseSetId, "
                +" rs.ResponseSetDescription, rs.AndroidResponseFormatTypeId, rs.MaxThatCanBeSelected, rs.DefaultValue, rs.AndroidOptions, "
                +" rs.HasUnitOfMeasure, rs.UnitOfMeasure, rs.DefaultUnitOfMeasure, t.ResponseFormatTypeDescription, rdt.ResponseDataTypeId, rdt.ResponseDataTypeDescription"
                +"  from WLQ_Form f "
                +" inner join WLQ_Category c on c.FormId = f.FormId "
                +" inner join WLQ_CategoryQuestion cq on  c.CategoryId = cq.CategoryId"
                +" inner join WLQ_Question q on q.QuestionId = cq.QuestionId "
                +" inner join WLQ_ResponseSet rs on rs.ResponseSetId = q.ResponseSetId "
                +" inner join WLQ_ResponseFormatType t on t.ResponseFormatTypeId = rs.AndroidResponseFormatTypeId "
                +" join WLQ_ResponseDataType rdt on rdt.ResponseDataTypeId = t.DataTypeId "
                +" left join WLQ_Category c2 ON c2.CategoryID = c.ParentCategoryId "+condition;
        sql += " order by c.CategorySeq, cq.CategoryQuestionSeq ";
        // There is no try here, so a query or column error reaches the caller instead of giving an
        // empty form.
        if (open()) {
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                        // The cursor is positioned before the count check. With no rows, the
                        // returned form keeps its default id and an empty question list.
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            // The form header comes from the first row. With formId 0, rows from
                            // several forms are merged under that first form's id and description.
                            formObj.FormId = cursor.getInt(cursor.getColumnIndex("FormId"));
                            formObj.FormDescription = cursor.getString(cursor.getColumnIndex("FormDescription"));
                            while(!cursor.isAfterLast()) {
                                Question question = new Question();
                                question.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryId"));
                                question.questionId = cursor.getInt(cursor.getColumnIndex("QuestionId"));
                                question.questionText = cursor.getString(cursor.getColumnIndex("QuestionText"));
                                question.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryId"));
                                question.categoryQuestionSeq = cursor.getInt(cursor.getColumnIndex("CategoryQuestionSeq"));
                                question.required = cursor.getInt(cursor.getColumnIndex("Required"));

                                question.responseSetId= cursor.getInt(cursor.getColumnIndex("ResponseSetId"));
                                // Boolean flags are stored as the text "True"; any other text
                                // counts as false. These columns must not be null, since equals is
                                // called on the value read.
                                question.hasUnitOfMeasure= cursor.getString(cursor.getColumnIndex("HasUnitOfMeasure")).equals("True");
                                question.unitOfMeasure= cursor.getString(cursor.getColumnIndex("UnitOfMeasure"));
                                question.defaultUnitOfMeasure= cursor.getString(cursor.getColumnIndex("DefaultUnitOfMeasure"));
                                question.responseFormatTypeId = cursor.getInt(cursor.getColumnIndex("AndroidResponseFormatTypeId"));
                                question.responseDataTypeId = cursor.getInt(cursor.getColumnIndex("ResponseDataTypeId"));
                                question.maxThatCanBeSelected = cursor.getInt(cursor.getColumnIndex("MaxThatCanBeSelected"));
                                question.defaultValue = cursor.getString(cursor.getColumnIndex("DefaultValue"));
                                question.responseList =cursor.getString(cursor.getColumnIndex("AndroidOptions"));
                                question.StartNewPage=cursor.getString(cursor.getColumnIndex("StartNewPage")).equals("True");
                                question.ShowCategoryHeader = cursor.getString(cursor.getColumnIndex("ShowCategoryHeader")).equals("True");
                                question.categoryName=cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                                question.ParentCategoryName=cursor.getString(cursor.getColumnIndex("SectionName"));
                                question.ParentCategoryID=cursor.getInt(cursor.getColumnIndex("ParentCategoryId"));
                                formObj.Questions.add(question);
                            cursor.moveToNext();
                            }
                        }
                    cursor.close();
                    }
            }
        }
        return formObj;
    }

    /**
     * Delegates to QuestionResponseDBOpenHelper, where completion is recorded.
     */
    public boolean IsFormCompleted(int formId){
        return QuestionResponseDBOpenHelper.getInstance(this.context).IsFormCompleted(formId);
    }

    /**
     * Same selection as getQuestions without the response data type join. For forms that are not
     * of type 5, stored answers and the completion flag are filled in before returning.
     */
    public Form getBasicQuestions(int formId, int initScreen) {
        Form formObj = new Form();
        formObj.Questions = new ArrayList<>();

        String condition = "";
        String group = "";
        if (formId > 0) {
            condition = " where f.FormId = " + formId;
            if (initScreen > 0) {
                group = "and (c.CategoryId = " + initScreen + " or c.ParentCategoryId = " + initScreen + ")";
            }
            condition = condition + " " + group;
        }
        String sql = "select f.FormId, f.FormDescription, f.FormTypeId, c.CategoryId, c.ParentCategoryId," +
                " c2.CategoryDescription as SectionName, c.CategoryDescription,"
                + "c.StartNewPage, c.ShowCategoryHeader,"
                + "  cq.QuestionId, cq.CategoryQuestionSeq,cq.Required, q.QuestionText, q.ResponseSetId, "
                + " rs.ResponseSetDescription, rs.AndroidResponseFormatTypeId, rs.MaxThatCanBeSelected, rs.DefaultValue, rs.AndroidOptions, "
                + " rs.HasUnitOfMeasure, rs.UnitOfMeasure, rs.DefaultUnitOfMeasure, t.ResponseFormatTypeDescription"
                + "  from WLQ_Form f "
                + " inner join WLQ_Category c on c.FormId = f.FormId "
                + " inner join WLQ_CategoryQuestion cq on  c.CategoryId = cq.CategoryId"
                + " inner join WLQ_Question q on q.QuestionId = cq.QuestionId "
                + " inner join WLQ_ResponseSet rs on rs.ResponseSetId = q.ResponseSetId "
                + " inner join WLQ_ResponseFormatType t on t.ResponseFormatTypeId = rs.AndroidResponseFormatTypeId "
                + " left join WLQ_Category c2 ON c2.CategoryID = c.ParentCategoryId " + condition;
        sql += " order by c.CategorySeq, cq.CategoryQuestionSeq ";
        if (open()) {
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        formObj.FormId = cursor.getInt(cursor.getColumnIndex("FormId"));
                        formObj.FormDescription = cursor.getString(cursor.getColumnIndex("FormDescription"));
                        while (!cursor.isAfterLast()) {
                            Question question = new Question();
                            question.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryId"));
                            question.questionId = cursor.getInt(cursor.getColumnIndex("QuestionId"));
                            question.questionText = cursor.getString(cursor.getColumnIndex("QuestionText"));
                            question.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryId"));
                            question.categoryQuestionSeq = cursor.getInt(cursor.getColumnIndex("CategoryQuestionSeq"));
                            question.required = cursor.getInt(cursor.getColumnIndex("Required"));
                            question.responseSetId = cursor.getInt(cursor.getColumnIndex("ResponseSetId"));
                            question.hasUnitOfMeasure = cursor.getString(cursor.getColumnIndex("HasUnitOfMeasure")).equals("True");
                            question.unitOfMeasure = cursor.getString(cursor.getColumnIndex("UnitOfMeasure"));
                            question.defaultUnitOfMeasure = cursor.getString(cursor.getColumnIndex("DefaultUnitOfMeasure"));
                            question.responseFormatTypeId = cursor.getInt(cursor.getColumnIndex("AndroidResponseFormatTypeId"));
                            question.maxThatCanBeSelected = cursor.getInt(cursor.getColumnIndex("MaxThatCanBeSelected"));
                            question.defaultValue = cursor.getString(cursor.getColumnIndex("DefaultValue"));
                            question.responseList = cursor.getString(cursor.getColumnIndex("AndroidOptions"));
                            question.defaultUnitOfMeasure = cursor.getString(cursor.getColumnIndex("DefaultUnitOfMeasure"));
                            question.StartNewPage = cursor.getString(cursor.getColumnIndex("StartNewPage")).equals("True");
                            question.ShowCategoryHeader = cursor.getString(cursor.getColumnIndex("ShowCategoryHeader")).equals("True");
                            question.categoryName = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                            question.ParentCategoryName = cursor.getString(cursor.getColumnIndex("SectionName"));
                            question.ParentCategoryID = cursor.getInt(cursor.getColumnIndex("ParentCategoryId"));
                            formObj.Questions.add(question);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        }

        // FormTypeId is not read from the cursor in this method, so the check sees whatever value
        // the Form object already holds.
        boolean isBasic = formObj.FormTypeId != 5;
        if (isBasic) {
            formObj = SetBasicResponses(formObj);
            formObj.IsCompleted = QuestionResponseDBOpenHelper.getInstance(this.context).IsFormCompleted(formId);
        }
        return formObj;
    }

    /**
     * Reads the question text by name from a select of all columns. A missing question or an error
     * gives "".
     */
    public String getQuestionText(int questionId){
        String result = "";
        try {
            if (open()) {
                if (mDb != null) {
                    String sql = "select * from WLQ_Question where QuestionId = " + questionId;
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        // An empty cursor leaves result as "".
                        if (cursor.moveToFirst())
                            result = cursor.getString(cursor.getColumnIndex("QuestionText"));
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * For each question, stores at most its first saved answer, along with that answer's unit. A
     * question without answers gets an empty list, never null.
     */
    public Form SetResponses(Form formObj){

        try {
            QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(this.context);

            for (int i = 0; i < formObj.Questions.size(); i++) {
                Question innerObj = formObj.Questions.get(i);
                int questionId = innerObj.questionId;


                ArrayList<WlqResponseData> ResponseDatas = db.SelectResonsesByQuestion(formObj.FormId, questionId);
                ArrayList<String> alResponses = new ArrayList<>();
                if (ResponseDatas.size() > 0) {
                    // Overwritten for each question that has answers, so after the loop it holds
                    // the date of the last such question's first answer.
                    formObj.DeviceCreateDate = ResponseDatas.get(0).DeviceCreateDate;
                    // only the first response is used
                    for (WlqResponseData wlqResponseData : ResponseDatas) {
                        alResponses.add(wlqResponseData.ResponseText);
                        innerObj.selectedUnitOfMeasure = wlqResponseData.UnitOfMeasure;
                        break;
                    }
                }

                //assign the arraylist into the questions object
                innerObj.response = alResponses;
                //assigning the question object back to the list
                formObj.Questions.set(i, innerObj);
            }
        }
        catch (Exception ex) {
            Log.d("LA",ex.getMessage());
        }

        return formObj;
    }
    /**
     * Fills answers from one saved response, found by formObj.ResponseId, not by form and
     * question. Each question takes the first answer whose QuestionId matches.
     */
    public Form SetEvalResponses(Form formObj){

        try {
            QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(this.context);
            WlqResponse response=db.SelectResonsesByResponseID(formObj.ResponseId);
            ArrayList<WlqResponseData> ResponseDatas=response.ResponseDatas;
            if(response!=null){
                // StartDate comes from the response header, while DeviceCreateDate below comes
                // from its first answer row.
                formObj.StartDate=response.StartDate;
            }

            if(ResponseDatas.size()>0){
                for (int i = 0; i < formObj.Questions.size(); i++) {
                    Question innerObj = formObj.Questions.get(i);
                    ArrayList<String> alResponses = new ArrayList<>();
                    formObj.DeviceCreateDate = ResponseDatas.get(0).DeviceCreateDate;
                    // break stops at the first match, so a question answered more than once in the
                    // response shows only one answer.
                    for(WlqResponseData data:ResponseDatas){
                        if(data.QuestionId==innerObj.questionId){
                            alResponses.add(data.ResponseText);
                            innerObj.selectedUnitOfMeasure = data.UnitOfMeasure;
                            break;
                        }

                    }
                    //assign the arraylist into the questions object
                    innerObj.response = alResponses;
                    //assigning the question object back to the list
                    formObj.Questions.set(i, innerObj);
                }
            }
        }
        catch (Exception ex) {
            Log.d("LA",ex.getMessage());
        }
        return formObj;
    }

    /**
     * Unlike SetResponses, this keeps every saved answer of a question, which suits multi-select
     * questions. Units are not copied.
     */
    public Form SetBasicResponses(Form formObj) {

        try {
            QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(this.context);

            for (int i = 0; i < formObj.Questions.size(); i++) {
                Question innerObj = formObj.Questions.get(i);
                int questionId = innerObj.questionId;


                ArrayList<WlqResponseData> ResponseDatas = db.SelectResonsesByQuestion(formObj.FormId, questionId);
                // For form 12, the form keeps the ResponseId of the first answer. It is taken
                // again for each answered question, so the last answered question decides the
                // value.
                if (formObj.FormId==12 && ResponseDatas.size()>0) {
                    formObj.ResponseId=ResponseDatas.get(0).ResponseId;
                }
                ArrayList<String> alResponses = new ArrayList<>();
                if (ResponseDatas.size() > 0) {

                    formObj.DeviceCreateDate = ResponseDatas.get(0).DeviceCreateDate;
                    for (WlqResponseData wlqResponseData : ResponseDatas) {
                        alResponses.add(wlqResponseData.ResponseText);
                    }
                }

                //assign the arraylist into the questions object
                innerObj.response = alResponses;
                // Lets form 12 answers be linked back to their stored row.
                if(formObj.FormId==12 && ResponseDatas.size()>0){//Form 12 also keeps the Response Data Id
                    innerObj.ResponseDataId=ResponseDatas.get(0).ResponseDataId;
                }
                //assigning the question object back to the list
                formObj.Questions.set(i, innerObj);
            }
        }
        catch (Exception ex) {
            Log.d("LA",ex.getMessage());
        }
        return formObj;
    }

    /**
     * Loops over all rows, so if several rows matched, the last one would win. An unknown id gives
     * "".
     */
    public  String getFormsDescription(int formId) {
        String description = "";
        String sql = "select FormDescription from WLQ_Form "
                + " where FormId = " + formId;
        try {
            if (open(true)) {
                if (mDb != null) {
                    Cursor cursor = mDb.rawQuery(sql, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            description = cursor.getString(0);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        return description;
    }

    /**
     * Returns forms of types 5 and 6 in type order, then in form order. The result is empty when
     * no customer basics are stored, and form 4 or form 2 is hidden until completed, depending on
     * whether the customer has training.
     */
    public ArrayList<Form> getForms(){
        ArrayList<Form> _Forms=new ArrayList<Form>();
        //If no basic info, no forms
        AppLib lib=new AppLib();
        // Loads the saved customer basics object by the key "CustomerBasic". A null result leaves
        // hasTraining false and later skips every form.
        CustomerBasic basic= (CustomerBasic) lib.loadObject(App.AppContext(),"CustomerBasic");
        boolean hasTraining=false;
        if (basic!=null){
            hasTraining=basic.HasTraining;
        }
        QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(this.context);
        try{
            open();
            if (mDb != null) {

                Cursor cursor = mDb.rawQuery("select f.FormId, t.FormTypeId," +
                        "f.FormDescription, t.FormTypeDescription " +
                        " from WLQ_Form f " +
                        "inner join WLQ_FormType t on t.FormTypeId = f.FormTypeId " +
                        " where t.FormTypeId in(6,5) order by t.SEQ asc, f.SEQ ASC", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        Form form = new Form();
                        form.FormId = cursor.getInt(cursor.getColumnIndex("FormId"));
                        form.FormDescription = cursor.getString(cursor.getColumnIndex("FormDescription"));
                        form.FormType = cursor.getString(cursor.getColumnIndex("FormTypeDescription"));
                        form.FormTypeId = cursor.getInt(cursor.getColumnIndex("FormTypeId"));
                        // Completion is looked up for every form, including forms that are then
                        // left out.
                        form.IsCompleted= db.IsFormCompleted(form.FormId);

                        //If the Basic info is not entered, add no forms
                        if(basic!=null) {

                            //With training, form 4 is listed only once completed
                            if(hasTraining && form.FormId==4 && form.IsCompleted){
                                _Forms.add(form);
                            }
                            //Without training, form 2 is listed only once completed
                            if(!hasTraining && form.FormId==2 && form.IsCompleted){
                                _Forms.add(form);
                            }
                            else if(hasTraining && form.FormId==4){

                            }
                            else if(!hasTraining && form.FormId==2){

                            }
                            else{
                                _Forms.add(form);
                            }


                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        }catch (Exception e){
            Log.d("getform",e.getMessage());
        }

        return _Forms;
    }

    /**
     * Returns the top-level categories of a form in CategorySeq order. An empty list means no such
     * form, no sections, or an error.
     */
    public ArrayList<Section> getSections(int formId){
        ArrayList<Section> _Sections=new ArrayList<Section>();
        String sql="select c.FormId, c.CategoryID, c.CategoryDescription " +
                " from WLQ_Category c " +
                " where FormID="+formId+" and ParentCategoryID=0 " +//Parent Category is 0 for Main Category
                "order by c.CategorySeq asc";
        try{
            open();
            if (mDb != null) {

                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        Section section = new Section();
                        section.FormId = cursor.getInt(cursor.getColumnIndex("FormId"));
                        section.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryId"));
                        section.CategoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                        _Sections.add(section);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        }catch (Exception e){}
        return _Sections;
    }

    /**
     * Selects the filter and ordering used by getActivities and SearchCursorFindActivity.
     */
    public enum activityType {
        all, exercise, cardio, bodyPart
    }

    /**
     * Returns false only when creating the directory throws. The result of mkdirs itself is not
     * checked, so an existing directory or an uncreated one both give true.
     */
    private boolean mkDir(String dirName){
        boolean result = true;
        try {
            File dir = new File(dirName);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        catch (Exception e){
            result = false;
        }
        return result;
    }

}
