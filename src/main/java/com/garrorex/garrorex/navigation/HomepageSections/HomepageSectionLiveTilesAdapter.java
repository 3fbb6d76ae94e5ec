/*
 * Backs a RecyclerView in which every row shows one live homepage widget, chosen by a
 * NavigationEnums.HomePageWidgets value. onCreateViewHolder inflates a row that holds a card and a
 * plain frame, and ViewHolder keeps references to both. onBindViewHolder clears both containers
 * and creates a new widget for the row's type. Banners go in the frame and the other listed types
 * go in the card, with the unused container hidden.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageCheckinsWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClubsWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageShortBannerWidget;
import com.garrorex.garrorex.navigation.NavigationEnums;

import java.util.ArrayList;

public class HomepageSectionLiveTilesAdapter extends RecyclerView.Adapter<HomepageSectionLiveTilesAdapter.ViewHolder> {
    /**
     * One entry per row, in display order. The list is held by reference, so changes to it show
     * only after the adapter is notified.
     */
    private ArrayList<NavigationEnums.HomePageWidgets> types;
    /**
     * Used to build the row widgets, while the inflater comes from the parent's context.
     */
    private Context context;
    private LayoutInflater inflater;

    public HomepageSectionLiveTilesAdapter(Context context, ArrayList<NavigationEnums.HomePageWidgets> types) {
        this.types = types;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public HomepageSectionLiveTilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without attaching it, as RecyclerView requires, while the parent
        // still supplies its layout params.
        View rowView = inflater.inflate(R.layout.homepage_section_livetiles_row, parent, false);
        return new HomepageSectionLiveTilesAdapter.ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(HomepageSectionLiveTilesAdapter.ViewHolder holder, int position) {
        // Rows are reused across positions, so both containers are cleared first; otherwise a
        // recycled row would show its old widget beside the new one.
        holder.cardView.removeAllViews();
        holder.framePlaceholder2.removeAllViews();
        // A new widget instance is built on every bind, even when a row is rebound to the same
        // type. A type not listed below leaves both containers empty and keeps their previous
        // visibility.
        switch (types.get(position)) {
            case Banners:
                // Banners sit in the plain frame outside the card, and the card is hidden.
                holder.cardView.setVisibility(View.GONE);
                holder.framePlaceholder2.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.addView(new HomepageShortBannerWidget(context));
                break;
            case CheckinHistory:
                // Card types show the card and set the frame to GONE, so only one container takes
                // up space.
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);
                holder.cardView.addView(new HomepageCheckinsWidget(context));
                break;
            case Messages:
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);
                holder.cardView.addView(new HomepageMessagesWidget(context));
                break;
            case NearByClasses:
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);
                holder.cardView.addView(new HomepageNearbyClassesWidget(context));
                break;
            case NearByClubs:
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);
                holder.cardView.addView(new HomepageNearbyClubsWidget(context));
                break;
            case Reminders:
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);
                HomepageRemindersWidget homepageRemindersWidget = new HomepageRemindersWidget(context);
                holder.cardView.addView(homepageRemindersWidget);
                break;
        }
    }


    /**
     * Keeps the containers looked up once per row, so binding does not repeat the findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mainLayout;
        public FrameLayout framePlaceholder2;
        public CardView cardView;
        public Fragment reminders;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            mainLayout = (LinearLayout) itemLayoutView.findViewById(R.id.mainLayout);
            framePlaceholder2 = (FrameLayout) itemLayoutView.findViewById(R.id.framePlaceholder2);
            cardView = (CardView) itemLayoutView.findViewById(R.id.cardView);
        }
    }
}
