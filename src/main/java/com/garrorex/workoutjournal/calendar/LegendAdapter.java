/*
 * Adapter for the legend list: each row shows an item's text and two icons tinted with its color,
 * with which icon is visible chosen by the item's id.
 */
package com.garrorex.workoutjournal.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class LegendAdapter extends ArrayAdapter<LegendItem> {
    Context context;
    LayoutInflater inflater;
    ArrayList<LegendItem> LegendList;

    LegendAdapter(Context context, ArrayList<LegendItem> workoutList) {
        super(context, 0, workoutList);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.LegendList = workoutList;
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        // Get the data item for this position
        View view = inflater.inflate(R.layout.legend_list_item, parent, false);

        LegendItem data = get(position);

        TextView txtName = (TextView)view.findViewById(R.id.text1);
        ImageView Image1 = (ImageView)view.findViewById(R.id.image1);
        ImageView Image2 = (ImageView)view.findViewById(R.id.image2);

        txtName.setText(data.IconText);

        // Only id 3 swaps the first icon for the second; other ids keep the layout's default
        // visibility for both.
        if (data.LegentID == 3){
            Image1.setVisibility(View.GONE);
            Image2.setVisibility(View.VISIBLE);
        }

        // IconColor must be a string Color.parseColor accepts, such as "#FF0000" or "red";
        // anything else throws IllegalArgumentException while the row is built.
        Image1.setColorFilter(Color.parseColor(data.IconColor));
        Image2.setColorFilter(Color.parseColor(data.IconColor));

        return view;
    }

    public LegendItem get(int position) {
        return LegendList.get(position);
    }
}
