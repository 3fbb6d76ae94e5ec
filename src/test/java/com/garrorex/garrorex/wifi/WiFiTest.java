/*
 * Covers two plain screens: with WiFi off, the WiFi screen sends the user to the main screen, and
 * the Why Join screen shows its title and its location section.
 */
package com.garrorex.garrorex.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.whyjoin.WhyJoinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WiFiTest extends AppTest {

    @Test
    public void wifiScreenReturnsHomeWhenWifiIsOff() {
        ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // WiFi is already off by the time this screen is set up, so it sends the user to the main
        // screen.
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whyJoinShowsItsPage() {
        WhyJoinActivity why = Robolectric.buildActivity(WhyJoinActivity.class).setup().get();
        // The page title is shown as the action bar's subtitle.
        assertEquals(why.getString(R.string.pageTitle_WhyJoin), why.getSupportActionBar().getSubtitle().toString());
        // The location section is visible when the screen opens.
        assertEquals(android.view.View.VISIBLE, why.findViewById(R.id.whyJoinLocation).getVisibility());
    }
}
