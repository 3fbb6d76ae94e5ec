/*
 * Robolectric tests of downloading, playing, listing and deleting video 502 from the Strength
 * category list. `strength()` runs `PTVideoTest`'s sync, waits until video 502 is stored, and
 * opens the category; `row()` finds that video's drawn row. Download tests call `pacedVideo()`,
 * which points 502's SD link at a local `HttpServer`. That server hands out 1 KB blocks only below
 * `sendable`, so each test decides how far a download gets before it asserts. `stopVideoServer()`
 * runs after each test. The play and manage tests instead run `DownloadPTVideoFileService`
 * synchronously against the stub's own SD link.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.VideoPlayerService;
import com.garrorex.services.DownloadPTVideoFileService;
import com.garrorex.services.DownloadPTVideosService;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.garrorex.ptvideos.PTVideoTest.synced;
import static org.robolectric.Shadows.shadowOf;

/** A screen tall enough for the list to show the category's rows. */
@Config(qualifiers = "h2000dp")
public class PTVideoDownloadTest extends AppTest {

    /** The Strength category's list (video 502, "Bodyweight Strength", key grx-502), once the sync from the stub is over. */
    private static PTVideoListActivity strength() {
        synced();
        // Waits for both the stored row of video 502 and the end of the sync service. Otherwise
        // the list opened next could read a half-filled database.
        waitFor(() -> PTVideoDBOpenHelper.getInstance(context()).getPTVideoInfo(502) != null && !DownloadPTVideosService.isRunning);
        // CategoryID 1 is the category that `PTVideoTest` reaches by tapping the first row,
        // Strength.
        return list(new Intent(context(), PTVideoListActivity.class).putExtra("CategoryID", 1));
    }

    private static PTVideoListActivity list(Intent intent) {
        PTVideoListActivity a = Robolectric.buildActivity(PTVideoListActivity.class, intent).setup().get();
        // `row()` returns null until the list has drawn video 502's row, so this returns only once
        // the row can be tapped.
        waitFor(() -> row(a) != null);
        return a;
    }

