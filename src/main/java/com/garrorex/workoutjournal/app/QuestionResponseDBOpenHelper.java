/*
 * Keeps questionnaire responses on the device in two SQLite tables: one header row per response,
 * and many answer rows linked to it by ResponseId. Writers update a row first and insert it only
 * when nothing matched. Readers turn cursor rows into WlqResponse and WlqResponseData objects,
 * filling each response's answers with a second query. An Uploaded value of 0 marks rows still
 * waiting to be sent: the SelectAll...ToUpload methods gather them as api-package objects, and the
 * Update...UploadedFlag methods set the flag to 1. DeleteForm clears IsActive and resets Uploaded,
 * while deleteResponse and deleteAll remove rows outright.
 */
package com.garrorex.workoutjournal.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;

import java.util.ArrayList;

/**
 * A shared instance comes from getInstance, and each method opens the database through
 * getReadableDatabase or getWritableDatabase itself, so no method needs another to be called
 * first.
 */
public class QuestionResponseDBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "QuestionResponse.db";
    /**
     * Not final: onUpgrade and onDowngrade overwrite it with the version they were given, and the
     * constructor passes the current value on to SQLiteOpenHelper.
     */
    private static int DATABASE_VERSION = 1;
    /**
     * Filled lazily by getInstance; the public constructor can still build further instances
     * beside it.
     */
    private static QuestionResponseDBOpenHelper _instance=null;

    // Response table
    private static final String Table_Response = "WLQ_Response";
    /**
     * ResponseId is the text primary key of the header table and also the link column in the
     * answer table, which is how answers are grouped under a response.
     */
    private static final String ResponseId = "ResponseId";
    private static final String FormId = "FormId";
    private static final String Name = "Name";
    private static final String FitnessCustomerId = "FitnessCustomerId";
    private static final String PTCustomerId = "PTCustomerId";
    private static final String DeviceCreateDate = "DeviceCreateDate";
    private static final String DeviceModifiedDate = "DeviceModifiedDate";
    private static final String StartDate = "StartDate";
    private static final String EndDate = "EndDate";
    /**
     * IsActive is written as 1 by every insert/update method and as 0 by DeleteForm; only
     * SelectHistoryByForm filters on it.
     */
    private static final String IsActive = "IsActive";
    /**
     * Uploaded holds 0 for rows still to be sent and 1 once one of the Update...UploadedFlag
     * methods has marked the row.
     */
    private static final String Uploaded =  "Uploaded";

    /**
     * Header row per response; no foreign key ties it to the answer table, so the delete and
     * soft-delete methods change both tables themselves.
     */
    private static final String CREATE_TABLE_RESPONSE = "CREATE TABLE " + Table_Response
            + "( "+ResponseId+" text PRIMARY KEY"
            +", "+FormId+" int"
            +", "+Name+" text"
            +", "+FitnessCustomerId+" int"
            +", "+PTCustomerId+" int"
            +", "+DeviceCreateDate+" datetime"
            +", "+DeviceModifiedDate+" datetime"
            +", "+StartDate+" datetime"
            +", "+EndDate+" datetime"
            +", "+IsActive+" int"
            +", "+Uploaded+" int"
            +")";


    // ResponseData Table
    private static final String Table_ResponseData = "WLQ_ResponseData";
    private static final String ResponseDataId = "ResponseDataId";
    private static final String CategoryId = "CategoryId";
    private static final String QuestionId = "QuestionId";
    private static final String ResponseSetId = "ResponseSetId";

    private static final String ResponseText = "ResponseText";
    private static final String ResponseNumber = "ResponseNumber";
    private static final String UnitOfMeasure =  "UnitOfMeasure";
    private static final String Index_ResponseData = "ixResponseId";
    /**
     * Answer rows. One response can own many, each told apart by ResponseDataId, and every reader
     * of this table orders them by ResponseSetId.
     */
    private static final String CREATE_TABLE_RESPONSEDATA = "CREATE TABLE " + Table_ResponseData
            + "( "+ResponseDataId+" text PRIMARY KEY"
            +", "+ResponseId+" text"
            +", "+CategoryId+" int"
            +", "+QuestionId+" int"
            +", "+ResponseSetId+" int"
            +", "+ResponseText+" int"
            +", "+ResponseNumber+" float"
            +", "+DeviceCreateDate+" datetime"
            +", "+DeviceModifiedDate+" datetime"
            +", "+IsActive+" int"
            +", "+Uploaded+" int"
            +","+UnitOfMeasure+" text"
            +")";

    /**
     * Index on the link column, so lookups of one response's answers and the joins on ResponseId
     * do not scan the whole answer table.
     */
    private static final String RESPONSEDATA_TABLE_CREATE_INDEX= "CREATE INDEX [" + Index_ResponseData + "]" +
            " ON [" + Table_ResponseData + "]([" + ResponseId + "]);";

    public QuestionResponseDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the instance built on the first call; the context passed on later calls is ignored.
     */
    public static QuestionResponseDBOpenHelper getInstance(Context context)
    {
        if (_instance==null)
            _instance = new QuestionResponseDBOpenHelper(context);
        return _instance;
    }


    /**
     * Runs when getReadableDatabase or getWritableDatabase finds no database yet. The index is
     * created last because it refers to the answer table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_RESPONSE);
        db.execSQL(CREATE_TABLE_RESPONSEDATA);
        db.execSQL(RESPONSEDATA_TABLE_CREATE_INDEX);
    }

    /**
     * Any version change drops both tables and rebuilds them empty, so every stored response is
     * lost, including ones not yet uploaded. Dropping the table already removes its index, and IF
     * EXISTS keeps the third statement from failing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query = "";
        if (oldVersion != newVersion) {
            query = "DROP TABLE IF EXISTS " + Table_Response;
            db.execSQL(query);

            query = "DROP TABLE IF EXISTS " + Table_ResponseData;
            db.execSQL(query);

            query = "DROP INDEX IF EXISTS " + Index_ResponseData;
            db.execSQL(query);

            DATABASE_VERSION = newVersion;
            onCreate(db);
        }
    }

    /**
     * Mirrors onUpgrade. Overriding it replaces SQLiteOpenHelper's default, which throws when the
     * stored version is higher than the requested one.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query = "";
        if (oldVersion != newVersion) {
            query = "DROP TABLE IF EXISTS " + Table_Response;
            db.execSQL(query);

            query = "DROP TABLE IF EXISTS " + Table_ResponseData;
            db.execSQL(query);

            query = "DROP INDEX IF EXISTS " + Index_ResponseData;
            db.execSQL(query);

            DATABASE_VERSION = newVersion;
            onCreate(db);
        }
    }

    /**
     * Upsert keyed on ResponseId. It tries an UPDATE first and returns 0 if any row changed;
     * otherwise it inserts and returns the new rowid, for example 1 for the first row of an empty
     * table. Any exception is logged and gives -1, so callers can tell update (0), insert (>0) and
     * failure (-1) apart.
     */
    public long InsertUpdateWLQResponse(WlqResponse r) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(FormId,r.FormId);
            values.put(FitnessCustomerId,r.FitnessCustomerId);
            values.put(PTCustomerId,r.PTCustomerId);
            // Unlike InsertUpdateBasicResponse, the update path here also overwrites
            // DeviceCreateDate.
            values.put(DeviceCreateDate,r.DeviceCreateDate);
            values.put(DeviceModifiedDate,r.DeviceModifiedDate);
            values.put(StartDate,r.StartDate);
            values.put(EndDate,r.EndDate);
            // IsActive is forced to 1, so saving a soft-deleted response again makes it active.
            values.put(IsActive,1);
            values.put(Uploaded,r.Uploaded);
            values.put(Name,r.Name);

            int row = db.update(Table_Response, values, ResponseId + "= ?", new String[]{String.valueOf(r.ResponseId)});
           if(row > 0)
                return 0;
            else
            {
                // The key is added only for the insert, so the update never tries to change a
                // primary key.
                values.put(ResponseId,r.ResponseId);
                values.put(DeviceCreateDate,r.DeviceCreateDate);
                // insertOrThrow raises on a duplicate ResponseId or another constraint failure
                // instead of returning -1; the catch below turns that into -1.
                long id = db.insertOrThrow(Table_Response, null, values);
                return id;
            }

        } catch (Exception e) {
            Log.d("LA", e.getMessage());
            return -1;
        }
    }

    /**
     * Same update-then-insert contract as InsertUpdateWLQResponse, keyed on ResponseDataId.
     * ResponseId is written on both paths, so an update can also move the answer under another
     * response.
     */
    public long InsertUpdateWLQResponseData(WlqResponseData rd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try
        {
            values.put(ResponseId, rd.ResponseId);
            values.put(CategoryId, rd.CategoryId);
            values.put(QuestionId, rd.QuestionId);
            values.put(ResponseSetId, rd.ResponseSetId);
            values.put(ResponseText, rd.ResponseText);
            values.put(ResponseNumber, rd.ResponseNumber);

            // Both dates go into the update too, so saving an answer again replaces its create
            // date; the put in the insert branch only repeats the same value.
            values.put(DeviceCreateDate, rd.DeviceCreateDate);
            values.put(DeviceModifiedDate, rd.DeviceModifiedDate);

            values.put(IsActive, 1);

            values.put(Uploaded, rd.Uploaded);
            values.put(UnitOfMeasure, rd.UnitOfMeasure);
            int row = db.update(Table_ResponseData, values, ResponseDataId + "=?", new String[]{String.valueOf(rd.ResponseDataId)});
            if(row > 0)
                return 0;
            else
            {
                values.put(ResponseDataId,rd.ResponseDataId);
                values.put(DeviceCreateDate, rd.DeviceCreateDate);
                long id = db.insertOrThrow(Table_ResponseData, null, values);
                return id;
            }
        }
        catch (Exception e) {
            Log.d("la", e.getMessage());
            return -1;
        }
    }

    /**
     * Finds the existing header by FitnessCustomerId and FormId instead of ResponseId, so the
     * ResponseId already stored on matching rows is left unchanged. Returns 0, the new rowid or -1
     * in the same way as InsertUpdateWLQResponse.
     */
    public long InsertUpdateBasicResponse(WlqResponse r) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(FormId,r.FormId);
            values.put(FitnessCustomerId,r.FitnessCustomerId);
            values.put(PTCustomerId,r.PTCustomerId);
            // DeviceCreateDate is left out here, so an update keeps the original create date and
            // only the insert branch sets it.
            values.put(DeviceModifiedDate,r.DeviceModifiedDate);
            values.put(IsActive,1);
            values.put(Uploaded,r.Uploaded);
            values.put(Name,r.Name);
            values.put(StartDate,r.StartDate);
            values.put(EndDate,r.EndDate);

            // With customer 7 and form 3 the clause reads FitnessCustomerId=7 and FormId=3. It can
            // match more than one row, and every match is updated.
            String where = FitnessCustomerId +"=" + r.FitnessCustomerId + " and " + FormId  +"=" + r.FormId;
            int row = db.update(Table_Response, values, where, null);
            if(row > 0)
                return 0;
            else
            {
                values.put(ResponseId,r.ResponseId);
                values.put(DeviceCreateDate,r.DeviceCreateDate);
                long id = db.insertOrThrow(Table_Response, null, values);
                return id;
            }

        } catch (Exception e) {
            Log.d("LA", e.getMessage());
            return -1;
        }
    }

    /**
     * Answer-row upsert that, unlike InsertUpdateWLQResponseData, leaves DeviceCreateDate out of
     * the update, so the stored create date survives and is written only on insert.
     */
    public long InsertUpdateBasicResponseData(WlqResponseData rd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try
        {
            values.put(ResponseId, rd.ResponseId);
            values.put(CategoryId, rd.CategoryId);
            values.put(QuestionId, rd.QuestionId);
            values.put(ResponseSetId, rd.ResponseSetId);
            values.put(ResponseText, rd.ResponseText);
            values.put(ResponseNumber, rd.ResponseNumber);
            values.put(DeviceModifiedDate, rd.DeviceModifiedDate);
            values.put(IsActive, 1);
            values.put(Uploaded, rd.Uploaded);
            values.put(UnitOfMeasure, rd.UnitOfMeasure);
            int row = db.update(Table_ResponseData, values, ResponseDataId + "=?", new String[]{String.valueOf(rd.ResponseDataId)});
            if(row > 0)
                return 0;
            else
            {
                values.put(ResponseDataId,rd.ResponseDataId);
                values.put(DeviceCreateDate, rd.DeviceCreateDate);
                long id = db.insertOrThrow(Table_ResponseData, null, values);
                return id;
            }
        }
        catch (Exception e) {
            Log.d("la", e.getMessage());
            return -1;
        }
    }

    /**
     * Takes the api-package type that SelectAllResponsesToUpload returns and sets Uploaded to 1 on
     * its header row. Returns true only if a row matched; exceptions are swallowed into false.
     */
    public boolean UpdateWLQResponseUploadedFlag(com.garrorex.workoutjournal.api.WlqResponse r)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        try
        {
            // Only the flag is written, so dates stay untouched and the answer rows keep their own
            // flags.
            values.put(Uploaded,1);
            int row = db.update(Table_Response, values, ResponseId + "=?", new String[]{String.valueOf(r.ResponseId)});
            if(row > 0) return true;
        }
        catch(Exception e)
        {

        }
        return false;
    }

    /**
     * Answer-row counterpart, matched on ResponseDataId. Marking the header does not touch its
     * answers, so each answer has to be flagged through this method.
     */
    public boolean UpdateWLQResponseDataUploadedFlag(com.garrorex.workoutjournal.api.WlqResponseData rd)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        try
        {
            values.put(Uploaded,1);
            int row = db.update(Table_ResponseData, values, ResponseDataId + "=?", new String[]{String.valueOf(rd.ResponseDataId)});
            if(row > 0) return true;
        }
        catch(Exception e)
        {

        }
        return false;
    }

    /**
     * Looks up the ResponseId for a form and customer pair. Returns the first row the query
     * yields, or an empty string when nothing matches or the query fails. There is no ORDER BY, so
     * when several rows match, SQLite decides which comes first.
     */
    public String SelectResponseId(int formId, int fitnessCustomerId)
    {
        WlqResponse r = new WlqResponse();
        SQLiteDatabase db = this.getReadableDatabase();
        String qry = "select  "+ResponseId
                +" from  "+Table_Response +" r "
                +"where r."+FormId+"="+formId+"  " +
                "and "+FitnessCustomerId+"="+fitnessCustomerId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, null);
            if (cursor != null)
            {
                // moveToFirst on an empty result leaves the cursor after the last row, which
                // isAfterLast then detects.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex(ResponseId));
                    cursor.close();
                    return id;
                }
            }
        }
        catch(Exception e)
        {

        }
        finally
        {
            // Closes the cursor when the query threw or found no row.
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * Lists the active responses of one form, newest DeviceCreateDate first. Each response's
     * answers are loaded by a separate SelectResponseData query per row. Only FormId, Name,
     * FitnessCustomerId, ResponseId, StartDate and the answers are filled in, and on an exception
     * the rows read so far are returned.
     */
    public ArrayList<WlqResponse> SelectHistoryByForm(int formId)
    {   ArrayList<WlqResponse> lst= new ArrayList<WlqResponse>();
        SQLiteDatabase db = this.getReadableDatabase();
        String qry = "select * from  "+Table_Response +" r "
                +"where r."+FormId+"="+formId+" and "+IsActive+"=1  order by r.DeviceCreateDate desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Each pass reads the current row and then advances; an empty result ends the loop
                // before the first pass.
                while (!cursor.isAfterLast()) {
                    WlqResponse r = new WlqResponse();
                    r.FormId = formId;
                    r.Name = cursor.getString(cursor.getColumnIndex(Name));
                    r.FitnessCustomerId = cursor.getInt(cursor.getColumnIndex(FitnessCustomerId));
                    r.ResponseId = cursor.getString(cursor.getColumnIndex(ResponseId));
                    // This nested query opens its own cursor while the outer one is still open;
                    // the answers it returns are not filtered by IsActive.
                    r.ResponseDatas = SelectResponseData(r.ResponseId);

                    r.StartDate = cursor.getString(cursor.getColumnIndex(StartDate));
                    lst.add(r);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        return lst;
    }

    /**
     * Returns every answer row of one response in ResponseSetId order, whatever its IsActive or
     * Uploaded value; an unknown id gives an empty list. ResponseId is copied from the parameter
     * rather than read back from the row.
     */
    public ArrayList<WlqResponseData> SelectResponseData(String responseId)
    {
        ArrayList<WlqResponseData> lst= new ArrayList<WlqResponseData>();
        SQLiteDatabase db = this.getReadableDatabase();
        String qry = "select *  from "+Table_ResponseData +" where "+ResponseId+" = ? order by "+ResponseSetId+" asc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, new String[]{String.valueOf(responseId)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) 
                {
                    WlqResponseData rd = new WlqResponseData();
                    rd.ResponseId = responseId;
                    rd.ResponseSetId=cursor.getInt(cursor.getColumnIndex(ResponseSetId));
                    rd.CategoryId = cursor.getInt(cursor.getColumnIndex(CategoryId));
                    rd.ResponseDataId= cursor.getString(cursor.getColumnIndex(ResponseDataId));
                    rd.QuestionId = cursor.getInt(cursor.getColumnIndex(QuestionId));
                    rd.ResponseNumber = cursor.getFloat(cursor.getColumnIndex(ResponseNumber));
                    rd.ResponseText = cursor.getString(cursor.getColumnIndex(ResponseText));
                    rd.UnitOfMeasure = cursor.getString(cursor.getColumnIndex(UnitOfMeasure));
                    lst.add(rd);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch(Exception e)
        {
            Log.d("la",e.getMessage());
        }
        return lst;
    }

    /**
     * Collects one question's answers across every response of a form by joining headers to
     * answers on ResponseId. Rows come back in ResponseSetId order, not by date, and neither
     * table's IsActive is checked.
     */
    public ArrayList<WlqResponseData> SelectResonsesByQuestion(int formId, int questionId)
    {
        ArrayList<WlqResponseData> lst= new ArrayList<WlqResponseData>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns are selected through table aliases, but the cursor names them by the bare column
        // name, which is what getColumnIndex looks up below.
        String qry = "select r."+ResponseId+",d."+ResponseSetId+",d."+CategoryId+",d."+ResponseDataId+",d."+QuestionId+",d."+ResponseNumber+"," +
                " d."+ResponseText+",d."+DeviceCreateDate+", " +
                " d."+UnitOfMeasure+" from "+Table_Response+" r  "
                +"inner join "+Table_ResponseData +" d on r."+ResponseId+" = d."+ResponseId+"  "
                +"where r."+FormId+"="+formId+" and d."+QuestionId+" = "+questionId+" order by d."+ResponseSetId+" asc";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) 
                {
                    WlqResponseData rd = new WlqResponseData();
                    rd.ResponseId = cursor.getString(cursor.getColumnIndex(ResponseId));
                    rd.ResponseSetId=cursor.getInt(cursor.getColumnIndex(ResponseSetId));
                    rd.CategoryId = cursor.getInt(cursor.getColumnIndex(CategoryId));
                    rd.ResponseDataId= cursor.getString(cursor.getColumnIndex(ResponseDataId));
                    rd.QuestionId = cursor.getInt(cursor.getColumnIndex(QuestionId));
                    rd.ResponseNumber = cursor.getFloat(cursor.getColumnIndex(ResponseNumber));
                    rd.ResponseText = cursor.getString(cursor.getColumnIndex(ResponseText));
                    rd.DeviceCreateDate = cursor.getString(cursor.getColumnIndex(DeviceCreateDate));
                    rd.UnitOfMeasure = cursor.getString(cursor.getColumnIndex(UnitOfMeasure));
                    lst.add(rd);
                    cursor.moveToNext();
                }
                cursor.close();
            }
                
        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        return lst;
    }

    /**
     * Builds one response from its answers. StartDate comes from the header joined onto the first
     * answer row, and each joined row becomes a WlqResponseData. Because the join is inner, a
     * header with no answers yields an object with no StartDate and an empty list. ResponseId on
     * the returned object is not filled in, and a non-null object comes back even on failure.
     */
    public WlqResponse SelectResonsesByResponseID(String responseId)
    {
        WlqResponse r = new WlqResponse();
        ArrayList<WlqResponseData> lst= new ArrayList<WlqResponseData>();
        SQLiteDatabase db = this.getReadableDatabase();
        String qry = "select r."+ResponseId+",d."+ResponseSetId+",d."+CategoryId+",d."+ResponseDataId+",d."+QuestionId+",d."+ResponseNumber+"," +
                " d."+ResponseText+",d."+DeviceCreateDate+", " +
                " d."+UnitOfMeasure+", r."+StartDate+" from "+Table_Response+" r  "
                +"inner join "+Table_ResponseData +" d on r."+ResponseId+" = d."+ResponseId+"  "
                +"where r.ResponseID=? order by d."+ResponseSetId+" asc";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, new String[]{String.valueOf(responseId)});
            if (cursor != null) {
                cursor.moveToFirst();
                // StartDate is read without moving the cursor, so the loop below still processes
                // the first row.
                if (!cursor.isAfterLast())
                {
                    r.StartDate = cursor.getString(cursor.getColumnIndex(StartDate));

                }
                while (!cursor.isAfterLast())
                {
                    WlqResponseData rd = new WlqResponseData();
                    rd.ResponseId = cursor.getString(cursor.getColumnIndex(ResponseId));
                    rd.ResponseSetId=cursor.getInt(cursor.getColumnIndex(ResponseSetId));
                    rd.CategoryId = cursor.getInt(cursor.getColumnIndex(CategoryId));
                    rd.ResponseDataId= cursor.getString(cursor.getColumnIndex(ResponseDataId));
                    rd.QuestionId = cursor.getInt(cursor.getColumnIndex(QuestionId));
                    rd.ResponseNumber = cursor.getFloat(cursor.getColumnIndex(ResponseNumber));
                    rd.ResponseText = cursor.getString(cursor.getColumnIndex(ResponseText));
                    rd.DeviceCreateDate = cursor.getString(cursor.getColumnIndex(DeviceCreateDate));
                    rd.UnitOfMeasure = cursor.getString(cursor.getColumnIndex(UnitOfMeasure));
                    lst.add(rd);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        r.ResponseDatas = lst;
        return r;
    }

    /**
     * Gathers every header with Uploaded=0, ordered by the ResponseId text, as api-package
     * objects, and attaches each header's answers that still have Uploaded=0. A header whose
     * answers are all uploaded still comes back, with an empty answer list. Pending answers under
     * a header already marked uploaded are not reached, because answers are fetched only for
     * headers selected here. IsActive is not among the selected columns.
     */
    public ArrayList<com.garrorex.workoutjournal.api.WlqResponse> SelectAllResponsesToUpload() {

        ArrayList<com.garrorex.workoutjournal.api.WlqResponse> lst= new ArrayList<com.garrorex.workoutjournal.api.WlqResponse>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            String qry = "select r."+ResponseId+",r."+FormId+",r."+Name+", r."+FitnessCustomerId+", r."+PTCustomerId+", r."+DeviceCreateDate+",  " +
                    "r."+DeviceModifiedDate+", r."+StartDate+", r."+EndDate+"  from "+Table_Response+" r  "
                    +"where r."+Uploaded+"=0 order by r."+ResponseId+"  asc";
            cursor = db.rawQuery(qry, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    com.garrorex.workoutjournal.api.WlqResponse r = new com.garrorex.workoutjournal.api.WlqResponse();
                    r.ResponseId = cursor.getString(cursor.getColumnIndex(ResponseId));
                    r.FormId=cursor.getInt(cursor.getColumnIndex(FormId));
                    r.Name = cursor.getString(cursor.getColumnIndex(Name));
                    r.FitnessCustomerId= cursor.getInt(cursor.getColumnIndex(FitnessCustomerId));
                    r.PTCustomerId = cursor.getInt(cursor.getColumnIndex(PTCustomerId));
                    r.DeviceCreateDate = cursor.getString(cursor.getColumnIndex(DeviceCreateDate));
                    r.DeviceModifiedDate = cursor.getString(cursor.getColumnIndex(DeviceModifiedDate));
                    r.StartDate = cursor.getString(cursor.getColumnIndex(StartDate));
                    r.EndDate = cursor.getString(cursor.getColumnIndex(EndDate));

                    // One extra query per header, through SelectAllResponseDatasToUpload.
                    r.ResponseDatas =  SelectAllResponseDatasToUpload(r.ResponseId);

                    lst.add(r);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        return lst;
    }


    /**
     * Returns one response's answers that still have Uploaded=0, in ResponseSetId order, as
     * api-package objects; DeviceModifiedDate is included, unlike the display readers.
     */
    public ArrayList<com.garrorex.workoutjournal.api.WlqResponseData> SelectAllResponseDatasToUpload(String responseId)
    {
        ArrayList<com.garrorex.workoutjournal.api.WlqResponseData> lst= new ArrayList<com.garrorex.workoutjournal.api.WlqResponseData>();
        SQLiteDatabase db = this.getReadableDatabase();


        String qry = "select d."+ResponseSetId+",d."+CategoryId+",d."+ResponseDataId+",d."+QuestionId+",d."+ResponseNumber+"," +
                " d."+ResponseText+",d."+DeviceCreateDate+", d."+DeviceModifiedDate+"," +
                "d."+UnitOfMeasure+" from "+Table_ResponseData+" d  "
                +"where d."+ResponseId+"=? and d."+Uploaded+"=0 order by d."+ResponseSetId+" asc";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, new String[]{String.valueOf(responseId)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    com.garrorex.workoutjournal.api.WlqResponseData rd = new com.garrorex.workoutjournal.api.WlqResponseData();
                    rd.ResponseDataId= cursor.getString(cursor.getColumnIndex(ResponseDataId));

                    { rd.ResponseId = responseId;
                    }
                    rd.ResponseSetId=cursor.getInt(cursor.getColumnIndex(ResponseSetId));
                    rd.CategoryId = cursor.getInt(cursor.getColumnIndex(CategoryId));

                    rd.QuestionId = cursor.getInt(cursor.getColumnIndex(QuestionId));
                    if(rd.UnitOfMeasure !=null)
                    { rd.ResponseNumber = cursor.getFloat(cursor.getColumnIndex(ResponseText));
                        rd.ResponseText = "";
                    }
                    else
                    { rd.ResponseNumber = cursor.getFloat(cursor.getColumnIndex(ResponseNumber));
                        rd.ResponseText = cursor.getString(cursor.getColumnIndex(ResponseText));
                    }

                    rd.DeviceCreateDate = cursor.getString(cursor.getColumnIndex(DeviceCreateDate));
                    rd.DeviceModifiedDate = cursor.getString(cursor.getColumnIndex(DeviceModifiedDate));
                    rd.UnitOfMeasure = cursor.getString(cursor.getColumnIndex(UnitOfMeasure));
                    lst.add(rd);
                    cursor.moveToNext();
                }

                cursor.close();
            }

        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        return lst;
    }

    /**
     * Reports whether any header row exists for the form, counting inactive and uploaded ones from
     * any customer; also false when the query fails.
     */
    public boolean IsFormCompleted(int formId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String qry = "select *  from "+Table_Response +" where "+FormId+" = "+formId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    cursor.close();
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            Log.d("LA",e.getMessage());
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
        return false;
    }


    /**
     * Soft-deletes a response. The answers and the header get IsActive 0, a fresh
     * DeviceModifiedDate and Uploaded 0, so SelectAllResponsesToUpload selects them again. The
     * header is changed only if at least one answer row matched, and the method returns true
     * whenever no exception occurs, even when nothing was updated.
     */
    public boolean DeleteForm (String responseId) {
        try {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = this.getWritableDatabase();
            values.put(IsActive,0);
            // The same ContentValues serve both updates, so header and answers get the same
            // timestamp.
            values.put(DeviceModifiedDate,Lib.currentDateTime());
            values.put(Uploaded,0);
            String where1 = ResponseId+" = ?";
            String[] whereArgs = {String.valueOf(responseId)};
            long row = db.update(Table_ResponseData, values,where1, whereArgs);
            if(row>0){
                row = db.update(Table_Response, values,where1, whereArgs); }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Removes a response and its answers outright. The answers are deleted only after the header
     * delete has removed a row. True comes back only when both deletes removed something, so a
     * header without answers is deleted yet reported as false.
     */
    public boolean deleteResponse (String responseId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] whereArgs = {responseId};
            long row = db.delete(Table_Response, ResponseId + " =?", whereArgs);
            if(row > 0)
            { row = db.delete(Table_ResponseData, ResponseId + " =?", whereArgs);
                if(row > 0) return true; }

        } catch (Exception e) {
        }
        return false;

    }

    //delete all the response details for each response
    public boolean deleteAll() {
        // Empties both tables but keeps the schema and index, discarding pending uploads too. The
        // two deletes run as separate statements, so if the second throws, the headers are already
        // gone while the answers remain, and false is returned.
        try {
            
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " +Table_Response);

            db.execSQL("delete from " +Table_ResponseData);
            

            return true;

        } catch (Exception e) {
            return false;
        }

    }

}
