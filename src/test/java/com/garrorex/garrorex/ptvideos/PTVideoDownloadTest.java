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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.garrorex.ptvideos.PTVideoTest.synced;
import static org.robolectric.Shadows.shadowOf;

/** A screen tall enough for the list to show the category's rows. */
@Config(qualifiers = "h2000dp")
public class PTVideoDownloadTest extends AppTest {

    /** The Strength category's list (video 502, "Bodyweight Strength", key grx-502), synced from the stub. */
    private static PTVideoListActivity strength() {
        synced();
        waitFor(() -> PTVideoDBOpenHelper.getInstance(context()).getPTVideoInfo(502) != null);
        return list(new Intent(context(), PTVideoListActivity.class).putExtra("CategoryID", 1));
    }

    private static PTVideoListActivity list(Intent intent) {
        PTVideoListActivity a = Robolectric.buildActivity(PTVideoListActivity.class, intent).setup().get();
        waitFor(() -> row(a) != null);
        return a;
    }

    /** The list's on-screen row of video 502. */
    private static View row(PTVideoListActivity a) {
        ListView list = a.findViewById(R.id.listview_videos);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vid = list.getChildAt(i).findViewById(R.id.textview_vid);
            if (list.getChildAt(i).findViewById(R.id.relativeLayout_Video).getVisibility() == View.VISIBLE
                    && "502".equals(vid.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static File file(String name) {
        return new File(context().getFilesDir(), "PTVIDEOS/" + name);
    }

    /** Row's download button, then the quality (0 HD, 1 SD): the list reopens showing the progress. */
    private static PTVideoListActivity download(PTVideoListActivity a, int quality) {
        row(a).findViewById(R.id.imageview_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, quality, quality);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(DownloadPTVideoFileService::isRunning);
        return list(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void downloadShowsProgressAndFinishes() {
        PTVideoListActivity again = download(strength(), 1);
        assertEquals(View.VISIBLE, row(again).findViewById(R.id.framelayout_progress).getVisibility());
        Set<String> seen = new LinkedHashSet<>();
        waitFor(() -> {
            seen.add(((TextView) row(again).findViewById(R.id.textview_progress)).getText().toString());
            return !DownloadPTVideoFileService.isRunning() && file("grx-502").exists();
        });
        // the "100%" broadcast, then the list rebinds its rows
        waitFor(() -> "delete video".contentEquals(row(again).findViewById(R.id.imageview_download).getContentDescription()));
        assertTrue(seen.toString(), seen.size() > 2);
        assertEquals(8 * 1024, file("grx-502").length());
        assertFalse(file("tmp_grx-502").exists());
        assertEquals(View.GONE, row(again).findViewById(R.id.framelayout_progress).getVisibility());
        assertEquals("delete video", row(again).findViewById(R.id.imageview_download).getContentDescription());
    }

    @Test
    public void cancelStopsTheDownload() {
        PTVideoListActivity again = download(strength(), 0);
        waitFor(() -> file("tmp_grx-502").length() > 0);
        row(again).findViewById(R.id.framelayout_progress).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !DownloadPTVideoFileService.isRunning());
        assertFalse(file("grx-502").exists());
        assertFalse(file("tmp_grx-502").exists());
        PTVideoListActivity after = list(shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, row(after).findViewById(R.id.framelayout_progress).getVisibility());
        assertEquals("download video", row(after).findViewById(R.id.imageview_download).getContentDescription());
    }

    @Test
    public void noQualityOrNoConnectionStartsNoDownload() {
        PTVideoListActivity category = strength();
        row(category).findViewById(R.id.imageview_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadPTVideoFileService.isRunning());
        assertNull(shadowOf(category).getNextStartedActivity());

        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(category).findViewById(R.id.imageview_download).performClick();
        assertEquals("Internet Connection not available. Please try again later.", ShadowToast.getTextOfLatestToast());
        row(category).findViewById(R.id.imgThumbnail).performClick();
        assertNull(shadowOf(category).getNextStartedActivity());
        assertFalse(file("grx-502").exists() || file("tmp_grx-502").exists());
    }

    @Test
    public void downloadedVideoPlaysFromItsFile() {
        PTVideoListActivity category = strength();
        new DownloadPTVideoFileService(true, 502, 0, "SD").run();
        row(category).findViewById(R.id.imgThumbnail).performClick();
        Intent play = shadowOf(category).getNextStartedActivity();
        String path = file("grx-502").getPath();
        assertEquals(path, ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);

        VideoPlayerService service = Robolectric.buildService(VideoPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), VideoPlayerService.class), service.onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(path), shadowOf(service.mPlayer).getDataSource());
        VideoPlayerFragment screen = (VideoPlayerFragment) player.getSupportFragmentManager().getFragments().get(0);
        assertTrue(screen.isPlaying());
        assertEquals(20000, screen.getDuration());
        screen.pause();
        assertFalse(service.mPlayer.isPlaying());
        assertTrue(screen.mMediaController.NeverHide);
    }

    @Test
    public void downloadsAreListedPlayedAndDeleted() {
        PTVideoListActivity category = strength();
        new DownloadPTVideoFileService(true, 502, 0, "SD").run();
        shadowOf(category).clickMenuItem(R.id.menu_ptvideo_view);
        PTVideoSettingActivity manage = Robolectric.buildActivity(PTVideoSettingActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        ListView list = manage.findViewById(R.id.listview_videos);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bodyweight Strength", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("0 MB", ((TextView) row.findViewById(R.id.textview_vsize)).getText().toString());
        assertEquals("Total space used by videos: 0 MB", ((TextView) manage.findViewById(R.id.textview_summary)).getText().toString());

        row.findViewById(R.id.imgPlayVideo).performClick();
        Intent play = shadowOf(manage).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file("grx-502").getPath(), ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);

        row.findViewById(R.id.imageview_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("grx-502").exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
