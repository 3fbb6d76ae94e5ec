/*
 * Renders each club in a list as a row showing its description, address, rank and, when known,
 * distance. A row is inflated only when there is none to recycle, and a ViewHolder kept in the
 * row's tag holds its four TextViews, so later binds skip the view lookups. Count and items are
 * read from the same list that is handed to the superclass.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.ClubExtended;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClubAdapter extends ArrayAdapter<ClubExtended> {
    private Context context;
    private ArrayList<ClubExtended> clubs;

    public FindClubAdapter(Context context, ArrayList<ClubExtended> clubs) {
        super(context, R.layout.findclub_fragment_clublistitem, clubs);
        this.context = context;
        this.clubs = clubs;
    }

    @Override
    public int getCount() {
        return clubs.size();
    }

    @Override
    public ClubExtended getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // A recycled row already carries the holder set when it was created, so only its contents
        // are rebound below.
        if (convertView != null) {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.findclub_fragment_clublistitem, parent, false);
            holder = new ViewHolder();
            holder.description = (TextView) rowView.findViewById(R.id.textView_SearchDescription);
            holder.address = (TextView) rowView.findViewById(R.id.textView_SearchAddress);
            holder.distance = (TextView) rowView.findViewById(R.id.textView_SearchDistance);
            holder.rank = (TextView) rowView.findViewById(R.id.textView_searchRank);
            rowView.setTag(holder);
        }
        holder.description.setText(clubs.get(position).club.getDescription());
        holder.address.setText(clubs.get(position).club.getAddress());
        // The rank becomes text with a trailing period, so rank 3 shows as "3.".
        holder.rank.setText(String.valueOf(clubs.get(position).rank) + ".");

        // A distance of -1 means it is unknown, so the label is hidden
        if(clubs.get(position).club.getDistance() == -1)
            holder.distance.setVisibility(View.GONE);
        else {
            // Visibility must be reset because a recycled row may have been hidden for an earlier
            // club with no known distance.
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(clubs.get(position).club.getDistanceText());
        }

        return rowView;
    }

    /**
     * Caches one row's views; one instance is created for each inflated row and is reused with
     * that row.
     */
    static class ViewHolder {
        TextView description;
        TextView address;
        TextView distance;
        TextView rank;

    }
}
