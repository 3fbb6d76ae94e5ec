/*
 * Builds one input row per question: a category header, shown or hidden by the question's
 * ShowCategoryHeader flag, and a widget chosen by responseFormatTypeId. Every widget gets a
 * listener that acts only on a non-negative change index. It first forwards the change to the
 * listener registered by the activity, then calls AppLib.SaveForm with the question, the context
 * and this adapter's FormID. Format 13 gets no widget and unknown formats fall back to a spinner.
 * An exception while building the widget is logged, and the row is returned without it.
 */
package com.garrorex.workoutjournal.profile;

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
import com.garrorex.workoutjournal.QuestionWidgets.Question_CheckBox;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DatePicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_RadioButton;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Slider;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Spinner;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextFloat;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextInteger;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextPlain;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class EvalInputAdapter extends ArrayAdapter<Question> {

    LayoutInflater inflater;
    Context context;
    ArrayList<Question> QuestionList;
    /**
     * The form id passed to every SaveForm call made from this adapter's widgets.
     */
    int FormID;

    /**
     * These two fields are overwritten on each getView call and only refer to the row being built
     * at that moment.
     */
    TextView tvHeader;
    LinearLayout linearlayoutInput;

    /**
     * Null until setOnQuestionChangedListener is called. Each widget listener checks it before
     * forwarding, so saving still happens when no listener is set.
     */
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;

    /**
     * The list is stored as given and also handed to ArrayAdapter, so both see the same entries.
     */
    public EvalInputAdapter(Context c, ArrayList<Question> list, int formID) {
        super(c, 0, list);
        this.context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.QuestionList = list;
        this.FormID = formID;
    }

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener listener) {
        this.onQuestionChangedListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating a new row each time, rather than reusing convertView, keeps linearlayoutInput
        // empty before addView, so widgets never pile up in a recycled row.
        View v = inflater.inflate(R.layout.eval_input_list_item, parent, false);

        // Header
        tvHeader = (TextView) v.findViewById(R.id.tvHeader);

        // field
        linearlayoutInput = (LinearLayout) v.findViewById(R.id.linearlayoutInput);

        final Question q = this.QuestionList.get(position);

        tvHeader.setText(q.categoryName);
        Log.d("LIYING", "add item");


        // The flag comes from GetCatQuestions in EvalInputActivity, which sets it only when the
        // category changes from the previous kept question.
        if (!q.ShowCategoryHeader) {
            tvHeader.setVisibility(View.GONE);
        }
        else {
            tvHeader.setVisibility(View.VISIBLE);
        }

        // Question Lib
        final AppLib lib = new AppLib();


        // The catch covers only building and wiring the widget. The listeners run later, outside
        // this try, so an exception thrown inside one of them is not caught here.
        try {

            // Format ids used: 1 radio buttons, 3 plain text, 5 integer text, 6 slider, 7 spinner,
            // 8 float text, 9 and 10 date picker, 12 checkboxes, 13 nothing, and anything else a
            // spinner.
            switch (q.responseFormatTypeId) {
                case 1:
                    Question_RadioButton ct1 = new Question_RadioButton(context, null, 1, q);
                    ct1.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            // A negative index is ignored, so nothing is forwarded and nothing is
                            // saved. The activity is notified before SaveForm runs.
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(ct1);
                    break;
                case 3:
                    Question_TextPlain ct3 = new Question_TextPlain(context, null, 1, q);
                    // Hint mode is switched on for the text and date widgets (formats 3, 5, 8, 9
                    // and 10) but not for the radio, slider, spinner or checkbox widgets.
                    ct3.setUseHintMode(true);
                    ct3.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });

                    linearlayoutInput.addView(ct3);
                    break;
                case 5:
                    Question_TextInteger ct5 = new Question_TextInteger(context, null, 1, q);
                    ct5.setUseHintMode(true);
                    // setShowUOM is enabled only for formats 5 and 8.
                    ct5.setShowUOM(true);
                    ct5.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });

                    linearlayoutInput.addView(ct5);
                    break;
                case 6:
                    Question_Slider wt6 = new Question_Slider(context, null, 1, q);
                    wt6.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });

                    linearlayoutInput.addView(wt6);
                    break;
                case 7:
                    Question_Spinner wsp7 = new Question_Spinner(context, null, 1, q);
                    wsp7.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });

                    linearlayoutInput.addView(wsp7);
                    break;
                case 8:
                    Question_TextFloat ct8 = new Question_TextFloat(context, null, 1, q);
                    ct8.setUseHintMode(true);
                    ct8.setShowUOM(true);
                    ct8.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(ct8);
                    break;
                case 9:
                // Formats 9 and 10 share the same date picker widget and handling.
                case 10:
                    Question_DatePicker wdt10 = new Question_DatePicker(context, null, 1, q);
                    wdt10.setUseHintMode(true);
                    wdt10.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(wdt10);
                    break;
                case 12:
                    Question_CheckBox ckb12 = new Question_CheckBox(context, null, 1, q);
                    // These two setup calls are made only for the checkbox widget.
                    ckb12.setOrentation(0);
                    ckb12.setLayoutDriection(1);
                    ckb12.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(ckb12);
                    break;
                // Format 13 adds no widget, so the row shows only its header, or nothing when the
                // header is hidden.
                case 13:
                    break;
                default:
                    // Any format id not listed, such as 2, 4 or 11, falls back to the same spinner
                    // widget as format 7.
                    Question_Spinner dorw = new Question_Spinner(context, null, 1, q);
                    dorw.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        public void onQuestionChanged(int i, Question q, View v) {
                            if (i >= 0) {
                                if (onQuestionChangedListener != null) {
                                    onQuestionChangedListener.onQuestionChanged(i, q, v);
                                }
                                // save answer
                                lib.SaveForm(q, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(dorw);
                    break;
            }
        }
        catch (Exception e){
            // The exception is only logged at debug level, and the row is still returned, with its
            // header but without the input widget.
            Log.d("krg", "QuestionAdapter: Error: " + e.getMessage());
        }

        return v;
    }

    /**
     * Reads directly from the list the activity built in GetCatQuestions.
     */
    public Question get(int i){
        return this.QuestionList.get(i);
    }
}
