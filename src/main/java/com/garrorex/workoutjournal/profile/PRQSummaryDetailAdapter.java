/*
 * Turns a flat list of questions into a sectioned list where a header row comes before each run of
 * questions sharing a ParentCategoryName. init builds rowKeys once, from the constructor, and each
 * Key points either into sectionTitles for a header or into items for a question. getCount,
 * getItem and getView all index through rowKeys rather than items, so positions count headers too.
 * Question rows show the question text, the joined responses and a checked box when any response
 * text exists.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class PRQSummaryDetailAdapter extends ArrayAdapter<Question> {
    ArrayList<Question> items;
    Context context;
    int layoutId;

    int headerLayoutId;
    LayoutInflater inflater;


    /**
     * One entry per visible row; for categories A, A, B the keys are header 0, question 0,
     * question 1, header 1, question 2, giving a count of 5.
     */
    private ArrayList<Key> rowKeys = new ArrayList<Key>();
    private ArrayList<String> sectionTitles = new ArrayList<String>();


    public PRQSummaryDetailAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<Question> items) {
        // The base adapter receives items, but getCount is overridden, so the row count comes from
        // rowKeys instead.
        super(context, layoutId, items);

        this.items = items;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.layoutId = layoutId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // init must run after items is assigned; because it runs only here, later changes to items
        // are not reflected in rowKeys.
        init();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Key key = rowKeys.get(position);

            String finalstring = "";

            if(key.isHeader){
                // A fresh view is inflated for every row and convertView is never reused, so
                // header and question layouts cannot be mixed up.
                convertView = inflater.inflate(headerLayoutId, parent, false); // header view
                TextView text = (TextView) convertView.findViewById(R.id.txtTitle);
                text.setText(sectionTitles.get(key.id));
            }else{

                Question item;
                item = items.get(key.id);
                convertView = inflater.inflate(layoutId, parent,false);
                //display the text
                TextView tv = (TextView) convertView.findViewById(R.id.txtQuestionName);
                tv.setText(item.questionText);


                //display the response
                tv = (TextView) convertView.findViewById(R.id.txtResponse);
                if (item.response.size() > 0){
                    // Responses are joined with no separator, so "Yes" and "No" show as "YesNo".
                    for (int j = 0; j < item.response.size(); j++) {
                        finalstring += item.response.get(j);
                    }
                }
                tv.setText(finalstring);

                //if the question is answered, show the checkbox checked
                CheckBox chx = (CheckBox)convertView.findViewById(R.id.chxAnswered);
                // A question counts as answered when the joined text is non-empty; INVISIBLE
                // rather than GONE keeps the checkbox's space in the row.
                if(finalstring.length() > 0){
                    chx.setVisibility(View.VISIBLE);
                    chx.setChecked(true);
                }else{
                    chx.setVisibility(View.INVISIBLE);
                }


            }



        } catch (Exception e) {
        }
        // If an exception was thrown above, it is ignored and convertView is returned as it stands
        // at that point, which may be the view passed in.
        return convertView;
    }

    @Override
    public Question getItem(int position) {
        // Positions outside the rows give null, and header rows give null as well, so callers must
        // check for null.
        if((position < 0)||(position >= rowKeys.size())){
            return null;
        }

        Key key = rowKeys.get(position);

        if(key.isHeader){
            return null;
        }

        return items.get(key.id);
    }

    @Override
    public int getCount() {
        return rowKeys.size();
    }

    private void init() {

        //Insert headers & items into an arraylist
        String previousCategory = "";
        // A header is added only when the category differs from the previous item's, so a category
        // that appears in separate runs, such as A, B, A, gets a header for each run.
        for (int i = 0; i < items.size(); i++) {

            //when the category changes, insert a header first
            if(!(previousCategory.equals(items.get(i).ParentCategoryName))){
                //update the header var
                previousCategory = items.get(i).ParentCategoryName;
                //Insert the header
                sectionTitles.add(previousCategory);
                // The header's id is the index of the title just added.
                rowKeys.add(new Key(sectionTitles.size()-1, true));
            }

            //insert the item
            rowKeys.add(new Key(i, false));
        }
    }

    /**
     * id indexes sectionTitles when isHeader is true, otherwise items.
     */
    private class Key {
        public boolean isHeader;
        public int id;

        public Key() {
        }

        public Key(int id, boolean isHeader) {
            this.id = id;
            this.isHeader = isHeader;
        }
    }





}
