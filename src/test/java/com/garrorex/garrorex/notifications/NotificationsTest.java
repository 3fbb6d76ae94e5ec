/*
 * Covers in-app messages end to end: download through a broadcast and service into the
 * notifications database, push messages that insert, update and delete a notice, and swipe
 * deletion. It also covers a later reminder fired through an alarm, push token registration and
 * the GCM receive path. Tests pass intents by hand from one component to the next, reading the
 * next started service or activity from Robolectric shadows and building it with that intent, and
 * poll with waitFor where work runs off the test thread. The push helpers build RemoteMessage data
 * maps; notices are looked up by MessageId in the database and posted to the tray under the row
 * _id.
 */
package com.garrorex.garrorex.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.AlarmReceiverNotifications;
import com.garrorex.app.AlarmServiceNotifications;
import com.garrorex.app.DownloadNotificationsReceiver;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.GcmIntentService;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.LafFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /**
     * Activities of earlier tests stay started, and their receivers stay in the process-wide
     * LocalBroadcastManager; on a device they would be long stopped. Each test starts with a new one.
     */
    @Before
    public void freshLocalBroadcasts() throws Exception {
        // Clearing the static singleton makes the next LocalBroadcastManager.getInstance build a
        // new manager with no receivers registered.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void downloadedMessagesListReadAndDismiss() {
        MainActivity main = launchApp();
        logIn();
        // The refresh broadcast reaches DownloadNotificationsReceiver, which starts the download.
        android.app.Application app = (android.app.Application) context();
        // Cleared first so the next started service read below is the one the broadcast caused.
        shadowOf(app).clearStartedServices();
        context().sendBroadcast(new Intent(DownloadNotificationsReceiver.Process));
        // Delivers the broadcast queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadNotificationsService.class.getName(), service.getComponent().getClassName());
        // Runs the service with the intent the receiver built, flags 0 and start id 1.
        Robolectric.buildService(DownloadNotificationsService.class, service).create().startCommand(0, 1);
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context());
        // The download finishes off the test thread, so this polls until at least three notices
        // are active.
        waitFor(() -> db.getActiveNotificationCount() >= 3);

        // A new MainActivity, so its grid is built after the download.
        main = launchApp();
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        int messages = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (label.getText().toString().equals("Messages")) messages = i;
        }
        assertTrue(messages >= 0);
        // A null view still runs the grid's item click listener for the Messages cell.
        grid.performItemClick(null, messages, grid.getAdapter().getItemId(messages));
        Intent open = shadowOf(main).getNextStartedActivity();
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get();
        ListView lv = list.findViewById(R.id.lvNotices);
        int holiday = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView title = lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtTitle);
            if (title.getText().toString().equals("Holiday hours")) holiday = i;
        }
        assertTrue(holiday >= 0);

        lv.performItemClick(null, holiday, 0);
        Intent read = shadowOf(list).getNextStartedActivity();
        NotificationsGeneralActivity detail = Robolectric.buildActivity(NotificationsGeneralActivity.class, read).setup().get();
        assertEquals("Holiday hours", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        Button action = detail.findViewById(R.id.btnAction);
        assertEquals("See Hours", action.getText().toString());
        action.performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(NotificationsGeneralWebLinkActivity.class.getName(), web.getComponent().getClassName());
        // Set up only to show the web link screen starts from the action's intent without error.
        Robolectric.buildActivity(NotificationsGeneralWebLinkActivity.class, web).setup();

        // Dismiss must lower the active count by exactly one.
        int before = db.getActiveNotificationCount();
        ((Button) detail.findViewById(R.id.btnDismiss)).performClick();
        assertEquals(before - 1, db.getActiveNotificationCount());
    }

    @Test
    public void pushMessageInsertsUpdatesAndDeletesANotice() {
        launchApp();
        LafFirebaseMessagingService service = Robolectric.buildService(LafFirebaseMessagingService.class).create().get();
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context());
        NotificationManager tray = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        // Action i inserts notice 9001 and posts it to the tray under the row _id, not under the
        // MessageId.
        service.onMessageReceived(push("i", "Pool closed"));
        assertEquals("Pool closed", db.getNotification(9001).Title);
        long id = db.getNotification(9001)._id;
        assertNotNull(shadowOf(tray).getNotification((int) id));

        // Action u changes the title in place: the same _id comes back.
        service.onMessageReceived(push("u", "Pool open again"));
        assertEquals("Pool open again", db.getNotification(9001).Title);
        assertEquals(id, (long) db.getNotification(9001)._id);

        // After action d the lookup returns an object with _id 0 rather than null, and the tray
        // entry under the old id is gone.
        service.onMessageReceived(push("d", ""));
        assertEquals(0L, (long) db.getNotification(9001)._id);
        assertEquals(null, shadowOf(tray).getNotification((int) id));
    }

    @Test
    public void aSwipeAcrossAMessageDeletesIt() {
        launchApp();
        logIn();
        Robolectric.buildService(LafFirebaseMessagingService.class).create().get().onMessageReceived(push("i", "Pool closed"));
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context());
        Intent open = com.garrorex.garrorex.membership.MembershipTest.clickGrid(launchApp(), "Messages");
        ListView lv = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get().findViewById(R.id.lvNotices);
        int before = lv.getAdapter().getCount();
        // The first visible row is the pushed notice, as the title check shows.
        View row = lv.getChildAt(0);
        assertEquals("Pool closed", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // A finger across the row, left to right, 300 px in ten moves.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + 20, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events: i = 0 is the down at x, i = 1 to 10 move 30 px each up to x + 300, and i
        // = 11 is the up at x + 300 because min(11, 10) is 10; event times step 10 ms from t.
        for (int i = 0; i <= 11; i++)
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + Math.min(i, 10) * 30, y, 0));
        // The row leaves both the adapter and the database.
        assertEquals(before - 1, lv.getAdapter().getCount());
        assertEquals(0L, (long) db.getNotification(9001)._id);
    }

    @Test
    public void laterSetsAReminderWhoseAlarmPostsItWhenDue() {
        launchApp();
        Robolectric.buildService(LafFirebaseMessagingService.class).create().get().onMessageReceived(push("i", "Scan in with your phone", 9002));
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context());
        long id = db.getNotification(9002)._id;
        NotificationManager tray = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Emptying the tray makes the later wait succeed only on the notice the alarm posts.
        tray.cancelAll();

        Intent open = new Intent(context(), NotificationsQRAvailableActivity.class).putExtra("msgId", id);
        NotificationsQRAvailableActivity qr = Robolectric.buildActivity(NotificationsQRAvailableActivity.class, open).setup().get();
        assertEquals("Scan in with your phone", ((TextView) qr.findViewById(R.id.txtTitle)).getText().toString());
        // Later returns to the message list and schedules a reminder alarm.
        qr.findViewById(R.id.btnLater).performClick();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        // The type ties the alarm's intent to the row _id, e.g. msg/7 for _id 7.
        assertEquals("msg/" + id, fire.getType());

        // The reminder time comes round.
        db.getWritableDatabase().execSQL("update Notifications set ReminderDt = 1 where _id = ?", new Object[] { id });
        Application app = (Application) context();
        shadowOf(app).clearStartedServices();
        // The alarm's broadcast, handed to the receiver its filter names (action and msg/* type).
        new AlarmReceiverNotifications().onReceive(context(), fire);
        // The receiver is expected to start AlarmServiceNotifications with the intent it got.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmServiceNotifications.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmServiceNotifications.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(tray).getNotification((int) id) != null);
        // Once posted, the reminder is no longer listed as pending.
        assertEquals(0, db.getReminderNotifications().size());
    }

    @Test
    public void pushTokenIsRegisteredAndARefusalIsTracked() {
        launchApp();
        logIn();
        LafFirebaseMessagingService service = Robolectric.buildService(LafFirebaseMessagingService.class).create().get();
        TrackingDBOpenHelper queue = TrackingDBOpenHelper.getInstance(context());
        // Counts the queued tracking rows first, so both checks compare against what launch and
        // log-in already queued.
        int queued = queue.GetAll().size();
        service.onNewToken("token-4711");
        // A non-empty token is stored in private_preferences and queues nothing.
        assertEquals("token-4711", context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("gcm_registration_id", ""));
        assertEquals(queued, queue.GetAll().size());

        // The server refuses a registration without a token; the failure is queued for tracking.
        service.onNewToken("");
        assertEquals(queued + 1, queue.GetAll().size());
    }

    @Test
    public void gcmNoticeIsPostedThroughTheWakefulReceiver() {
        launchApp();
        Application app = (Application) context();
        shadowOf(app).clearStartedServices();
        // A GCM receive intent carrying a message type, an action, an id and the text.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("messagetype", "Notice").putExtra("action", "Open").putExtra("id", "77").putExtra("data", "Towel service is back");
        context().sendBroadcast(gcm);
        // Delivers the broadcast; the receiver then starts GcmIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        NotificationManager tray = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id extra 77 becomes the tray notification id, and the data extra its content text.
        waitFor(() -> shadowOf(tray).getNotification(77) != null);
        assertEquals("Towel service is back", shadowOf(shadowOf(tray).getNotification(77)).getContentText().toString());
    }

    /**
     * Notice 9001 unless another message id is given.
     */
    private static RemoteMessage push(String action, String title) {
        return push(action, title, 9001);
    }

    /**
     * The data map the messaging service reads: Type msg, Action i, u or d, the MessageId as a
     * decimal string, and a fixed summary and dismiss title.
     */
    private static RemoteMessage push(String action, String title, int messageId) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", "msg");
        data.put("Action", action);
        data.put("MessageId", Integer.toString(messageId));
        data.put("Title", title);
        data.put("Summary", "The pool is closed today.");
        data.put("DismissTitle", "Dismiss");
        return new RemoteMessage(data);
    }
}
