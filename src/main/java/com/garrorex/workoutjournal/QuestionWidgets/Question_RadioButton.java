/*
 * Shows a question as a title over a radio group built from the pipe-separated responseList, and
 * keeps the question's response in step with the checked button. The full constructor seeds an
 * empty response, then draw inflates the layout, wires the check listener, adds one button per
 * option and lets configure apply the title settings. Checking a button replaces the response list
 * with that button's label and passes the item number, question and widget to the registered
 * listener. The colour, number and title setters each re-run configure, so they can be called in
 * any order after construction.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.Iterator;

public class Question_RadioButton extends LinearLayout {
    private Question question;
    private Context context;
    private int itemNumber;
    RadioGroup radioGroup;
    TextView tvQuestion;
    Question_RadioButton thisControl;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    int questionNumber = 0;


    private QuestionInterface.OnQuestionChangedListener  onQuestionChangedListener = null;
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener){
        this.onQuestionChangedListener =onQuestionChangedListener;
    }

    public Question_RadioButton(Context context, AttributeSet attrs, int itemNumberVal, Question questionVal) {
        super(context, attrs);
        this.context = context;
        thisControl = this;
        question = questionVal;
        itemNumber = itemNumberVal;
        // Seeding one empty entry lets isValid read response.get(0) for a question that has no
        // answer yet.
        if (question.response.size() == 0)
            question.response.add("");
        draw();
    }

    public Question_RadioButton(Context context) {
        this(context, null);
        thisControl = this;
    }
    public Question_RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        thisControl = this;
    }

    private void configure(){
        // A positive questionNumber prefixes the title, so 3 and "How tired?" show "3. How
        // tired?"; zero keeps the plain text.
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

    public void setQuestionBackgroundColor(int value){
        questionBackgroundColor = value;
        configure();
    }

    public void setQuestionNumber(int questionNumer){
        this.questionNumber = questionNumer;
        configure();
    }

    public void setHideTitleAndHint(boolean hideTitleAndHint){
        this.hideTitleAndHint = hideTitleAndHint;
        configure();
    }

    private void draw() {
        try{
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.question_radiobutton, this, true);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestionName);
            radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
            // The widget's position is stored under the tagPosition key so code holding only the
            // view can find which item it shows.
            thisControl.setTag(R.id.tagPosition, itemNumber);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // findViewById returns null for the no-selection id, so clearing the group
                    // leaves the response and listener untouched.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                    if(radioButton!=null) {
                        String value = (String) radioButton.getText();
                        // Clearing before adding leaves exactly one entry: the label of the
                        // checked button.
                        question.response.clear();
                        question.response.add(value);
                        raiseOnchangeEvent();
                    }
                }
            });
            addRadioButtons(question.responseList);


        } catch(Exception ex){
        }
        configure();
    }

    public void addRadioButtons(String responseList){

        RadioButton radioButton;
        // The regex splits on a literal pipe, so "Yes|No|Maybe" gives three buttons, and an empty
        // string gives none.
        String[] radioButtonList = TextUtils.split(responseList, "\\|");

        for(int i=0; i < radioButtonList.length; i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            radioButton = new RadioButton(context);
            // Ids run from 1 upward in option order, which gives each button an id the check
            // listener can look up within the group.
            radioButton.setId(i+1);
            radioButton.setText(radioButtonList[i]);
            radioButton.setLayoutParams(params );
            // only the first saved response decides the checked button
            if(question.response.size()>0) {
                Iterator<String> iterator = question.response.iterator();
                if(iterator.hasNext() && iterator.next().equals(radioButtonList[i])){
                    radioButton.setChecked(true);
                }
            }

            radioGroup.addView(radioButton);

        }
    }

    /**
     * Only non-blank text in the first entry counts as answered, so the seeded "" is invalid.
     */
    public boolean isValid(){
        return question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent(){
        // Without a registered listener, changes are stored in the question but nobody is told.
        if(onQuestionChangedListener!=null)
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
    }




}
