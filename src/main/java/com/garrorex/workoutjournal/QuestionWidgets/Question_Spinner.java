/*
 * Shows a choice question as a title over a Spinner filled from the pipe-separated responseList,
 * with the selected entry becoming the question's only response. The full constructor seeds an
 * empty response, then draw inflates the layout, sets the selection listener before popularList
 * installs the adapter, and finishes with configure. When there is no saved answer, a "Select"
 * placeholder is listed first; choosing it stores "" and sends no event. Real choices notify the
 * registered listener with the item number, question and widget.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;
import java.util.Arrays;

public class Question_Spinner extends LinearLayout {
public Question question;
    private Context context;
    private int itemNumber;
    Spinner spinner1;
    Question_Spinner thisControl;
    TextView tvQuestion;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    int questionNumber = 0;


    private QuestionInterface.OnQuestionChangedListener  onQuestionChangedListener = null;
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener){
        this.onQuestionChangedListener =onQuestionChangedListener;
    }

    public Question_Spinner(Context context, AttributeSet attrs, int itemNumberVal, Question questionVal){
        super(context, attrs);
        this.context = context;
        thisControl = this;
        question = questionVal;
        itemNumber = itemNumberVal;

        // The seed makes the size check in popularList pass, so a new question still gets its
        // adapter.
        if (question.response.size() == 0)
            question.response.add("");
        draw();
    }

    public void setHideTitleAndHint(boolean hideTitleAndHint){
        this.hideTitleAndHint = hideTitleAndHint;
        configure();
    }

    private void draw(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.question_spinner, this, true);
        tvQuestion= (TextView)v.findViewById(R.id.tvQuestion);
        tvQuestion.setText(question.questionText);
        if(!hideTitleAndHint)
        {
            tvQuestion.setVisibility(View.VISIBLE);

        }
        spinner1 = (Spinner)v.findViewById(R.id.spinner1);
        // The widget's position is stored under the tagPosition key for code that only holds the
        // view.
        thisControl.setTag(R.id.tagPosition, itemNumber);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing then adding one value keeps exactly one entry after each selection, so
                // response.get(0) stays valid.
                question.response.clear();
                // Any entry whose text is exactly "Select" is treated as the placeholder and
                // stored as "".
                if(!spinner1.getSelectedItem().toString().equals("Select")) {
                    question.response.add(spinner1.getSelectedItem().toString());
                }
                else
                    question.response.add("");
                // Picking the placeholder blanks the stored answer silently; only a real option
                // raises the change event.
                if(!spinner1.getSelectedItem().toString().equals("Select"))
                    raiseOnchangeEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        popularList(question.responseList);
        configure();
    }

    private void configure(){
        // A positive questionNumber prefixes the title, e.g. 2 gives "2. " before the question
        // text.
        if(!hideTitleAndHint)
        {
            tvQuestion.setVisibility(View.VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            if(questionNumber > 0)
                tvQuestion.setText(questionNumber + ". " + question.questionText );
            else
                tvQuestion.setText(question.questionText );
        }
        else
            tvQuestion.setVisibility(View.GONE);
    }

    private void popularList(String responseList){
        if(question.response.size() > 0) {

            boolean hasSelection=false;
            String selection="";
            // The first non-empty response is the saved answer; [""] has none, while ["Red"]
            // selects "Red".
            for (String value : question.response)
                if(!value.isEmpty()) {
                    selection = value;
                    hasSelection=true;
                    break;
                }
            // without a saved answer, offer a "Select" placeholder first
            if(!hasSelection)
                responseList="Select|" + responseList;
            // With no saved answer, "Red|Blue" becomes "Select|Red|Blue", giving three items with
            // the placeholder at position 0.
            String[] list = TextUtils.split(responseList, "\\|");

            // The list copy is used only so indexOf can find the saved answer's position.
            ArrayList arrayList = new ArrayList(Arrays.asList(list));

            ArrayAdapter adapter = new ArrayAdapter(this.context,
                    android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner1.setAdapter(adapter);
            if(hasSelection) {
                int position = arrayList.indexOf(selection);
                spinner1.setSelection(position);
            }
        }
    }


    /**
     * Without a registered listener, selections are stored but nobody is notified.
     */
    private void raiseOnchangeEvent(){
        if(onQuestionChangedListener!=null)
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
    }

}
