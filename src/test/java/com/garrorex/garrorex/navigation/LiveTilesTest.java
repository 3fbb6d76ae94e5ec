package com.garrorex.garrorex.navigation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClubsWidget;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.settings.ConfigureLiveTilesActivity;
import com.garrorex.garrorex.settings.ConfigureLiveTilesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTilesTest extends AppTest {

    @Test
    public void removedAndReorderedLiveTilesAreSavedAndDrawn() {
        MainActivity main = launchApp();
        logIn();

        ConfigureLiveTilesActivity configure = Robolectric.buildActivity(ConfigureLiveTilesActivity.class).setup().get();
        ConfigureLiveTilesAdapter tiles = (ConfigureLiveTilesAdapter) ((RecyclerView) configure.findViewById(R.id.lvCards)).getAdapter();
        assertEquals(Arrays.asList(5, 3, 4), tiles.getList());
        tiles.remove(0);
        tiles.move(0, 1);
        configure.findViewById(R.id.btnSave).performClick();
        assertEquals("4,3", context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("LiveTilesItems", ""));

        HomepageSectionLiveTilesWidget section = new HomepageSectionLiveTilesWidget(main, 3);
        main.setContentView(section);
        RecyclerView cards = section.findViewById(R.id.lvCards);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertTrue(holds(row(cards, 0), HomepageRemindersWidget.class));
        assertTrue(holds(row(cards, 1), HomepageNearbyClassesWidget.class));
    }

    @Test
    public void nearbyClubsAndClassesFollowTheGpsFixAndOpenTheirDetails() {
        MainActivity main = launchApp();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomepageNearbyClubsWidget nowhere = new HomepageNearbyClubsWidget(main);
        assertEquals(View.VISIBLE, nowhere.findViewById(R.id.tvNoClubs).getVisibility());

        Location downtown = new Location(LocationManager.GPS_PROVIDER);
        downtown.setLatitude(34.0470);
        downtown.setLongitude(-118.2600);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, downtown);
        HomepageNearbyClubsWidget clubs = new HomepageNearbyClubsWidget(main);
        main.setContentView(clubs);
        shadowOf(Looper.getMainLooper()).idle();
        View nearest = ((RecyclerView) clubs.findViewById(R.id.lvList)).getLayoutManager().findViewByPosition(0);
        assertEquals("Garrorex Downtown LA", ((TextView) nearest.findViewById(R.id.textView_SearchDescription)).getText().toString());
        nearest.performClick();
        Intent club = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        assertEquals("101", club.getStringExtra("selectedClub"));

        // the member's favourite instructors teach at the clubs nearby
        com.garrorex.app.FavoriteInstructors2 favorites = new com.garrorex.app.FavoriteInstructors2();
        favorites.add(1);
        favorites.add(2);
        new com.garrorex.lib.Util().SaveObject(context(), "FavoriteInstructors", favorites);
        HomepageNearbyClassesWidget classes = new HomepageNearbyClassesWidget(main);
        main.setContentView(classes);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) classes.findViewById(R.id.lvList)).getLayoutManager().findViewByPosition(0).performClick();
        Intent aClass = shadowOf(main).getNextStartedActivity();
        assertEquals(FindClassDescriptionActivity.class.getName(), aClass.getComponent().getClassName());
        assertTrue(aClass.hasExtra("classDetail"));
    }

    private static View row(RecyclerView cards, int position) {
        RecyclerView.Adapter adapter = cards.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(cards, adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        return row.itemView;
    }

    private static boolean holds(View v, Class<?> widget) {
        if (widget.isInstance(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), widget)) return true;
            }
        }
        return false;
    }
}
