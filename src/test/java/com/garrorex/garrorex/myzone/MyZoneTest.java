/*
 * Drives the promo activity under Robolectric: tapping its app button must start a view intent for
 * the store page, and ticking its checkbox must store a true preference and move on to
 * MainActivity. launchApp runs before the promo activity is built.
 */
package com.garrorex.garrorex.myzone;

import android.content.Intent;
import android.widget.CheckBox;


import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyZoneTest extends AppTest {

    @Test
    public void promoOpensTheStorePageWhenTheAppIsMissingAndCanBeTurnedOff() {
        launchApp();
        MyZoneActivity promo = Robolectric.buildActivity(MyZoneActivity.class).setup().get();
        tap(promo.findViewById(R.id.btnMyZoneApp));
        // getNextStartedActivity pops the started-intent queue, so the call after the checkbox
        // click sees only what that click started.
        Intent store = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.myzonemoves.MYZONE", store.getDataString());

        ((CheckBox) promo.findViewById(R.id.chkNo)).performClick();
        // A false default means a missing key fails the assertion, so only a write of true by the
        // checkbox passes.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("ShowMyZoneOptions", false));
        assertEquals(MainActivity.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
    }
}
