/*
 * Uploads the tracking records that the app keeps in a local database, one at a time, and removes
 * each record once its upload succeeds. run sets the thread priority from the constructor flag,
 * loads every stored record, and stops early when Lib reports no connection. It decodes each
 * record's JSON according to its record type and hands the result to the matching TrackingLib
 * upload call. Records that fail, throw, or have an unmatched type stay in the database for a
 * later pass; ServiceUtil.TrackingUploadService runs this on its own thread.
 */
package com.garrorex.services;

import android.content.Context;
import android.util.Log;

import com.App;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.app.TrackingActivityRecord;
import com.garrorex.app.TrackingAppActiveRecord;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrackingUploadService implements Runnable {

    Context context;

    public TrackingUploadService()
    {
        context = App.AppContext();
    }

    /**
     * With the no-argument constructor this stays false, so the upload runs at background
     * priority.
     */
    boolean highPriority = false;

    public TrackingUploadService(boolean newHighPriority)
    {
        context = App.AppContext();
        highPriority = newHighPriority;
    }

    @Override
    public void run() {
        //Set the priority.
        if(highPriority)
        {
            // setThreadPriority applies to the thread executing run, so the flag decides whether
            // uploads compete with foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }
        else
        {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }


        try {
            //Get all locally stored tracking info
            Json json = new Json();
            TrackingDBOpenHelper trackingDBOpenHelper = TrackingDBOpenHelper.getInstance(App.AppContext());
            // The list is read once, so records stored while the loop runs wait for the next pass.
            ArrayList<TrackingActivityRecord> records = trackingDBOpenHelper.GetAll();

            // Losing the connection breaks out rather than skipping, so this record and all later
            // ones stay stored.
            for(int i=0;i<records.size();i++)
            {
                //Only perform actions if network is available.
                if(Lib.ConnectionState()==-1)
                    break;

                TrackingActivityRecord activityRecord = records.get(i);
                // This per-record try means a record that fails to decode or upload is logged and
                // passed over while the rest of the list is still processed.
                try {

                // Record types are compared by enum ordinal, so the meaning of stored rows depends
                // on the order of the RecordType constants.
                if(activityRecord.recordType == TrackingDBOpenHelper.RecordType.AppActivity.ordinal())
                {
                    TrackingAppActiveRecord activeRecord = (TrackingAppActiveRecord)json.ToObject(activityRecord.recordData,TrackingAppActiveRecord.class);

                    TrackUser trackUser = new TrackUser();
                    trackUser.CustomerID = activeRecord.memberId;
                    trackUser.Operation = activeRecord.type;
                    // The club ID is always sent as 0 for these events.
                    trackUser.ClubID = 0;
                    trackUser.IsNetworkConnected = activeRecord.networkConnecion;
                    // The event time is formatted as month-day-year with a 12-hour clock and an
                    // AM/PM marker, so a quarter past two in the afternoon ends in "2:15:00 PM".
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a");
                    trackUser.EventDateTime = simpleDateFormat.format(activeRecord.dt);
                    trackUser.IsLoggedIn = activeRecord.loggedIn;

                    Boolean result = new TrackingLib().UploadUserTrackingData(App.AppContext(),trackUser);

                    // Deleting only on a true result keeps failed uploads for retry by a later
                    // run.
                    if(result)
                        trackingDBOpenHelper.Delete(activityRecord.id);
                }
                else if(activityRecord.recordType == TrackingDBOpenHelper.RecordType.MessageStatus.ordinal())
                {
                    MessageResponse messageStatus = (MessageResponse)json.ToObject(activityRecord.recordData,MessageResponse.class);
                    boolean result = new TrackingLib().UploadMessageResponse(App.AppContext(),messageStatus);

                    if(result)
                        trackingDBOpenHelper.Delete(activityRecord.id);
                }
                else if(activityRecord.recordType == TrackingDBOpenHelper.RecordType.AppError.ordinal())
                {
                    // Error records are decoded with the same record class as activity records,
                    // adding its Details field to the upload.
                    TrackingAppActiveRecord activeRecord = (TrackingAppActiveRecord)json.ToObject(activityRecord.recordData,TrackingAppActiveRecord.class);

                    TrackError trackError = new TrackError();
                    trackError.CustomerID = activeRecord.memberId;
                    trackError.Operation = activeRecord.type;
                    trackError.ClubID = 0;
                    trackError.IsNetworkConnected = activeRecord.networkConnecion;
                    trackError.Details = activeRecord.Details;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a");
                    trackError.EventDateTime = simpleDateFormat.format(activeRecord.dt);
                    trackError.IsLoggedIn = activeRecord.loggedIn;

                    boolean result = new TrackingLib().UploadAppErrorTrack(App.AppContext(),trackError);

                    if(result)
                        trackingDBOpenHelper.Delete(activityRecord.id);
                }
                } catch (Exception ex) {
                    Log.e("TrackingUploadService", "Failed to upload tracking record " + activityRecord.id, ex);
                }
            }
        } catch (Exception ex) {
            // Reached when loading the records fails; nothing is uploaded or deleted in that case.
            Log.e("TrackingUploadService", "Tracking upload pass failed", ex);
        }
    }
}
