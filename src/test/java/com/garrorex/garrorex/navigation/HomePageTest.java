package com.garrorex.garrorex.navigation;

import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.settings.ConfigureBottomNavActivity;
import com.garrorex.garrorex.settings.ConfigureDrawerActivity;
import com.garrorex.garrorex.settings.ConfigureDrawerAdapter;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.services.DownloadBannersService;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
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
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10), order.getListOrder());
        order.move(1, 0);
        configure.findViewById(R.id.btnSave).performClick();

        HomepageSectionGridWidget section = new HomepageSectionGridWidget(main, 2);
        main.setContentView(section);
        GridView grid = section.findViewById(R.id.gvMain);
        List<String> names = new ArrayList<>();
        ListAdapter tiles = grid.getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            View tile = tiles.getView(i, null, grid);
            TextView name = tile.findViewById(R.id.txtName) != null ? tile.findViewById(R.id.txtName) : tile.findViewById(R.id.tvLine1);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Find Club", "Membership Card", "Find Class", "Reserve", "Guest Pass", "Messages",
                "My Account", "Social", "About"), names);

        View findClub = ((FrameLayout) tiles.getView(0, null, grid).findViewById(R.id.frItem)).getChildAt(0);
        findClub.findViewById(R.id.btnAction).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FindClubRedesignActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bannersDownloadedFromTheStubAreShownAndATapOpensTheirTarget() throws Exception {
        MainActivity main = launchApp();
        Thread download = new Thread(new DownloadBannersService(true));
        download.start();
        download.join();
        HomepageBannerWidget banners = new HomepageBannerWidget(main, BannersOpenHelper.BannerCategory.homepage);
        main.setContentView(banners);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = banners.findViewById(R.id.lvList);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.gymchain.example/holiday-hours", page.getStringExtra("url"));
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("101", book.getStringExtra("ServiceHomeClub"));
    }

    @Test
    public void aBottomBarSlotDraggedAlongIsSavedAndTheBarDrawsTheNewOrder() {
        MainActivity main = launchApp();
        ConfigureBottomNavActivity configure = Robolectric.buildActivity(ConfigureBottomNavActivity.class).setup().get();
        View third = configure.findViewById(R.id.bottomNav3);
        View.OnDragListener slots = ReflectionHelpers.getField(ReflectionHelpers.getField(third, "mListenerInfo"), "mOnDragListener");
        slots.onDrag(third, DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, null, null, ClipData.newPlainText("ID", "B0"), null, null, true));
        configure.findViewById(R.id.btnSave).performClick();

        HomePageSectionBottomNavigationWidget bar = new HomePageSectionBottomNavigationWidget(main, 4);
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.bottomNav1, R.id.bottomNav2, R.id.bottomNav3}) {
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
        order.move(4, 0);
        configure.findViewById(R.id.btnSave).performClick();

        ConfigureDrawerActivity again = Robolectric.buildActivity(ConfigureDrawerActivity.class).setup().get();
        ViewGroup drawer = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        ListView items = (ListView) drawer.getChildAt(1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(((HomepageLib.HomepageItem) items.getAdapter().getItem(i)).homePageParameter.textLine1);
        }
        assertEquals(Arrays.asList("About", "Home", "Find Club", "Find Class", "My Account"), names);
    }
}