    /** The list's on-screen row of video 502. */
    private static View row(PTVideoListActivity a) {
        // Only drawn children are scanned, not the whole adapter, which is why the class asks for
        // a 2000dp-tall screen.
        ListView list = a.findViewById(R.id.listview_videos);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vid = list.getChildAt(i).findViewById(R.id.textview_vid);
            // A row counts only when its video layout is visible and its `textview_vid` reads
            // "502"; rows whose video layout is hidden are skipped.
            if (list.getChildAt(i).findViewById(R.id.relativeLayout_Video).getVisibility() == View.VISIBLE
                    && "502".equals(vid.getText().toString())) return list.getChildAt(i);
        }
        // No drawn row matched, so callers such as `list` keep polling.
        return null;
    }

    private static File file(String name) {
        // Downloads are stored under PTVIDEOS in the app's files directory. The tests use
        // "grx-502" for the finished file and "tmp_grx-502" while it is being received.
        return new File(context().getFilesDir(), "PTVIDEOS/" + name);
    }

    /** Bytes of the video that the test's server may send so far: the test paces the download, not the machine. */
    private static volatile int sendable;
    private static HttpServer videoServer;

    /** Video 502's SD link leads to a server that sends the 8 KB file only as far as sendable lets it. */
    private static void pacedVideo() throws IOException {
        // Only the first KB may go out at first, so the list can be seen mid-download.
        sendable = 1024;
        // Port 0 on the loopback address lets the system choose a free port, which is read back
        // when the link is written.
        videoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so a handler sleeping in its wait loop
        // does not hold up other requests.
        videoServer.setExecutor(Executors.newCachedThreadPool());
        videoServer.createContext("/", ex -> {
            // Declares the full 8 KB length up front, so the client expects all 8192 bytes even
            // though they arrive in paced blocks.
            ex.sendResponseHeaders(200, 8 * 1024);
            try (OutputStream out = ex.getResponseBody()) {
                // Block `at` goes out only once `sendable > at`. For example, with `sendable` at
                // 2048 the blocks at 0 and 1024 are sent, and the loop waits at 2048 until the
                // test raises it.
                for (int at = 0; at < 8 * 1024; at += 1024) {
                    while (sendable <= at) Thread.sleep(10);
                    out.write(new byte[1024]);
                    out.flush();
                }
            } catch (InterruptedException | IOException e) {
                // the app went away
            }
        });
        videoServer.start();
        // Rewrites the stored Video row, so it must run after the sync has stored video 502;
        // `download()` is therefore always given the result of `strength()`.
        PTVideoDBOpenHelper.getInstance(context()).getWritableDatabase().execSQL("update Video set SDVideoLink = ? where VideoID = 502",
                new Object[] { "http://127.0.0.1:" + videoServer.getAddress().getPort() + "/502.mp4" });
    }

    @After
    public void stopVideoServer() {
        // Raising `sendable` first lets any handler still sleeping write its remaining blocks or
        // fail on the closed stream, instead of waiting forever; `stop(0)` then closes the server
        // without delay.
        sendable = Integer.MAX_VALUE;
        if (videoServer != null) videoServer.stop(0);
        videoServer = null;
    }

    private static String progress(PTVideoListActivity a) {
        // Finds the row again on each call, so the text read follows the list as it rebinds.
        return ((TextView) row(a).findViewById(R.id.textview_progress)).getText().toString();
    }

    /** Row's download button, then SD: the list reopens showing the progress of the first KB. */
    private static PTVideoListActivity download(PTVideoListActivity a) throws IOException {
        // The server must be ready and the link rewritten before the download button is tapped.
        pacedVideo();
        row(a).findViewById(R.id.imageview_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 of the quality list is Standard Definition, as `PTVideoTest` shows; position
        // 0 is High Definition.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The service has started once `isRunning()` is true, and only then is the list the
        // activity restarted into opened.
        waitFor(DownloadPTVideoFileService::isRunning);
        return list(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void downloadShowsProgressAndFinishes() throws IOException {
        PTVideoListActivity again = download(strength());
        assertEquals(View.VISIBLE, row(again).findViewById(R.id.framelayout_progress).getVisibility());
        // Releasing a second KB lets the shown percentage rise above zero.
        sendable = 2 * 1024;
        // One or two digits with no leading zero, then "%", so neither "0%" nor "100%" matches.
        waitFor(() -> progress(again).matches("[1-9][0-9]?%"));
        // Releases the rest of the file so the service can finish.
        sendable = 8 * 1024;
        waitFor(() -> !DownloadPTVideoFileService.isRunning());
        // the "100%" broadcast, then a frame in which the list rebinds its rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finished file holds all 8192 bytes, and the temporary name is gone.
        assertEquals(8 * 1024, file("grx-502").length());
        assertFalse(file("tmp_grx-502").exists());
        assertEquals(View.GONE, row(again).findViewById(R.id.framelayout_progress).getVisibility());
        // A finished row offers deletion instead of download.
        assertEquals("delete video", row(again).findViewById(R.id.imageview_download).getContentDescription());
    }

    @Test
    public void cancelStopsTheDownload() throws IOException {
        PTVideoListActivity again = download(strength());
        // Waits until bytes have reached the temporary file, so the cancel below lands
        // mid-download.
        waitFor(() -> file("tmp_grx-502").length() > 0);
        // Tapping the progress area asks whether to cancel; Yes is then pressed.
        row(again).findViewById(R.id.framelayout_progress).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's Yes runs from the main looper: the cancel, before the rest of the file is sent
        // Once the cancel has run, the rest of the file is released so the server handler ends and
        // the service can stop.
        sendable = 8 * 1024;
        waitFor(() -> !DownloadPTVideoFileService.isRunning());
        assertFalse(file("grx-502").exists());
        assertFalse(file("tmp_grx-502").exists());
        // The cancel restarts the list, which is opened here from the started intent.
        PTVideoListActivity after = list(shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, row(after).findViewById(R.id.framelayout_progress).getVisibility());
        assertEquals("download video", row(after).findViewById(R.id.imageview_download).getContentDescription());
    }

    @Test
    public void noQualityOrNoConnectionStartsNoDownload() {
        PTVideoListActivity category = strength();
        // OK is pressed on the quality dialog without choosing an item, which starts no service
        // and no activity.
        row(category).findViewById(R.id.imageview_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadPTVideoFileService.isRunning());
        assertNull(shadowOf(category).getNextStartedActivity());

        // A null active network stands for no connection. The download button then shows only a
        // toast, and the thumbnail starts no player.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(category).findViewById(R.id.imageview_download).performClick();
        assertEquals("Internet Connection not available. Please try again later.", ShadowToast.getTextOfLatestToast());
        row(category).findViewById(R.id.imgThumbnail).performClick();
        assertNull(shadowOf(category).getNextStartedActivity());
        // Neither the finished nor the temporary file was created by any of these taps.
        assertFalse(file("grx-502").exists() || file("tmp_grx-502").exists());
    }

    @Test
    public void downloadedVideoPlaysFromItsFile() {
        PTVideoListActivity category = strength();
        // `run()` on the test thread downloads the whole file before the next line, here from the
        // stub's SD link.
        new DownloadPTVideoFileService(true, 502, 0, "SD").run();
        row(category).findViewById(R.id.imgThumbnail).performClick();
        Intent play = shadowOf(category).getNextStartedActivity();
        String path = file("grx-502").getPath();
        // Once the file exists, the player gets its local path as `StreamLink` instead of the
        // server URL that `PTVideoTest` sees.
        assertEquals(path, ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);

        // Registers this service instance as the result of `bindService`, so the player activity
        // binds to it and the test can read its `mPlayer`.
        VideoPlayerService service = Robolectric.buildService(VideoPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), VideoPlayerService.class), service.onBind(null));
        // `ShadowMediaPlayer` needs media info for a data source before it can play it: 20000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(path), shadowOf(service.mPlayer).getDataSource());
        VideoPlayerFragment screen = (VideoPlayerFragment) player.getSupportFragmentManager().getFragments().get(0);
        assertTrue(screen.isPlaying());
        // The duration comes back as the 20000 ms registered for the file.
        assertEquals(20000, screen.getDuration());
        screen.pause();
        assertFalse(service.mPlayer.isPlaying());
        // After pause, the fragment's media controller has `NeverHide` set.
        assertTrue(screen.mMediaController.NeverHide);
    }

    @Test
    public void downloadsAreListedPlayedAndDeleted() {
        PTVideoListActivity category = strength();
        new DownloadPTVideoFileService(true, 502, 0, "SD").run();
        // The menu item opens the downloaded-videos screen, built from the intent the list
        // started.
        shadowOf(category).clickMenuItem(R.id.menu_ptvideo_view);
        PTVideoSettingActivity manage = Robolectric.buildActivity(PTVideoSettingActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        ListView list = manage.findViewById(R.id.listview_videos);
        // Only the one downloaded video is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bodyweight Strength", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("0 MB", ((TextView) row.findViewById(R.id.textview_vsize)).getText().toString());
        assertEquals("Total space used by videos: 0 MB", ((TextView) manage.findViewById(R.id.textview_summary)).getText().toString());

        // Play starts the player on the local file, as the thumbnail did in the list.
        row.findViewById(R.id.imgPlayVideo).performClick();
        Intent play = shadowOf(manage).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file("grx-502").getPath(), ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);

        row.findViewById(R.id.imageview_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed delete runs from the main looper, so it is idled before the file and the
        // list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("grx-502").exists());
        // The same adapter now reports no rows, so the list was refreshed after the delete.
        assertEquals(0, list.getAdapter().getCount());
    }
}
