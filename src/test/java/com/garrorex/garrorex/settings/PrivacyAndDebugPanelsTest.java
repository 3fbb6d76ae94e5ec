/*
 * Hosts two settings panels in a bare activity and checks what each one shows and stores. The
 * first panel's analytics switch is checked. Its effect is read back from AnalyticsLib and from
 * the default shared preferences. The debug panel is checked for its backend URL, its user id, the
 * club database switch and the long-time slider. Each test first sets the static Host.panel and
 * only then builds Host. Building Host calls createFragment during setup, and createFragment reads
 * that field.
 */
package com.garrorex.garrorex.settings;

import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.DeviceInfoFragment;
import com.lib.AnalyticsLib;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrivacyAndDebugPanelsTest extends AppTest {

    /** Nothing in the app opens these panels: a plain BaseActivity hosts them, as their casts ask. */
    public static class Host extends BaseActivity {
        /**
         * Static, so the value is shared by every test and stays set after a test ends. If it is
         * null when Host is built, createFragment throws.
         */
        static Supplier<Fragment> panel;
        @Override protected Fragment createFragment() { return panel.get(); }
    }

    @Test
    public void analyticsOptOutIsStoredOnConfirm() {
        launchApp();
        // Analytics is turned on first, so turning it off can only come from the confirm button.
        AnalyticsLib.setGoogleAnalyticsEnabled(true);
        Host.panel = PrivacySettings1Fragment::new;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(((TextView) host.findViewById(R.id.tvNotice)).getText().toString().contains("anonymous usage statistics"));
        android.widget.CompoundButton optOut = host.findViewById(R.id.swGoogleAnalytics);
        // The switch is an opt-out. With analytics enabled it starts unchecked, and checking it
        // means disabling analytics.
        assertFalse(optOut.isChecked());
        optOut.setChecked(true);
        host.findViewById(R.id.btnConfirm).performClick();

        assertTrue(host.isFinishing());
        assertFalse(AnalyticsLib.getGoogleAnalyticsEnabled());
        // The default passed here is true, so reading false proves the panel actually wrote the
        // key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("GoogleAnalyticsEnabled", true));
    }

    @Test
    public void debugPanelShowsTheBackendAndSwitchesClubDatabaseUpdates() {
        launchApp();
        logIn();
        Host.panel = DeviceInfoFragment::new;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(App.URL_API, ((TextView) host.findViewById(R.id.txtBackend)).getText().toString());
        // "javery" is the user that AppTest's logIn signs in.
        assertEquals("javery", ((TextView) host.findViewById(R.id.txtUserId)).getText().toString());
        SwitchCompat clubDb = host.findViewById(R.id.swDownloadClubDB);
        assertTrue(clubDb.isChecked());
        clubDb.performClick();
        // Tapping the switch turns it off and clears the static App flag immediately.
        assertFalse(App.ClubDBUpdatingEnabled);
        // The flag is static and outlives this test, so it is put back for the tests that follow.
        App.ClubDBUpdatingEnabled = true;
    }

    @Test
    public void debugPanelsLongTimeSliderShowsTheStoredTime() {
        launchApp();
        // commit rather than apply, so the value is written before the panel reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("debug_longTime", 12).commit();
        Host.panel = DeviceInfoFragment::new;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SeekBar longTime = host.findViewById(R.id.sbLongTime);
        assertEquals(25, longTime.getMax());
        // A stored 12 is expected to show as progress 7, so the slider sits 5 below the stored
        // value.
        assertEquals(7, longTime.getProgress());
    }
}
