/*
 * Robolectric tests of browsing PT videos against the stub server. `synced()`, also used by
 * `PTVideoDownloadTest`, signs in, opens the top-level list, and runs the
 * `DownloadPTVideosService` that the list's start queued. The first test goes from a category to
 * one video, then to its details, playback, rating and download quality. The second test taps
 * views where they are drawn, on a fixed screen with native graphics. `rows()` turns the adapter
 * into a list of texts that the asserts and waits compare.
 */
package com.garrorex.garrorex.ptvideos;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.services.DownloadPTVideosService;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.api.Lib;
import android.app.AlertDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PTVideoTest extends AppTest {

    /**
     * Builds a fresh view for every adapter position, not just the drawn ones. It reads the
     * category name when the subcategory layout is visible, and the video name otherwise.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // With no adapter yet it returns an empty list, so a `waitFor` can keep polling.
        if (list.getAdapter() == null) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView cat = row.findViewById(R.id.textview_catname);
            TextView name = row.findViewById(R.id.textview_name);
            names.add(row.findViewById(R.id.linearlayout_subcategory).getVisibility() == View.VISIBLE ? cat.getText().toString() : name.getText().toString());
        }
        return names;
    }

    /** The member signed in opens PT videos, whose start runs the video sync against the stub. */
    static PTVideoListActivity synced() {
        launchApp();
        logIn();
        PTVideoListActivity home = Robolectric.buildActivity(PTVideoListActivity.class).setup().get();
        // Started services are taken off the queue in order until the sync service. If it was
        // never started, the queue yields null and the loop throws.
        Intent sync = shadowOf(home).getNextStartedService();
        while (!sync.getComponent().getClassName().equals(DownloadPTVideosService.class.getName()))
            sync = shadowOf(home).getNextStartedService();
        // Creates the service and runs one start command, with flags 0 and start ID 1, on the test
        // thread.
        Robolectric.buildService(DownloadPTVideosService.class, sync).create().startCommand(0, 1);
        return home;
    }

    @Test
    public void categoriesLeadToVideosAndTheirDetails() {
        PTVideoListActivity home = synced();
        ListView list = home.findViewById(R.id.listview_videos);
        waitFor(() -> rows(list).contains("Strength"));
        // The list is passed as the message so a failure shows the order actually seen.
        assertEquals(rows(list).toString(), "[Strength, Cardio, Mobility]", rows(list).toString());

        // Row 0 is Strength, and tapping its subcategory layout opens the list for category 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.linearlayout_subcategory).performClick();
        Intent strength = shadowOf(home).getNextStartedActivity();
        assertEquals(1, strength.getIntExtra("CategoryID", 0));
        PTVideoListActivity category = Robolectric.buildActivity(PTVideoListActivity.class, strength).setup().get();
        ListView sub = category.findViewById(R.id.listview_videos);
        waitFor(() -> rows(sub).contains("Bodyweight Strength"));
        // The video is found by name, so its position doesn't depend on the rows around it.
        int at = rows(sub).indexOf("Bodyweight Strength");
        View row = sub.getAdapter().getView(at, null, sub);

        row.findViewById(R.id.imageview_detail).performClick();
        Intent details = shadowOf(category).getNextStartedActivity();
        assertEquals(502, details.getIntExtra("VideoID", 0));
        PTVideoInfoActivity info = Robolectric.buildActivity(PTVideoInfoActivity.class, details).setup().get();
        assertEquals("Bodyweight Strength", ((TextView) info.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("No equipment, 20 minutes.", ((TextView) info.findViewById(R.id.textview_description)).getText().toString());

        row.findViewById(R.id.imgThumbnail).performClick();
        Intent play = shadowOf(category).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/videos/502/sd.mp4", ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);

        row.findViewById(R.id.llVideoRatings).performClick();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        rate.findViewById(R.id.imgRatingStar4).performClick();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each poll fetches the ratings again from the server into the local database, until video
        // 502 reads 4, the star chosen above.
        waitFor(() -> {
            new Lib().GetPTVideoRatings(context());
            return PTVideoDBOpenHelper.getInstance(context()).getPTVideoInfo(502).Rating == 4;
        });

        row.findViewById(R.id.imageview_download).performClick();
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The stub's sizes appear in the labels: position 0 is High Definition and position 1 is
        // Standard Definition.
        assertTrue(quality.getListView().getAdapter().getItem(0).toString().startsWith("High Definition (255 MB)"));
        assertTrue(quality.getListView().getAdapter().getItem(1).toString().startsWith("Standard Definition (81 MB)"));
        // Chooses High Definition, confirms, and idles the main looper so the list restarts itself
        // into category 1.
        quality.getListView().performItemClick(null, 0, 0);
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent relist = shadowOf(category).getNextStartedActivity();
        assertEquals(PTVideoListActivity.class.getName(), relist.getComponent().getClassName());
        assertEquals(1, relist.getIntExtra("CategoryID", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCategoryTheRatingAndTheBookingAreTappedWhereTheyAreDrawn() {
        PTVideoListActivity home = synced();
        ListView list = home.findViewById(R.id.listview_videos);
        // Waits for the three category rows to be drawn, so their screen positions exist.
        waitFor(() -> list.getChildCount() == 3);
        // The reserve-PT area on the video home screen opens `ReservationActivity`.
        tap(home.findViewById(R.id.linealayout_reservept));
        assertEquals(com.garrorex.garrorex.reservation.ReservationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(list.getChildAt(0).findViewById(R.id.linearlayout_subcategory));
        Intent strength = shadowOf(home).getNextStartedActivity();
        assertEquals(1, strength.getIntExtra("CategoryID", 0));

        PTVideoListActivity category = Robolectric.buildActivity(PTVideoListActivity.class, strength).setup().get();
        ListView sub = category.findViewById(R.id.listview_videos);
        // The category's two rows are drawn; the second drawn row's rating area is tapped.
        waitFor(() -> sub.getChildCount() == 2);
        tap(sub.getChildAt(1).findViewById(R.id.llVideoRatings));
        // Of all shown dialogs, the rating dialog is the one containing the fourth star; the last
        // match is kept.
        android.app.Dialog rate = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.imgRatingStar4) != null) rate = d;
        tap(rate.findViewById(R.id.imgRatingStar4));
        // The tapped fourth star is drawn from the "on" resource and the fifth from the "off" one,
        // so stars above the chosen one stay off.
        assertEquals(R.drawable.rating_star_on_big, shadowOf(((android.widget.ImageView) rate.findViewById(R.id.imgRatingStar4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rating_star_off_big, shadowOf(((android.widget.ImageView) rate.findViewById(R.id.imgRatingStar5)).getDrawable()).getCreatedFromResId());
    }
}
