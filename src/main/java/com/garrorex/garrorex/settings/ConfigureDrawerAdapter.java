/*
 * Supplies the rows of the drawer-ordering list from two lists of HomePageParameter.
 * currentListOrder decides which item appears at each position, and each row's title is found by
 * matching its itemParmId in itemsForUser. move and both add methods change currentListOrder and
 * notify the RecyclerView of exactly that change. getListOrder exports the final order as ids for
 * saving.
 */
package com.garrorex.garrorex.settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ConfigureDrawerAdapter extends RecyclerView.Adapter<ConfigureDrawerAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied, so reordering here also changes the list the caller passed
     * in.
     */
    ArrayList<HomePageParameter> currentListOrder = new ArrayList<HomePageParameter>();
    ArrayList<HomePageParameter> itemsForUser = new ArrayList<HomePageParameter>();



    public ConfigureDrawerAdapter (ArrayList<HomePageParameter> currentListOrder, ArrayList<HomePageParameter> itemsForUser) {
        this.currentListOrder = currentListOrder;
        this.itemsForUser = itemsForUser;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ImageView ivIcon;
        public TextView tvTitle;
        public CheckBox chShow;

        public ViewHolder (View v) {
            super(v);
            layout = v;
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            chShow = v.findViewById(R.id.ckShow);
        }
    }


    @Override
    public ConfigureDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.configure_drawer_activity_item, parent, false);
        ConfigureDrawerAdapter.ViewHolder vh = new ConfigureDrawerAdapter.ViewHolder(v);
        vh.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        vh.chShow = v.findViewById(R.id.ckShow);
        return vh;

    }


    @Override
    public void onBindViewHolder(@NonNull ConfigureDrawerAdapter.ViewHolder holder, int position) {
        String title = "";
        Drawable icon;

        // Looks up display data by id rather than by position: it takes the row's itemParmId and
        // scans itemsForUser for the first entry with the same id.
        int itemIndex = currentListOrder.get(position).itemParmId;
        HomePageParameter homePageParameter = null;

        for (int x = 0; x < itemsForUser.size(); x++) {
            if (itemIndex == itemsForUser.get(x).itemParmId) {
                homePageParameter = itemsForUser.get(x);
                break;
            }
        }

        // If no match is found, the title stays empty, so a recycled row does not keep text from
        // the item it showed before.
        if (homePageParameter != null) {
            title = homePageParameter.textLine1;

            icon = App.AppContext().getResources().getDrawable(R.drawable.qr_small);
        }

        holder.tvTitle.setText(title);


    }

    @Override
    public int getItemCount() {
        return currentListOrder.size();
    }

    /**
     * Duplicates are detected by reference (==), not equals, and are silently ignored. position
     * must be between 0 and the current size, or ArrayList throws.
     */
    public void add(int position, HomePageParameter item) {
        boolean alreadyExists = false;

        for (int x = 0; x < currentListOrder.size(); x++) {
            if (currentListOrder.get(x) == item) {
                alreadyExists = true;
                break;
            }
        }

        if (alreadyExists) {
            return;
        }

        currentListOrder.add(position, item);
        notifyItemInserted(position);
    }


    public void add(HomePageParameter item) {
        boolean alreadyExists = false;

        for (int x = 0; x < currentListOrder.size(); x++) {
            if (currentListOrder.get(x) == item) {
                alreadyExists = true;
                break;
            }
        }

        if (alreadyExists) {
            return;
        }

        // Appends at the end; with 3 items, the new item goes to index 3, size becomes 4, and
        // index 3 is reported as inserted.
        currentListOrder.add(currentListOrder.size(), item);
        notifyItemInserted(currentListOrder.size() - 1);

    }


    public ArrayList<Integer> getListOrder () {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int index = 0; index < currentListOrder.size(); index++) {
            list.add(currentListOrder.get(index).itemParmId);
        }
        return list;
    }

    /**
     * Removes first, then inserts at the target. For example, [A,B,C] with move(0,2) becomes [B,C]
     * and then [B,C,A], which matches notifyItemMoved(0,2). Equal positions do nothing.
     */
    public void move(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            HomePageParameter old = currentListOrder.get(fromPosition);
            currentListOrder.remove(fromPosition);
            currentListOrder.add(toPosition, old);
            notifyItemMoved(fromPosition, toPosition);
        }

    }


}
