/*
 * Adapts a list of league names to list rows; each row shows the name as text and a thumbnail that
 * Thumbnails.getImage picks by that name.
 */
package com.garrorex.garrorex.search.leagues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchLeaguesAdapter extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> leagues;

    public SearchLeaguesAdapter(Context context, ArrayList<String> l) {
        super(context, R.layout.search_fragment_listchild, l);
        this.context = context;
        leagues = l;
    }

    /**
     * Reads from the same list the rows are built from, so a clicked row position maps straight to
     * its league.
     */
    public String getLeague(int position) {
        return leagues.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row from the listchild layout; convertView is not used.
        View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);

        TextView description = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
        description.setText(leagues.get(position).toString());

        ImageView childImageView = (ImageView) rowView.findViewById(R.id.imageView_SearchClubDetailChild);
        // The league name is passed as the key for the thumbnail lookup.
        Thumbnails.getImage(childImageView, leagues.get(position).toString());

        return rowView;
    }
}
