/*
 * Lists the sections of a form, showing each section's answered-to-total question ratio and an
 * edit icon. For every row it reloads the cached form form_<FormId> and counts that section's
 * questions in CalcRatio. The icon is hidden when the cached form is completed or when nothing in
 * the section is answered.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;

import java.util.ArrayList;

public class PRQSectionAdapter extends ArrayAdapter<Section> {

    Context context;
    LayoutInflater inflater;
    ArrayList<Section> SectionList;
    /**
     * These hold the views of the most recently rendered row; each getView call overwrites them.
     */
    TextView tvResponseRatio;
    ImageView imgEdit;
    PRQSectionAdapter(Context context, ArrayList<Section> item) {
        super(context, 0, item);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SectionList = item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Section currentFitnessDetail = SectionList.get(position);
        // inflate the layout
        View currentListItem = inflater.inflate(R.layout.prq_section_list_item, parent, false);

        // Get Controls
        TextView tvSectionName = (TextView) currentListItem.findViewById(R.id.tvSectionName);
        tvSectionName.setText(currentFitnessDetail.CategoryDescription);
        tvResponseRatio = (TextView) currentListItem.findViewById(R.id.tvResponseRatio);
        imgEdit = (ImageView) currentListItem.findViewById(R.id.imgEdit);
        Util util = new Util();
        String FormName = "form_" + currentFitnessDetail.FormId;
        // The cache is read once per row; a null form leaves the icon visible here and yields an
        // empty ratio below.
        Form form = (Form) util.LoadObject(context, FormName);
        if(null != form)
        {
            if(form.IsCompleted)
            {
                imgEdit.setVisibility(View.INVISIBLE);

            }
        }
        String ratio = CalcRatio(form,currentFitnessDetail.CategoryID);
        // GONE for an empty ratio overrides the INVISIBLE set for completed forms, so both views
        // collapse.
        if(ratio.isEmpty())
        {
            imgEdit.setVisibility(View.GONE);
            tvResponseRatio.setVisibility(View.GONE);
        }
        else {
            tvResponseRatio.setText(ratio );

        }
        return currentListItem;

    }

    public Section get(int position) {
        return SectionList.get(position);
    }

    /**
     * Counts questions whose ParentCategoryID matches; a question counts as answered when its
     * first response is non-empty. For example, 2 of 5 answered gives "2/5". Zero answered, or a
     * null form, gives an empty string, so untouched sections show no ratio.
     */
    public String CalcRatio(Form form,int categoryId)
    {
        if(form != null)
        {
            int answeredcount = 0;
            int totalcount = 0;

            for (int idx = 0; idx < form.Questions.size(); idx++)
            {
                Question question =  form.Questions.get(idx);
                if(question.ParentCategoryID == categoryId)
                {
                    if(question.response.size() > 0 && question.response.get(0).length() > 0)
                        answeredcount++;

                    totalcount++;
                }
            }
            if(answeredcount == 0)
                return "";
            else
            return answeredcount + "/" + totalcount;
        }
        return "";
    }

}
