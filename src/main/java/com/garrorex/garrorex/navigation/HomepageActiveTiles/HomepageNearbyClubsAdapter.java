/*
 * Binds a list of ranked clubs to horizontal rows that show the club's name, its spaced-out type,
 * address, rank and distance. The owning widget passes in the list and sets a click listener. Each
 * tapped row view is then mapped back to a position and looked up through get. A stored distance
 * is shown as is, while a distance of 0 makes the bind try one GPS read and write the computed
 * distance back into the club. The last GPS fix is kept in adapter fields for later binds.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.garrorex.R;
import com.garrorex.lib.DistanceCalc;

import java.util.ArrayList;

public class HomepageNearbyClubsAdapter extends RecyclerView.Adapter<HomepageNearbyClubsAdapter.ViewHolder> {

    public interface OnClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Last device position, shared across binds; hasLocation stays false until some bind gets a
     * non-null fix.
     */
    private double lat;
    private double lon;
    private boolean hasLocation;

    private DistanceCalc distanceCalc = new DistanceCalc();
    private Context context;
    private ArrayList<ClubExtended> clubs;
    private GPSTracker gps;

    public HomepageNearbyClubsAdapter(Context context, ArrayList<ClubExtended> clubs) {
        this.context = context;
        this.clubs = clubs;
        // One tracker per adapter, read only while binding clubs whose distance is still 0.
        this.gps = new GPSTracker(context);
    }

    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;

    public void setOnItemLongClickListener(final View.OnLongClickListener mItemLongClickListener) {
    }

    /**
     * Only stored here; onCreateViewHolder reads it, so rows created before this call get no click
     * listener.
     */
    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView description;
        public TextView type;
        public TextView address;
        public TextView distance;
        public TextView rank;

        public ViewHolder(View v) {
            super(v);

            description = (TextView) v.findViewById(R.id.textView_SearchDescription);
            type = v.findViewById(R.id.txtClubType);
            address = v.findViewById(R.id.textView_SearchAddress);
            distance = v.findViewById(R.id.textView_SearchDistance);
            rank = v.findViewById(R.id.textView_searchRank);

        }
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homepage_nearby_clubs_widget_row, parent, false);

        // The same listener object goes on every row view; it receives the view, not a position.
        if (onClickListener != null)
            v.setOnClickListener(onClickListener);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ClubExtended clubExtended = clubs.get(position);

        holder.description.setText(clubs.get(position).club.getDescription());

        String clubType = clubExtended.club.getClubType();

        // Holders are recycled, so both branches set visibility explicitly; an empty type hides
        // the field instead of leaving a previous club's type showing.
        if (clubType.length() > 0) {
            String clubTypeFontUri = "fonts/poetica_chancery.ttf";
            holder.type.setTypeface(Typeface.createFromAsset(this.context.getAssets(), clubTypeFontUri));
            // Space out the letters of the club type
            StringBuilder stringBuilder = new StringBuilder();
            // Each character is followed by one space, so "ABC" becomes "A B C " with a trailing
            // space.
            for (int i = 0; i < clubType.length(); i++) {
                stringBuilder.append(clubType.substring(i, i + 1)).append(" ");
            }

            holder.type.setText(stringBuilder.toString());

            holder.type.setVisibility(View.VISIBLE);
        } else
            holder.type.setVisibility(View.GONE);

        holder.address.setText(clubs.get(position).club.getAddress());

        // Rank comes from the caller starting at 1, so rank 3 displays as "3.".
        holder.rank.setText(String.valueOf(clubs.get(position).rank)+".");

        // -1 hides the distance, 0 means it still has to be computed, and any other value is shown
        // as stored.
        if (clubs.get(position).club.getDistance() == -1) {
            holder.distance.setVisibility(View.GONE);
        } else if (clubs.get(position).club.getDistance() == 0) {

             if (gps.canGetLocation()) {
                 Location location = gps.getLocation();

                 // Stopped right after the read; the next bind that needs a distance reads from
                 // the tracker again.
                 gps.stopUsingGPS();

                 // With no location returned, the lat/lon from the previous bind are used. If no
                 // earlier bind got a fix, the distance is hidden.
                 if (location != null) {
                     lat = location.getLatitude();
                     lon = location.getLongitude();
                     hasLocation = true;
                 }

                 if (hasLocation) {
                     // Storing the result sends a later bind of this club to the final branch,
                     // which shows getDistanceText without another GPS read, unless the result is
                     // itself 0 or -1.
                     clubs.get(position).club.setDistance(DistanceCalc.calculateDistance2(lat, lon, clubs.get(position).club.getLatitude(), clubs.get(position).club.getLongitude()));

                     holder.distance.setText(clubs.get(position).club.getDistanceText());
                     holder.distance.setVisibility(View.VISIBLE);
                 } else {
                     holder.distance.setVisibility(View.GONE);
                 }
             } else {
                 holder.distance.setVisibility(View.GONE);
             }
        } else {
            holder.distance.setText(clubs.get(position).club.getDistanceText());
            holder.distance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for an empty list or an index outside 0..size-1, such as -1 or size.
     */
    public ClubExtended get(int position) {
        if (clubs.size() > 0 && position >= 0 && position < clubs.size())
            return clubs.get(position);
        else
            return null;
    }


}
