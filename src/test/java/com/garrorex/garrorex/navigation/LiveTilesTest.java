/*
 * Drives the live-tile home section and the tile and footer configuration screens under
 * Robolectric, checking what is saved to private_preferences and what the home widgets draw and
 * open. Each test starts the app through the base class and builds the activity or widget under
 * test. It then acts on it by clicks, synthetic touches or a delivered drag drop, and reads back
 * shared preferences, adapter rows or the next started intent. The private helpers stand in for
 * user gestures and layout: hold sends a real long press through the root view, and dropOn hands
 * an ACTION_DROP straight to the target's drag listener. row builds an adapter row without a
 * layout pass, and holds searches that row's view tree for a widget class.
 */
package com.garrorex.garrorex.navigation;

import android.Manifest;
import android.content.ClipData;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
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
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClubsWidget;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.settings.ConfigureFooterActivity;
import com.garrorex.garrorex.settings.ConfigureLiveTilesActivity;
import com.garrorex.garrorex.settings.ConfigureLiveTilesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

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
        // The starting list before any edit; the drag-and-drop tile test expects the same three
        // values at the front of its saved string.
        assertEquals(Arrays.asList(5, 3, 4), tiles.getList());
        // Trace: [5, 3, 4] loses index 0 to give [3, 4], then move(0, 1) gives [4, 3], which Save
        // writes comma-joined as "4,3".
        tiles.remove(0);
        tiles.move(0, 1);
        configure.findViewById(R.id.btnSave).performClick();
        assertEquals("4,3", context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("LiveTilesItems", ""));

        // Built after the save, so the section reads the two saved tiles.
        HomepageSectionLiveTilesWidget section = new HomepageSectionLiveTilesWidget(main, 3);
        main.setContentView(section);
        RecyclerView cards = section.findViewById(R.id.lvCards);
        // One adapter item per saved tile, in saved order, as the two row checks below expect.
        assertEquals(2, cards.getAdapter().getItemCount());
        // Rows come from row() rather than from the list's children, so the check does not depend
        // on the RecyclerView having been laid out.
        assertTrue(holds(row(cards, 0), HomepageRemindersWidget.class));
        assertTrue(holds(row(cards, 1), HomepageNearbyClassesWidget.class));
    }

    @Test
    public void nearbyClubsAndClassesFollowTheGpsFixAndOpenTheirDetails() {
        MainActivity main = launchApp();
        // Both location permissions and an enabled GPS provider are set before any widget is
        // built; with no last known fix yet, this first widget has nothing to list and shows its
        // empty label.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomepageNearbyClubsWidget nowhere = new HomepageNearbyClubsWidget(main);
        assertEquals(View.VISIBLE, nowhere.findViewById(R.id.tvNoClubs).getVisibility());

        Location downtown = new Location(LocationManager.GPS_PROVIDER);
        downtown.setLatitude(34.0470);
        downtown.setLongitude(-118.2600);
        // The shadow returns this fix to later last-known-location queries for GPS, so both
        // widgets built after this line see it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, downtown);
        HomepageNearbyClubsWidget clubs = new HomepageNearbyClubsWidget(main);
        main.setContentView(clubs);
        // Runs the work queued on the main looper, so the first row exists when findViewByPosition
        // asks for it.
        shadowOf(Looper.getMainLooper()).idle();
        View nearest = ((RecyclerView) clubs.findViewById(R.id.lvList)).getLayoutManager().findViewByPosition(0);
        assertEquals("Garrorex Downtown LA", ((TextView) nearest.findViewById(R.id.textView_SearchDescription)).getText().toString());
        assertEquals(View.GONE, clubs.findViewById(R.id.tvNoClubs).getVisibility());
        // The tap is expected to start ClubDetailActivity with the club id as a string extra.
        tap(nearest);
        Intent club = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        assertEquals("101", club.getStringExtra("selectedClub"));

        // the member's favourite instructors teach at the clubs nearby
        com.garrorex.app.FavoriteInstructors2 favorites = new com.garrorex.app.FavoriteInstructors2();
        favorites.add(1);
        favorites.add(2);
        // Stored before the classes widget is built, so its load sees both favourites.
        new com.garrorex.lib.Util().SaveObject(context(), "FavoriteInstructors", favorites);
        HomepageNearbyClassesWidget classes = new HomepageNearbyClassesWidget(main);
        main.setContentView(classes);
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden label shows at least one class was found near the fix set above.
        assertEquals(View.GONE, classes.findViewById(R.id.tvNoClasses).getVisibility());
        tap(((RecyclerView) classes.findViewById(R.id.lvList)).getLayoutManager().findViewByPosition(0));
        Intent aClass = shadowOf(main).getNextStartedActivity();
        assertEquals(FindClassDescriptionActivity.class.getName(), aClass.getComponent().getClassName());
        assertTrue(aClass.hasExtra("classDetail"));
    }

    @Test
    public void theMessagesTileListsAMessageWithoutTheNoMessagesLabelAndATapOpensIt() {
        MainActivity main = launchApp();
        // Expiry one day ahead (86400000 ms) and creation time now.
        NotificationsOpenHelper.getInstance(context()).insertNotification(900001, "General", "Pool closed", "", "", "Dismiss",
                "The pool is closed Monday", "The pool is closed Monday for cleaning.", "", "", null,
                System.currentTimeMillis() + 86400000L, System.currentTimeMillis(), null);
        HomepageMessagesWidget messages = new HomepageMessagesWidget(main);
        main.setContentView(messages);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, messages.findViewById(R.id.txtNoMessages).getVisibility());
        // lvList is read as a plain ViewGroup and its first child tapped, which is expected to
        // open the general notice screen.
        tap(((ViewGroup) messages.findViewById(R.id.lvList)).getChildAt(0));
        assertEquals(NotificationsGeneralActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTileHeldAndDroppedOnTheListIsAddedAndSaved() {
        launchApp();
        ConfigureLiveTilesActivity configure = Robolectric.buildActivity(ConfigureLiveTilesActivity.class).setup().get();
        // The long press on the palette button must start the drag before the drop below is
        // delivered.
        hold(configure.findViewById(R.id.btnNearByClubs));
        RecyclerView list = configure.findViewById(R.id.lvCards);
        dropOn(list);
        tap(configure.findViewById(R.id.btnSave));
        // The starting 5,3,4 with one value appended at the end by the drop.
        assertEquals("5,3,4,2", context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("LiveTilesItems", ""));
    }

    @Test
    public void aFooterPickHeldAndDroppedOnASlotIsSaved() {
        launchApp();
        ConfigureFooterActivity configure = Robolectric.buildActivity(ConfigureFooterActivity.class).setup().get();
        hold(configure.findViewById(R.id.btnFindClass));
        View first = configure.findViewById(R.id.bottomNav1);
        dropOn(first);
        tap(configure.findViewById(R.id.btnSave));
        // The expected string holds 3 twice, so the save keeps a pick that also sits in another
        // slot.
        assertEquals("3,3,1,2,7", context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("BottomNavItems", ""));
    }

    /** The held item let go over the target: its drag listener gets the drop. */
    private static void dropOn(View target) {
        // Reads the listener from View's private ListenerInfo by reflection; a target with no drag
        // listener makes this line or the next throw instead of silently doing nothing.
        View.OnDragListener drop = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        // The event carries zero coordinates, an empty plain-text clip and a result of true.
        drop.onDrag(target, DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, null, null, ClipData.newPlainText("", ""), null, null, true));
    }

    /** A long press where the view is drawn: down, held past the long-press time, up. */
    private static void hold(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates, where the root view's touch dispatch will find
        // it.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Fails early if the view is hidden, has no height, or has its centre below the window,
        // where a dispatched touch would not reach it.
        assertTrue("not on screen: " + view, view.isShown() && view.getHeight() > 0 && y < view.getRootView().getHeight());
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper one second lets the long-press callback posted on ACTION_DOWN
        // run before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same down time, event time one second later, so the up ends the same gesture.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(RecyclerView cards, int position) {
        RecyclerView.Adapter adapter = cards.getAdapter();
        // Creates and binds a holder outside the RecyclerView, so the returned view is not
        // attached to cards and shows only the bind for that position.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(cards, adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        return row.itemView;
    }

    /**
     * Depth-first search of v and its descendants; true at the first instance of widget, false
     * when nothing in the tree matches.
     */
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
