/*
 * Drives the geofence path end to end under Robolectric. After login, GeofenceLib registers fences
 * for the home club, and a hand-built Play services transition intent is fed straight to
 * GeofenceBroadcastReceiver. The dwell event must post the card notification and queue one
 * tracking call in the ApiCall table. A later SaveGeoFencingLocationState call must leave that
 * table empty, and the exit event must take the notification down. Between steps the test reads
 * the shared lazy-call database and the notification manager's shadow.
 */
package com.garrorex.lib;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrorex.AppTest;
import com.garrorex.app.LazyApiCallDBOpenHelper;
import com.google.android.gms.location.Geofence;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceTest extends AppTest {

    /** The intent Play services hands the receiver's PendingIntent for a transition at a fence. */
    private static Intent event(String requestId, int transition, GeofenceTarget target) {
        // The request id and the centre come from the registered target, so the receiver sees the
        // same fence it registered. The builder needs a region, an expiry and transition types,
        // and a dwell fence also needs the loitering delay.
        Geofence fence = new Geofence.Builder().setRequestId(requestId)
                .setCircularRegion(target.latitude, target.longitude, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setLoiteringDelay(60000)
                .setTransitionTypes(transition).build();
        // Play services delivers fences in the intent as a list of marshalled parcels, one byte
        // array per fence. Writing the Geofence through Parcelable and marshalling it reproduces
        // that list form for the extra below.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Location at = new Location("fused");
        // The triggering location is 0.0005 degrees of latitude north of the centre, about 55 m,
        // well inside the 200 m radius.
        at.setLatitude(target.latitude + 0.0005);
        at.setLongitude(target.longitude);
        at.setAccuracy(12);
        return new Intent(context(), GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at);
    }

    /**
     * Counts the rows in the ApiCall table, which are the calls queued but not yet sent. The
     * cursor is closed before returning, so repeated polling from waitFor leaves none open.
     */
    private static int queuedCalls() {
        Cursor c = LazyApiCallDBOpenHelper.getInstance(context()).getReadableDatabase().rawQuery("select count(*) from ApiCall", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void homeClubIsFencedAndDwellPostsTheCardNoticeThatExitRemoves() {
        launchApp();
        logIn();
        GeofenceLib geofence = new GeofenceLib(context());
        // Registration must yield separate targets for dwell and exit, keyed "101-dwell" and
        // "101-exit". Both are checked before any event is sent.
        geofence.RegisterGenfenceClubs();
        GeofenceTarget home = geofence.getTargets().getTarget("101-dwell");
        assertNotNull(home);
        assertNotNull(geofence.getTargets().getTarget("101-exit"));

        NotificationManager tray = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // onReceive is called directly rather than through a broadcast, so it runs at once and the
        // notification can be read on the next line.
        new GeofenceBroadcastReceiver().onReceive(context(), event("101-dwell", Geofence.GEOFENCE_TRANSITION_DWELL, home));
        android.app.Notification card = shadowOf(tray).getNotification(GeofenceBroadcastReceiver.GEOFENCE_MESSAGE_ID);
        assertNotNull(card);
        assertEquals("Open Membership Card", shadowOf(card).getContentTitle().toString());
        // The dwell event queues exactly one tracking call instead of sending it.
        assertEquals(1, queuedCalls());

        // The next call sent at once takes the queued tracking call along to the server.
        geofence.SaveGeoFencingLocationState(1);
        waitFor(() -> queuedCalls() == 0);

        // The exit event uses the same home target. It shares the card's notification id, so once
        // exit cancels the card, getNotification returns null.
        new GeofenceBroadcastReceiver().onReceive(context(), event("101-exit", Geofence.GEOFENCE_TRANSITION_EXIT, home));
        assertNull(shadowOf(tray).getNotification(GeofenceBroadcastReceiver.GEOFENCE_MESSAGE_ID));
    }
}
