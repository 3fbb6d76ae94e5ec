/*
 * Supplies RecyclerView rows for a section's homepage items, each row a card that hosts one tile
 * widget built by reflection in the card style. onCreateViewHolder inflates the row layout.
 * onBindViewHolder removes earlier tile widgets from the recycled card and adds a new one for the
 * bound item. move and getListOrder let a drag handler reorder the items list and read back its
 * order as itemParmId values. The adapter keeps a reference to the list it is given, so move also
 * reorders the caller's list.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class HomepageSectionTilesAdapter extends RecyclerView.Adapter<HomepageSectionTilesAdapter.ViewHolder> {
    private ArrayList<HomepageLib.HomepageItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, each card is resized to wrap its content; the two-argument constructor leaves it
     * false.
     */
    private boolean horizontal = false;

    public HomepageSectionTilesAdapter(Context context, ArrayList<HomepageLib.HomepageItem> items) {
        this.items = items;
        this.context = context;
    }

    public HomepageSectionTilesAdapter(Context context, ArrayList<HomepageLib.HomepageItem> items, boolean horizontal) {
        this.items = items;
        this.context = context;
        this.horizontal = horizontal;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HomepageSectionTilesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGrp, int i) {
        inflater = (LayoutInflater) viewGrp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.homepage_section_tiles_row, viewGrp, false);
        if (this.horizontal) {
            CardView cardView = convertView.findViewById(R.id.cardView);
            // Gives the card LinearLayout params that wrap content in both directions, so in a
            // horizontal list each card takes the width of its tile.
            cardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(convertView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public Fragment reminders;
        public LinearLayout mainLayout;
        public FrameLayout framePlaceholder2;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            framePlaceholder2 = itemView.findViewById(R.id.framePlaceholder2);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Example: moving from 0 to 2 in [A,B,C,D] removes A, giving [B,C,D], then inserts it at index
     * 2, giving [B,C,A,D], and tells the RecyclerView to animate the move; equal positions change
     * nothing.
     */
    public void move(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            HomepageLib.HomepageItem item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public ArrayList<Integer> getListOrder() {
        ArrayList<Integer> list = new ArrayList<>();

        for (int i=0; i<this.items.size(); i++) {
            // The order follows the items list, so after drags it matches the order on screen.
            list.add(items.get(i).homePageParameter.itemParmId);
        }

        return list;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // A recycled holder can still hold the previous item's widget. Only HomepageTileWidgetBase
        // children are removed, and the loop runs backwards so that removals do not shift the
        // indices still to be checked.
        viewHolder.cardView.setVisibility(View.VISIBLE);
        viewHolder.framePlaceholder2.setVisibility(View.GONE);
        for (int c = viewHolder.cardView.getChildCount() - 1; c >= 0; c--) {
            if (viewHolder.cardView.getChildAt(c) instanceof HomepageTileWidgetBase) {
                viewHolder.cardView.removeViewAt(c);
            }
        }


        HomepageLib.HomepageItem item = items.get(position);

        // An item without a widget class leaves the card with no tile.
        if (item.widget != null) {

            Log.d("homepage", "Bind " + item.homePageParameter.textLine1);

            Constructor constructorWithParameters = null;

            try {
                // Same lookup as the grid widget: a missing three-argument constructor leaves this
                // null and falls back to the two-argument one, here with Style.card.
                constructorWithParameters = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class);
            } catch (Exception ex) {
            }

            try {

                HomepageTileWidgetBase instance = null;

                if (constructorWithParameters != null) {
                    instance = (HomepageTileWidgetBase) constructorWithParameters.newInstance(context, HomepageTileWidgetBase.Style.card, item.homePageParameter);
                } else {
                    instance = (HomepageTileWidgetBase) item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class).newInstance(context, HomepageTileWidgetBase.Style.card);
                }
                if (instance != null) {
                    viewHolder.cardView.addView(instance);
                }
            } catch (Exception e) {
                // A failed construction is only logged, and the card stays empty for this
                // position.
                Log.d("krg", "instanciate widget: " + e.getMessage());
            }


        }

    }
}
