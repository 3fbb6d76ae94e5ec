/*
 * Shows one free-text question and keeps the first entry of the question's response list equal to
 * what the user types, calling a registered listener on each edit. The constructor ensures that
 * entry exists, draw inflates the layout and preloads saved text, and configure, called again by
 * each setter, picks how the title appears and attaches the watchers only once. isValid checks
 * only that required text is present and not a lone ".", colouring the title to match.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_TextPlain extends LinearLayout {

    public Question question;
    TextInputEditText etInput1;
    TextInputEditText etInput2;
    TextView tvQuestion;
    TextInputLayout inputLayout;
    int currentUnitOfMeasure;
    String[] unitsOfMeasure;
    boolean useHintMode = false;
    boolean hideTitleAndHint = false;
    /**
     * Shown only in title mode; isValid replaces it with a colour resource.
     */
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    /**
     * Zero leaves the title unnumbered; a positive value such as 4 shows "4. Notes".
     */
    int questionNumber = 0;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    private Context context;
    private int itemNumber;
    /**
     * configure runs from draw and every setter, so this keeps watchers from being added more than
     * once and firing the listener repeatedly per keystroke.
     */
    private boolean watchersAdded = false;
    Question_TextPlain thisControl = this;

    public Question_TextPlain(Context context, AttributeSet attrs, int itemNumber, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = itemNumber;
        // Every access uses index 0, so an empty response list gets one blank entry first.
        if (question.response.size() == 0) {
            question.response.add("");
        }
        draw();

    }

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener myListener)
    {
        onQuestionChangedListener = myListener;
    }

    public void setUseHintMode(boolean enable) {
        useHintMode = enable;
        configure();
    }

    public void setQuestionBackgroundColor(int color) {
        questionBackgroundColor = color;
        configure();
    }

    private void draw() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this layout makes the views children of the widget for the lookups that
        // follow.
        View myView = li.inflate(R.layout.question_text_plain, this, true);
        etInput1 = findViewById(R.id.etInput1);
        etInput2= findViewById(R.id.etInput2);
        inputLayout = myView.findViewById(R.id.inputLayout);
        tvQuestion = myView.findViewById(R.id.tvQuestionName);
        tvQuestion.setText(question.questionText);

        // Lets code holding only the widget read its item number back from the tag.
        thisControl.setTag(R.id.tagPosition, itemNumber);

        // Loaded before configure adds the watchers, so preloading does not fire the listener;
        // both fields get the text since the mode decides which is seen.
        if (question.response.get(0).trim().length() > 0) {
            etInput2.setText(question.response.get(0));
            etInput1.setText(question.response.get(0));
        }


        configure();
    }

    public void setHideTitleAndHint(boolean enable) {
        hideTitleAndHint = enable;
        configure();
    }

    private void configure() {
        // Hiding beats hint mode; hint mode uses the question text as the hint of inputLayout, and
        // otherwise the title view sits above etInput2.
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(View.GONE);
            inputLayout.setHint("");
            inputLayout.setVisibility(View.GONE);
            etInput2.setVisibility(View.VISIBLE);
        } else if (useHintMode) {
            etInput2.setVisibility(View.GONE);
            tvQuestion.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.setHint(question.questionText);
        } else {
            tvQuestion.setVisibility(View.VISIBLE);
            tvQuestion.setText(question.questionText);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            if (questionNumber > 0) {
                tvQuestion.setText(questionNumber + ". " + question.questionText);
            } else {
                tvQuestion.setText(question.questionText);
            }
            inputLayout.setVisibility(View.GONE);
            etInput2.setVisibility(View.VISIBLE);
        }

    if (!watchersAdded) {
    watchersAdded = true;
    etInput1.addTextChangedListener(new LafTextWatcher(itemNumber) {


        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The text is stored exactly as typed, with no trimming or parsing.
            question.response.set(0, s.toString());

            raiseOnchangeEvent();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

        etInput2.addTextChangedListener(new LafTextWatcher(itemNumber) {


            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                question.response.set(0, s.toString());
                raiseOnchangeEvent();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }




    }



    /**
     * Supplies empty TextWatcher callbacks so the watchers in configure override only
     * onTextChanged; it keeps the item number it is given.
     */
    private class LafTextWatcher implements TextWatcher
    {
        public int questionId;

        public LafTextWatcher() {

        }

        public LafTextWatcher(int questionId)
        {
            this.questionId = questionId;
        }


        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Any non-blank text is valid except a lone ".", which trims to "." even as " . " and gets the
     * error colour. Blank text is an error only when required equals 1, and then it shows the
     * required colour. A valid result resets the title to transparent.
     */
    public boolean isValid() {
        boolean result = false;

        if (question.response.get(0).trim().length() > 0) {

            if (question.response.get(0).trim().equals(".")) {
                tvQuestion.setBackgroundResource(R.color.lafInput_Error);

            } else {
                result = true;
            }
        } else if (question.required == 1 && question.response.get(0).trim().length() == 0) {
            tvQuestion.setBackgroundResource(R.color.lafInput_Required);
        } else {
            result=true;
        }

        if (result)
            tvQuestion.setBackgroundResource(R.color.laf_transparent);

        return result;
    }


    /**
     * Silent when no listener is set; otherwise reports the item number, the question and this
     * widget.
     */
    private void raiseOnchangeEvent() {

        if (onQuestionChangedListener!=null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);

        }

    }


}
