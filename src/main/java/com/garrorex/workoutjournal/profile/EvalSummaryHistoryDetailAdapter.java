/*
 * Builds a sectioned list in which each question in items appears under a category header, with
 * the matching history answer next to it when one exists. The constructor calls init, which
 * flattens items into rowKeys. Header keys point into sectionTitles and item keys point into
 * items. getCount, getItem and getView all index rowKeys rather than items, so list positions
 * include the header rows. Each item row finds its history counterpart by questionId in histitems.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class EvalSummaryHistoryDetailAdapter extends ArrayAdapter<Question> {
    Context context;
    LayoutInflater inflater;
    ArrayList<Question> histitems;
    ArrayList<Question> items;
    int headerLayoutId;
    int layoutId;
    private ArrayList<String> sectionTitles = new ArrayList<>(); //section titles
    /**
     * One entry per list row, in display order; it is filled once, by init during construction.
     */
    private ArrayList<Key> rowKeys = new ArrayList<>();

    public EvalSummaryHistoryDetailAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<Question> item,ArrayList<Question> histitem) {
        super(context,layoutId, item);
        this.items = item;
        this.histitems = histitem;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.layoutId = layoutId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //build up section titles and rows
        init();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentListItem = convertView;

        try {
            // position counts header rows, so it maps to rowKeys and not directly to items.
            Key key = rowKeys.get(position);

            if (key.isHeader)
            {
                // inflate the layout
                currentListItem = inflater.inflate(headerLayoutId, parent, false);

                //setup section title
                TextView txtTitle = (TextView) currentListItem.findViewById(R.id.txtTitle);
                // For a header key, id is an index into sectionTitles.
                txtTitle.setText(sectionTitles.get(key.id));
            }
            else
            {
                // For an item key, id is an index into items, the current answers; the history row
                // is then matched by questionId.
                Question lastWorkout = items.get(key.id);
                Question histQuestion = getHistItem(lastWorkout.questionId);

                // inflate the layout
                currentListItem = inflater.inflate(layoutId, parent, false);


                TextView txtQuestionName = (TextView) currentListItem.findViewById(R.id.txtQuestionName);
                txtQuestionName.setText(lastWorkout.questionText);

                TextView txtResponse = (TextView) currentListItem.findViewById(R.id.txtResponse);
                String response = "";
                // Response parts are joined with no separator, and the unit is appended only when
                // the joined text is non-empty. For example, parts ["10"] with unit "kg" give "10
                // kg", while an empty list leaves the view's layout text.
                if (lastWorkout.response.size() > 0) {

                    for (int i = 0; i < lastWorkout.response.size(); i++) {
                        response = response + lastWorkout.response.get(i);
                    }
                }

                if (!response.isEmpty()) {
                    response = response + " " + lastWorkout.selectedUnitOfMeasure;
                    txtResponse.setText(response);
                }
                // History views are made visible only when histitems holds a question with the
                // same questionId; otherwise they keep the layout's visibility.
                if(histQuestion != null) {
                    // Get History data
                    TextView txtQuestionName1 = (TextView) currentListItem.findViewById(R.id.txtQuestionName1);
                    txtQuestionName1.setVisibility(View.VISIBLE);
                    txtQuestionName1.setText(lastWorkout.questionText);

                    TextView txtResponse1 = (TextView) currentListItem.findViewById(R.id.txtHisResponse);
                    txtResponse1.setVisibility(View.VISIBLE);
                    String hisresponse = "";
                    if (histQuestion.response.size() > 0) {

                        for (int i = 0; i < histQuestion.response.size(); i++) {
                            hisresponse = hisresponse + histQuestion.response.get(i);
                        }

                    }
                    if (!hisresponse.isEmpty()) {

                        hisresponse = hisresponse + " " + histQuestion.selectedUnitOfMeasure;
                        txtResponse1.setText(hisresponse);
                    }
                }



            }
        }
        catch(Exception ex){

        }
        return currentListItem;
    }

    /**
     * Linear search that returns the first history question whose questionId matches, or null when
     * histitems is null, empty or has no match.
     */
    private Question getHistItem(int questionId) {

        if(histitems != null && histitems.size() > 0) {
            for (Question histitem : histitems) {

                if(questionId == histitem.questionId)
                    return histitem;
            }
        }
        return null;

    }

    @Override
    public Question getItem(int position) {
        // Returns null for out-of-range positions and for header rows, so callers must null-check.
        if (position < 0 || position >= rowKeys.size())
            return null;

        Key key = rowKeys.get(position);

        if (key.isHeader)
            return null;

        return items.get(key.id);
    }

    @Override
    public int getCount() {
        // Overrides ArrayAdapter's count, which would be items.size(), so the list also includes
        // one row per header.
        return rowKeys.size();
    }

    private void init()
    {
        String currentTitle = "";

        // go through the questions and set up all the titles and rows
        for(int i = 0; i < items.size(); i++)
        {
            Question question = items.get(i);

            String categoryName = question.categoryName;

            // add each section header once
            if (!currentTitle.equals(categoryName))
            {
                // A header is added whenever the category differs from the previous question's, so
                // categories must be grouped consecutively. For example, categories A, A, B give
                // rowKeys header0, item0, item1, header1, item2, a count of 5.
                currentTitle = categoryName;
                sectionTitles.add(currentTitle);
                rowKeys.add(new Key(sectionTitles.size() - 1, true));
            }
            rowKeys.add(new Key(i, false));
        }
    }

    private class Key
    {
        public int id;
        public boolean isHeader;

        public Key() {
        }

        public Key(int id, boolean isHeader) {
            super();
            this.id = id;
            this.isHeader = isHeader;
        }
    }
}
