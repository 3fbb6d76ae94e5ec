/*
 * Keeps the bundled workout-log database current by downloading a fresh copy when the server
 * reports a newer one. run asks for the version at App.URL_WorkoutlogDB and parses it into
 * VersionInfo. It then compares the version's RetrievedDate with the millisecond time kept in
 * preferences. Only when the server copy is newer does it call DownloadClubsDB. DownloadClubsDB
 * downloads and unzips the file, validates it, and swaps it in for the live database. The stored
 * version changes only after DownloadClubsDB reports success, so a failed attempt is retried on
 * the next run.
 */
package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.App;
import com.g2.lib.G2Http;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.VersionInfo;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;

import java.io.File;
import java.util.Date;

public class DownloadWorkoutLogDBService implements Runnable {
    /**
     * Handed to G2Http.DownloadFile together with the zip URL and the target path.
     */
    public static String DownloadClubDb_BroadcastProgress = "laf_DownloadWorkoutLogDB_BroadcastProgress";
    boolean highPriority = false;
    Context context= App.AppContext();

    public DownloadWorkoutLogDBService() {
        this.highPriority = false;
    }

    public DownloadWorkoutLogDBService(boolean HighPriority) {
        if(HighPriority==true)
            this.highPriority=true;
    }


    public void run() {
        if (highPriority)
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        else
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        ApiCalls apiCalls = new ApiCalls();
        ApiCallResults apiCallResults;
        com.garrorex.api.VersionInfo versionInfo = new VersionInfo();


        try{
            apiCallResults = apiCalls.getCurrentDBVersion(App.URL_WorkoutlogDB);

            // A failed version check ends the run quietly, and nothing is downloaded.
            if(apiCallResults.Success == false) {
                return;
            }
        }
        catch (Exception ex){
            Log.d("krg", "DownloadWorkoutLogDBService: " + ex.getLocalizedMessage());
            return;
        }


        try {
            versionInfo = new Gson().fromJson(apiCallResults.Data.toString(), com.garrorex.api.VersionInfo.class);
        }
        catch (Exception ex){
            // Version data that cannot be parsed also ends the run, without logging.
            return;
        }

        try {


            Date getDatabaseDate = com.garrorex.lib.Lib.parseISODate(versionInfo.RetrievedDate);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());

            // With the default of 0, any server date after 1970 counts as newer, so a first run
            // downloads.
            long localDbDate = prefs.getLong("workoutlog.db_version", 0);

            // Equal times skip the download; for example, stored 1000 and server 2000 ms triggers
            // it.
            if (getDatabaseDate.getTime() > localDbDate) {
                boolean dbSuccess = DownloadClubsDB(context);
                if (dbSuccess) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putLong("workoutlog.db_version", getDatabaseDate.getTime());

                    editor.apply();
                }

            }
        }
        catch (Exception ex){
            Log.d("krg", "DownloadWorkoutLogDBService: " + ex.getLocalizedMessage());
        }

    }


    public boolean DownloadClubsDB(Context context) {
        G2Http g2http = new G2Http(context);
        Boolean success = true;
        String URLzip = App.URL_WorkoutlogDB;
        String fileNameZip = App.WorkoutlogDB_NameInDownloadZip;
        // The database inside the zip shares the zip's base name; for example, a.zip holds a.db.
        String fileNameDb = fileNameZip.replace(".zip",".db");

        String localpath = context.getFilesDir().getPath() + "/temp";
        // The name x only serves to get a path inside the app's database directory, whose parent
        // is that directory.
        String dbDirPath = context.getDatabasePath("x").getParent();

        try {
            new File(localpath).mkdirs();
            if (g2http.DownloadFile(URLzip, "temp/" + fileNameZip, DownloadClubDb_BroadcastProgress).HttpSuccess) {
                Util util = new Util();
                String result = util.unzip(context, localpath + "/" + fileNameZip, localpath);
                // unzip returns an empty string on success; any returned text counts as failure
                // and leaves the live database untouched.
                if (result.length() > 0)
                    success = false;
                else {
                    WorkoutLogDBOpenHelper db = new WorkoutLogDBOpenHelper(context, localpath, fileNameDb);
                        // Validation runs on the downloaded copy in temp before the live file is
                        // touched.
                        success = db.validate();

                    if (success) {

                        db.closeDb();

                        WorkoutLogDBOpenHelper controlDb = WorkoutLogDBOpenHelper.getInstance(context);

                        // The live database is closed before its file is renamed away.
                        controlDb.closeDb();

                        //copy over current database

                        util.copyFile(localpath + "/" + fileNameDb, dbDirPath + "/" + fileNameDb);

                        File CurrentClubDb = new File(controlDb.DATABASE_PATH);
                        File CurrentWorkoutLogDb_Save = new File(controlDb.DATABASE_PATH + "_save");

                        // The live file is kept as a _save backup until the new file is in place.
                        CurrentClubDb.renameTo(CurrentWorkoutLogDb_Save);

                        File newFile = new File(dbDirPath + "/" + fileNameDb);
                        boolean renamed = newFile.renameTo(CurrentClubDb);

                        // After a successful rename, the backup and both temp files are deleted;
                        // otherwise the backup is renamed back, so the old database stays in use.
                        if (renamed) {
                            CurrentWorkoutLogDb_Save.delete();
                            File downloadZip = new File(localpath + "/" + fileNameZip);
                            downloadZip.delete();

                            File downloadDb = new File(localpath + "/" + fileNameDb);
                            downloadDb.delete();

                        } else {
                            CurrentWorkoutLogDb_Save.renameTo(CurrentClubDb);
                        }
                        // the helpers share one connection, last left on the closed download
                        controlDb.open();
                    }


                }
            }
            else
                success = false;

        } catch (
                Exception e) {
            success = false;
            Log.d("krg", "DownloadWorkoutLogDBService: " + e.getLocalizedMessage());

        }
        // Returns false when the download, unzip or validation fails, or when an exception is
        // thrown.
        return success;
    }
}
