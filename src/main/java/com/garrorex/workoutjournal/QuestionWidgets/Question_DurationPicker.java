/*
 * Shows a duration question as a read-only text field that opens Question_DurationPickerDialog on
 * focus or click. The answer lives in question.response, where index 0 holds the "hh:mm:ss" text
 * and index 1 holds the same duration in total seconds. raiseOnchangeEvent writes both before it
 * tells the registered listener of the change. draw inflates the layout and copies any stored text
 * into both inputs, then configure chooses which input and title are visible and wires the prompts
 * and watchers; the setters rerun configure.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_DurationPicker extends LinearLayout {
    private Context context;
    private Context activityContext;
    String[] unitsOfMeasure;
    int currentUnitOfMeasure;
    TextView tvQuestion;
    TextInputEditText etInput1;
    TextInputEditText etInput2;
    TextInputLayout inputLayout;
    /**
     * A resource id rather than a color value, which is why configure applies it with
     * setBackgroundResource.
     */
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;
    public Question question;
    private int itemNumber;
    boolean showSecondsFlag = false;
    boolean showHeader = false;
    boolean useHintMode = false;
    boolean hideTitleAndHint = false;
    /**
     * Keeps the text watchers from being added again each time configure reruns through a setter.
     */
    private boolean watchersAttached = false;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_DurationPicker thisControl = this;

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
    public void showSeconds(boolean flag) {
        this.showSecondsFlag = flag;
        configure();
    }
    /**
     * Sets tvQuestion visibility directly, but any later configure call sets it again from
     * hideTitleAndHint and useHintMode.
     */
    public void setShowHeader(boolean headerSetting) {
        this.showHeader = headerSetting;
        if (headerSetting == true) {
            tvQuestion.setVisibility(VISIBLE);
        } else {
            tvQuestion.setVisibility(GONE);
        }
    }
    public void setUseHintMode(boolean flag) {
        this.useHintMode = flag;
        configure();
    }

    public Question_DurationPicker(Context context, AttributeSet atts, int position, Question strArray) {
        super(context, atts);
        this.context = context;

        if (context instanceof Activity) {
            this.activityContext = context;
        } else if (this.getContext() instanceof Activity){
            this.activityContext = this.getContext();
        }

        this.question = strArray;
        this.itemNumber = position;

        // Creates both slots, the text and the total seconds, for a question with no answer yet. A
        // list that already has entries is left as it is, and raiseOnchangeEvent adds index 1 if
        // only index 0 exists.
        if (this.question.response.size() == 0) {
            this.question.response.add("");
            this.question.response.add("");
        }

        draw();
    }
    private void draw(){

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        View v = li.inflate(R.layout.question_duration_picker, this, true);

        this.etInput1 = (TextInputEditText)findViewById(R.id.etInput1);
        this.etInput2 = (TextInputEditText)findViewById(R.id.etInput2);
        this.inputLayout = (TextInputLayout)v.findViewById(R.id.inputLayout);
        this.tvQuestion = (TextView)v.findViewById(R.id.tvQuestionName);
        this.tvQuestion.setText(this.question.questionText);
        this.thisControl.setTag(R.id.tagPosition, this.itemNumber);

        if (this.showHeader == true) {
            this.tvQuestion.setVisibility(View.VISIBLE);
        }

        this.thisControl.setTag(R.id.tagPosition, this.itemNumber);
        this.thisControl.setTag(R.id.tagView, tvQuestion);

        // Copies the stored text without reformatting, before configure attaches the watchers, so
        // this raises no change event.
        if (this.question.response.get(0).trim().length() > 0) {
            this.etInput1.setText(this.question.response.get(0));
            this.etInput2.setText(this.question.response.get(0));
        }

        this.configure();
    }
    private void configure() {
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
                this.tvQuestion.setBackgroundResource(questionBackgroundColor);

                if (this.questionNumber > 0) {
                    this.tvQuestion.setText(this.questionNumber + ". " + this.question.questionText);
                } else {
                    this.tvQuestion.setText(this.question.questionText);
                }
            }
        }


        // Both focus and click open the dialog, so tapping into the field or tapping it again
        // while focused prompts. TYPE_NULL keeps the keyboard from editing the value.
        this.etInput1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                promptForDuration();
                }
            }
        });
        this.etInput1.setInputType(InputType.TYPE_NULL);
        this.etInput1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                promptForDuration();
            }
        });
        // Reports only edits that insert no characters, as when the field is cleared. setText from
        // the dialog has a non-zero count, so that path is reported once, through its own explicit
        // call.
        if (!this.watchersAttached) this.etInput1.addTextChangedListener(new LafTextWatcher(this.itemNumber) {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) {
                    raiseOnchangeEvent(s.toString());
                }
            }
        });


        this.etInput2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    promptForDuration();
                }
            }
        });
        this.etInput2.setInputType(InputType.TYPE_NULL);
        this.etInput2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                promptForDuration();
            }
        });
        if (!this.watchersAttached) this.etInput2.addTextChangedListener(new LafTextWatcher(this.itemNumber) {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) {
                    raiseOnchangeEvent(s.toString());
                }
            }
        });
        this.watchersAttached = true;
    }
    private void promptForDuration(){
        // Seeds the dialog with the stored text, which the dialog splits on colons to set its
        // pickers.
        Question_DurationPickerDialog dialog = Question_DurationPickerDialog.newInstance(this.question.response.get(0));
        // Register what to do when the duration is changed
        dialog.setOnDateChanged(new Question_DurationPickerDialog.OnDurationChanged() {
            @Override
            public void OnDurationChanged(String newDuration) {
                question.response.set(0, newDuration);
            }
        });

        // setOnDateChanged keeps a single listener, so this registration replaces the one above
        // and is the one the dialog calls. It shows the new text in both inputs, then records and
        // reports it.
        dialog.setOnDateChanged(new Question_DurationPickerDialog.OnDurationChanged() {
            @Override
            public void OnDurationChanged(String newDuration) {
                etInput1.setText(newDuration);
                etInput2.setText(newDuration);

                raiseOnchangeEvent(newDuration);
            }
        });

        dialog.setTitle(question.questionText);
        dialog.showSeconds(true);
        // Needs activityContext to be an AppCompatActivity to reach its fragment manager; the cast
        // throws ClassCastException for any other activity. Seconds are always shown for this
        // widget.
        dialog.show(((AppCompatActivity) this.activityContext).getSupportFragmentManager(), "");
    }
    private void raiseOnchangeEvent(String response) {

        // Index 0 is written before parsing. A value whose parts are not numbers makes
        // Integer.parseInt throw NumberFormatException, so that value updates the text but skips
        // index 1 and the listener.
        this.question.response.set(0, response);
        if (this.question.response.size() == 1) {
            this.question.response.add("0");
        }
        if (response.trim().length() > 0) {
            String[] parts = response.split(":");

            // Store the total number of seconds for "hh:mm:ss" values
            if (parts.length == 3) {
                int hours = Integer.parseInt(parts[0]);
                int minutes = Integer.parseInt(parts[1]);
                int seconds = Integer.parseInt(parts[2]);
                int total = (hours * 60 * 60) + (minutes * 60) + seconds;
                this.question.response.set(1, Integer.toString(total));
            }
        }

        this.question.response.set(0, response);
        if (this.onQuestionChangedListener != null){
            this.onQuestionChangedListener.onQuestionChanged(this.itemNumber, this.question, this.thisControl);
        }
    }

}
