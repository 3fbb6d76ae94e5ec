/*
 * Robolectric tests that drive the app's background work against the stub server that AppTest
 * starts: boot-time alarms, member data downloads, upload of queued errors, the version check and
 * city search suggestions. Each test launches the app first, so the start-up downloads have
 * already run. The helpers deliver broadcasts synchronously and drain the record of started
 * services.
 */
package com.garrorex.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import android.preference.PreferenceManager;

import com.CheckForNewVersion;
import com.garrorex.AppTest;
import com.garrorex.garrorex.settings.ConfigureWidgetActivity;
import com.garrorex.services.ServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobsTest extends AppTest {

    private static Application app() {
        return (Application) context();
    }

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * method returns.
     */
    private static void broadcast(Intent intent) {
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedService removes each start it returns, so calling this also empties the
     * record.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void bootSchedulesTheRefreshAlarmsWhichStartTheirServices() {
        launchApp();
        logIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // Drains the starts made by launch and login, so that only the services started after boot
        // are counted.
        startedServices();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> fired = new ArrayList<>();
        // Alarms do not fire on their own here, so each scheduled alarm's saved intent is
        // broadcast by hand, as if it had gone off.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fired.add(shadowOf(alarm.operation).getSavedIntent().getAction());
            broadcast(shadowOf(alarm.operation).getSavedIntent());
        }
        assertTrue(fired.toString(), fired.contains(DownloadDBReceiver.DB_REFRESH));
        assertTrue(fired.toString(), fired.contains(AlarmReceiver.TIME_DIFF_REFRESH));
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(DownloadDBService.class.getName()));
        assertTrue(started.toString(), started.contains(RefreshService.class.getName()));
    }

    @Test
    public void memberJobsStoreWhatTheServerAnswers() {
        launchApp();
        logIn();
        java.io.File files = context().getFilesDir();
        // Deleting the files first means the wait below succeeds only once the jobs have written
        // them again.
        new java.io.File(files, Const.membershipReceiptSummary).delete();
        new java.io.File(files, Const.membershipTraining).delete();
        ServiceUtil.GetReceipt(true);
        ServiceUtil.GetTrainingHistory(true);
        ServiceUtil.GetTimeDifferenceService(true);
        waitFor(() -> new java.io.File(files, Const.membershipReceiptSummary).exists()
                && new java.io.File(files, Const.membershipTraining).exists()
                && context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).contains("ServerTimeDiff"));
        // 99999 is returned only when the key is missing. The check allows a difference below
        // 60*60*24 = 86,400.
        long diff = context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getLong("ServerTimeDiff", 99999);
        assertTrue("server and device clocks agree: " + diff, Math.abs(diff) < 60 * 60 * 24);
    }

    @Test
    public void queuedErrorIsUploadedToTheServer() {
        launchApp();
        TrackingDBOpenHelper queue = TrackingDBOpenHelper.getInstance(context());
        // The count is taken first, because launch may already have queued entries.
        int queued = queue.GetAll().size();
        new TrackingLib().ErrorTrack(context(), "Widget_Failed", "The widget could not draw.");
        assertEquals(queued + 1, queue.GetAll().size());
        ServiceUtil.TrackingUploadService(true);
        // The upload succeeds only if it empties the whole queue, not just the new entry.
        waitFor(() -> queue.GetAll().isEmpty());
    }

    @Test
    public void versionCheckStoresTheServersVersionAndANewerOnePrompts() {
        launchApp();
        new CheckForNewVersion(context()).Check();
        // Waits until the version the server reported, 267, is stored.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context()).getInt("serverappversion", 0) == 267);
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(ConfigureWidgetActivity.class).setup();
        // With 267 stored, opening the screen shows no new dialog. Raising the stored value to 268
        // below makes the same screen show the prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);

        // A later check finds a newer version on the server.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("serverappversion", 268).commit();
        Robolectric.buildActivity(ConfigureWidgetActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("New Version Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void searchProviderSuggestsCities() {
        launchApp();
        // The suggestion URI carries the typed text "los", which is also passed as the selection
        // argument. The first row must be the matching city with its state, in upper case.
        Cursor cities = context().getContentResolver().query(
                Uri.parse("content://com.garrorex.garrorex.android.app.SearchProviders.CS/search_suggest_query/los"),
                null, null, new String[] { "los" }, null);
        assertNotNull(cities);
        assertTrue(cities.moveToFirst());
        assertEquals("LOS ANGELES, CA", cities.getString(cities.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }
}
