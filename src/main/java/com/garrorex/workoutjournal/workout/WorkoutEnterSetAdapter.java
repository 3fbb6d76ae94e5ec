/*
 * Shows the questions of one set as rows, each with an optional panel of previous values and an
 * input widget picked by the question's response format. The constructor takes the question list
 * and a parallel list of historical records, then runs init, which hides repeated category headers
 * before any row is drawn. getView builds a new row on every call, fills the historical panel from
 * the record at the same position, then adds one widget from QuestionWidgets to llControl. Each
 * widget's change callback is passed on to the single listener given to
 * setOnQuestionChangedListener, after a check on questionId or position.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.QuestionWidgets.Question_AlphaPicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_CheckBox;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DatePicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DurationPicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_RadioButton;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Slider;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextFloat;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextInteger;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextPlain;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.QuestionHistoricalData;

import java.util.ArrayList;

public class WorkoutEnterSetAdapter extends ArrayAdapter<Question> {
    private Context context;
    ArrayList<Question> items;
    /**
     * Read by index alongside items: whenever showHistoricalData is true,
     * historicalData.get(position) must exist for every question position.
     */
    ArrayList<QuestionHistoricalData> historicalData;
    LayoutInflater inflater;
    int layoutId;
    /**
     * Applies to all rows of this adapter alike; it decides both the visibility of the panel and
     * whether its texts are filled.
     */
    boolean showHistoricalData = false;
    /**
     * Target for changes from every widget this adapter creates; while it is null those changes
     * are dropped.
     */
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;

    public WorkoutEnterSetAdapter(Context context, int layoutId, String workoutActivitySetId, ArrayList<Question> items, ArrayList<QuestionHistoricalData> historicalData, boolean showHistoricalData) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.historicalData = historicalData;
        this.showHistoricalData = showHistoricalData;

        // init runs only once, at construction, so questions added to items later are not checked
        // for repeated headers.
        init();
    }

    /**
     * The widget callbacks read this field at the moment a change fires, so a listener set after
     * rows are built still receives their changes.
     */
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener){
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    /**
     * Keeps a category header only on the first question of each run of equal categoryName values
     * that follow one another. It starts from an empty name, so the first question keeps its
     * header unless its category is empty. For categories A, A, B, A the headers stay on questions
     * 1, 3 and 4. It only clears the flag and never sets it back to true.
     */
    private void init(){
        String categoryName = "";

        for(int i=0; i<items.size(); i++){
            if(items.get(i).categoryName.equals(categoryName)){
                items.get(i).showCategoryHeader = false;
            }
            else{
                categoryName = items.get(i).categoryName;
            }
        }
    }

    @Override
    public Question getItem(int position){
        // Positions outside the list give null instead of throwing.
        if(position >=0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row;
        // convertView is ignored and a new row is inflated on every call; widgets are appended to
        // llControl with addView, so reusing a row would place a new widget next to the old one.
        row = inflater.inflate(this.layoutId, parent, false);

        LinearLayout historicalDataBucket = (LinearLayout)row.findViewById(R.id.llHistoricalData);
        TextView tvResponse = (TextView)row.findViewById(R.id.tvResponse);
        // Exceptions during binding, such as a missing historical record for this position, are
        // caught below, and the row keeps whatever was set before the failure.
        try {
            final Question question = items.get(position);

            // GONE rather than INVISIBLE, so the hidden panel takes up no space in the row.
            if(showHistoricalData)
                historicalDataBucket.setVisibility(View.VISIBLE);
            else
                historicalDataBucket.setVisibility(View.GONE);

            // Title, previous response and unit are filled only in historical mode; otherwise
            // these views stay as inflated inside the hidden panel.
            if(showHistoricalData) {
                TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
                tvTitle.setText(question.questionText);

                // Data types 3 and 4 are numeric: type 3 shows no decimals and type 4 one decimal,
                // so a previous value of 7.46 reads "7" or "7.5".
                if (question.responseDataTypeId == 3 || question.responseDataTypeId == 4) {
                    switch (question.responseDataTypeId) {
                        case 3: //integer
                            tvResponse.setText(String.format("%.0f", historicalData.get(position).prevNumericValue));
                            break;
                        case 4: //float
                            tvResponse.setText(String.format("%.1f", historicalData.get(position).prevNumericValue));
                            break;
                        default:
                            tvResponse.setText(historicalData.get(position).prevTextValue);
                            break;
                    }
                } else {
                    // Every other data type shows the stored previous text unchanged.
                    tvResponse.setText(historicalData.get(position).prevTextValue);
                }

                TextView tvUOM = (TextView) row.findViewById(R.id.tvUOM);
                // With a unit of measure the unit view shows the previous unit; without one it is
                // hidden entirely.
                if (question.hasUnitOfMeasure)
                    tvUOM.setText(historicalData.get(position).prevUnitOfMeasure);
                else
                    tvUOM.setVisibility(View.GONE);
            }


            // Format IDs 1, 2, 3, 5, 6, 7, 8, 9, 10, 12 and 13 each add exactly one widget; any
            // other ID leaves llControl empty, so the row offers no input.
            switch (question.responseFormatTypeId) {
                case 1: // radio button
                    LinearLayout llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_RadioButton q_radiobutton = new Question_RadioButton(context, null, 1, question);
                    // The radio button widget keeps its own title and hint, unlike the two
                    // checkbox cases below, which hide them.
                    q_radiobutton.setHideTitleAndHint(false);
                    q_radiobutton.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            // Changes are passed on only for questions with a non-negative ID; the
                            // remaining callbacks check the same thing, except the two checkbox
                            // cases.
                            if (question.questionId >= 0 && onQuestionChangedListener != null)
                                onQuestionChangedListener.onQuestionChanged(position, question, v);
                        }
                    });
                    llAddWidget.addView(q_radiobutton);
                    break;
                case 2: //checkbox
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_CheckBox q_checkbox = new Question_CheckBox(context, null, 1, question);
                    q_checkbox.setHideTitleAndHint(true);

                    q_checkbox.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            // Checkbox changes are checked on the reported position instead of the
                            // question ID, so a change on a question with a negative ID is still
                            // passed on.
                            if (position >= 0 && onQuestionChangedListener != null)
                                onQuestionChangedListener.onQuestionChanged(position, question, v);
                        }
                    });
                    llAddWidget.addView(q_checkbox);
                    break;
                case 3://text plain
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_TextPlain textPlain = new Question_TextPlain(context, null, 2, question);
                    // The text widget fills the control area in both directions; the other widgets
                    // except the radio button and the checkboxes get the same layout.
                    textPlain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    textPlain.setUseHintMode(true);
                    textPlain.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                // The tag is unboxed before the change is passed on, so v must
                                // carry an Integer under R.id.tagPosition; the integer, slider,
                                // alpha picker, float, date and duration callbacks require the
                                // same.
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    llAddWidget.addView(textPlain);
                    break;
                case 5: //text integer
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_TextInteger textInt = new Question_TextInteger(context, null, 2, question);
                    textInt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    textInt.setUseHintMode(true);
                    // The integer, slider and float widgets are told to show the unit of measure
                    // next to the value.
                    textInt.setShowUOM(true);
                    textInt.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    llAddWidget.addView(textInt);
                    break;
                case 6: //slider
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_Slider slider = new Question_Slider(context, null, 2, question);
                    slider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    slider.setShowUOM(true);
                    slider.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    llAddWidget.addView(slider);
                    break;
                case 7: //alpha picker
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_AlphaPicker aPicker = new Question_AlphaPicker(context, null, 2, question);
                    aPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    aPicker.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    llAddWidget.addView(aPicker);
                    break;
                case 8: //text float
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_TextFloat qWidget = new Question_TextFloat(context, null, 2, question);
                    qWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    qWidget.setUseHintMode(true);
                    qWidget.setShowUOM(true);

                    qWidget.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, final Question question, View v) {
                            if (question.questionId >= 0) {
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });

                    llAddWidget.addView(qWidget);
                    llAddWidget.invalidate();
                    break;
                // Formats 9 and 10 fall through to the same Question_DatePicker built with the
                // same arguments, so any difference between date and time has to come from the
                // Question it is given.
                case 9://date
                case 10://time
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_DatePicker qDatePicker = new Question_DatePicker(context, null, 2, question);
                    qDatePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    qDatePicker.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    qDatePicker.setUseHintMode(true);
                    llAddWidget.addView(qDatePicker);
                    break;
                case 12: //multi-selection

                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    // Multi-selection reuses Question_CheckBox; setLayoutDriection(1) is its only
                    // setup difference from format 2.
                    Question_CheckBox q_multiselect = new Question_CheckBox(context, null, 1, question);
                    q_multiselect.setHideTitleAndHint(true);
                    q_multiselect.setLayoutDriection(1);
                    q_multiselect.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0 && onQuestionChangedListener != null)
                                onQuestionChangedListener.onQuestionChanged(position, question, v);
                        }
                    });
                    llAddWidget.addView(q_multiselect);
                    break;
                case 13:  //duration picker
                    llAddWidget = (LinearLayout) row.findViewById(R.id.llControl);
                    Question_DurationPicker qDurationPicker = new Question_DurationPicker(context, null, 2, question);
                    qDurationPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    // Unlike the other widgets, the duration picker is asked to include seconds.
                    qDurationPicker.showSeconds(true);
                    qDurationPicker.setUseHintMode(true);
                    qDurationPicker.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (question.questionId >= 0) {
                                Log.d("krg", "Update duration");
                                int row = ((Integer) v.getTag(R.id.tagPosition)).intValue();
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(position, question, v);
                            }
                        }
                    });
                    llAddWidget.addView(qDurationPicker);
                    break;
            }
        } catch (Exception e) {
            Log.d("krg", "WorkoutSelectActivityAdapter: Error: " + e.getMessage());
        }
        // The row is returned even after a failure, so the list is never handed a null view.
        return row;
    }

}
