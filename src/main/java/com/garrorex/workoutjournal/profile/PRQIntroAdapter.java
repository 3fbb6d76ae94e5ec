/*
 * Renders each SectionTitle as a numbered line with its question count in brackets, inflating a
 * new row for every position.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class PRQIntroAdapter extends ArrayAdapter<PRQIntroActivity.SectionTitle> {

    Context context;
    LayoutInflater inflater;
    ArrayList<PRQIntroActivity.SectionTitle> items;

    public PRQIntroAdapter(Context context,ArrayList<PRQIntroActivity.SectionTitle> item) {
        super(context, 0, item);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentListItem = inflater.inflate(R.layout.prq_intro_list_item, parent, false);

        try {
            PRQIntroActivity.SectionTitle question = getItem(position);

            // Get Controls
            TextView txtSectionNo = (TextView) currentListItem.findViewById(R.id.txtSectionNo);
            // For example, a section with id 2, title Cardio and count 3 shows "2. " and
            // "Cardio(3)".
            txtSectionNo.setText(question.id + ". ");


            TextView txtSectionName = (TextView) currentListItem.findViewById(R.id.txtSectionName);
            txtSectionName.setText(question.title + "(" + question.count + ")");


            return currentListItem;

        } catch (Exception e) {

        }

        // On any exception the partly filled row is still returned.
        return currentListItem;
    }

    @Override
    public PRQIntroActivity.SectionTitle getItem(int position) {
        return items.get(position);
    }
}
