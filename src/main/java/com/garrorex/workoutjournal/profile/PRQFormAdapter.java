/*
 * Renders a list of forms, one row each. A form-type header and coloured divider appear only on
 * the first row of each run of equal FormType values. The header decision compares against the
 * previous item in items, not against the last rendered row, so it gives the same result in
 * whatever order rows are drawn.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Form;

import java.util.ArrayList;

public class PRQFormAdapter extends ArrayAdapter<Form> {

    Context context;
    LayoutInflater inflater;
    ArrayList<Form> items;
    /**
     * Keeps the FormType of the row rendered last. It is never reset between passes.
     */
    private String PrevFormType;


    public PRQFormAdapter(Context context,ArrayList<Form> item) {
        super(context, 0, item);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = item;
        PrevFormType = "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentListItem = convertView;

        try {
                // A new row is inflated on every call instead of reusing convertView, so
                // visibility set below never carries over from another row.
                currentListItem = inflater.inflate(R.layout.prq_form_list_item, parent, false);
                Form question = items.get(position);

                // Get Controls
                TextView txtFormName = (TextView) currentListItem.findViewById(R.id.txtFormName);
                TextView txtFormType = (TextView) currentListItem.findViewById(R.id.txtHeader);
                txtFormType.setText(question.FormType);
                txtFormName.setText(question.FormDescription);
            if (question.FormId == 1001) {
                txtFormName.setTextColor(Color.RED);
                txtFormName.setTypeface(null, Typeface.BOLD);
            }

                // Position 0 has no predecessor, so an empty previous type is used. For example,
                // types X, X, Y show headers at positions 0 and 2 only; TextUtils.equals also
                // accepts null types without throwing.
                String prevType = position > 0 ? items.get(position - 1).FormType : "";
                if(!TextUtils.equals(prevType, question.FormType))
                {
                    txtFormType.setVisibility(View.VISIBLE);
                    View headerView= currentListItem.findViewById(R.id.viewDivider);
                    headerView.setVisibility(View.VISIBLE);

                    // FormTypeId 5 and 6 each get their own divider colour; any other id keeps the
                    // layout's background.
                    if(question.FormTypeId == 5)
                        headerView.setBackgroundColor(Color.parseColor("#FF79C8A6"));
                    else if(question.FormTypeId == 6)
                        headerView.setBackgroundColor(Color.parseColor("#FFFF9500"));
                }
                else{
                    txtFormType.setVisibility(View.GONE);

                }
            PrevFormType = question.FormType;


        }
        catch (Exception e)
        {
            // A failure is only logged; the row built so far, or convertView if inflation itself
            // failed, is still returned.
            Log.d("la",String.valueOf(e.getMessage()));
        }

        return currentListItem;
    }

    @Override
    public Form getItem(int position) {
        return items.get(position);
    }
}
