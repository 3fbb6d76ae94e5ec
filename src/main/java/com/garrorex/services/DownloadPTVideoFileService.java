/*
 * Downloads one training video file into a PTVIDEOS folder under the app's files directory, as a
 * Runnable run on a worker thread. run sets the thread priority, counts itself in a shared run
 * counter, reads the video row by its numeric id and hands off to DownloadFile. DownloadFile
 * streams the chosen SD or HD link into a tmp_ file and sends local progress broadcasts on
 * ACTION_DONE. Once 100% is reached, it drops the id from the saved downloading map and renames
 * the file to the VideoID. The run counter and the pending-cancel list are static, shared by every
 * instance and guarded by the class lock, so cancelDownload can be called from any thread before
 * or during a download.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.lib.Util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPTVideoFileService implements Runnable {
    Context context;
    int videoId = 0;
    Util util;
    public static final String ACTION_DONE = "com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE";
    String videoQuality;
    int position = 0;
    PTVideo video;
    boolean highPriority = false;
    public static boolean stopDownloading=false;
    /**
     * Pending cancellations keyed by the video's VideoID string; the list is created on the first
     * cancel and is only read or changed under the class lock.
     */
    private static ArrayList<String> canceledUrl;
    public DownloadPTVideoFileService()
    {
        context = App.AppContext();
    }

    public DownloadPTVideoFileService(boolean highPriority,int videoid, int position, String videoQuality){
        context = App.AppContext();
        this.highPriority = highPriority;
        this.videoId = videoid;
        this.position = position;
        this.videoQuality = videoQuality;
    }

    /**
     * Number of run() calls currently between running(true) and running(false), across all
     * instances.
     */
    static int runCount;

    /**
     * Counts a download in or out; the clamp keeps an extra running(false) from driving the count
     * below zero, so isRunning stays false until the next running(true).
     */
    public static synchronized void running(boolean state) {
        if (state){
            ++runCount;
        }else{
            --runCount;
        }
        if (runCount < 0){
            runCount = 0;
        }
    }

    public static boolean isRunning() {
        synchronized(DownloadPTVideoFileService.class) {
            if (runCount <= 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Queues a cancel for the next consumeCancel check with the same VideoID. A cancel queued
     * while no download of that video is active stays queued and stops the next one at its first
     * check. Calling this twice queues two cancels, since each check removes only one entry.
     */
    public static synchronized void cancelDownload(String videoid){
        if(canceledUrl==null)
            canceledUrl = new ArrayList<>();
        canceledUrl.add(videoid);
    }

    private static synchronized boolean consumeCancel(String videoid){
        if(canceledUrl!=null && canceledUrl.contains(videoid)){
            canceledUrl.remove(videoid);
            return true;
        }
        return false;
    }

    private static void closeQuietly(Closeable c){
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        // Only the flag from the four-argument constructor selects foreground priority; the
        // no-argument constructor leaves it false, so those runs use background priority.
        if (this.highPriority == true){
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }else{
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
        // Counted before the database read, so isRunning already reports true while the video row
        // is looked up; DownloadFile catches its own exceptions, so the matching running(false) is
        // reached after it returns.
        running(true);
        PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(App.AppContext());
        video = db.getPTVideoInfo(videoId);
        DownloadFile();
        running(false);
    }



    private boolean DownloadFile() {
        try {

            // A missing video row, or a cancel queued before the start, ends the download without
            // opening a connection or sending any broadcast.
            if (video == null) return false;
            if(consumeCancel(video.VideoID)){
                return false;
            }

            String videoPath = context.getFilesDir().getPath() + "/PTVIDEOS";
            InputStream is = null;
            OutputStream output = null;
            try {
                File videoDir = new File(videoPath);
                if (!videoDir.exists()) {
                    videoDir.mkdir();
                }

                // Picks the link by exact match: only "HD" uses HDVideoLink, while "SD", null,
                // empty or any other value falls back to SDVideoLink.
                String url = video.SDVideoLink; // default video SD
                if (videoQuality != null && !videoQuality.equals("")) {
                    // use the HD link only when the quality is set to HD
                    if (!videoQuality.equals("SD") && !videoQuality.equals("HD"))
                    {
                        url = video.SDVideoLink;
                    }else if (videoQuality.equals("HD")) {
                        url = video.HDVideoLink;
                    }else if (videoQuality.equals("SD")) {
                        url = video.SDVideoLink;
                    }
                }

                URL u = new URL(url);
                URLConnection ucon = u.openConnection();
                ucon.connect();

                // A response with no Content-Length reports -1 here, and zero also ends the
                // attempt, because the percentage below divides by this size.
                long totalFileSize = ucon.getContentLength();
                long downloaded = 0;
                if (totalFileSize <= 0){
                    return false;
                }

                is = new BufferedInputStream(u.openStream());
                // Data goes to tmp_<VideoID> first, and any leftover file of that name is deleted;
                // the final name is only given by RenameFile after a complete download.
                String fileName = "tmp_" + video.VideoID;

                File file = new File(videoPath, fileName);
                if (file.exists()) {
                    file.delete();
                }

                output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                int count;
                String progress = "";
                String former_progress = progress;
                // Reads 1 KB chunks. The cancel check runs before each write, so a cancel stops
                // the download within one chunk and leaves the partial tmp_ file on disk.
                while ((count = is.read(data)) != -1) {

                    if(consumeCancel(video.VideoID)){
                        return false;
                    }
                    downloaded += count;
                    // The percentage is truncated, not rounded. With totalFileSize 2048, after
                    // 1023 bytes it is (1023/2048)*100 = 49.95, giving "49%", and after 1024 bytes
                    // it gives "50%". Once downloaded passes the size, the string stops changing.
                    if (downloaded <= totalFileSize) {
                        progress = (int) (((float) downloaded / (float) totalFileSize) * 100.0f) + "%";
                    }

                    output.write(data, 0, count);
                    // Broadcasts only when the text changes, so at most once per whole percent,
                    // and holds back "100%" so completion is announced by the steps below.
                    if (!progress.equals("100%")){
                        if (!former_progress.equals(progress)) {
                            Broastcast(progress);
                            former_progress = progress;
                        }
                    }
                }
                // When the server sends more bytes than announced, the loop never set "100%", so
                // it is forced and broadcast here and again after the rename. An exact match
                // reaches "100%" in the loop and is broadcast only after the rename. When fewer
                // bytes arrive, progress stays below 100% and the file keeps its tmp_ name, but
                // the method still returns true.
                if (downloaded > totalFileSize) {
                    progress = "100%";
                    Broastcast(progress);
                }

                // A cancel that arrives after the last chunk still takes effect: the tmp_ file is
                // left unrenamed and false is returned.
                if(consumeCancel(video.VideoID)){
                    return false;
                }
                output.flush();
                output.close();
                is.close();

                if (progress.equals("100%")) {
                    //remove video from the saved PTVIDEO_DOWNLOADINGVIDEOID list
                    util = new Util();
                    // The saved map is keyed by the video's numeric ID. Its value, when present,
                    // replaces position, so the final broadcast carries the position stored in
                    // that map.
                    HashMap<Integer, Integer> downloadingVideos = (HashMap<Integer, Integer>) util.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
                    if (downloadingVideos != null) {
                        if (downloadingVideos.containsKey(video.ID)) {
                            position = (int) downloadingVideos.get(video.ID);
                            downloadingVideos.remove(video.ID);
                            util.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", downloadingVideos);
                        }
                    }
                    // The 100% broadcast follows the rename whatever the rename returns.
                    RenameFile(videoPath);
                    Broastcast(progress);
                }
                Log.d("krg", "DownloadPTVideoFileService: ID = " + videoId + " complete");
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // On early returns and exceptions the streams are closed here; on the success path
                // they were already closed above, and a second close has no effect on these stream
                // types.
                closeQuietly(output);
                closeQuietly(is);
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Each broadcast carries the progress text, the current position and the video's numeric ID,
     * so receivers can tell concurrent downloads apart; it reads video, which DownloadFile has
     * already checked for null.
     */
    private void Broastcast(String progress) {
        Log.d("krg", "DownloadPTVideoFileService: Broadcast progress = " + progress);
        Intent intent = new Intent();
        intent.putExtra("PTVIDEO_DOWNLOADPROGRESS", progress);
        intent.setAction(ACTION_DONE);
        intent.putExtra("PTVIDEO_POSITION", position);
        intent.putExtra("VideoID",video.ID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Replaces any existing file named by the VideoID with the tmp_ file; returns false when the
     * tmp_ file is absent, the rename fails or an exception occurs.
     */
    private boolean RenameFile(String filePath) {
        try {
            String fileName = "tmp_" + video.VideoID;
            String newFileName = video.VideoID;
            File oldfile = new File(filePath, fileName);
            File newfile = new File(filePath, newFileName);
            if (newfile.exists()) {
                newfile.delete();
            }
            if (oldfile.exists()) {
                return oldfile.renameTo(newfile);

            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
