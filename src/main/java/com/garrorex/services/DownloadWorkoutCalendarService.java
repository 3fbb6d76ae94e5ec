/*
 * Keeps the local workout calendar in step with the server on an IntentService worker thread. Each
 * intent may first upload one kind of local change, chosen by its "action" extra: edited notes,
 * deleted entries or new entries. Each sent item is flagged in the database when the server
 * accepts it. The service then downloads server changes since the stored time and applies them
 * through the calendar database. When that succeeds, it stores the new server time and announces
 * it both globally and locally with ACTION_RESP. Nothing runs without a connection, and exceptions
 * are only logged.
 */
package com.garrorex.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.NewWorkoutCalendarEntry;
import com.garrorex.api.NewWorkoutCalendarEntryResult;
import com.garrorex.api.WorkoutCalendarDeletedEvent;
import com.garrorex.api.WorkoutCalendarNote;
import com.garrorex.app.SyncDataResults;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DownloadWorkoutCalendarService extends IntentService {
    public static final String ACTION_RESP = "com.garrorex.garrorex.DownloadWorkoutCalendarService";
    WorkoutCalendarDBOpenHelper db ;
    Lib apilib;

    public DownloadWorkoutCalendarService(String name) {
        super(name);
    }

    public DownloadWorkoutCalendarService() {
        super("DownloadWorkoutCalendarService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        db = WorkoutCalendarDBOpenHelper.getInstance(App.AppContext());
        apilib = new Lib();
        try{
            // A negative connection state ends the intent before any upload or download.
            if(com.garrorex.lib.Lib.ConnectionState()<0)
                return;

            if (intent.getExtras() != null) {
                String action = intent.getExtras().getString("action");
                // The action is matched by substring in the order update, remove, add, and only
                // the first match runs, so an action containing both "update" and "add" uploads
                // notes only. An intent with extras but no action string throws here, and the
                // catch logs it, so the download is skipped as well.
                if (action.contains("update")) {
                    uploadNotes();
                } else if (action.contains("remove")) {
                    uploadDeletedItems();
                } else if (action.contains("add")) {
                    UploadData();
                }
            }
            DownloadData();
        }
        catch (Exception ex){
            Log.d("krg",ex.getMessage());
        }
    }

    /**
     * The stored time marks the point to request changes from; before the first sync the default
     * time is sent, asking for everything since then.
     */
    private void DownloadData(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        final String default_time = "2000-01-01T01:01:00.000000Z";
        String lastSynctime = sharedPref.getString("lastProcessed_WorkoutCalendar", default_time);

        ApiCallResults result = apilib.GetWorkoutCalendarUpdates(this, lastSynctime);
        SyncDataResults data = (SyncDataResults) result.Data;
        if (data == null) {
            return;
        }
        if (data.syncData == null) {
            return;
        }

        // The sync time moves forward only when DataSync reports success, so a failed apply
        // repeats the same request next time.
        if (db.DataSync(data.syncData)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
            editor.putString("lastProcessed_WorkoutCalendar", data.UTCServerTime);
            editor.commit();

            Intent intent = new Intent();
            intent.setAction(ACTION_RESP);
            // The same intent goes out as a system-wide broadcast and as a local one, reaching
            // receivers registered either way.
            sendBroadcast(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * An entry the server gives a positive NewId is updated with flag 1 and that id; other entries
     * are left unchanged in the database. A missing saved "CustomerBasic" object throws when its
     * ID is read, and onHandleIntent catches it.
     */
    private void UploadData(){
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        ArrayList<NewWorkoutCalendarEntry> entries = db.WorkoutCalendar_AllToUpload(customer.ID);
        if (entries.size()> 0) {
            for (int i = 0; i < entries.size(); i++) {
                NewWorkoutCalendarEntry entry = entries.get(i);
                NewWorkoutCalendarEntryResult result = apilib.AddWorkoutCalendarEntry(App.AppContext(), entry);
                if (result.NewId > 0) {
                    db.WorkoutCalendar_Update(entry, 1, result.NewId);
                }
            }
        }
    }



    /**
     * Each note the server accepts with a positive result has its flag updated by source id and
     * source table id; other notes are left unchanged.
     */
    private void uploadNotes() {
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        ArrayList<WorkoutCalendarNote> notes = db.WorkoutCalendar_UploadNotes(customer.ID);
        if (notes.size() > 0) {
            for (int i = 0; i < notes.size(); i++) {
                WorkoutCalendarNote note = notes.get(i);
                int res = apilib.UpdateWorkoutCalendarNote(App.AppContext(), note);
                if (res > 0)
                {
                    db.WokroutCalendar_UpdateFlag(note.SourceId, note.SourceTableId);
                }
            }
        }
    }

    /**
     * Follows the same pattern for deleted events: each is sent with HideCalendar and, on a
     * positive result, flagged in the database by its source ids.
     */
    private void uploadDeletedItems() {
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        ArrayList<WorkoutCalendarDeletedEvent> events = db.WorkOutCalendar_SelectAllDeleted(customer.ID);
        if (events.size() > 0) {
            for (int i = 0; i < events.size(); i++) {
                WorkoutCalendarDeletedEvent event = events.get(i);
                int res = apilib.HideCalendar(App.AppContext(),event);
                if (res >0)
                {
                    db.WokroutCalendar_UpdateFlag(event.SourceId, event.SourceTableId);
                }
            }
        }
    }
}
