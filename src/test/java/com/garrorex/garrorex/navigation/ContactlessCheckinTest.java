/*
 * Checks the first dialog the contactless check-in activity shows, depending on the location it
 * finds. Both tests share the same setup: a launched and logged-in app, a private preference that
 * turns off the QR prompt, granted location permissions and an enabled GPS provider. They differ
 * only in the last fix held in GPSLocationLib's companion. That fix is static state, so the @After
 * method resets it before the next test can see it.
 */
package com.garrorex.garrorex.navigation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.g2.lib.GPSLocationLib;
import com.garrorex.app.LafProgressDialog;

import com.garrorex.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactlessCheckinTest extends AppTest {

    @Test
    /** The fused location provider gives no fix under Robolectric: the member is at no club. */
    public void awayFromAnyClubTheTileSaysCheckInWaitsForTheClub() {
        launchApp();
        logIn();
        // commit() writes at once, so the flag is stored before the activity is set up.
        context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("ContactLessCheckInDontPromptQR", true).commit();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Robolectric.buildActivity(ContactlessCheckinActivity.class).setup();
        // The dialog does not appear during setup itself, so the test polls for it instead of
        // asserting right away.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Contactless check-in is available once you are at the club.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The fused provider's last fix, as GPSLocationLib keeps it, is put back to "no fix". */
    @After
    public void forgetTheFix() {
        // A Location with an empty provider and default coordinates is what the reset stores as
        // the last fix.
        GPSLocationLib.Companion.setMLocation(new Location(""));
    }

    @Test
    public void atTheClubTheTileChecksTheMemberInThroughTheServer() {
        launchApp();
        logIn();
        context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("ContactLessCheckInDontPromptQR", true).commit();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the fix the fused provider last gave: the door of Garrorex Downtown LA (club 101, open 24 hours)
        Location atClub = new Location("fused");
        atClub.setLatitude(34.0468);
        atClub.setLongitude(-118.2611);
        // The fix carries the current time, as a live fix would.
        atClub.setTime(System.currentTimeMillis());
        GPSLocationLib.Companion.setMLocation(atClub);

        Robolectric.buildActivity(ContactlessCheckinActivity.class).setup();
        String offerOfAPin = context().getString(com.garrorex.garrorex.R.string.createpinmessage);
        // Two dialogs can come first and be the latest: the progress dialog and the offer to
        // create a PIN. The wait skips both and ends only on a third dialog, the server's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LafProgressDialog)
                && !offerOfAPin.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("You are checked in. Enjoy your workout!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
