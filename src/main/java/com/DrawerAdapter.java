package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.util.ArrayList;

/**
 * Lists homepage items as drawer rows: each row is the item's tile widget drawn in the drawer
 * style. An item whose widget cannot be built shows as an empty row.
 */
public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HomepageLib.HomepageItem> list;
    private HomepageLib homepageLib = new HomepageLib();

    public DrawerAdapter(Context context, ArrayList<HomepageLib.HomepageItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomepageLib.HomepageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomepageTileWidgetBase widget = homepageLib.instanciateWidget(context, list.get(position), HomepageTileWidgetBase.Style.drawer);
        if (widget == null)
            return new View(context);
        return widget;
    }
}
