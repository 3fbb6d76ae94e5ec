/*
 * Robolectric tests of the favourites screen for a logged-in member. Clubs and classes are added
 * through AppUtil, the Favorites icon is tapped with FindClubTest.tapGridIcon, and
 * FavoritesActivity is built from the Intent that tap starts. The tests click, long-click or drag
 * rows, then check the detail screens started and the removal confirmation. They also check the
 * FavoriteClubs object saved and read back with Util.LoadObject, and the hours shown from a row
 * written into the ClubHoliday table. dragFirstRowDown and firstClub serve the reorder test, which
 * uses the menu's edit, cancel and save items.
 */
package com.garrorex.garrorex.favorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClubs;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.classes.ClassDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garrorex.garrorex.search.findclub.FindClubTest.tapGridIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {

    @Test
    public void favouriteClubsAreListedOpenedAndRemoved() {
        launchApp();
        logIn();
        // The favourites are added before the screen is built, so it lists them when it is
        // created; club 101 comes first.
        new AppUtil().AddFavoriteClub("101");
        new AppUtil().AddFavoriteClub("201");
        Intent i = tapGridIcon(launchApp(), "Favorites");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        ListView list = favorites.findViewById(R.id.listViewClubFavorites);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txtClubName);
        assertEquals("Garrorex Downtown LA", first.getText().toString());

        // A click opens ClubDetailActivity with the club id in the selectedClub extra.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("selectedClub"));

        // Calls the long-click listener directly with a null view; it asks for confirmation with
        // the club's name in the message, and the positive button removes that club.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Garrorex Downtown LA"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted list update, so the count read next reflects the removal.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The saved FavoriteClubs object must no longer contain 101 and must still contain 201.
        FavoriteClubs saved = (FavoriteClubs) new Util().LoadObject(favorites, "FavoriteClubs");
        assertFalse(saved.containsId("101"));
        assertTrue(saved.containsId("201"));
    }

    /** Today a holiday in the clubs' country (open 7 to 6, Kids Klub closed): every favourite shows the holiday's hours. */
    @Test
    public void onAHolidayTheFavouriteClubsShowItsHours() {
        launchApp();
        logIn();
        new AppUtil().AddFavoriteClub("101");
        new AppUtil().AddFavoriteClub("201");
        Intent i = tapGridIcon(launchApp(), "Favorites");
        ClubDBOpenHelper clubs = ClubDBOpenHelper.getInstance(context());
        clubs.open();
        // Deletes any holiday already dated today, so the inserted row is the only one for today;
        // its date is local today followed by midnight.
        clubs.returnDB().execSQL("DELETE FROM ClubHoliday WHERE date(ObservedDate) = date('now', 'localtime')");
        // The country must be USA, the country of both listed clubs; the row's 700 and 1800 appear
        // in the expected text as 7:00 AM and 6:00 PM.
        clubs.returnDB().execSQL("INSERT INTO ClubHoliday VALUES (date('now', 'localtime') || ' 00:00:00.000', ?, ?, ?, ?, 0, 0, ?, ?, 0, 1)",
                new Object[]{"USA", "Founders Day", 700, 1800, 800, 1300});
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        ListView list = favorites.findViewById(R.id.listViewClubFavorites);
        assertEquals(2, list.getAdapter().getCount());
        for (int row = 0; row < 2; row++) {
            TextView hours = list.getAdapter().getView(row, null, list).findViewById(R.id.txtClubHours);
            // Each of the two rows must show the same holiday text, with the Kids Klub closed.
            assertEquals("Today's Hours: 7:00 AM - 6:00 PM\nKids Klub: Closed", hours.getText().toString());
        }
    }

    @Test
    public void aFavouriteClassOpensItsDetailWithTheClubsSessions() {
        launchApp();
        logIn();
        // Adds class 1 at club 101; the class row shows that club's name prefixed with @.
        new AppUtil().AddFavoriteClass("101", "1");
        Intent i = tapGridIcon(launchApp(), "Favorites");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        ListView list = favorites.findViewById(R.id.listViewClassFavorites);
        assertEquals(1, list.getAdapter().getCount());
        TextView club = list.getAdapter().getView(0, null, list).findViewById(R.id.txtClubName);
        assertEquals("@Garrorex Downtown LA", club.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), open.getComponent().getClassName());
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, open).setup().get();
        // The detail screen's subtitle is the club name; its session list fills asynchronously, so
        // the test polls until the adapter has rows.
        assertEquals("Garrorex Downtown LA", detail.getSupportActionBar().getSubtitle().toString());
        ListView sessions = detail.findViewById(R.id.listView_findclass);
        waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
    }

    /** Drags the first row onto the second, as a finger does in edit mode. */
    private static void dragFirstRowDown(ListView list) {
        // An exact 1080 by 1920 measure and layout gives the rows real positions; touches 5 pixels
        // below each row's top land inside rows 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        float x = 100, from = list.getChildAt(0).getTop() + 5, to = list.getChildAt(1).getTop() + 5;
        // The three events share down time t and are 50 ms apart, so the list handles them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
    }

    private static String firstClub(ListView list) {
        // Builds the row at position 0 through getView, so it reflects the adapter's current
        // order.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtClubName)).getText().toString();
    }

    @Test
    public void favouriteClubsAreReorderedSavedAndACancelledReorderIsUndone() {
        launchApp();
        logIn();
        new AppUtil().AddFavoriteClub("101");
        new AppUtil().AddFavoriteClub("201");
        Intent i = tapGridIcon(launchApp(), "Favorites");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        ListView list = favorites.findViewById(R.id.listViewClubFavorites);

        // In edit mode the drag reorders the rows; cancel must restore the order from before
        // editing.
        shadowOf(favorites).clickMenuItem(R.id.action_edit);
        dragFirstRowDown(list);
        assertEquals("Garrorex Chicago Loop", firstClub(list));
        shadowOf(favorites).clickMenuItem(R.id.action_cancel);
        assertEquals("Garrorex Downtown LA", firstClub(list));

        shadowOf(favorites).clickMenuItem(R.id.action_edit);
        dragFirstRowDown(list);
        // Save stores the new order: 201 comes first in the saved list, and a new screen built
        // from the same Intent shows Garrorex Chicago Loop first.
        shadowOf(favorites).clickMenuItem(R.id.action_save);
        FavoriteClubs saved = (FavoriteClubs) new Util().LoadObject(favorites, "FavoriteClubs");
        assertEquals("201", saved.list().get(0).ClubId);
        FavoritesActivity again = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        assertEquals("Garrorex Chicago Loop", firstClub(again.findViewById(R.id.listViewClubFavorites)));
    }
}
