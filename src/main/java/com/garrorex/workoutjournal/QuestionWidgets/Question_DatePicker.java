/*
 * Shows a date question as a read-only text field that opens a DatePickerDialog when tapped, and
 * keeps the answer in the first slot of question.response. The constructor makes sure that slot
 * exists. draw then inflates the layout and fills both inputs from any stored answer, and
 * configure chooses which input and title are visible. A chosen date is shown in MM-dd-yyyy form
 * but stored and reported in yyyy-MM-dd form through raiseOnchangeEvent, which also passes the
 * item position, the question and the control itself to the registered listener.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Question_DatePicker extends LinearLayout {
    private Context context;
    public Question question;
    private int itemNumber;
    TextView tvQuestion;
    TextInputEditText etInput1;
    TextInputEditText etInput2;
    TextInputLayout inputLayout;
    DatePicker datePicker;
    Context activityContext = null;
    boolean showHeader = false;
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    int questionNumber = 0;
    boolean useHintMode = false;
    boolean hideTitleAndHint = false;
    /**
     * Set once configure has added the text watchers, so rerunning configure through the setters
     * does not stack duplicate watchers that would each raise the change event.
     */
    private boolean watchersAttached = false;
    /**
     * The year, month and day the dialog opens on; mMonth is zero-based, as Calendar returns it.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_DatePicker thisControl = this;
    /**
     * Base watcher with empty callbacks, so each use overrides only onTextChanged.
     */
    private class LafTextWatcher implements TextWatcher {
        public int questionId;
        public LafTextWatcher(){}
        public LafTextWatcher(int qId) {this.questionId = qId;}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
        public void afterTextChanged(Editable s) {}
    }
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener listener) {
        this.onQuestionChangedListener = listener;
    }
    /**
     * Each setter reruns configure so that the visibility change applies to a widget that is
     * already drawn.
     */
    public void setUseHintMode(boolean flag) {
        this.useHintMode = flag;
        configure();
    }
    public void setHideTitleAndHint(boolean flag) {
        this.hideTitleAndHint = flag;
        configure();
    }
    public Question_DatePicker(Context context, AttributeSet atts, int position, Question strArray) {
        super(context, atts);
        this.context = context;
        this.question = strArray;
        this.itemNumber = position;

        if (context instanceof Activity) {
            this.activityContext = context;
        } else if (this.getContext() instanceof Activity){
            this.activityContext = this.getContext();
        }

        // Guarantees that response.get(0) exists, because draw, promptForDate and
        // raiseOnchangeEvent all read or set index 0 without checking the size.
        if (this.question.response.size() == 0) {
            this.question.response.add("");
        }

        draw();
    }
    private void draw(){

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) this.context.getSystemService(infService);
        View v = li.inflate(R.layout.question_date_picker, this, true);

        this.etInput1 = (TextInputEditText)findViewById(R.id.etInput1);
        this.etInput2 = (TextInputEditText)findViewById(R.id.etInput2);
        this.inputLayout = (TextInputLayout)v.findViewById(R.id.inputLayout);
        this.tvQuestion = (TextView)v.findViewById(R.id.tvQuestionName);
        this.tvQuestion.setText(this.question.questionText);
        this.thisControl.setTag(R.id.tagPosition, this.itemNumber);

        // Stored answers are expected as yyyy-MM-dd; if parsing fails, the exception is swallowed
        // and both fields are set to the empty string. Watchers are not attached yet at this
        // point, so this setText raises no change event.
        if (this.question.response.get(0).trim().length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String formatted = "";
            try {
                formatted= formatDate(format.parse(this.question.response.get(0)));
            } catch (Exception ex) {

            }
            this.etInput1.setText(formatted);
            this.etInput2.setText(formatted);
        }

        this.configure();
    }
    private void configure() {
        // hideTitleAndHint shows the bare etInput2 and hides the labelled layout. Otherwise
        // etInput1 inside inputLayout is used, with the question either as the layout hint
        // (useHintMode) or in tvQuestion, prefixed like "3. " when questionNumber is positive.
        if (this.hideTitleAndHint == true){
            this.tvQuestion.setVisibility(View.GONE);
            this.inputLayout.setHint("");
            this.inputLayout.setVisibility(View.GONE);
            this.etInput2.setVisibility(View.VISIBLE);
        } else {
            this.etInput2.setVisibility(View.GONE);

            if (this.useHintMode == true) {
                this.tvQuestion.setVisibility(View.GONE);
                this.inputLayout.setHint(this.question.questionText);
            } else {
                this.tvQuestion.setVisibility(View.VISIBLE);
                this.tvQuestion.setText(this.question.questionText);
                this.tvQuestion.setBackgroundColor(questionBackgroundColor);

                if (this.questionNumber > 0) {
                    this.tvQuestion.setText(this.questionNumber + ". " + this.question.questionText);
                } else {
                    this.tvQuestion.setText(this.question.questionText);
                }
            }
        }


        // TYPE_NULL keeps the soft keyboard from editing the text, so the date changes only
        // through the dialog that the click opens.
        this.etInput1.setInputType(InputType.TYPE_NULL);
        this.etInput1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                promptForDate();
            }
        });
        if (!this.watchersAttached) {
            // Fires only when an edit inserts no characters, as when the field is cleared. setText
            // with a formatted date has a non-zero count and is skipped, so the dialog path
            // reports its change once, through its own explicit call.
            this.etInput1.addTextChangedListener(new LafTextWatcher(this.itemNumber) {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 0) {
                        raiseOnchangeEvent(s.toString());
                    }
                }
            });
        }


        this.etInput2.setInputType(InputType.TYPE_NULL);
        this.etInput2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                promptForDate();
            }
        });
        if (!this.watchersAttached) {
            this.etInput2.addTextChangedListener(new LafTextWatcher(this.itemNumber) {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 0) {
                        raiseOnchangeEvent(s.toString());
                    }
                }
            });
            this.watchersAttached = true;
        }
    }
    private void promptForDate() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();

        Date d = new Date();
        // Opens on the stored date when it parses as yyyy-MM-dd; otherwise the dialog opens on
        // today, from Calendar.getInstance().
        if (this.question.response.get(0).length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                d = format.parse(this.question.response.get(0));
                c.setTimeInMillis(d.getTime());
            } catch (Exception ex) {
            }
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dialog = new DatePickerDialog(this.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // month is zero-based here. The display string comes from Calendar, while the
                // stored string adds one to the month, so month 0 and day 5 are stored as -01-05
                // after the four-digit year.
                newDate.set(year, month, day);
                String dateStr = formatDate(newDate.getTime());
                etInput1.setText(dateStr);
                etInput2.setText(dateStr);
                String sqlFormat = String.format("%04d", year) + "-" + String.format("%02d", (month+1)) + "-" + String.format("%02d", day);
                raiseOnchangeEvent(sqlFormat);

            }
        }, mYear, mMonth, mDay);

        Date date = new Date();
        // Caps the picker at the current moment, so a future date cannot be chosen.
        dialog.getDatePicker().setMaxDate(date.getTime());
        dialog.show();
    }
    private void raiseOnchangeEvent(String response) {
        // Overwrites index 0 before the listener runs, so the listener sees the new answer in the
        // question it receives.
        question.response.set(0, response);
        if (this.onQuestionChangedListener != null){
            this.onQuestionChangedListener.onQuestionChanged(this.itemNumber, question, this.thisControl);
        }
    }

    /**
     * Used only for display; stored and reported values use yyyy-MM-dd.
     */
    private String formatDate(Date date) {
        String pattern = "MM-dd-yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String ret = simpleDateFormat.format(date);
        return ret;
    }

}
