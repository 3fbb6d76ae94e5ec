package com.garrorex.garrorex.navigation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.garrorex.AppTest;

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
        context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("ContactLessCheckInDontPromptQR", true).commit();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Robolectric.buildActivity(ContactlessCheckinActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Contactless check-in is available once you are at the club.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
