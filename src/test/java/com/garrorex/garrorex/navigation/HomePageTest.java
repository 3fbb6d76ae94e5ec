package com.garrorex.garrorex.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageActivity;
import com.garrorex.garrorex.settings.ConfigureHomePageAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
