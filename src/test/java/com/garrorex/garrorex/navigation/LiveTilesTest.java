package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.settings.ConfigureLiveTilesActivity;
import com.garrorex.garrorex.settings.ConfigureLiveTilesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
