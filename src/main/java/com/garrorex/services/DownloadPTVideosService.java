/*
 * Syncs training-video data from the server into the local video database and fetches the category
 * images, icons and video thumbnails the new rows refer to. onStartCommand starts a background
 * thread that claims the static isRunning flag under the class lock, so one sync runs at a time,
 * then calls DownLoadData and stops the service. DownLoadData needs a connection and a logged-in
 * user, and it skips the server call until the club's refresh interval has passed since the stored
 * sync time. Each stage is reported with local broadcasts. The new server time is stored in
 * preferences only after all items are processed, and CleanVideoFiles then deletes video files
 * whose ids are not listed.
 */
package com.garrorex.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DownloadPTVideosService extends Service {
    private static final String TAG = "DownloadPTVideoService";
    private final IBinder mBinder = new LocalBinder();
    public static final String ACTION_DATAREADY = "com.garrorex.DownloadPTVideosService.intent.DATAREADY";
    public static final String ACTION_ICONREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_ICONREADY";
    public static final String ACTION_IMAGEREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_IMAGEREADY";
    public static final String ACTION_THUMBNAILREADY = "com.garrorex.DownloadPTVideosService.intent.ACTION_THUMBNAILREADY";
    /**
     * Shared by every service instance; it is tested and set together inside the class lock in the
     * worker thread, while the unlocked test in onStartCommand only avoids starting a thread that
     * could not claim it.
     */
    public static volatile boolean isRunning;
    PTVideoDBOpenHelper db;

    public DownloadPTVideosService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while a sync is running starts no thread; START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        if (isRunning == false) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    boolean claimed = false;
                    // Two threads started close together may both pass the first check; only the
                    // one that still finds the flag false here runs the sync, and the other just
                    // calls stopSelf.
                    synchronized (DownloadPTVideosService.class) {
                        if (isRunning == false) {
                            isRunning = true;
                            claimed = true;
                        }
                    }
                    if (claimed) {
                        DownLoadData();
                        // Cleared on every return path of DownLoadData, including the early ones
                        // that already call stopSelf.
                        isRunning = false;
                    }
                    stopSelf();
                }
            };
            new Thread(task).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    /**
     * Lets a client bound in the same process get this service instance straight from the binder
     * that onBind returns.
     */
    public class LocalBinder extends Binder {
        public DownloadPTVideosService getService() {
            return DownloadPTVideosService.this;
        }
    }

    private void DownLoadData() {
        Lib lib = new Lib();
        db = PTVideoDBOpenHelper.getInstance(App.AppContext());
        // A ConnectionState of -1 counts as no connection; in that case, or with no logged-in
        // user, nothing is fetched and the stored sync time is unchanged.
        if (com.garrorex.lib.Lib.ConnectionState() != -1) {
            // check user
            if (lib.IsUserLoggedIn(App.AppContext())) {

                // check Refresh time
                ClubDBOpenHelper clubdb = ClubDBOpenHelper.getInstance(App.AppContext());
                // The refresh time is in minutes and becomes milliseconds: 15 minutes gives 15 *
                // 60 * 1000 = 900000.
                int refreshTime = clubdb.GetPTVideoRefreshtime() * 60 * 1000;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                final String default_time = "2000-01-01T01:01:00.000000Z";
                // The stored time is both sent to the server as the point to fetch changes from
                // and, as UTC milliseconds, used for the refresh-interval test; before the first
                // sync the default time is used.
                String lastSynctime = sharedPref.getString("lastProcessed_ptvideos", default_time);
                String currentTime = default_time;
                Date lastsyncUTC = com.garrorex.lib.Lib.ConvertStringToUTCDate(lastSynctime);
                long lastsyncMillis = lastsyncUTC.getTime();
                long lastupdatetime = 0;
                try {
                    if (db == null) {
                        db = new PTVideoDBOpenHelper(App.AppContext());
                    }
                    // With an empty video table, the last sync is treated as time zero, so the
                    // interval test always passes, and the default time is sent so the server
                    // returns everything. If this block throws, lastupdatetime stays 0 and
                    // currentTime stays the default, giving the same full fetch.
                    if (db.HaveData() == false) {
                        lastsyncMillis = 0;
                        currentTime = default_time;
                    } else {
                        currentTime = lastSynctime;
                    }
                    lastupdatetime = lastsyncMillis;
                } catch (Exception ex) {

                }
                Calendar cal = Calendar.getInstance();
                long currentTimeMillis = cal.getTimeInMillis();

                // The absolute difference also counts a stored time in the future. For example, a
                // 30-minute refresh time is 1800000 ms; a last sync 10 minutes ago gives 600000,
                // so no request is made and the rest of this method is skipped.
                long intervaltime = Math.abs(lastupdatetime - currentTimeMillis);

                if (intervaltime >= refreshTime) {
                    // A failed call ends the run without touching the database or the stored sync
                    // time, so the next run asks from the same time again.
                    ApiCallResults result = lib.GetPTVideoUpdates2(this, currentTime);
                    if (result.Success == false) {
                        stopSelf();
                        return;
                    }
                    SyncDataResults data = null;
                    try {
                        data = ((SyncDataResults) result.Data);
                        if (data != null) {
                            if (data.syncData != null) {
                                // Changes are written to the database before ratings are
                                // requested. Ratings are fetched even when the result holds no
                                // data, and only then does a missing result or sync list end the
                                // run, with no broadcast and no new sync time.
                                db.DataSync(data.syncData);
                            }
                        }
                        // get Rating
                        lib.GetPTVideoRatings(this);

                        if (data == null) {
                            stopSelf();
                            return;
                        }
                        if (data.syncData == null) {
                            stopSelf();
                            return;
                        }
                    } catch (Exception ex) {
                        stopSelf();
                        return;
                    }

                    // Sent once the database holds the new rows, before any image, icon or
                    // thumbnail file is fetched.
                    Broastcast(ACTION_DATAREADY);

                    SyncData item;
                    JSONObject jsonObject;
                    boolean haveIconChange = false;
                    boolean haveImageChange = false;
                    boolean haveThunmbChange = false;
                    int changedCount = 0;
                    // get Category Image and Thunbail files
                    for (int i = 0; i < data.syncData.size(); i++) {
                        try {
                            item = data.syncData.get(i);
                            new Json();
                            if (item.table.equalsIgnoreCase("category") || item.table.equalsIgnoreCase("video")) {
                                try {
                                    // Item data is JSON; a missing key or malformed JSON throws
                                    // and goes to the catch below, so the rest of that item is
                                    // skipped.
                                    jsonObject = new JSONObject(item.data);

                                    if (item.table.equalsIgnoreCase("category")) {
                                        if (item.action.equalsIgnoreCase("a")) {
                                            String imageUrl = jsonObject.getString("Image");
                                            String iconUrl = jsonObject.getString("Icon");
                                            if (imageUrl.length() > 0) {
                                                String imagePath = lib.GetTrainingCategoryImage(App.AppContext(), imageUrl);
                                                if (imagePath.length() > 0) {
                                                    db.UpdateCategoryImage(jsonObject.getInt("CategoryID"), imagePath);
                                                    haveImageChange = true;
                                                    changedCount++;
                                                }
                                            }
                                            if (iconUrl.length() > 0) {
                                                String iconPath = lib.GetTrainingCategoryIcon(App.AppContext(), iconUrl);
                                                if (iconPath.length() > 0) {
                                                    db.UpdateCategoryIcon(jsonObject.getInt("CategoryID"), iconPath);
                                                    haveIconChange = true;
                                                    changedCount++;
                                                }
                                            }
                                        }
                                    } else if (item.table.equalsIgnoreCase("video")) {
                                        if (item.action.equalsIgnoreCase("a")) {
                                            String thumbUrl = jsonObject.getString("VideoThumbnail");
                                            if (thumbUrl.length() > 0) {
                                                String thumbPath = lib.GetTrainingVideoThumbnail(App.AppContext(), thumbUrl);
                                                if (thumbPath.length() > 0) {
                                                    db.UpdateVideoThumbnail(jsonObject.getInt("VideoID"), thumbPath);
                                                    haveThunmbChange = true;
                                                    changedCount++;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // a failed item skips the batch broadcast check
                                    continue;
                                }
                            }
                            // Broadcasts in batches. Once more than 20 files have been stored,
                            // each kind that changed since the last batch is announced and the
                            // counters reset. For example, 25 new thumbnails give one
                            // THUMBNAILREADY after the 21st and another after the loop for the
                            // last 4.
                            if (changedCount > 20) {
                                if (haveIconChange) {
                                    Broastcast(ACTION_ICONREADY);
                                    haveIconChange = false;
                                }
                                if (haveImageChange) {
                                    Broastcast(ACTION_IMAGEREADY);
                                    haveImageChange = false;
                                }
                                if (haveThunmbChange) {
                                    Broastcast(ACTION_THUMBNAILREADY);
                                    haveThunmbChange = false;
                                }
                                changedCount = 0;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // Announces the rest of the last, partial batch; the flags are only set
                    // together with a count increase, so a zero count means nothing is left to
                    // report.
                    if (changedCount > 0) {
                        if (haveIconChange) {
                            Broastcast(ACTION_ICONREADY);
                        }
                        if (haveImageChange) {
                            Broastcast(ACTION_IMAGEREADY);
                        }
                        if (haveThunmbChange) {
                            Broastcast(ACTION_THUMBNAILREADY);
                        }
                    }

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    // Stored only after every item has been handled, so a run that returned
                    // earlier will request the same changes again next time.
                    editor.putString("lastProcessed_ptvideos", data.UTCServerTime);
                    editor.commit();
                    // Runs only after a sync reached this point, never when the refresh interval
                    // has not yet passed.
                    CleanVideoFiles();
                }
            }
        }
    }

    /**
     * Sends an intent with no extras, using the given message as its action, only within this
     * app's process through LocalBroadcastManager.
     */
    private void Broastcast(String msg) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Deletes files in the PTVIDEOS folder whose name, without its last extension, is not among
     * the video IDs the database returns for the audience ids saved in preferences. Names
     * containing tmp_ are kept, so a download still in progress in DownloadPTVideoFileService is
     * left alone. A null ID list deletes nothing.
     */
    private void CleanVideoFiles() {
        if (db == null) {
            db = PTVideoDBOpenHelper.getInstance(App.AppContext());
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        String videoAudienceIds = sharedPreferences.getString("PTVideo video audience ids", "");
        ArrayList<String> videoIDList = db.getPTVideoIDs(videoAudienceIds);
        if (videoIDList == null) {
            return;
        }
        String path = App.AppContext().getFilesDir().getPath() + "/PTVIDEOS";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                String filename = f.getName();
                // A name such as "12.mp4" is compared as "12"; pos > 0 keeps a name whose only dot
                // is its first character unchanged.
                int pos = filename.lastIndexOf(".");
                if (pos > 0)
                    filename = filename.substring(0, pos);
                if (videoIDList.contains(filename) == false) {
                    if (filename.contains("tmp_") == false) {
                        f.delete();
                    }
                }
            }
        }
    }
}
