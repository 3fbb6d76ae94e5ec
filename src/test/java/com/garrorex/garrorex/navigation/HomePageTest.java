/*
 * Tests the configurable home page: the tile grid section, banners, bottom bar and side drawer,
 * each against what the configure activities save, plus a sweep of every tile type in every
 * section style. The configure tests change an order through the adapter or a drag listener and
 * press Save. They then build the matching widget on MainActivity and read the labels back. The
 * tile helper builds one widget through HomepageLib, while shows and clickable walk a view tree
 * depth first. TILES, FIXED_LABEL, NO_ICON and TAP_OPENS_NOTHING hold what the sweep expects.
 */
package com.garrorex.garrorex.navigation;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase.Style;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.reserve.ReserveCTEditDialog;
import com.garrorex.garrorex.settings.ConfigureBottomNavActivity;
import com.garrorex.garrorex.settings.ConfigureDrawerActivity;
import com.garrorex.garrorex.settings.ConfigureDrawerAdapter;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.services.DownloadBannersService;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageAdapter;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTest {

    @Test
    public void tileGridDrawsTheSeededSectionInTheSavedOrderAndATileOpensItsScreen() {
        MainActivity main = launchApp();

        ConfigureHomePageActivity configure = Robolectric.buildActivity(ConfigureHomePageActivity.class).setup().get();
        RecyclerView cards = configure.findViewById(R.id.lvCards);
        ConfigureHomePageAdapter order = (ConfigureHomePageAdapter) cards.getAdapter();
        // The seeded order is asserted first so the edit starts from a known list.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10), order.getListOrder());
        // Moving index 1 to 0 swaps the first two entries, which is why Find Club comes before
        // Membership Card below.
        order.move(1, 0);
        configure.findViewById(R.id.btnSave).performClick();

        // The widget is built after Save so it reads the saved order.
        HomepageSectionGridWidget section = new HomepageSectionGridWidget(main, 2);
        main.setContentView(section);
        GridView grid = section.findViewById(R.id.gvMain);
        List<String> names = new ArrayList<>();
        ListAdapter tiles = grid.getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            View tile = tiles.getView(i, null, grid);
            // Tile layouts name their label view differently, either txtName or tvLine1.
            TextView name = tile.findViewById(R.id.txtName) != null ? tile.findViewById(R.id.txtName) : tile.findViewById(R.id.tvLine1);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Find Club", "Membership Card", "Find Class", "Reserve", "Guest Pass", "Messages",
                "My Account", "Social", "About"), names);

        // The tile's content is the first child of its frItem frame, and its btnAction carries the
        // click.
        View findClub = ((FrameLayout) tiles.getView(0, null, grid).findViewById(R.id.frItem)).getChildAt(0);
        findClub.findViewById(R.id.btnAction).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FindClubRedesignActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aGridTileTappedWhereItIsDrawnOpensItsScreen() {
        MainActivity main = launchApp();
        HomepageSectionGridWidget section = new HomepageSectionGridWidget(main, 2);
        main.setContentView(section);
        // Idling lays out the grid so getChildAt returns real children; child 1 is Find Club in
        // the seeded order, which this test leaves unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = section.findViewById(R.id.gvMain);
        tap(grid.getChildAt(1).findViewById(R.id.btnAction));
        assertEquals(FindClubRedesignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersDownloadedFromTheStubAreShownAndATapOpensTheirTarget() throws Exception {
        MainActivity main = launchApp();
        // The service runs on its own thread, and join waits for it so the banners are stored
        // before the widget reads them.
        Thread download = new Thread(new DownloadBannersService(true));
        download.start();
        download.join();
        HomepageBannerWidget banners = new HomepageBannerWidget(main, BannersOpenHelper.BannerCategory.homepage);
        main.setContentView(banners);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = banners.findViewById(R.id.lvList);
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list.getLayoutManager().findViewByPosition(0));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.gymchain.example/holiday-hours", page.getStringExtra("url"));
        // Position 1 may not be laid out yet; scrolling and idling make findViewByPosition return
        // it.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), book.getComponent().getClassName());
        // The booking banner passes its club to the reserve screen as ServiceHomeClub.
        assertEquals("101", book.getStringExtra("ServiceHomeClub"));
    }

    @Test
    public void aBottomBarSlotDraggedAlongIsSavedAndTheBarDrawsTheNewOrder() {
        MainActivity main = launchApp();
        ConfigureBottomNavActivity configure = Robolectric.buildActivity(ConfigureBottomNavActivity.class).setup().get();
        View third = configure.findViewById(R.id.bottomNav3);
        // View keeps its drag listener inside the private ListenerInfo, so reflection reads it and
        // onDrag is called directly.
        View.OnDragListener slots = ReflectionHelpers.getField(ReflectionHelpers.getField(third, "mListenerInfo"), "mOnDragListener");
        // A drop on the third slot carries the item id B0 as its clip text; the assertion below
        // shows Home then sits in that slot.
        slots.onDrag(third, DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, null, null, ClipData.newPlainText("ID", "B0"), null, null, true));
        configure.findViewById(R.id.btnSave).performClick();

        HomePageSectionBottomNavigationWidget bar = new HomePageSectionBottomNavigationWidget(main, 4);
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.bottomNav1, R.id.bottomNav2, R.id.bottomNav3}) {
            // Each slot holds one tile widget as its first child, and the tile's parameters give
            // its label.
            names.add(((HomepageTileWidgetBase) ((ViewGroup) bar.findViewById(id)).getChildAt(0)).parameters.textLine1);
        }
        assertEquals(Arrays.asList("Find Club", "Find Class", "Home"), names);
    }

    @Test
    public void theSideMenuOrderIsSavedAndTheDrawerListsItSo() {
        launchApp();
        logIn();
        ConfigureDrawerActivity configure = Robolectric.buildActivity(ConfigureDrawerActivity.class).setup().get();
        ConfigureDrawerAdapter order = (ConfigureDrawerAdapter) ((RecyclerView) configure.findViewById(R.id.lvCards)).getAdapter();
        assertEquals(Arrays.asList(18, 19, 20, 21, 22), order.getListOrder());
        // Moving index 4 to 0 puts the last item first, About ahead of the other four.
        order.move(4, 0);
        configure.findViewById(R.id.btnSave).performClick();

        // A second activity rebuilds the drawer from the saved order.
        ConfigureDrawerActivity again = Robolectric.buildActivity(ConfigureDrawerActivity.class).setup().get();
        ViewGroup drawer = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the drawer layout holds the list of rows.
        ListView items = (ListView) drawer.getChildAt(1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(((HomepageLib.HomepageItem) items.getAdapter().getItem(i)).homePageParameter.textLine1);
        }
        assertEquals(Arrays.asList("About", "Home", "Find Club", "Find Class", "My Account"), names);
    }

    @Test
    public void aSideMenuRowTappedWhereItIsDrawnOpensItsScreen() {
        launchApp();
        ConfigureDrawerActivity page = Robolectric.buildActivity(ConfigureDrawerActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // With no animation, idling is enough for the list to lay out.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is Find Club in the seeded order, which the next line confirms.
        View row = ((ListView) drawer.getChildAt(1)).getChildAt(1);
        assertEquals("Find Club", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        tap(row);
        assertEquals(FindClubRedesignActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyTileDrawsInEveryStyleTheSectionsUseAndATapStartsItsScreen() {
        MainActivity main = launchApp();
        logIn();
        HomepageLib lib = new HomepageLib();
        List<String> broken = new ArrayList<>();
        // Failures are collected as type/style strings instead of thrown, so one run lists every
        // broken pair; the final assertion compares the list with an empty one.
        for (String type : TILES.split(" ")) {
            // the styles the section widgets and the drawer pass (widget and none are no section's)
            for (Style style : EnumSet.complementOf(EnumSet.of(Style.widget, Style.none))) {
                try {
                    HomePageParameter p = new HomePageParameter();
                    p.controlType = type;
                    p.textLine1 = "Tile " + type;
                    // urlId and data are set for every type, so a type that reads a link or record
                    // id has one.
                    p.urlId = 1;
                    p.data = "1";
                    p.text1Color = p.text2Color = p.iconColor = p.borderColor = p.backgroundColor = "#212121";
                    HomepageTileWidgetBase tile = lib.instanciateWidget(main, lib.getItem(p), style);
                    main.setContentView(tile);
                    shadowOf(Looper.getMainLooper()).idle();
                    // getOrDefault returns the mapped value even when it is null, so
                    // upcomingschedule gets a null label and skips the label check.
                    String label = FIXED_LABEL.getOrDefault(type, tile.parameters.textLine1);
                    // The check passes if either the tile's own textLine1 or the fixed label is
                    // shown.
                    if (label != null && !shows(tile, tile.parameters.textLine1, false) && !shows(tile, label, false))
                        broken.add(type + "/" + style + " shows no label");
                    // A NO_ICON entry matches either a whole type or one type/style pair.
                    if (!NO_ICON.contains(type) && !NO_ICON.contains(type + "/" + style) && !shows(tile, null, true))
                        broken.add(type + "/" + style + " shows no icon");
                    if (TAP_OPENS_NOTHING.contains(type)) continue;
                    // The latest dialog and the fragment count are taken before the tap, so a new
                    // dialog or fragment also counts as a response.
                    Object dialog = ShadowDialog.getLatestDialog();
                    int fragments = main.getSupportFragmentManager().getFragments().size();
                    // When a tile has no btnAction and no visible view with a listener, clickable
                    // returns null; the resulting exception is caught and recorded.
                    View tap = tile.findViewById(R.id.btnAction) != null ? tile.findViewById(R.id.btnAction) : clickable(tile);
                    tap.performClick();
                    // A second of looper time lets delayed starts run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Intent next = shadowOf(main).getNextStartedActivity();
                    // Some tiles start their screen from the application context, so that queue is
                    // checked as well.
                    if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next == null && ShadowDialog.getLatestDialog() == dialog && main.getSupportFragmentManager().getFragments().size() == fragments)
                        broken.add(type + "/" + style + " starts nothing");
                    else if (next != null && next.getComponent() != null)
                        main.getPackageManager().getActivityInfo(next.getComponent(), 0);
                } catch (Throwable e) {
                    // Catching Throwable also records assertion errors and errors raised while
                    // building a widget.
                    broken.add(type + "/" + style + " " + e);
                }
            }
        }
        assertEquals(new ArrayList<String>(), broken);
    }

    /** A tile as the home page builds it, in the section given (2 is the seeded grid's). */
    private static HomepageTileWidgetBase tile(MainActivity main, String type, int section) {
        HomePageParameter p = new HomePageParameter();
        p.controlType = type;
        p.sectionId = section;
        p.textLine1 = "Tile " + type;
        p.text1Color = p.text2Color = p.borderColor = p.backgroundColor = "#212121";
        p.iconColor = "#1976D2";
        HomepageLib lib = new HomepageLib();
        // Always built with Style.homepage; the sweep above covers the other styles.
        return lib.instanciateWidget(main, lib.getItem(p), Style.homepage);
    }

    /** update() draws a tile again in place: its layout is not stacked a second time. */
    @Test
    public void aTileDrawnAgainHoldsOneCopyOfItsLayout() {
        MainActivity main = launchApp();
        logIn();
        List<LinearLayout> tiles = new ArrayList<>(Arrays.asList(new HomepageTileCourtsWidget(main),
                tile(main, "courts", 0), tile(main, "messages", 0), tile(main, "welcome", 0), tile(main, "welcomestatus", 0)));
        for (LinearLayout tile : tiles) {
            // Taken before update, so a second copy of the layout would raise the count.
            int children = tile.getChildCount();
            // update is called by name through reflection.
            ReflectionHelpers.callInstanceMethod(tile, "update");
            assertEquals(tile.getClass().getName(), children, tile.getChildCount());
        }
    }

    /**
     * The welcome tiles colour the message icon as the messages tile's row does; Modify on an upcoming court opens the
     * court's dialog. Once the court is gone, the refresh that the reservations service announces shows the next class
     * with its instructor.
     */
    @Test
    public void theWelcomeTileShowsTheMessagesIconModifiesAnUpcomingCourtThenShowsTheNextClass() {
        MainActivity main = launchApp();
        logIn();
        ReservationsDBOpenHelper reservations = ReservationsDBOpenHelper.getInstance(context());
        ReservationsDBOpenHelper.Reservation court = reservations.newReservationObject();
        court.reservationType = 2;
        court.reservationId = 900001;
        court.clubId = 101;
        court.clubName = "Garrorex Downtown LA";
        court.courtName = "Racquetball 1";
        court.duration = 60;
        // One hour ahead (3600000 ms), so the court is still upcoming when the tile reads it.
        court.reservationDate = System.currentTimeMillis() + 3600000L;
        reservations.saveReservation(court);

        PorterDuffColorFilter messagesRow = new PorterDuffColorFilter(Color.parseColor("#D32F2F"), PorterDuff.Mode.SRC_ATOP);
        // PorterDuffColorFilter equality compares both colour and mode, so both must match the
        // messages row.
        assertEquals(messagesRow, ((ImageView) tile(main, "welcome", 2).findViewById(R.id.imgMsg0)).getColorFilter());
        HomepageTileWidgetBase welcome = tile(main, "welcomestatus", 2);
        assertEquals(messagesRow, ((ImageView) welcome.findViewById(R.id.imgMsg0)).getColorFilter());
        main.setContentView(welcome);
        tap(welcome.findViewById(R.id.btnModify));
        // The edit dialog is added as a fragment after the tap, so the test waits for it.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReserveCTEditDialog));

        reservations.deleteReservation(court);
        ReservationsDBOpenHelper.Reservation hiit = reservations.newReservationObject();
        hiit.reservationType = 3;
        hiit.reservationId = 900002;
        hiit.clubId = 101;
        hiit.className = "HIIT Circuit";
        hiit.instructorName = "Dana Ruiz";
        // The class takes the deleted court's date, so only the kind of reservation changes.
        hiit.reservationDate = court.reservationDate;
        reservations.saveReservation(hiit);
        // Sending the service's response action locally makes the tile refresh without running the
        // service.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(com.garrorex.services.GetReservationsService.ACTION_RESP));
        shadowOf(Looper.getMainLooper()).idle();
        TextView instructor = welcome.findViewById(R.id.txtClassInstructor);
        assertEquals("Dana Ruiz", instructor.getText().toString());
        assertEquals(View.VISIBLE, instructor.getVisibility());
    }

    /** A Messages tile built with the bottom style alone, as the shortcut strip builds it, keeps that style and opens the notifications. */
    @Test
    public void aBottomMessagesTileOpensTheNotifications() {
        MainActivity main = launchApp();
        com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget tile = new com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget(main, Style.bottom);
        main.setContentView(tile);
        tap(tile.findViewById(R.id.btnAction));
        assertEquals(com.garrorex.garrorex.notifications.NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Split on spaces in the sweep, so a type added here is tried in every style.
     */
    private static final String TILES = "weblink clubreservation reserve reserve_pt reserve_classes reserve_classes_bytype reserve_courts"
            + " welcome mymembership mystats workoutcalendar social favorites welcomestatus upcomingschedule stretch hiit hotyoga pt"
            + " athomeworkouts pilates ncfit personaltraining groupersonaltraining pt2 about findclub findclasslandingpage findclass"
            + " findclass_shortcut messages gallery contactus text myachievement choice myschedule myzone qrcode membershipcard giftcard"
            + " guestpass classes myprofile myaccount commsettings login courts heartmonitor studiozone reservationhistory contactlessqr"
            + " employeeportal home";

    // Tiles that show a label of their own, no label (null) or no icon (in one style), and tiles whose
    // tap only closes the drawer.
    private static final Map<String, String> FIXED_LABEL = new HashMap<>();
    static {
        FIXED_LABEL.put("messages", "Messages");
        FIXED_LABEL.put("welcome", "Welcome ");
        FIXED_LABEL.put("welcomestatus", "Welcome ");
        FIXED_LABEL.put("upcomingschedule", null);
    }
    private static final List<String> NO_ICON = Arrays.asList("text", "upcomingschedule", "personaltraining/card", "pt2/card",
            "messages/card", "courts/card");
    /**
     * Types listed here skip the tap check completely.
     */
    private static final List<String> TAP_OPENS_NOTHING = Arrays.asList("text", "mymembership", "mystats", "commsettings",
            "heartmonitor", "reservationhistory");

    /** True when a shown TextView reads the text, or (icon) a shown ImageView has a picture. */
    private static boolean shows(View v, String text, boolean icon) {
        // A hidden view hides its whole subtree: nothing in it counts, even if its text matches.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (!icon && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // A web tile is matched on the data it last loaded with a base URL.
        if (!icon && v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains(text)) return true;
        if (icon && v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text, icon)) return true;
        return false;
    }

    /**
     * Depth first: returns the first visible view with a click listener, the root included, or
     * null if there is none.
     */
    private static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }
}
