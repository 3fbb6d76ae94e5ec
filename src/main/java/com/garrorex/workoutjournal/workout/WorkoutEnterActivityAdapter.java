/*
 * Binds each set of a workout activity to a list row that shows its set number, an options menu
 * and a nested repeater of question widgets. For every row it clones the input form, loads that
 * set's saved responses into the clone's questions, and collects matching previous-value records,
 * then hands both lists to a WorkoutEnterSetAdapter. Deleting or duplicating a set edits the
 * shared items list in place and announces the change through a local broadcast rather than
 * refreshing the list itself. Question edits from the nested adapter are passed on to the
 * registered listener together with the set number of their row.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.G2Repeater;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.QuestionWidgets.SetQuestionInterface;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.QuestionHistoricalData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;

import java.util.ArrayList;
import java.util.UUID;

public class WorkoutEnterActivityAdapter extends ArrayAdapter<WorkoutSetData>  {
    private Context context;
    ArrayList<WorkoutSetData> items;
    Form inputForm;
    LayoutInflater inflater;
    int layoutId;
    /**
     * When true, rows for sets that are not new in this workout show the previous-set title, and
     * their nested adapter shows its historical column.
     */
    boolean showHistoricalData = false;
    /**
     * Receives question changes from the nested adapter of every row; while it is null those
     * changes are dropped.
     */
    private SetQuestionInterface.OnQuestionChangedListener onSetQuestionChangedListener = null;
    /**
     * Intent action of the local broadcast sent after a delete or duplicate; the "action" extra
     * carries ActionDelete or ActionDuplicate.
     */
    public static String SaveData = "LAF-WorkoutEntryActivityAdapter";
    public static int ActionDelete = 1;
    public static int ActionDuplicate = 2;

    public WorkoutEnterActivityAdapter(Context context, int layoutId, String workoutActivityId, ArrayList<WorkoutSetData> items, Form inputForm, boolean showHistoricalData) {
        // items is the caller's list, not a copy, and the menu actions below add to it and remove
        // from it directly.
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.inputForm = inputForm;
        this.showHistoricalData = showHistoricalData;
    }

    public void setOnQuestionChangedListener(SetQuestionInterface.OnQuestionChangedListener onQuestionChangedListener){
        this.onSetQuestionChangedListener = onQuestionChangedListener;
    }

    @Override
    public WorkoutSetData getItem(int position){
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
        // Inflates a new row only when no recycled row is offered.
        if (convertView == null) {
            row = inflater.inflate(this.layoutId, parent, false);
        } else {
            row = convertView;
        }
        try {
            final WorkoutSetData dataItem = items.get(position);
            TextView setName = row.findViewById(R.id.tvSet);
            setName.setText("Set " + dataItem.SetNo);

            boolean showHistorical;
            // Historical values are shown only for sets carried over from before, not for sets
            // added during this workout.
            if(showHistoricalData && !dataItem.newInWorkout)
                showHistorical = true;
            else
                showHistorical = false;

            if(showHistorical && !dataItem.newInWorkout) {
                TextView previousSetTitle = row.findViewById(R.id.tvPreviousSet);
                previousSetTitle.setVisibility(View.VISIBLE);
            }

            //create a copy of the form...we will pass this to the WorkoutEnterSetAdapter
            //and the response data will be loaded into the forms
            Form formCopy = (Form) inputForm.clone();
            // One record is added for each matching response, in question order;
            // WorkoutEnterSetAdapter reads it by question position, so the two lists line up only
            // when each question has exactly one matching response.
            ArrayList<QuestionHistoricalData> historicalData = new ArrayList<>();

            //for each question, find the response data
            for(int i = 0; i < formCopy.Questions.size(); i++){
                Question question = formCopy.Questions.get(i);

                for(int j = 0; j < dataItem.WorkoutResponses.size(); j++){
                    WorkoutResponseData r = dataItem.WorkoutResponses.get(j);

                    // Responses with a QuestionID of 0 or less never match any question.
                    if(r.QuestionID > 0 && r.QuestionID == question.questionId){
                        QuestionHistoricalData historical = new QuestionHistoricalData();

                        // Types 3 and 4 are numeric: type 3 is formatted with no decimals and type
                        // 4 with one, so 12.34 becomes "12" or "12.3". A value of 0 or less adds
                        // no response and records a previous value of 0.
                        if(question.responseDataTypeId== 3 || question.responseDataTypeId==4) {
                            if(r.NumericValue > 0) {
                                historical.prevNumericValue = r.prevNumericValue;
                                if(question.responseDataTypeId== 3)
                                    question.response.add(String.format("%.0f", r.NumericValue));
                                else
                                    question.response.add(String.format("%.1f", r.NumericValue));
                            }
                            else
                                historical.prevNumericValue = 0f;
                            historical.prevTextValue = "";
                        }
                        else {
                            // Other types take the text as it is and record that same current text
                            // as the historical text value.
                            question.response.add(r.TextValue);
                            historical.prevTextValue = r.TextValue;
                        }

                        // The selected unit comes from the saved response, while the historical
                        // unit comes from its prev field.
                        if(question.hasUnitOfMeasure) {
                            question.selectedUnitOfMeasure = r.UnitOfMeasure;
                            historical.prevUnitOfMeasure = r.prevUnitOfMeasure;
                        }
                        else
                            historical.prevUnitOfMeasure = "";

                        historicalData.add(historical);
                    }
                }
            }

            ImageView imgMenu = (ImageView)row.findViewById(R.id.imgMenu);
            imgMenu.setTag(position);
            imgMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both menu actions act on the position captured when this row was bound.
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_workout_entry_options, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuAction_delete:
                                    Log.d("krg", "delete selected");
                                    // Removing a set shifts the later sets down, so every
                                    // remaining set is renumbered from 1; deleting set 2 of 4
                                    // leaves sets numbered 1, 2 and 3.
                                    items.remove(position);
                                    //reset the numbering for the sets
                                    for(int j = 0; j < items.size(); j++) {
                                        WorkoutSetData item1 = items.get(j);
                                        item1.SetNo = j +1;
                                    }
                                    // The adapter does not call notifyDataSetChanged itself; the
                                    // receiver of the broadcast has to refresh or save.
                                    notifyDataChanged(ActionDelete);
                                    break;
                                case R.id.menuAction_duplicate:
                                    Log.d("krg", "duplicate selected");
                                    // The clone gets a fresh set ID, and every cloned response
                                    // gets a fresh response ID pointing at it, all stamped with
                                    // one modified time, so the copy shares no keys with its
                                    // source.
                                    WorkoutSetData newSet = (WorkoutSetData)items.get(position).clone();
                                    String setModifiedDate = Lib.currentDateTime();
                                    String setId = UUID.randomUUID().toString();
                                    newSet.WorkoutActivitySetID = setId;
                                    // The number is taken from the size before the add, so
                                    // duplicating any one of 3 sets creates set 4 at the end.
                                    newSet.SetNo = items.size() + 1;
                                    newSet.DeviceModifiedDate = setModifiedDate;
                                    for(int i = 0; i < newSet.WorkoutResponses.size(); i++){
                                        WorkoutResponseData r = newSet.WorkoutResponses.get(i);
                                        r.WorkoutActivityResponseID = UUID.randomUUID().toString();
                                        r.WorkoutActivitySetID = setId;
                                        r.DeviceModifiedDate =setModifiedDate;
                                    }
                                    items.add(newSet);
                                    notifyDataChanged(ActionDuplicate);
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });

            G2Repeater setRepeater = (G2Repeater)row.findViewById(R.id.g2Repeater);
            WorkoutEnterSetAdapter adapter = new WorkoutEnterSetAdapter(context, R.layout.workout_entry_set_row, dataItem.WorkoutActivitySetID, formCopy.Questions, historicalData, showHistorical);
            // Passes on question changes with this row's set number added, and drops questions
            // whose questionId is negative.
            adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                @Override
                public void onQuestionChanged(int position, final Question question, View v) {
                    if(question.questionId >= 0 ) {
                        // v must carry an Integer tag under R.id.tagPosition, because it is
                        // unboxed before the change is passed on.
                        int row = ((Integer)v.getTag(R.id.tagPosition)).intValue();
                        if(onSetQuestionChangedListener != null)
                            onSetQuestionChangedListener.onQuestionChanged(dataItem.SetNo, position, question, v);
                    }
                }
            });
            setRepeater.setAdapter(adapter);

        } catch (Exception e) {
            // Any failure while binding is only logged; the row is still returned, possibly only
            // partly filled.
            Log.d("krg", "WorkoutSelectActivityAdapter: Error: " + e.getMessage());
        }
        return row;
    }

    private void notifyDataChanged(int action) {
        Intent intent = new Intent();
        intent.setAction(SaveData);
        intent.putExtra("action", action);
        // Sent through LocalBroadcastManager, so only receivers registered in this app for
        // SaveData get it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

}
