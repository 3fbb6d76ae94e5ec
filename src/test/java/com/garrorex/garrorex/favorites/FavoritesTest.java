package com.garrorex.garrorex.favorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.app.AppUtil;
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
        new AppUtil().AddFavoriteClub("101");
        new AppUtil().AddFavoriteClub("201");
        Intent i = tapGridIcon(launchApp(), "Favorites");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, i).setup().get();
        ListView list = favorites.findViewById(R.id.listViewClubFavorites);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txtClubName);
        assertEquals("Garrorex Downtown LA", first.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("selectedClub"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Garrorex Downtown LA"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        FavoriteClubs saved = (FavoriteClubs) new Util().LoadObject(favorites, "FavoriteClubs");
        assertFalse(saved.containsId("101"));
        assertTrue(saved.containsId("201"));
    }

    @Test
    public void aFavouriteClassOpensItsDetailWithTheClubsSessions() {
        launchApp();
        logIn();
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
        assertEquals("Garrorex Downtown LA", detail.getSupportActionBar().getSubtitle().toString());
        ListView sessions = detail.findViewById(R.id.listView_findclass);
        waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
    }
}
