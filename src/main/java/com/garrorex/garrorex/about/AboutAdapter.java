/*
 * Fills a list with one row per label string, showing the label as text and a thumbnail looked up
 * from that same label. Each call to getView inflates a new row from the child layout, and the
 * row's position indexes straight into the label array passed to the constructor.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

public class AboutAdapter extends ArrayAdapter<String> {

    /**
     * One entry of the about list: its label and icon.
     */
    public static class AboutItem {
        public String name;
        public int iconId;
    }

    @SuppressWarnings("unused")
    private Context context;
    /**
     * The same array handed to the superclass, kept here so getView can index it by position.
     */
    private String[] classes;

    public AboutAdapter(Context context, String[] c) {
        // The superclass gets the class layout id, but rows actually come from getView, which
        // inflates the child layout instead.
        super(context, R.layout.search_fragment_listclass, c);
        this.context = context;
        classes = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);

        TextView description = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
        description.setText(classes[position]);
        ImageView childImageView = (ImageView) rowView.findViewById(R.id.imageView_SearchClubDetailChild);
        // The label string is the key Thumbnails uses to choose the image, so a label with no
        // matching image depends on how Thumbnails handles it.
        Thumbnails.getImage(childImageView, classes[position]);

        return rowView;
    }
}
