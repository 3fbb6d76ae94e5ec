package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.DownloadNotificationsReceiver;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.LafFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    @Test
    public void downloadedMessagesListReadAndDismiss() {
        MainActivity main = launchApp();
        logIn();
        // The refresh broadcast reaches DownloadNotificationsReceiver, which starts the download.
        android.app.Application app = (android.app.Application) context();
        shadowOf(app).clearStartedServices();
        context().sendBroadcast(new Intent(DownloadNotificationsReceiver.Process));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadNotificationsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadNotificationsService.class, service).create().startCommand(0, 1);
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(context());
        waitFor(() -> db.getActiveNotificationCount() >= 3);

        main = launchApp();
        GridView grid = main.findViewById(R.id.gridView_Navigation);
        int messages = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_NavigationIcon);
            if (label.getText().toString().equals("Messages")) messages = i;
        }
        assertTrue(messages >= 0);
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
        Robolectric.buildActivity(NotificationsGeneralWebLinkActivity.class, web).setup();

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

        service.onMessageReceived(push("i", "Pool closed"));
        assertEquals("Pool closed", db.getNotification(9001).Title);
        long id = db.getNotification(9001)._id;
        assertNotNull(shadowOf(tray).getNotification((int) id));

        service.onMessageReceived(push("u", "Pool open again"));
        assertEquals("Pool open again", db.getNotification(9001).Title);
        assertEquals(id, (long) db.getNotification(9001)._id);

        service.onMessageReceived(push("d", ""));
        assertEquals(0L, (long) db.getNotification(9001)._id);
        assertEquals(null, shadowOf(tray).getNotification((int) id));
    }

    private static RemoteMessage push(String action, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", "msg");
        data.put("Action", action);
        data.put("MessageId", "9001");
        data.put("Title", title);
        data.put("Summary", "The pool is closed today.");
        data.put("DismissTitle", "Dismiss");
        return new RemoteMessage(data);
    }
}
