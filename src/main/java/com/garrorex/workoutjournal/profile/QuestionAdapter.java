/*
 * Builds one list row per Question, showing its text, an optional category header and an input
 * widget picked by the question's responseFormatTypeId. getView inflates a fresh row each time,
 * fills the header and title views, then adds one widget from the QuestionWidgets package to the
 * row's input container. Each widget's change callback first passes the event to the listener set
 * through setOnQuestionChangedListener, if there is one. When the adapter was built with
 * shouldHandleEvent true, the callback then saves the question through AppLib.SaveForm under
 * FormID. The row's view fields and prevCatID are adapter-wide and are overwritten on every
 * getView call.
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

/**
 * Adapter over the question list; rows are built entirely in getView rather than from a layout
 * resource passed to ArrayAdapter.
 */
public class QuestionAdapter extends ArrayAdapter<Question> {
    /**
     * Context used to inflate rows, build the widgets and pass to AppLib.SaveForm when saving.
     */
    Context context;
    /**
     * Category id of a neighbouring row, compared against the current question's categoryId to
     * decide whether to show a header.
     */
    int prevCatID;
    LayoutInflater inflater;
    ArrayList<Question> QuestionList;
    /**
     * These view references point at the row most recently built by getView; each call replaces
     * them, so they hold no per-row state.
     */
    LinearLayout linearlayoutInput;
    TextView tvQuestionName;
    TextView tvHeader;
    TextView tvQuestionName1;
    /**
     * When true, each question title is prefixed with its 1-based position, e.g. position 0 shows
     * "1. " before the text.
     */
    boolean showNo;
    /**
     * Form id passed to AppLib.SaveForm with every saved answer.
     */
    int FormID;
    /**
     * Controls whether widget changes are saved immediately; the external listener is notified
     * either way.
     */
    boolean ShouldHandleEvent;
    // Field to store the callback
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    /**
     * Only one external listener is kept; a later call replaces the earlier one, and passing null
     * stops forwarding.
     */
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener listener) {
        onQuestionChangedListener = listener;
    }


    /**
     * questionList is kept both by ArrayAdapter and in QuestionList, and getView and get read from
     * QuestionList.
     */
    public QuestionAdapter(Context context, ArrayList<Question> questionList, boolean _showNo,int formId, boolean shouldHandleEvent) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, questionList);

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.QuestionList = questionList;
        // Starts at 0, so before any rows are built no category counts as "previous".
        prevCatID=0;
        this.showNo = _showNo;
        this.FormID = formId;
        this.ShouldHandleEvent = shouldHandleEvent;

    }

    /**
     * Returns a newly inflated row for every call; convertView is replaced, not reused, so the
     * widgets are rebuilt each time a row is displayed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // attachToRoot is false so the ListView can attach the returned row itself.
        convertView = inflater.inflate(R.layout.question_list_item_inputcontrol, parent, false);

        linearlayoutInput = (LinearLayout) convertView.findViewById(R.id.linearlayoutInput);
        tvHeader = (TextView)convertView.findViewById(R.id.tvHeader);

        tvQuestionName1 = (TextView)convertView.findViewById(R.id.tvQuestionName1);
        tvQuestionName = (TextView)convertView.findViewById(R.id.tvQuestionName);
        // The question is final because the widget callbacks below capture it.
        final Question q = QuestionList.get(position);

        // Questions with ShowCategoryHeader use tvQuestionName1 for their title and may show
        // tvHeader; other questions use tvQuestionName and never show a header.
        if(q.ShowCategoryHeader)
        {
            // The category header appears only when this question's category differs from the one
            // in the row above. prevCatID is 0 for the first row, so a first row whose categoryId
            // is 0 gets no header.
            prevCatID = position > 0 ? QuestionList.get(position - 1).categoryId : 0;
            // Same category as the row above, so only the title is shown. For example, rows with
            // categoryIds 4, 4, 7 show headers on rows 0 and 2 only.
            if (prevCatID == q.categoryId) {

                tvHeader.setVisibility(View.GONE);
                tvQuestionName.setVisibility(View.GONE);
                tvQuestionName1.setVisibility(View.VISIBLE);
                if(showNo) {
                    tvQuestionName1.setText(position + 1 + ". " + q.questionText);
                }
                else
                {
                    tvQuestionName1.setText(q.questionText);

                }
            } else {
                // The category changed, so the header shows q.categoryName above this question's
                // title.
                tvHeader.setVisibility(View.VISIBLE);
                tvQuestionName.setVisibility(View.GONE);
                tvQuestionName1.setVisibility(View.VISIBLE);
                tvHeader.setText(q.categoryName);
                if(showNo) {
                    tvQuestionName1.setText(position + 1 + ". " + q.questionText);
                }
                else
                {
                    tvQuestionName1.setText(q.questionText);
                }
            }
        }
        else
        {
            // Without ShowCategoryHeader, both the header and the alternate title view are hidden
            // regardless of category.
            tvHeader.setVisibility(View.GONE);
            tvQuestionName1.setVisibility(View.GONE);
            tvQuestionName.setVisibility(View.VISIBLE);
            if(showNo) {
                tvQuestionName.setText(position + 1 + ". " + q.questionText);
            }
            else
            {
                tvQuestionName.setText(q.questionText);

            }
        }




        // prevCatID is taken from the row above before the header check, so the header does not
        // depend on the order in which rows are requested.
        prevCatID = q.categoryId  ;



        // One AppLib per row, shared by whichever widget callback is created below.
        final AppLib lib = new AppLib();
        try {

            // Each format id maps to one widget type. Ids without a case, such as 2, 4 or 11, fall
            // to default and get a spinner. Id 13 gets no widget.
            switch (q.responseFormatTypeId) {
                case 1:


                    // Each widget receives the question itself, which the callback hands back when
                    // the answer changes.
                    final Question_RadioButton qrb = new Question_RadioButton(context, null, 1, q);
                    // The row's own text views already show the question, so the widget's own
                    // title and hint are hidden.
                    qrb.setHideTitleAndHint(true);
                    qrb.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {

                            // Negative positions reported by the widget are ignored: no forwarding
                            // and no save.
                            if (position >= 0) {

                                // The external listener is notified before the save, so it sees
                                // the change whether or not ShouldHandleEvent is set.
                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }

                                // Reads the adapter field when the event fires, not when the row
                                // was built.
                                if(ShouldHandleEvent) {


                                    lib.SaveForm(question, context, FormID);
                                }
                            }
                        }
                    });
                    // The widget is the only child added to the row's input container.
                    linearlayoutInput.addView(qrb);

                    break;
                // Format 3 is free text. With hint mode off, the field uses the same layout as the
                // integer, float and date cases.
                case 3:
                    Question_TextPlain txt = new Question_TextPlain(context, null, 1, q);
                    txt.setUseHintMode(false);
                    txt.setHideTitleAndHint(true);
                    txt.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {

                                    lib.SaveForm(question, context, FormID);

                                }

                            }
                        }
                    });

                    linearlayoutInput.addView(txt);
                    break;
                case 5:
                    // Format 5 is an integer field. setShowUOM(true) lets the widget show the
                    // question's unit of measure next to the value.
                    Question_TextInteger qtn = new Question_TextInteger(context, null, 1, q);
                    qtn.setUseHintMode(false);
                    qtn.setHideTitleAndHint(true);
                    qtn.setShowUOM(true);
                    qtn.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {
                                    lib.SaveForm(question, context, FormID);

                                }

                            }
                        }
                    });

                    linearlayoutInput.addView(qtn);
                    break;
                case 6:
                    // Format 6 is a slider; it has no hint-mode or unit settings here.
                    Question_Slider qs = new Question_Slider(context, null, 1, q);
                    qs.setHideTitleAndHint(true);
                    qs.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {
                                    lib.SaveForm(question, context, FormID);
                                }

                            }
                        }
                    });

                    linearlayoutInput.addView(qs);
                    break;
                case 7:
                    // Format 7 is a spinner, configured the same way as the default case.
                    Question_Spinner qsp = new Question_Spinner(context, null, 1, q);
                    qsp.setHideTitleAndHint(true);
                    qsp.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {

                                    lib.SaveForm(question, context, FormID);
                                }
                            }
                        }
                    });

                    linearlayoutInput.addView(qsp);
                    break;
                case 8:
                    // Format 8 is a decimal field, set up like the integer case: hint mode off and
                    // unit shown.
                    Question_TextFloat qtf = new Question_TextFloat(context, null, 1, q);
                    qtf.setUseHintMode(false);
                    qtf.setHideTitleAndHint(true);
                    qtf.setShowUOM(true);
                    qtf.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {
                                    lib.SaveForm(question, context, FormID);

                                }

                            }
                        }
                    });

                    linearlayoutInput.addView(qtf);
                    break;
                // No break, so format 9 falls through and gets the same date picker as format 10.
                case 9:

                case 10:
                    Question_DatePicker qdp = new Question_DatePicker(context, null, 1, q);
                    qdp.setHideTitleAndHint(true);
                    qdp.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {
                                    lib.SaveForm(question, context, FormID);

                                }
                            }
                        }
                    });
                    // Unlike the text widgets, hint mode is turned off after the listener is
                    // attached.
                    qdp.setUseHintMode(false);
                    linearlayoutInput.addView(qdp);


                    break;
                // Format 12 is a checkbox widget. setLayoutDriection is called with 1 in addition
                // to the usual hidden title.
                case 12:
                    Question_CheckBox qcb = new Question_CheckBox(context, null, 1, q);
                    qcb.setHideTitleAndHint(true);
                    qcb.setLayoutDriection(1);
                    qcb.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {
                                    lib.SaveForm(question, context, FormID);

                                }
                            }
                        }
                    });

                    linearlayoutInput.addView(qcb);

                    break;
                // Format 13 adds nothing, so the row shows only its header and title with an empty
                // input area.
                case 13:

                    break;
                // Any other format id, including unknown ones, falls back to a spinner.
                default:
                    Question_Spinner qsp1 = new Question_Spinner(context, null, 1, q);
                    qsp1.setHideTitleAndHint(true);
                    qsp1.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int position, Question question, View v) {
                            if (position >= 0) {

                                if(QuestionAdapter.this.onQuestionChangedListener!=null)
                                {

                                    QuestionAdapter.this.onQuestionChangedListener.onQuestionChanged(position,question,v);

                                }
                                if(ShouldHandleEvent) {

                                    lib.SaveForm(question, context, FormID);
                                }
                            }
                        }
                    });

                    linearlayoutInput.addView(qsp1);
                    break;
            }
        }
        catch (Exception ex){
            // If a widget fails to build, the exception is only logged under tag "LA" and the row
            // is still returned, possibly with no input control.
            Log.d("LA","QuestionAdapter: Error: "+ ex.getMessage());
        }

        // Returns the new row, with headers and titles already set even if the widget step failed.
        return convertView;
    }
    /**
     * Reads straight from QuestionList by index, so an out-of-range position throws
     * IndexOutOfBoundsException, as ArrayList.get does.
     */
    public Question get(int position) {
        return QuestionList.get(position);
    }

}
