/*
 * Logs whether a network connection exists each time this receiver gets a broadcast; any
 * ConnectionState above -1 counts as connected.
 */
package com.garrorex.workoutjournal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrorex.lib.Lib;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(com.garrorex.lib.Lib.ConnectionState() > -1) {
            Log.d("kg", "Network connection = true" );
            Lib lib = new Lib();
        }
        else {
            Log.d("kg", "Network connection = false" );
        }
    }
}
