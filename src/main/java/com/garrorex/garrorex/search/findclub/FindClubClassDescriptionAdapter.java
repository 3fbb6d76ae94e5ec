/*
 * Lists a set of aerobic classes, one row per class showing its day, its start time and its
 * instructor. It uses the same recycling scheme as the club list: a ViewHolder stored in each
 * inflated row's tag keeps the two TextViews for later binds.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class FindClubClassDescriptionAdapter extends ArrayAdapter<AerobicClass> {
    private Context context;
    private ArrayList<AerobicClass> classes;
    private Club club;

    public FindClubClassDescriptionAdapter(Context context, ArrayList<AerobicClass> classes, Club club) {
        super(context, R.layout.findclub_fragment_clublistitem, classes);
        this.context = context;
        this.classes = classes;
        this.club = club;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public AerobicClass getItem(int position) {
        return classes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // Reused rows keep their holder, so both labels are overwritten on every bind to replace
        // the previous class's text.
        if (convertView != null) {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.findclub_fragment_classdescriptionadapter, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) rowView.findViewById(R.id.tvClassTime);
            holder.instructor = (TextView) rowView.findViewById(R.id.tvInstructor);
            rowView.setTag(holder);
        }


        // Day and start time are joined with a dash, so a day of "Mon" and a start of "6:00" give
        // "Mon - 6:00".
        holder.time.setText(classes.get(position).getDay() + " - " + classes.get(position).getStartTime());
        holder.instructor.setText(classes.get(position).getIntructor());

        return rowView;
    }

    /**
     * Holds the two labels of one row.
     */
    static class ViewHolder {
        TextView time;
        TextView instructor;
    }
}
