/*
 * Shows the live tiles as rows built from a list of widget indexes. Each index picks a title from
 * NavigationEnums.HomePageWidgetTitles and, for five HomePageWidgets values, an icon. The activity
 * adds dropped tiles with add, reorders with move, deletes swiped rows with remove and saves the
 * list that getList returns.
 */
package com.garrorex.garrorex.settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.NavigationEnums;

import java.util.ArrayList;

public class ConfigureLiveTilesAdapter extends RecyclerView.Adapter<ConfigureLiveTilesAdapter.ViewHolder> {


    /**
     * Each value is a widget index, used both as an index into HomePageWidgetTitles and compared
     * with HomePageWidgets ordinals.
     */
    private ArrayList<Integer> items = new ArrayList<>();

    private LinearLayout btnFindClass;
    private LinearLayout btnFindClub;
    private LinearLayout btnPersonalTraining;
    private LinearLayout btnCheckIn;
    private LinearLayout btnMembership;
    private LinearLayout btnMessages;
    private LinearLayout btnRacquetBall;

    public ConfigureLiveTilesAdapter(ArrayList<Integer> items) {
        super();
        this.items = items;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.configure_livetile_activity_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int id = 0;
        id = this.items.get(position);
        // An index outside the title array throws ArrayIndexOutOfBoundsException.
        String itemName = NavigationEnums.HomePageWidgetTitles[id];

        // Starts as null so that an index without an icon clears the image; otherwise a recycled
        // row could still show a previous tile's icon.
        Drawable icon = null;

        if (id == NavigationEnums.HomePageWidgets.CheckinHistory.ordinal())
            icon =  App.AppContext().getResources().getDrawable( R.drawable.qr_small);
        else if (id == NavigationEnums.HomePageWidgets.NearByClubs.ordinal())
            icon =  App.AppContext().getResources().getDrawable( R.drawable.find_club_small);
        else if (id == NavigationEnums.HomePageWidgets.NearByClasses.ordinal())
            icon =  App.AppContext().getResources().getDrawable( R.drawable.find_class_small);
        else if (id == NavigationEnums.HomePageWidgets.Reminders.ordinal())
            icon =  App.AppContext().getResources().getDrawable( R.drawable.myaccoount_small);
        else if (id == NavigationEnums.HomePageWidgets.Messages.ordinal())
            icon =  App.AppContext().getResources().getDrawable( R.drawable.messages_small);


        holder.ivIcon.setImageDrawable(icon);
        holder.tvTitle.setText(itemName);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The Integer from the list is unboxed for ==, so this compares values and an index already
     * present is ignored; position must lie between 0 and the current size.
     */
    public void add(int position, int itemIdx) {
        for(int i=0;i< items.size();i++) {
            if (items.get(i) ==itemIdx)
                return;
        }
        items.add(position, itemIdx);
        notifyItemInserted(position);
    }

    public void add(int itemIdx) {
        for(int i=0;i< items.size();i++) {
            if (items.get(i) ==itemIdx)
                return;
        }

        // Appends at the end and reports the insert at the new last index.
        items.add(items.size(), itemIdx);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller gets the current order.
     */
    public ArrayList getList() {
        return items;

    }

    /**
     * Remove, then insert: [5, 3, 4] with move(2, 0) first gives [5, 3], then [4, 5, 3]; equal
     * indexes do nothing.
     */
    public  void move(int fromIndex, int toIndex) {
        if (fromIndex != toIndex) {

            int old = this.items.get(fromIndex);
            this.items.remove(fromIndex);
            this.items.add(toIndex, old);

            notifyItemMoved(fromIndex, toIndex);
        }
    }

    /**
     * position must be a valid index in items; the entry leaves the list before the view is told,
     * which keeps the two in step.
     */
    public void remove(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ImageView ivIcon;
        public TextView tvTitle;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            ivIcon = (ImageView) layout.findViewById(R.id.ivIcon);
            tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        }
    }
}
