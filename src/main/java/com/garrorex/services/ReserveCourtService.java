/*
 * Refreshes court reservations on the thread that runs this Runnable. It checks connectivity and
 * sets the thread priority, then makes sure a CustomerBasic is stored, loading it from the server
 * when missing. Next it calls ServiceLib.getCourtReservations. Only when that reports success does
 * it record "lastCtReservationDownloadTime" and broadcast ACTION_RESP.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.Calendar;
import java.util.Date;

public class ReserveCourtService implements Runnable {
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.CTRESERVATION";
    boolean highPriority = false;
    Context context;
    private Lib lib;
    private Util util;

    public ReserveCourtService() {
        this.context = App.AppContext();
    }

    public ReserveCourtService(boolean highPriority) {
        this.context = App.AppContext();
        this.highPriority = highPriority;
    }

    @Override
    public void run() {
        // Any negative connection state stops the run with no download and no broadcast.
        if (com.garrorex.lib.Lib.ConnectionState() < 0)
            return;

        if (highPriority) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }

        try {
            ServiceLib serviceLib = new ServiceLib();

            lib = new Lib();

            util = new Util();
            CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
            if (customer == null) {
                customer = lib.GetCustomerInfo(context);
            }

            if (customer != null) {
                util.SaveObject(App.AppContext(), "CustomerBasic", customer);
            }

            // Success gates both the stored download time and the broadcast, so a failed download
            // leaves the previous time in place.
            boolean success = serviceLib.getCourtReservations(context);

            if (success) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();

                Date now = Calendar.getInstance().getTime();
                editor.putLong("lastCtReservationDownloadTime", now.getTime());
                editor.apply();

                Intent intent = new Intent();
                intent.setAction(ACTION_RESP);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception is logged and ends the run without a broadcast.
            Log.e("ReserveCourtService", "Court reservation download failed", e);

        }
    }
}
