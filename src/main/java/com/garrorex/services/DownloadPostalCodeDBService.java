/*
 * Fetches the postal code database on a worker thread with a more favorable priority by calling
 * AppUtil.getPostalCodeDB with the forceDownload flag, which only the one-argument constructor
 * sets and which is false otherwise; no broadcast is sent here.
 */
package com.garrorex.services;

import android.content.Context;

import com.App;
import com.garrorex.app.AppUtil;

class DownloadPostalCodeDBService implements Runnable {
    Context context;
    public static final String ACTION_RESP_DATABASE = "com.garrorex.DownloadPostalCodeDBService.intent.DOWNLOAD_COMPLETE";

    boolean forceDownload = false;
    public DownloadPostalCodeDBService()
    {
        context = App.AppContext();
    }
    public DownloadPostalCodeDBService(boolean dport)
    {
        context = App.AppContext();
        forceDownload = dport;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
       AppUtil appUtil = new AppUtil();
       appUtil.getPostalCodeDB(App.AppContext(),forceDownload);
    }
}
