/*
 * Shows a multi-select question as one CheckBox per pipe-separated option in
 * question.responseList, placed inside a container whose orientation and per-box layout direction
 * can be set. Whenever a box is toggled, question.response is rebuilt as the list of checked
 * labels and the OnQuestionChangedListener is told. Each setter calls configure(), which updates
 * the title and recreates every box from the current responses.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_CheckBox extends LinearLayout {

    LinearLayout linearlayoutcheckboxes;
    TextView tvQuestion;
    TextView headerText;

    private Context context;
    private int itemNumber;

    public Question question;

    /**
     * Applies only to the container that holds the boxes; the widget itself is always laid out
     * vertically.
     */
    int orentation = LinearLayout.VERTICAL;
    /**
     * Applied to each box as its layout direction when the boxes are built.
     */
    int layoutDirection = 0;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    Question_CheckBox thisControl;

    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener index){
        onQuestionChangedListener = index;
    }

    public Question_CheckBox(Context context, AttributeSet attr, int itemNumber, Question question) {
        super(context, attr);
        this.context = context;
        thisControl = this;
        this.question = question;
        this.itemNumber = itemNumber;

        thisControl.setOrientation(LinearLayout.VERTICAL);

        // The empty placeholder is dropped the first time any box is toggled, because
        // BuildResponses clears the list.
        if(this.question.response.size() == 0){
            this.question.response.add("");
        }

        draw();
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

    public void setOrentation(int index) {
        orentation = index;
        configure();
    }

    public void setLayoutDriection(int index) {
        layoutDirection = index;
        configure();
    }

    private void draw() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        View v = li.inflate(R.layout.question_checkbox, this, true);
        tvQuestion = v.findViewById(R.id.tvQuestionName);

        linearlayoutcheckboxes  = v.findViewById(R.id.linearlayoutcheckboxes);

        headerText = v.findViewById(R.id.headerText);
        // Set once here; the numbered title lives in tvQuestion and is refreshed by configure().
        headerText.setText(question.questionText);

        configure();
    }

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
        // Every setter rebuilds all boxes; on-screen checks are restored from response.
        addCheckBox(question.responseList);
   }

    public void addCheckBox(String responseList) {
        // Boxes are checked when their label is already in the saved responses.
        linearlayoutcheckboxes.removeAllViews();
        linearlayoutcheckboxes.setOrientation(orentation);
        // Splitting with TextUtils on an empty responseList gives no boxes.
        String[] list = TextUtils.split(responseList, "\\|");
        for(int x=0; x<list.length; x++) {
            String text = list[x];

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            CheckBox cb = new CheckBox(context);
            cb.setId(View.generateViewId());
            cb.setText(text);
            cb.setLayoutDirection(layoutDirection);
            cb.setLayoutParams(param);
            // The checked state is set before the listener is attached, so rebuilding boxes does
            // not rewrite the response or notify the listener.
            cb.setChecked(question.response.contains(text));

            thisControl.setTag(R.id.tagPosition, itemNumber);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    BuildResponses();
                    raiseOnchangeEvent();
                }
            });

            linearlayoutcheckboxes.addView(cb);
        }
    }

    /**
     * Walks the boxes in display order and keeps only the checked labels; with "Run|Swim|Bike" and
     * Swim and Bike checked, the response becomes [Swim, Bike], and it is empty when nothing is
     * checked.
     */
    private void BuildResponses(){
        question.response.clear();
        for (int i = 0; i < linearlayoutcheckboxes.getChildCount(); i++) {
            // The cast holds because addCheckBox is the only code that fills this container, and
            // it clears the container first.
            CheckBox cb = (CheckBox) linearlayoutcheckboxes.getChildAt(i);
            if(cb.isChecked()){
                question.response.add(cb.getText().toString());
            }
        }
    }

    /**
     * Passes the whole Question, whose response is already rebuilt, together with this widget to
     * the listener.
     */
    private void raiseOnchangeEvent(){
        if(onQuestionChangedListener != null){
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
