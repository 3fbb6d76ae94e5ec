/*
 * Starts the app's background jobs on new threads when a connection is available. The banner,
 * profile and upload jobs get a fresh thread on each call. The workout download keeps one static
 * thread, so only one download runs at a time.
 */
package com.garrorex.workoutjournal.services;

import android.util.Log;

import com.garrorex.lib.Lib;
import com.garrorex.services.DownloadBannersService;
import com.garrorex.services.DownloadCustomerProfileService;

public class ServiceUtil{
    /**
     * Shared by all DownLoadWorkout calls; it is replaced only after it has terminated.
     */
    public static Thread threadDownloadWorkout;

    public void downloadBanners(boolean HighPriority){
        if(Lib.ConnectionState()!=-1) {
            DownloadBannersService downloadBannerService = new DownloadBannersService(HighPriority);
            Thread downloadBannerThread = new Thread(downloadBannerService);
            // A thread that was just created is never alive, so this check passes and each call
            // starts its own job.
            if (!downloadBannerThread.isAlive()) {
                downloadBannerThread.start();
            }
        }
    }


    public void getCustomerProfile(boolean HighPriority){
        if(Lib.ConnectionState()!=-1) {
           DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(HighPriority);
            Thread downloadworkoutcriteriathread = new Thread(downloadCustomerProfileService);
            if (!downloadworkoutcriteriathread.isAlive()) {
                downloadworkoutcriteriathread.start();
            }
        }
    }

    public void uploadWorkoutAndProfile(boolean HighPriority, boolean UploadWorkoutOnly){

        if(Lib.ConnectionState()!=-1) {
            UploadService uploadService = new UploadService(HighPriority, UploadWorkoutOnly);
            Thread uploadThread;
            uploadThread = new Thread(uploadService);
            if (!uploadThread.isAlive()) {
                uploadThread.start();
            }
        }

    }

    /**
     * Synchronized so that two callers cannot both replace and start the thread. If a download is
     * already running, this call's HighPriority and Force are dropped; for example, a forced
     * request made during a background run does not trigger a second fetch.
     */
    public synchronized static void DownLoadWorkout(boolean HighPriority, boolean Force){

        Log.d("krg", "ServiceUtil: DownloadWorkout");

        if(threadDownloadWorkout==null) {
            DownloadService downloadService = new DownloadService(HighPriority,Force);
            threadDownloadWorkout = new Thread(downloadService);
        }
        try{
            if(threadDownloadWorkout.getState() == Thread.State.TERMINATED){
                DownloadService downloadService = new DownloadService(HighPriority,Force);
                threadDownloadWorkout = new Thread(downloadService);
            }

            if(!threadDownloadWorkout.isAlive()) {
                threadDownloadWorkout.start();
            }
        }
        catch (Exception ex){
            Log.d("krg", "DownLoadWorkout start error: " + ex.getMessage());
        }
    }
}
