/*
 * Home-screen widget that shows a rotating check-in QR code for a logged-in member whose device is
 * enabled for it. onUpdate picks one of three panels: not logged in, QR not enabled, or QR shown.
 * To show the QR it draws the member photo and a first code, then starts a two-minute
 * CountDownTimer that recomputes the code each second and pushes the views to every widget id. The
 * code text joins a member-type prefix, the Base32-encoded TOTP code, the Base32-encoded minutes
 * since the start of the UTC year, and the Base32-encoded member id. previousBarcode and
 * timerRunning are instance state shared between onUpdate and the timer callbacks.
 */
package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.App;
import com.g2.lib.G2ScreenLib;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lib.BarcodeLib;
import com.garrorex.lib.Util;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class LAFQRWidget extends AppWidgetProvider {

    private static String TAG = "LAF Widget - QR";

    public static final String ACTION_UPDATE = "com.garrorex.garrorex.widget.ACTION_UPDATE";

    boolean loggedIn = false;
    ArrayList<HomepageReminderItem> reminderList = new ArrayList<>();

    /**
     * Last value rendered into a bitmap; displayBarcode compares against it so the QR image is
     * regenerated only when the text changes.
     */
    String previousBarcode = "";
    int currentHeight = 0;
    /**
     * Keeps a later onUpdate on this instance from starting a second timer while one is still
     * counting down; onFinish resets it.
     */
    boolean timerRunning = false;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d(TAG, "LAF Widget Options Changed: ");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "LAF Widget update called.");

        loggedIn = new Lib().IsUserLoggedIn(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.laf_qr_widget);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int rowWidgetSpan = options.getInt("semAppWidgetRowSpan");

            // Tapping the widget broadcasts ACTION_APPWIDGET_UPDATE with all ids back to this
            // provider, which runs onUpdate again and can start a new refresh once no timer is
            // marked running.
            Intent intent = new Intent(context, LAFQRWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.laf_qr_widget, pendingIntent);

            if(loggedIn) {
                // Is customer device active and secret key valid?
                if(isQrEnabled()) {
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_QRNotEnabled, View.GONE);
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_LoggedIn, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_NotLoggedIn, View.GONE);

                    // The timer captures remoteViews and appWidgetIds, so one timer updates every
                    // widget id passed to this onUpdate call.
                    if(!timerRunning) {
                        timerRunning = true;
                        updateQR(context, remoteViews);

                        final Context timerContext = context;

                        // 120000 ms at 1000 ms intervals gives about 120 ticks, two minutes of
                        // refreshes. Every tick recomputes the code text and pushes the views,
                        // even when the bitmap was not rebuilt.
                        new CountDownTimer(120000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                displayBarcode(timerContext, remoteViews);
                                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                            }

                            @Override
                            public void onFinish() {
                                timerRunning = false;
                            }
                        }.start();
                    }
                }
                else {
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_QRNotEnabled, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_LoggedIn, View.GONE);
                    remoteViews.setViewVisibility(R.id.laf_qr_widget_NotLoggedIn, View.GONE);
                }
            }
            else {
                remoteViews.setViewVisibility(R.id.laf_qr_widget_QRNotEnabled, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_qr_widget_LoggedIn, View.GONE);
                remoteViews.setViewVisibility(R.id.laf_qr_widget_NotLoggedIn, View.VISIBLE);
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private void updateQR(Context context, RemoteViews remoteViews) {
        displayPhotoAndStatus(context, remoteViews);
        displayBarcode(context, remoteViews);
    }

    private void displayBarcode(Context context, RemoteViews remoteViews) {
        // MyZone is loaded from stored objects, and a missing one counts as non-employee, which
        // gives the @1 prefix.
        MyZone myZone = (MyZone)new Util().LoadObject(App.AppContext(), "myzone");

        // @5 = associate/employee

        boolean isAssociate = (myZone != null && myZone.IsEmployee == 1);

        String barcodeStart = isAssociate ? "@5" : "@1";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        long serverTimeDiff = prefs.getLong("ServerTimeDiff", 0);
        CheckinValues2 checkinValues = new AppUtil().GetCheckinValues();
        // serverTimeDiff is in seconds, since it is subtracted from a seconds count below, and it
        // is 0 when never stored; the same offset is handed to the TOTP generator.
        TotpGenerator generator = new TotpGenerator(checkinValues.SecretKey, serverTimeDiff);
        String timeCode = generator.getCode();

        // A code that does not parse as an int leaves 0, which is then encoded like any other
        // value.
        int timeCodeInt = 0;
        try {
            timeCodeInt = Integer.parseInt(timeCode);
        }
        catch (Exception exception) {

        }

        // Moving calendar to 1 January 00:00:00.000 UTC of the current year makes it the starting
        // point for the minutes field.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long milliseconds1 = currentDate.getTimeInMillis() - calendar.getTimeInMillis();
        // For example, 90000 ms into the year with serverTimeDiff 0 gives 90 seconds and minutes
        // 1; with a diff of 30 it gives 60 seconds, still minutes 1.
        long seconds = milliseconds1 / 1000 - serverTimeDiff;
        long minutes = seconds / 60;

        // Padding with four zeros and keeping the last four characters fixes the field width: an
        // encoding XY becomes 0000XY and then 00XY, while an encoding longer than four keeps only
        // its last four characters.
        String minutesString = "0000" + Base32String.encode(minutes);
        minutesString = minutesString.substring(minutesString.length() - 4, minutesString.length());

        String timeCodeHex = "0000" + Base32String.encode(timeCodeInt);
        timeCodeHex = timeCodeHex.substring(timeCodeHex.length() - 4, timeCodeHex.length());

        String memberIdString = Base32String.encode(checkinValues.MemberId);

        // The member id part has no fixed width, which is why it comes last after the fixed
        // four-character fields.
        String barcodeValue = barcodeStart + timeCodeHex + minutesString + memberIdString;

        if (!barcodeValue.equals(previousBarcode)) {
            previousBarcode = barcodeValue;

            BarcodeLib barcodeLib = new BarcodeLib();
            // 300 dp is converted to pixels for the current density and used for both sides of the
            // square bitmap.
            int barcodeSize = G2ScreenLib.dpToPx(context, 300);

            Bitmap bitmap = barcodeLib.GenerateQR(barcodeValue, barcodeSize, barcodeSize);

            remoteViews.setImageViewBitmap(R.id.laf_qr_widget_QR, bitmap);
        }
    }

    private void displayPhotoAndStatus(Context context, RemoteViews remoteViews) {
        AppUtil appUtil = new AppUtil();
        String mBackgroudColor = appUtil.GetMemberStatus(context).StatusBgColor;

        Bitmap memberImage = appUtil.LoadMemberPhoto(context);

        // A null photo leaves the image view as the layout or an earlier update left it.
        if (memberImage != null) {
            remoteViews.setImageViewBitmap(R.id.laf_qr_widget_MemberPhoto, memberImage);
        }
    }

    private boolean isQrEnabled() {
        boolean enabled = false;
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

            boolean isCustomerDeviceActive = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false);
            CheckinValues2 checkinValues = new AppUtil().GetCheckinValues();

            // Both the stored device flag and a non-empty secret key are required. A null
            // SecretKey throws a NullPointerException, which is caught below, so the result stays
            // false.
            enabled = (isCustomerDeviceActive && checkinValues.SecretKey.length() > 0);
        }
        catch (Exception exception) {

        }

        return enabled;
    }
}
