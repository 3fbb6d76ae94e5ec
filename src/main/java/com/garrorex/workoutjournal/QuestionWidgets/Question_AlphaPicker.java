/*
 * Shows a single-choice question as a NumberPicker whose values are the pipe-separated options in
 * question.responseList. The chosen option's text is kept in question.response slot 0, and every
 * change is reported through the OnQuestionChangedListener. The setters only change how the title
 * is shown, and each one calls configure() again.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_AlphaPicker extends LinearLayout {
    NumberPicker picker;
    TextView tvQuestion ;

    private Context context;
    /**
     * Passed back to the listener and stored as the tagPosition tag, so the owner can tell which
     * question changed.
     */
    private int itemNumber;

    public Question question;

    boolean hideTitleAndHint = false;
    int questionBackgroundColor = Color.TRANSPARENT;

    Question_AlphaPicker thisControl;

    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener index){
        onQuestionChangedListener = index;
    }

    String[] data;

    public Question_AlphaPicker(Context context, AttributeSet attr, int itemNumber, Question question) {
        super(context, attr);
        this.context = context;
        thisControl = this;
        this.question = question;
        this.itemNumber = itemNumber;

        // Ensures slot 0 exists, because draw() reads it and the change listener overwrites it.
        if(question.response.size() == 0){
            question.response.add("");
        }

        draw();
    }

    /**
     * Shows or hides the title; a positive questionNumber prefixes it, for example 3 gives "3. "
     * before the question text.
     */
    private void configure(){

        if(hideTitleAndHint){
            tvQuestion.setVisibility(GONE);
        } else{
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);

            if(questionNumber > 0){
                tvQuestion.setText(questionNumber + ". " + question.questionText);
            } else{
                tvQuestion.setText(question.questionText);
            }
        }
    }

    public void setQuestionBackgroundColor(int index) {
        questionBackgroundColor = index;
        configure();
    }

    public void setQuestionNumber(int index) {
        questionNumber = index;
        configure();
    }

    public void setHideTitleAndHint(boolean index) {
        hideTitleAndHint = index;
        configure();
    }

    private void draw() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.question_alpha_picker, this, true);
        tvQuestion = findViewById(R.id.tvQuestion);

        tvQuestion.setText(question.questionText);


        picker = (NumberPicker) findViewById(R.id.picker);
        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        // The regex split gives one picker value per option; "S|M|L" gives 3 values with max 2,
        // and an empty list gives one empty value with max 0.
        data = question.responseList.split("\\|");
        picker.setMinValue(0);
        picker.setMaxValue(data.length - 1);
        picker.setDisplayedValues(data);

        // The saved answer is trimmed and matched to an option ignoring case, so "m" selects index
        // 1 in "S|M|L"; with no match the picker stays at 0 while the response keeps its old text.
        if(question.response.get(0).trim().length() > 0) {
            String c = question.response.get(0).trim();
            for (int n = 0; n < data.length; n++) {
                if (c.equalsIgnoreCase(data[n])) {
                    picker.setValue(n);
                    break;
                }
            }
        }
        // Added after the initial setValue, so restoring the saved answer neither writes the
        // response nor fires the listener.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                question.response.set(0, data[newVal]);
                raiseOnchangeEvent();
            }
        });

        configure();
    }

    /**
     * There is no required-answer check, so this question always counts as answered.
     */
    public boolean isValid() {
        return true;
    }

    private void raiseOnchangeEvent(){
        if(onQuestionChangedListener != null){
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
