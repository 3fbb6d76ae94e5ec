/*
 * Pulls a personal-training calendar window and the customer's workout lists from the API on a
 * worker thread, and stores them in the local workout database. run sets the thread priority and
 * calls DownloadWorkout. DownloadWorkout does nothing without a connection. Otherwise it takes its
 * start date from the saved last-check time, or from 180 days back, and fetches both data sets.
 * DownloadWorkoutData parses and inserts the workouts, with Gson conversion done through toObject.
 * When DownloadWorkout ends, a local broadcast with ACTION_RESP goes out whatever the outcome, so
 * listeners can reload.
 */
package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.api.CalendarDateRange;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService implements Runnable {
    /**
     * When true, run raises the worker thread to foreground priority; otherwise the thread runs at
     * background priority.
     */
    boolean highPriority = false;
    /**
     * When true, checkIfToRefresh returns true, so a recent last-check time no longer holds back
     * the download.
     */
    boolean force = false;
    /**
     * Read when the object is built; DownloadWorkout fetches the application context again before
     * using it.
     */
    Context context= App.AppContext();
    /**
     * Action of the local broadcast sent at the end of DownloadWorkout.
     */
    public final static String ACTION_RESP = "com.garrorex.workoutjournal.intent.DOWNLOADPT";
    Handler mHandler;

    /**
     * Leaves both flags false, so the job runs at background priority and the refresh interval is
     * honoured.
     */
    public DownloadService(){
    }

    public DownloadService(boolean HighPriority, boolean Force) {
        force=Force;
        if (HighPriority)
            this.highPriority=true;
    }


    public void run() {
        try {
            if (highPriority) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            } else {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }
            // DownloadWorkout catches its own failures, so this catch sees errors from
            // setThreadPriority and from the broadcast.
            DownloadWorkout();
        } catch (Exception e) {
            Log.d("la", e.getMessage());
        }
    }

    private void DownloadWorkout(){
        try {
            // ConnectionState returns -1 when there is no connection; nothing is then fetched, but
            // the broadcast below still goes out.
            if(Lib.ConnectionState()!=-1) {
                context = App.AppContext();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                String FromDate="";
                boolean fetchPTCalendar=true;

                if(fetchPTCalendar) {
                    // The saved value is the server time written by SaveLastPTRefresh; the empty
                    // default means no run has yet fully succeeded.
                    FromDate = prefs.getString("PTCalendar_LastCheck", "");
                    SimpleDateFormat workoutDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    if (FromDate.equals("")) {
                        Calendar c = Calendar.getInstance();
                        // On a first run the window starts 180 days back, so about six months of
                        // history is loaded.
                        c.add(Calendar.DATE, (-180));
                        FromDate = workoutDateFormat.format(c.getTime());
                        fetchPTCalendar = true;
                    } else {
                        // With a saved time, the fetch happens only when force is set or more
                        // minutes than the configured frequency have passed.
                        fetchPTCalendar = checkIfToRefresh(FromDate);
                    }

                    if (fetchPTCalendar) {
                        Calendar c = Calendar.getInstance();
                        // The window ends 14 days ahead, so upcoming sessions are included.
                        c.add(Calendar.DATE, 14);
                        String EndDate = workoutDateFormat.format(c.getTime());

                        CalendarDateRange dateRange = new CalendarDateRange();
                        dateRange.FromDate = FromDate;
                        dateRange.EndDate = EndDate;
                        ApiCalls apiCalls = new ApiCalls();

                        // Both calls use the same FromDate; the workout call runs even if the
                        // calendar call fails.
                        ApiCallResults apiCallResults = apiCalls.GetPTCalendarUpdates(dateRange);
                        ApiCallResults WorkoutApiCallResults = DownloadWorkoutData(FromDate);

                        WorkoutDataOpenHelper wdb = WorkoutDataOpenHelper.getInstance(App.AppContext());
                        // Future PT entries are cleared only after a successful calendar call, and
                        // before DataSync below, so the freshly synced rows are not removed by
                        // this delete.
                        if (apiCallResults.Success)
                            wdb.DeleteFuturePT();

                        // The last-check time is saved only if both calls succeeded. This moves the
                        // start of the next window forward.
                        if (apiCallResults.Success && WorkoutApiCallResults.Success)
                            SaveLastPTRefresh();
                        if (apiCallResults.Success) {
                            SyncDataResults syncDataResults = (SyncDataResults) apiCallResults.Data;
                            // An empty or missing sync list leaves the cleared future entries
                            // empty.
                            if (syncDataResults != null && syncDataResults.syncData != null && syncDataResults.syncData.size() > 0) {
                                wdb.DataSync(syncDataResults.syncData);
                            }
                        }
                    }
                }
            }



        } catch (Exception e) {
            // String.valueOf turns a null exception message into text before it reaches Log.d.
            Log.d("la", String.valueOf(e.getMessage()));
        }
        // This call sits outside the try, so listeners hear that the run ended even after an
        // exception or when there was no connection.
        broadcast();
    }


    /**
     * Parses four arrays from the response and inserts them into the database. Inserts happen only
     * after all four arrays parse. A missing array or bad item aborts every insert, and the
     * returned API result is then marked as failed.
     */
    private ApiCallResults DownloadWorkoutData(String FromDate){
        ApiCalls apiCalls = new ApiCalls();
        ApiCallResults apiCallResults;
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        lib.GetUser(App.AppContext());

        // FromDate is either the yyyy-MM-dd default from a first run or the saved server-time
        // string, passed on unchanged.
        apiCallResults = apiCalls.GetCustomerWorkoutLists(FromDate);
        ArrayList<WorkoutActivity> workoutActivities =new ArrayList<WorkoutActivity>();
        ArrayList<WorkoutResponse> workoutResponses =new ArrayList<WorkoutResponse>();
        ArrayList<WorkoutSet> workoutSets = new ArrayList<WorkoutSet>();
        ArrayList<Workout> workouts = new ArrayList<Workout>();
        if (apiCallResults.Success) {
            try {
                JSONObject obj = new JSONObject((String) apiCallResults.Data);
                JSONArray activities = obj.getJSONArray("workoutActivities");
                for (Integer aa = 0; aa < activities.length(); aa++) {
                    // toObject does not throw on a bad item; it falls back to a default instance,
                    // so that item is still added.
                    workoutActivities.add((WorkoutActivity) toObject(activities.getJSONObject(aa).toString(), WorkoutActivity.class));
                }

                JSONArray responses = obj.getJSONArray("workoutResponses");
                for (Integer aa = 0; aa < responses.length(); aa++) {
                    workoutResponses.add((WorkoutResponse) toObject(responses.getJSONObject(aa).toString(), WorkoutResponse.class));
                }

                JSONArray sets = obj.getJSONArray("workoutSets");
                for (Integer aa = 0; aa < sets.length(); aa++) {
                    workoutSets.add((WorkoutSet) toObject(sets.getJSONObject(aa).toString(), WorkoutSet.class));
                }

                JSONArray workout = obj.getJSONArray("workouts");
                for (Integer aa = 0; aa < workout.length(); aa++) {
                    Workout item = (Workout) toObject(workout.getJSONObject(aa).toString(), Workout.class);
                    // The 1900-01-01 midnight value is stored as an empty string rather than as a
                    // date.
                    if("1900-01-01 00:00:00".equals(item.StartDate))
                        item.StartDate="";
                    if("1900-01-01 00:00:00".equals(item.EndDate))
                        item.EndDate="";
                    workouts.add(item);
                }

                // Inserts start only after all four arrays have parsed; an exception during any
                // insert also marks the result as failed, which keeps SaveLastPTRefresh from
                // running.
                WorkoutDataOpenHelper wdb = WorkoutDataOpenHelper.getInstance(context);
                wdb.InsertWorkouts(workouts);
                wdb.InsertWorkoutActivities(workoutActivities);
                wdb.InsertWorkoutSets(workoutSets);
                wdb.InsertWorkoutResponse(workoutResponses);
            }
            catch (Exception e){
                apiCallResults.Success = false;
            }
        }
        return apiCallResults;
    }


    private boolean checkIfToRefresh(String LastCheck){
        if(force)
            return true;
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        AppLib appLib = new AppLib();
        int frequency = appLib.GetFrequency("Workout_CheckForReservationsFrequency", context);

        Date LastCheckDate = Lib.getDateFromAPIDate(LastCheck);

        Calendar calLastCheck = Calendar.getInstance();
        calLastCheck.setTime(LastCheckDate);
        Calendar calCurrent = Calendar.getInstance();
        // The millisecond difference is truncated to whole seconds, then to whole minutes; for
        // example 5,399,000 ms becomes 5,399 s and then 89 minutes.
        long difference = calCurrent.getTimeInMillis() - calLastCheck.getTimeInMillis();
        int secondDifference = (int) (difference / 1000);
        int minutes = secondDifference / 60;

        // The check is strict: with a frequency of 60, a gap of 89 minutes refreshes, while
        // exactly 60 minutes does not.
        return (minutes>frequency);
    }

    private void broadcast(){
        Intent intent = new Intent();
        intent.setAction(ACTION_RESP);
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private void SaveLastPTRefresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Server time, not device time, becomes the start of the next window.
        editor.putString("PTCalendar_LastCheck", App.ServerTime());
        editor.apply();
    }


    /**
     * When Gson fails, returns a default instance of classofT; if that class cannot be
     * instantiated, returns a plain Object, and the caller's cast then throws.
     */
    public Object toObject(String json, Class<?> classofT){
        try{
            return (new Gson()).fromJson(json, classofT);
        }
        catch(Exception ex){
            try {
                return classofT.newInstance();
            } catch(Exception ex2) {
                return new Object();
            }
        }
    }

}
