/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. A message whose "Type" is
 * "msg" is parsed field by field, with defaults, into the local notification database. Action "i"
 * inserts, "u" updates or inserts, and "d" deletes, and each posts or removes the matching tray
 * notification. Afterwards every such message sends the ACTION_RESP broadcasts and refreshes the
 * widget. A message with no "Type" but "Category" "3" is an app command routed to the ServiceUtil
 * downloads. A new token is stored in private preferences and registered with the server. The
 * context field is set in onMessageReceived, and readImage() and showMessage() rely on that having
 * happened.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2DateLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;

import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class LafFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "notification";
    /**
     * Action sent after each "msg" message, both as a global and as a local broadcast.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.PUSHMSG";


    /**
     * Assigned at the start of onMessageReceived; readImage() and showMessage() read it.
     */
    Context context;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getData().size();

        context = App.AppContext();


        // Expired rows are removed on every incoming message, before this message is looked up or
        // stored.
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
        db.deleteExpired();

        Map<String, String> content = remoteMessage.getData();

        // A "Type" key takes precedence; "Category" is examined as a command only when "Type" is
        // absent.
        if (content.containsKey("Type")) {
            if (content.get("Type").toLowerCase().equals("msg")) {

                // With no "Action", none of the i/u/d branches runs, yet the broadcasts and the
                // widget update below still happen.
                String action = "";
                long msgID = 0;
                int msgTypeID;
                String iconID;
                String category_push;
                String title_push;
                String summary_push;
                String detail_push;
                String actionButton_push;
                String actionButton2_push;
                String remindButton_push;
                String dismissButton_push;
                String extraInfo_push;
                String url_push;
                String reminderPeriod_push;
                String endDate_push;
                boolean toast = false;

                if (content.containsKey("Action")) {
                    action = content.get("Action").toLowerCase();
                }

                if (content.containsKey("MessageId")) {
                    // A non-numeric MessageId throws out of onMessageReceived before anything is
                    // stored or broadcast; the same holds for MessageTypeId and Toast.
                    msgID = Long.parseLong(content.get("MessageId"));
                }

                if (content.containsKey("MessageTypeId")) {
                    msgTypeID = Integer.parseInt(content.get("MessageTypeId"));
                } else
                    msgTypeID = 0;

                if (content.containsKey("Icon")) {
                    iconID = content.get("Icon");
                } else
                    iconID = "";

                if (content.containsKey("Category")) {
                    category_push = content.get("Category");
                } else
                    category_push = "1";

                if (content.containsKey("Title")) {
                    title_push = content.get("Title");
                } else
                    title_push = "";

                if (content.containsKey("Summary")) {
                    summary_push = content.get("Summary");
                } else
                    summary_push = "";

                if (content.containsKey("Detail")) {
                    detail_push = content.get("Detail");
                } else
                    detail_push = "";

                if (content.containsKey("ActionTitle")) {
                    actionButton_push = content.get("ActionTitle");
                } else
                    actionButton_push = "";

                if (content.containsKey("RemindTitle")) {
                    remindButton_push = content.get("RemindTitle");
                } else
                    remindButton_push = "";

                if (content.containsKey("DismissTitle")) {
                    dismissButton_push = content.get("DismissTitle");
                } else
                    dismissButton_push = "";

                if (content.containsKey("ExtraInfo")) {
                    extraInfo_push = content.get("ExtraInfo");
                } else
                    extraInfo_push = "";

                if (content.containsKey("URL")) {
                    url_push = content.get("URL");
                } else
                    url_push = "";

                if (content.containsKey("ReminderPeriod")) {
                    reminderPeriod_push = content.get("ReminderPeriod");
                } else
                    reminderPeriod_push = "";

                if (content.containsKey("EndDate")) {
                    endDate_push = content.get("EndDate");
                } else
                    endDate_push = "";

                if (content.containsKey("Toast")) {
                    int intToast = Integer.parseInt(content.get("Toast"));
                    // Only the value 1 turns the toast on; 0, 2 or any other number leaves it off.
                    toast = (intToast == 1);
                }
                if (content.containsKey("Action2Title")) {
                    actionButton2_push = content.get("Action2Title");
                } else
                    actionButton2_push = "";


                String action2URL_Str;
                if (content.containsKey("URL2")) {
                    action2URL_Str = content.get("URL2");
                } else
                    action2URL_Str = "";

                Date myDate = new Date();
                Date nullDate = new Date();
                nullDate.setTime(0);

                // When the parser throws, the end date falls back to time 0, the epoch, which is
                // what is stored.
                try {

                    myDate = G2DateLib.stringToDate(endDate_push);

                } catch (Exception e) {
                    myDate = nullDate;
                }


                if (action.equals("i")) {
                    NotificationsLib notifLib = new NotificationsLib(App.AppContext());
                    // The lookup is expected to return an object whose _id is 0 when no row
                    // exists. A repeated insert message for an already stored ID is therefore
                    // ignored.
                    boolean isNew = db.getNotification((int) msgID)._id == 0;

                    if (isNew) {

                        Date now = new Date();

                        byte[] iconBytes = readImage(iconID);

                        // The row id returned here is passed to PostNotification as the tray
                        // notification's id; the delete branch removes the tray entry using the
                        // same stored _id.
                        long id = db.insertNotification(msgID, msgTypeID, category_push, title_push,
                                actionButton_push, actionButton2_push, remindButton_push, dismissButton_push, summary_push,
                                detail_push, extraInfo_push, url_push, action2URL_Str, new int[]{0}, myDate.getTime(), now.getTime(), iconBytes);

                        notifLib.PostNotification(NotificationsLib.Action.Message, title_push, summary_push, id, toast);
                    }
                }
                if (action.equals("u")) {


                    NotificationsLib notifLib = new NotificationsLib(LafFirebaseMessagingService.this);
                    // Existing row: every pushed field is replaced, but ReminderPeriod and
                    // CreateDt come from the stored row and Viewed is set to 0. The tray
                    // notification is posted only if the update reports success.
                    Notification oldNotification = db.getNotification((int) msgID);
                    if (oldNotification._id != 0) {

                        oldNotification.Viewed = 0;


                        byte[] iconBytes = readImage(iconID);
                        if (db.updateNotification(oldNotification._id, category_push, title_push,
                                actionButton_push, actionButton2_push, remindButton_push, dismissButton_push, summary_push,
                                detail_push, extraInfo_push, url_push, action2URL_Str, oldNotification.Viewed, oldNotification.ReminderPeriod, myDate.getTime(), oldNotification.CreateDt, iconBytes))
                            notifLib.PostNotification(NotificationsLib.Action.Message, title_push, summary_push, oldNotification._id, toast);
                    } else {

                        // An update for an unknown ID falls back to the same insert-and-post steps
                        // as action "i".
                        Date now = new Date();

                        byte[] iconBytes = readImage(iconID);
                        long id = db.insertNotification(msgID, msgTypeID, category_push, title_push,
                                actionButton_push, actionButton2_push, remindButton_push, dismissButton_push, summary_push,
                                detail_push, extraInfo_push, url_push, action2URL_Str, new int[]{0}, myDate.getTime(), now.getTime(), iconBytes);
                        notifLib.PostNotification(NotificationsLib.Action.Message, title_push, summary_push, id, toast);
                    }

                }
                if (action.equals("d")) {
                    NotificationsLib notifLib = new NotificationsLib(LafFirebaseMessagingService.this);
                    // The row's _id is read before deletion because the row is gone afterwards.
                    // The tray entry is removed only when deleteNotification reports success.
                    long trayID = db.getNotification((int) msgID)._id;
                    if (db.deleteNotification((int) msgID))
                        notifLib.RemoveNotification(trayID);
                }

                db.getUnreadNotificationCount();

                Intent intent = new Intent();
                intent.setAction(ACTION_RESP);
                // Sending both forms reaches receivers registered either globally or with
                // LocalBroadcastManager.
                sendBroadcast(intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                LAFWidget.update();
            }
        } else if (content.containsKey("Category")) {
            // Compared as an exact string, so a value such as " 3" is not treated as a command.
            if (content.get("Category").equals("3")) { // 3 for application commands

                String action = "";
                if (content.containsKey("Action")) {
                    // Normalised before matching. Example: "Sync Profile " becomes "syncprofile"
                    // and starts GetCustomerProfile.
                    action = content.get("Action").toLowerCase().trim().replace(" ", "");
                }

                com.garrorex.workoutjournal.services.ServiceUtil wjServiceUtil = new com.garrorex.workoutjournal.services.ServiceUtil();
                ServiceUtil mainServiceUtil = new ServiceUtil();


                // An action matching none of the cases does nothing.
                switch (action) {
                    case "downloadworkoutdb":
                        mainServiceUtil.DownloadWorkoutLogDb(true);
                        break;
                    case "downloadclubdb":
                    // Both command names start the same club database download.
                    case "downloadscheduledb":
                        mainServiceUtil.DownloadClubDb(true);
                        break;
                    case "syncworkoutdata":
                        wjServiceUtil.DownLoadWorkout(true, true);
                        break;
                    case "syncprofile":
                        mainServiceUtil.GetCustomerProfile(true);
                        break;
                }
            }
        }

    }

    /**
     * Asks the app to show msg as a toast through an App.Action_Toast local broadcast with a "msg"
     * extra. It uses context, so onMessageReceived must have run first.
     */
    private void showMessage(String msg) {
        Intent intent = new Intent();
        intent.setAction(App.Action_Toast);
        intent.putExtra("msg", msg);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Maps an icon code to a drawable named "notification_icon_" plus the lower-cased code, so
     * "Gym" looks up notification_icon_gym. An unknown name falls back to notification_icon_5. The
     * whole resource is returned as bytes, and any exception returns an empty array.
     */
    private byte[] readImage(String icon) {
        try {
            String id = "notification_icon_" + icon.toLowerCase();
            int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
            if (resId == 0) resId = R.drawable.notification_icon_5;
            InputStream is = context.getResources().openRawResource(resId);
            try {
                byte[] b = new byte[is.available()];
                is.read(b);
                return b;
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Called when the messaging token is generated or refreshed.
     */
    @Override
    public void onNewToken(String deviceToken) {
        sendRegistrationToServer(deviceToken);

    }

    //Update the server with this token:
    private void sendRegistrationToServer(String token) {
        // Opt-in comes from the default preferences, while the token and the DeviceRegistered flag
        // live in the "private_preferences" file.
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());

        final SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

        // save the new token to private preferences
        SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("gcm_registration_id", token);
        // commit() writes synchronously, so the token is on disk before the server call below.
        editor.commit();

        Lib lib = new Lib();
        Util util = new Util();
        AppUtil helperLib = new AppUtil();

        PushMessagingRegistration rec = new PushMessagingRegistration();

        String appID = App.AppContext().getResources().getString(R.string.brand_id);

        // The brand_id string resource must hold an integer; otherwise parseInt throws and nothing
        // is sent.
        rec.AppID = Integer.parseInt(appID);
        rec.DeviceID = helperLib.GetDeviceId(App.AppContext());
        rec.DeviceToken = token;
        // A user who never set the preference is registered as not opted in.
        rec.PushOptInFlag = defaultPreferences.getBoolean("acceptPushNotifications", false);

        // The customer ID is sent only when a CustomerBasic is stored; otherwise the record goes
        // without one.
        CustomerBasic cb = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        if (cb == null)
            cb = new CustomerBasic();
        else
            rec.CustomerID = cb.ID;


        if (lib.SavePushMessagingId(App.AppContext(), rec).Success) {
            // On success the in-memory flag is reloaded from the stored DeviceRegistered value,
            // which this method itself does not write.
            App.deviceIsRegistered = preferences.getBoolean("DeviceRegistered", false);
        } else {
            TrackingLib tracking = new TrackingLib();
            tracking.ErrorTrack(App.AppContext(), "RegisteredDevice_Failed", "Device Register failed.");
        }
    }
}
