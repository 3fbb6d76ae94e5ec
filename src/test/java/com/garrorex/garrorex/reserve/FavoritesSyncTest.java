package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.g2.lib.G2Repeater;
import com.garrorex.AppTest;
import com.garrorex.app.ReservationPasses;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.favorites.FavoritesActivity;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersAdapter;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.garrorex.garrorex.search.findclub.FindClubTest.placePhoneAt;
import static com.garrorex.garrorex.search.findclub.FindClubTest.tapGridIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesSyncTest extends AppTest {

    /** Opens the class description the app started. */
    private static FindClassDescriptionActivity description(Intent started) {
        assertEquals(FindClassDescriptionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FindClassDescriptionActivity.class, started).setup().get();
    }

    /** Favourites an instructor on the instructor page, which starts the sync, and waits until the sync is through. */
    private static void favouriteAnInstructor() {
        Intent page = new Intent(context(), InstructorDetailActivity.class).putExtra("id", 1);
        Robolectric.buildActivity(InstructorDetailActivity.class, page).setup().get().findViewById(R.id.imgAddToInstructorFavorite).performClick();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context()).getLong("lastProcessed_Favorites", 0) > 0);
    }

    private static FavoritesActivity openFavorites(MainActivity main) {
        return Robolectric.buildActivity(FavoritesActivity.class, tapGridIcon(main, "Favorites")).setup().get();
    }

    /**
     * A class made a favourite on its description (older screens) and with its heart in Reserve's list, then an
     * instructor on the instructor page, whose sync uploads the queue and merges the server's favourites; the older
     * screens then show them: Favorites, a favourite club's details, a class from the Reminders and Nearby Classes tiles.
     */
    @Test
    public void favouritesOfTheNewerScreensAndTheSyncShowOnTheOlderScreens() {
        ReserveActivity reserve = ReserveClassesTest.openClasses();
        View row = ReserveClassTest.findRow(reserve, "HIIT Circuit", "Reserve");
        assertNotNull(row);
        row.findViewById(R.id.btnReserve).performClick();
        ((AlertDialog) ReserveClassTest.dialog(reserve, ClassReservationDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new ReservationPasses().size() > 0);

        RecyclerView list = reserve.findViewById(R.id.lvClassList);
        ReserveClassTest.row(list, "HIIT Circuit").findViewById(R.id.llClassInfo).performClick();
        description(shadowOf(reserve).getNextStartedActivity()).findViewById(R.id.imgAddToClassFavorite).performClick();
        ReserveClassTest.row(list, "HIIT Circuit").findViewById(R.id.imageView_AddFavorite).performClick();
        favouriteAnInstructor();

        MainActivity main = launchApp();
        FavoritesActivity favorites = openFavorites(main);
        ListView clubs = favorites.findViewById(R.id.listViewClubFavorites);
        assertEquals(2, clubs.getAdapter().getCount()); // the server's 101 and 102
        assertEquals(3, ((ListView) favorites.findViewById(R.id.listViewClassFavorites)).getAdapter().getCount()); // the server's Cycle 45, HIIT twice
        clubs.performItemClick(null, 0, 0);
        Intent club = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        Robolectric.buildActivity(ClubDetailActivity.class, club).setup();

        G2Repeater reminders = new HomepageRemindersWidget(main).findViewById(R.id.lvList);
        int pass = 0;
        while (((HomepageRemindersAdapter) reminders.getAdapter()).get(pass).TypeID != 3) pass++;
        reminders.getChildAt(pass).performClick();
        description(shadowOf(main).getNextStartedActivity());

        placePhoneAt(34.0470, -118.2600);
        HomepageNearbyClassesWidget nearby = new HomepageNearbyClassesWidget(main);
        main.setContentView(nearby);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) nearby.findViewById(R.id.lvList)).getLayoutManager().findViewByPosition(0).performClick();
        description(shadowOf(main).getNextStartedActivity());
    }

    /** A club starred on its details (the older screens keep it as FavoriteClubs) stays beside the server's after the sync. */
    @Test
    public void aClubStarredOnItsDetailsStaysBesideTheServersAfterTheSync() {
        launchApp();
        logIn();
        Intent chicago = new Intent(context(), ClubDetailActivity.class).putExtra("selectedClub", "201");
        shadowOf(Robolectric.buildActivity(ClubDetailActivity.class, chicago).setup().get()).clickMenuItem(R.id.menu_SearchFavorite);
        favouriteAnInstructor();

        ListView clubs = openFavorites(launchApp()).findViewById(R.id.listViewClubFavorites);
        assertEquals(3, clubs.getAdapter().getCount()); // 201 and the server's 101 and 102
    }
}
