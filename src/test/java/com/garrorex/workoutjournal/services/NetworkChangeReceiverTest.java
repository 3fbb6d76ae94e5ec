/*
 * Sends the connectivity broadcast twice, first with Robolectric's default active network and then
 * with none. The receiver must log exactly one online line and then one offline line under the kg
 * tag.
 */
package com.garrorex.workoutjournal.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garrorex.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkChangeReceiverTest extends AppTest {

    /** Android's connectivity broadcast reaches the manifest's receiver, which notes whether the phone is online. */
    @Test
    public void connectivityChangeIsNotedOnlineAndOffline() {
        launchApp();
        // Clearing the log first keeps launch-time entries out of the count of two.
        ShadowLog.clear();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the receiver sees the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("kg");
        assertEquals(2, logs.size());
        assertEquals("Network connection = true", logs.get(0).msg);
        assertEquals("Network connection = false", logs.get(1).msg);
    }
}
