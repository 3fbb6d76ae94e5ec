/*
 * Feeds a grid with one homepage tile per item. getCount reports the size of the item list, and
 * getView inflates a new grid row, builds the item's tile class by reflection and puts it in the
 * row's frame. Counts and lookups go through the list passed to the constructor rather than
 * through the ArrayAdapter's own storage.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class HomepageSectionGridAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Held as passed in; getCount and getView read it directly.
     */
    private final ArrayList<HomepageLib.HomepageItem> items;
    private LayoutInflater inflater;
    public HomepageSectionGridAdapter(Context context, int resource, ArrayList<HomepageLib.HomepageItem> values) {
        super(context, resource);
        this.context = context;
        this.items = values;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Overriding the count makes the grid show items.size() cells even though nothing is added
        // to the ArrayAdapter itself.
        return items.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so every cell gets a newly created tile.
        View rowView = inflater.inflate(R.layout.homepage_section_grid_row, parent, false);
        FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.frItem);
        frameLayout.removeAllViews();
        //get the tile for row and column details
        HomepageLib.HomepageItem item = items.get(position);
        // An item without a widget class yields an empty row.
        if (item.widget != null) {
            HomepageTileWidgetBase widgetView = null;
            Constructor<?> constructor = null;
            try {
                // If the tile class declares the three-argument constructor, the tile gets the
                // gridButton style and the item's parameters. Otherwise the two-argument
                // constructor is used with the card style, so the style shown depends on which
                // constructor the class declares.
                constructor = item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class});
            } catch (Exception exception) {
                // no such constructor; the two-argument one is used below
            }
            try {
                if (constructor != null) {
                    widgetView = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.gridButton, item.homePageParameter);
                } else {
                    constructor = item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class});
                    widgetView = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.card);
                }
                if (widgetView != null) {
                    frameLayout.addView(widgetView);
                }
            } catch (Exception e) {
                // A missing or failing constructor leaves this row's frame empty instead of
                // failing the whole grid.
                Log.d("krg", "instanciate widget: " + e.getMessage());
            }
        }

        return rowView;
    }


}
