/*
 * Fetches the workout log database on a worker thread with a more favorable priority through
 * AppUtil.getWorkoutLogDB, passing the forceDownload flag that only the one-argument constructor
 * sets, then sends a local ACTION_RESP_DATABASE broadcast.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AppUtil;

public class DownloadWorkoutLogDBService implements Runnable {
    Context context;
    public static final String ACTION_RESP_DATABASE = "com.garrorex.DownloadWorkoutLogDBService.intent.DOWNLOAD_COMPLETE";

    boolean forceDownload = false;
    public  DownloadWorkoutLogDBService(){
        context = App.AppContext();
    }
    public DownloadWorkoutLogDBService(boolean dport)
    {
        context = App.AppContext();
        forceDownload = dport;
    }
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        AppUtil appUtil = new AppUtil();
        appUtil.getWorkoutLogDB(App.AppContext(), forceDownload);
        // The broadcast is sent once getWorkoutLogDB returns and carries no result or extras, so
        // receivers learn only that the call finished.
        Broastcast();
    }

    private void Broastcast(){
        Intent intent = new Intent();
        intent.setAction(ACTION_RESP_DATABASE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
