/*
 * Home-screen launcher widget with buttons to open the app, contactless check-in, messages and
 * reservations, the last two carrying count badges. onUpdate loads the saved LAFWidgetSettings and
 * picks the one-row or multi-row layout for each widget from its row span. It then fills the
 * badges from the notification database and the stored reservations and wires the click
 * PendingIntents. Multi-row widgets also get a reminders list served by
 * LAFWidgetReservationsService. onReceive handles this provider's custom click actions itself and
 * passes everything else to the base class, which dispatches onUpdate; this includes the
 * ACTION_APPWIDGET_UPDATE sent by update().
 */
package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.ContactlessCheckinActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.search.findclass.ReservationPassListActivity;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LAFWidget extends AppWidgetProvider {

    private static String TAG = "LAF Widget - Widget";

    /**
     * Same string as LAFQRWidget.ACTION_UPDATE.
     */
    public static final String ACTION_UPDATE = "com.garrorex.garrorex.widget.ACTION_UPDATE";
    public static final String ACTION_OPEN_APP = "com.garrorex.garrorex.widget.ACTION_OPEN_APP";
    public static final String ACTION_CHECKIN_CLICK = "com.garrorex.garrorex.widget.ACTION_CHECKIN_CLICK";
    public static final String ACTION_MESSAGES_CLICK = "com.garrorex.garrorex.widget.ACTION_MESSAGES_CLICK";
    public static final String ACTION_RESRVATIONS_CLICK = "com.garrorex.garrorex.widget.ACTION_RESERVATIONS_CLICK";

    public static final String EXTRA_MESSAGE_COUNT = "com.garrorex.garrorex.widget.EXTRA_MESSAGE_COUNT";
    public static final String EXTRA_RESERVATION_COUNT = "com.garrorex.garrorex.widget.EXTRA_RESERVATION_COUNT";
    public static final String EXTRA_ITEM = "com.garrorex.garrorex.widget.EXTRA_ITEM";

    /**
     * Set at the start of onReceive. Because the base class dispatches onUpdate from inside
     * onReceive, onUpdate sees the value computed for the same broadcast.
     */
    boolean loggedIn = false;
    public static int messageCount = 0;
    /**
     * Static so that onReceive, running in a fresh provider instance, can still read the count set
     * by the last updateBadges call in this process.
     */
    public static int reservationCount = 0;
    ArrayList<HomepageReminderItem> reminderList = new ArrayList<>();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing can change the row span that selects the layout, so every placed widget is
        // refreshed through update().
        update();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loggedIn = new Lib().IsUserLoggedIn(context);

        // Only actions not handled here are passed on to the base class
        boolean callSuper = true;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.laf_widget);

        Log.d(TAG, "LAF Widget Action: " + intent.getAction());

        // getAction() is dereferenced without a null check, so every broadcast reaching this
        // provider has to carry an action.
        if(intent.getAction().equals(ACTION_CHECKIN_CLICK)) {
            Intent openContactlessCheckin = new Intent(context, ContactlessCheckinActivity.class);
            openContactlessCheckin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openContactlessCheckin.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(openContactlessCheckin);
            callSuper = false;
        }

        if(intent.getAction().equals(ACTION_MESSAGES_CLICK)) {
            // Logged-out users get a centred toast instead of the notifications screen; any
            // exception while building or showing it is logged and otherwise ignored.
            if(!loggedIn) {
                try {
                    Toast toast = Toast.makeText(context, "You are not logged in", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                catch (Exception exception) {
                    Log.d(TAG, "Dialog error: " + exception.getMessage());
                }
            }
            else {
                messageCount = 1;

                Intent openMessages = new Intent(context, NotificationsActivity.class);
                openMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openMessages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(openMessages);
            }
            callSuper = false;
        }

        if(intent.getAction().equals(ACTION_OPEN_APP)) {
            Intent openMain = new Intent(context, MainActivity.class);
            openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(openMain);
            callSuper = false;
        }

        if(intent.getAction().equals(ACTION_RESRVATIONS_CLICK)) {
            // reservationCount is the static value from the last badge pass; with zero the click
            // is consumed and nothing opens.
            if(reservationCount > 0) {
                Intent openReservationList = new Intent(context, ReservationPassListActivity.class);
                openReservationList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openReservationList.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(openReservationList);
            }
            callSuper = false;
        }

        if (callSuper)
            super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "LAF Widget update called.");

        // getSettings does not return null: a missing or unreadable stored object yields default
        // settings.
        LAFWidgetSettings settings = getSettings();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.laf_widget);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Bundle.getInt returns 0 when the launcher does not supply this key, so such widgets
            // take Layout2 but, failing the > 1 test below, get no reminders list. Example: span 1
            // shows Layout1, and span 3 shows Layout2 plus the list.
            int rowWidgetSpan = options.getInt("semAppWidgetRowSpan");

            if(rowWidgetSpan == 1) {
                remoteViews.setViewVisibility(R.id.laf_widget_Layout1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.laf_widget_Layout2, View.GONE);
            }
            else {
                remoteViews.setViewVisibility(R.id.laf_widget_Layout1, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_widget_Layout2, View.VISIBLE);
            }

            // Runs before the reservation wiring below because it sets reservationCount, which
            // decides whether that button gets a click target.
            updateBadges(context, remoteViews);

            Intent openMain = new Intent(context, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in its task instead of
            // stacking another copy on top of them.
            openMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    openMain, PendingIntent.FLAG_IMMUTABLE);
            // Each layout has its own copy of each button, so every target is set on both the 1
            // and 2 variants.
            remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnOpenApp1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnOpenApp2, pendingIntent);

            if(settings.showContactlessCheckin) {
                remoteViews.setViewVisibility(R.id.laf_widget_btnCheckIn1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnCheckIn2, View.VISIBLE);

                pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, ContactlessCheckinActivity.class), PendingIntent.FLAG_IMMUTABLE);

                remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnCheckIn1, pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnCheckIn2, pendingIntent);
            }
            else {
                remoteViews.setViewVisibility(R.id.laf_widget_btnCheckIn1, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnCheckIn2, View.GONE);
            }

            if(settings.showMessages) {
                remoteViews.setViewVisibility(R.id.laf_widget_btnMessages1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnMessages2, View.VISIBLE);

                // Message clicks go through a broadcast back to onReceive rather than straight to
                // an activity, so the login check runs at click time.
                if(loggedIn) {
                    Intent intent = new Intent(context, LAFWidget.class);
                    intent.setAction(ACTION_MESSAGES_CLICK);
                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnMessages1, pendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnMessages2, pendingIntent);
                }
                else {
                    Intent intent = new Intent(context, LAFWidget.class);
                    intent.setAction(ACTION_MESSAGES_CLICK);

                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnMessages1, pendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnMessages2, pendingIntent);

                    Log.d(TAG, "LAF Widget setup message intent.");
                }
            }
            else {
                remoteViews.setViewVisibility(R.id.laf_widget_btnMessages1, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnMessages2, View.GONE);
            }

            if(settings.showAppointments) {
                remoteViews.setViewVisibility(R.id.laf_widget_btnReservations1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnReservations2, View.VISIBLE);

                // With no reservations the buttons stay visible, but this pass sets no click
                // target on them.
                if(reservationCount > 0) {
                    pendingIntent = PendingIntent.getActivity(context, 0,
                            new Intent(context, ReservationPassListActivity.class), PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnReservations1, pendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.laf_widget_btnReservations2, pendingIntent);
                }
            }
            else {
                remoteViews.setViewVisibility(R.id.laf_widget_btnReservations1, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_widget_btnReservations2, View.GONE);
            }

            if (rowWidgetSpan > 1) {
                // Marks the list data as changed so the collection's factory reloads it for the
                // adapter bound below.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.laf_widget_Reminders);

                Intent reservationListIntent = new Intent(context, LAFWidgetReservationsService.class);
                reservationListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Putting the intent's own URI into its data makes the intents for different
                // widget ids differ under Intent.filterEquals, which ignores extras, so each
                // widget id is bound to its own adapter.
                reservationListIntent.setData(Uri.parse(reservationListIntent.toUri(Intent.URI_INTENT_SCHEME)));
                remoteViews.setRemoteAdapter(R.id.laf_widget_Reminders, reservationListIntent);
                // NoReminders is shown in place of the list whenever the adapter reports no items.
                remoteViews.setEmptyView(R.id.laf_widget_Reminders, R.id.laf_widget_NoReminders);
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private void updateBadges(Context context, RemoteViews remoteViews) {
        // Message count
        NotificationsOpenHelper notificationDb = NotificationsOpenHelper.getInstance(App.AppContext());
        // The stored notification count becomes both the message badge and the static
        // messageCount.
        int badge = notificationDb.getNotificationCount();

        messageCount = badge;

        if(badge > 0) {
            // The same bitmap goes on both layouts' badge views, so switching layouts after a
            // resize still shows the current number.
            Bitmap bitmap = com.garrorex.lib.Lib.buildNoticeCountImage(context, Integer.toString(badge), "#FFED1C24", 1, "#FFFFFFFF", "#FFED1C24");

            remoteViews.setViewVisibility(R.id.laf_widget_imgMsgCount1, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.laf_widget_imgMsgCount1, bitmap);

            remoteViews.setViewVisibility(R.id.laf_widget_imgMsgCount2, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.laf_widget_imgMsgCount2, bitmap);
        }
        else {
            remoteViews.setViewVisibility(R.id.laf_widget_imgMsgCount1, View.GONE);
            remoteViews.setViewVisibility(R.id.laf_widget_imgMsgCount2, View.GONE);
        }

        // Reservation count
        reminderList.clear();
        reservationCount = 0;

        // reservationCount starts from the number of reservation passes and then gains one for
        // each upcoming stored reservation below. For example, 2 passes, 1 future PT and 1 future
        // RB give a badge of 4.
        ReservationPasses reservationPasses = new ReservationPasses();
        reservationCount = reservationPasses.size();

        Util util = new Util();

        // Now, in the default time zone. Each reservation's parsed start is compared with it in
        // epoch milliseconds, and only starts strictly later than now are counted.
        Calendar currentDateTime = Calendar.getInstance(Locale.getDefault());

        ArrayList<UpcomingReservation> upcomingReservationList = (ArrayList<UpcomingReservation>)
                util.LoadObject(context, "upcomingReservations");

        if(upcomingReservationList != null) {
            for (int i = 0; i < upcomingReservationList.size(); i++) {
                UpcomingReservation pt = upcomingReservationList.get(i);

                // The parsed date is used without a null check, so StartDateTime has to be
                // parseable.
                Date startDate = com.garrorex.lib.Lib.ConvertStringToDate(pt.StartDateTime);

                if (currentDateTime.getTimeInMillis() < startDate.getTime()) {
                    reservationCount++;

                    // Reminder items are typed 1 for PT and 2 for RB; the list is cleared at the
                    // start of each pass, so entries do not pile up across updates.
                    reminderList.add(new HomepageReminderItem(startDate, "PT with " + pt.TrainerName, 1, pt.AppointmentID));
                }
            }
        }

        ArrayList<UpcomingReservation> upcomingClasstastic = (ArrayList<UpcomingReservation>)
                util.LoadObject(context, "upcomingCTReservations");

        if(upcomingClasstastic != null) {
            for (int i = 0; i < upcomingClasstastic.size(); i++) {
                UpcomingReservation rb = upcomingClasstastic.get(i);

                Date startDate = com.garrorex.lib.Lib.ConvertStringToDate(rb.StartDateTime);

                if (currentDateTime.getTimeInMillis() < startDate.getTime()) {
                    reservationCount++;

                    reminderList.add(new HomepageReminderItem(startDate, "RB at " + rb.ClubDescription, 2, rb.AppointmentID));
                }
            }
        }

        // The reservation badge is drawn the same way as the message badge, and it is hidden on
        // both layouts when the total is zero.
        if(reservationCount > 0) {
            Bitmap bitmap = com.garrorex.lib.Lib.buildNoticeCountImage(context, Integer.toString(reservationCount), "#FFED1C24", 1, "#FFFFFFFF", "#FFED1C24");

            remoteViews.setViewVisibility(R.id.laf_widget_imgReservationCount1, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.laf_widget_imgReservationCount1, bitmap);

            remoteViews.setViewVisibility(R.id.laf_widget_imgReservationCount2, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.laf_widget_imgReservationCount2, bitmap);
        }
        else {
            remoteViews.setViewVisibility(R.id.laf_widget_imgReservationCount1, View.GONE);
            remoteViews.setViewVisibility(R.id.laf_widget_imgReservationCount2, View.GONE);
        }

    }

    /**
     * Collects every placed LAFWidget id and sends ACTION_APPWIDGET_UPDATE tagged "Internal
     * Update" to this provider, and also through LocalBroadcastManager, as LAFWidgetCheckIn.update does.
     */
    public static void update() {
        Log.d(TAG, "LAF Widget Update Method Called");

        Context context = App.AppContext();

        // Get all ids
        ComponentName thisWidget = new ComponentName(App.AppContext(), LAFWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.AppContext());
        // With no placed LAFWidget this array is empty; the broadcast is still sent, but the base
        // class calls onUpdate only for a non-empty id array.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // Build the widget update intent
        Intent intent = new Intent(context, LAFWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Nothing in this class reads EXTRA_ITEM; it only labels the broadcast.
        intent.putExtra(EXTRA_ITEM, "Internal Update");

        // Send the update to the provider and as a local broadcast
        context.sendBroadcast(intent);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static LAFWidgetSettings getSettings() {
        LAFWidgetSettings settings;

        try {
            // A missing stored object, or a failure while loading or casting it, falls back to a
            // default LAFWidgetSettings.
            settings = (LAFWidgetSettings)new Util().LoadObject(App.AppContext(), "LAFWidgetSettings");

            if(settings == null) {
                settings = new LAFWidgetSettings();
            }
        }
        catch (Exception exception) {
            settings = new LAFWidgetSettings();
        }

        return settings;
    }

    public static void saveSettings(LAFWidgetSettings settings) {
        try {
            // Save failures are swallowed, so after a failed save getSettings keeps returning the
            // previously stored or default settings.
            new Util().SaveObject(App.AppContext(), "LAFWidgetSettings", settings);
        }
        catch (Exception exception) {
        }
    }
}
