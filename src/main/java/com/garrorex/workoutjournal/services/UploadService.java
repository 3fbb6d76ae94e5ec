/*
 * Sends locally saved data that is not yet uploaded to the API, on a worker thread. run sets the
 * thread priority and uploads questionnaire responses through UploadProfile, unless
 * UploadWorkoutOnly is set. It then uploads workouts. Each item goes up in its own request and is
 * flagged in its local database only after the server accepts it.
 */
package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.api.WlqResponse;
import com.garrorex.workoutjournal.api.WlqResponseArray;
import com.garrorex.workoutjournal.api.WlqResponseData;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutActivity;
import com.garrorex.workoutjournal.api.WorkoutLogArray;
import com.garrorex.workoutjournal.api.WorkoutResponse;
import com.garrorex.workoutjournal.api.WorkoutSet;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class UploadService implements Runnable {
    public final static String ACTION_RESP = "com.garrorex.workoutournal.intent.UPLOADPROFILE";
    boolean highPriority = false;
    Context context= App.AppContext();
    /**
     * When true, run skips UploadProfile and sends workouts only.
     */
    boolean UploadWorkoutOnly;

    public UploadService(){
    }
    public UploadService(boolean HighPriority, boolean uploadWorkoutOnly){
        if (HighPriority)
            this.highPriority=true;
        UploadWorkoutOnly=uploadWorkoutOnly;
    }

    public void run() {
        try{
            if(highPriority)
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            else
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if(UploadWorkoutOnly==false)
                UploadProfile();
            // Workouts go after the profile; both calls share one try, so an exception in
            // UploadProfile skips the workouts.
            UploadWorkouts();



        }
        catch (Exception e){
            Log.d("la",String.valueOf(e.getMessage()));
        }
    }

    private void UploadWorkouts() {
        WorkoutDataOpenHelper wdh = WorkoutDataOpenHelper.getInstance(context);
        ArrayList<Workout> workouts = wdh.SelectWorkoutsToUpload();

        WorkoutLogArray workoutLogs = new WorkoutLogArray();
        ArrayList<WorkoutSet> workoutSets = new ArrayList<WorkoutSet>();
        ArrayList<WorkoutResponse> workoutResponses = new ArrayList<WorkoutResponse>();

        Integer FailCount=0;

        if(workouts.size()>0){
            for(Workout workout:workouts){
                workoutLogs = new WorkoutLogArray();
                workoutSets = new ArrayList<WorkoutSet>();
                workoutResponses = new ArrayList<WorkoutResponse>();
                // Each request carries one workout, with its activities, sets and responses
                // flattened out of the nested lists.
                workoutLogs.workouts.add(workout);
                workoutLogs.workoutActivities = workout.WorkoutActivities;
                for (WorkoutActivity workoutActivity:workoutLogs.workoutActivities ) {
                    // Sets are gathered from the activities and responses from the sets, so a
                    // workout's whole tree goes in one call.
                    workoutSets.addAll(workoutActivity.WorkoutSets);
                }
                workoutLogs.workoutSets = workoutSets;
                for(WorkoutSet set:workoutSets){
                    workoutResponses.addAll(set.WorkoutResponses);
                }
                workoutLogs.workoutResponses = workoutResponses;

                boolean success=true;
                ApiCalls apiCalls = new ApiCalls();
                ApiCallResults apiCallResults = apiCalls.SaveCustomerWorkoutLists(workoutLogs);

                success= apiCallResults.Success;
                if (success==true) {
                    // Only workouts the server accepted get their upload flag updated.
                    wdh.UpdateUploadFlag(workout);
                }else{
                    FailCount++;
                    // The count is of total failures, not consecutive ones; for example, fail,
                    // succeed, fail, fail stops after the fourth workout.
                    if(FailCount>=3)
                        break;
                }
            }
            // Runs whenever there were workouts to send, even if every request failed.
            SaveLastUploadTime();
        }
    }

    private void SaveLastUploadTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as device time, formatted for the API.
        editor.putString("WORKOUT_LASTUPLOADTIME", Lib.formateDateForAPI(Calendar.getInstance().getTime()));
        editor.apply();
    }

    private void UploadProfile(){
        QuestionResponseDBOpenHelper qdbh = QuestionResponseDBOpenHelper.getInstance(context);

            ArrayList<WlqResponse> wlqResponses = qdbh.SelectAllResponsesToUpload();

        if(wlqResponses.size()>0){
            ArrayList<WlqResponse> wlqResponseList = new ArrayList<>();
            ApiCalls apiCalls = new ApiCalls();
            for(WlqResponse response: wlqResponses){
                WlqResponseArray wlqResponseArray = new WlqResponseArray();
                wlqResponseList = new ArrayList<>();
                wlqResponseList.add(response);
                wlqResponseArray.wlqResponses = wlqResponseList;
                // Each response is sent alone first, and its flag is set only on success.
                ApiCallResults apiCallResults = apiCalls.SaveWlqResponseLists(wlqResponseArray);
                if (apiCallResults.Success==true){
                    qdbh.UpdateWLQResponseUploadedFlag(response);
                }
                WlqResponseArray wlqResponseDataArray = new WlqResponseArray();
                wlqResponseDataArray.wlqResponseDatas = response.ResponseDatas;
                // The response's data rows go in a second request whether or not the first
                // succeeded; on success they are all flagged together.
                apiCallResults = apiCalls.SaveWlqResponseLists(wlqResponseDataArray);
                if(apiCallResults.Success==true){
                    for(WlqResponseData data:response.ResponseDatas) {
                        qdbh.UpdateWLQResponseDataUploadedFlag(data);
                    }
                }
            }
        }
    }
}
