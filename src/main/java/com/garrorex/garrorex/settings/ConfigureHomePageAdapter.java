/*
 * Backs the home page configuration list with an ordered list of HomePageParameter items and shows
 * each item's title. The activity drags rows, which calls move to reorder currentListOrder in
 * place. It later reads the ids in that order through getListOrder.
 */
package com.garrorex.garrorex.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ConfigureHomePageAdapter extends RecyclerView.Adapter<ConfigureHomePageAdapter.ViewHolder> {

    /**
     * Display order: the row at position n is currentListOrder.get(n), and move, both add methods
     * and getListOrder all work on this list.
     */
    ArrayList<HomePageParameter> currentListOrder = new ArrayList<>();
    ArrayList<HomePageParameter> itemsForUser = new ArrayList<>();

    /**
     * Both fields keep the caller's list references, so reorders done here are seen by anyone
     * holding the same lists.
     */
    public ConfigureHomePageAdapter(ArrayList<HomePageParameter> currentListOrder, ArrayList<HomePageParameter> itemsForUser) {
        this.currentListOrder = currentListOrder;
        this.itemsForUser = itemsForUser;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.configure_homepage_activity_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        vh.chShow = (CheckBox) v.findViewById(R.id.ckShow);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int id = 0;

        // The title is found by id rather than by position: the loop scans itemsForUser and takes
        // the first item whose itemParmId matches, and with no match the title is empty.
        id = currentListOrder.get(position).itemParmId;

        HomePageParameter myItem = null;
        for(int i=0;i<itemsForUser.size();i++) {
            if (id == itemsForUser.get(i).itemParmId) {
                myItem = itemsForUser.get(i);
                break;
            }
        }

        String itemName = myItem !=null? myItem.textLine1 : "";

        holder.tvTitle.setText(itemName);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return currentListOrder.size();
    }

    /**
     * Duplicates are detected by object identity, so a different object with the same itemParmId
     * is still inserted; position must lie between 0 and the current size.
     */
    public void add(int position, HomePageParameter itemParameterID) {

        for(int i=0;i<currentListOrder.size(); i++) {
            if (currentListOrder.get(i) == itemParameterID)
                return;
        }

        currentListOrder.add(position, itemParameterID);
        notifyItemInserted(position);
    }

    public void add(HomePageParameter itemParameterID) {

        for(int i=0;i<currentListOrder.size(); i++) {
            if (currentListOrder.get(i) == itemParameterID)
                return;
        }

        // Adding at size puts the item last, and size() - 1 after the add is its new index.
        currentListOrder.add(currentListOrder.size(), itemParameterID);
        notifyItemInserted(currentListOrder.size() - 1);
    }

    /**
     * Items with itemParmId 4, 9 and 2 in that order give [4, 9, 2].
     */
    public ArrayList<Integer> getListOrder() {
        ArrayList<Integer> items = new ArrayList<Integer>();

        for(int i=0;i< currentListOrder.size();i++) {
            items.add(currentListOrder.get(i).itemParmId);
        }

        return items;
    }


    /**
     * Remove, then insert: moving from 0 to 2 in [A, B, C] first gives [B, C], then inserting at 2
     * gives [B, C, A]; equal positions do nothing.
     */
    public  void move(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {

            HomePageParameter temp = currentListOrder.get(fromPosition);
            currentListOrder.remove(fromPosition);
            currentListOrder.add(toPosition, temp);

            notifyItemMoved(fromPosition, toPosition);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ImageView ivIcon;
        public TextView tvTitle;
        public CheckBox chShow;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            ivIcon = (ImageView) layout.findViewById(R.id.ivIcon);
            tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
            chShow = (CheckBox) layout.findViewById(R.id.ckShow);

        }
    }
}
