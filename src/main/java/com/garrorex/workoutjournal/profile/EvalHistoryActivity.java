/*
 * Lists the saved evaluation responses for one form and opens a detail screen for the tapped
 * entry. onCreate reads the form id and installs the click handler. onResume calls SetData on
 * every return to the screen, so the list is rebuilt from the database after a detail view or a
 * deletion. The click handler reads EvalHistoryList directly, so it relies on that field being the
 * same rotated list the adapter shows.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.data.WlqResponse;

import java.util.ArrayList;

public class EvalHistoryActivity extends BaseActivityWorkoutJournal {

    Context context;
    EvalHistoryAdapter adapter;
    ListView lvEvalHistory;
    ArrayList<WlqResponse> EvalHistoryList;
    String prevResponseID;
    /**
     * Stays 0 when the launching intent carries no extras, and getIntExtra also gives 0 when only
     * the FormID key is absent.
     */
    int formID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_history);
        getSupportActionBar().setSubtitle("Evaluation History");

        context = this;
        prevResponseID = "";

        // get intent data
        Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
            formID = intent.getIntExtra("FormID", 0);
        }

        lvEvalHistory = (ListView)findViewById(R.id.lvEvalHistory);
        lvEvalHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                WlqResponse response = (WlqResponse) lvEvalHistory.getAdapter().getItem(position);

                prevResponseID = "";
                // The id sent as Extra_PrevResponseID depends on the tapped position in the
                // rotated list. With three rows, position 1 gets the id at index 2, and position 2
                // (the last) gets the id at index 0. Position 0, or any list of a single row,
                // sends an empty string.
                if (EvalHistoryList.size() > 1) {
                    if (position < EvalHistoryList.size() - 1 && position > 0) {
                        WlqResponse prevResponse = EvalHistoryList.get(position + 1);
                        prevResponseID = prevResponse.ResponseId;
                    }
                    else if(position == EvalHistoryList.size() -1){
                        WlqResponse prevResponse = EvalHistoryList.get(0);
                        prevResponseID = prevResponse.ResponseId;
                    }
                }

                Intent intent = new Intent(context, EvalSummaryDetailActivity.class);
                intent.putExtra("FormID", response.FormId);
                intent.putExtra("Extra_ResponseID", response.ResponseId);
                intent.putExtra("Extra_IsHistory", true);
                intent.putExtra("Extra_PrevResponseID", prevResponseID);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        SetData();
    }

    private void SetData(){

        QuestionResponseDBOpenHelper qdb = QuestionResponseDBOpenHelper.getInstance(context);
        EvalHistoryList = qdb.SelectHistoryByForm(formID);
        // The last row from the query is rotated to index 0; for example [a,b,c] becomes [c,a,b].
        // The adapter labels index 0 as the baseline. An empty result empties the list.
        if(EvalHistoryList.size() > 0) {

            // move last to first
            EvalHistoryList.add(0,EvalHistoryList.get(EvalHistoryList.size() - 1));
            // The insert shifts every element right but leaves the original last one at the end,
            // so removing the last index drops that duplicate.
            EvalHistoryList.remove(EvalHistoryList.size()-1);
        }
        // A new adapter is built on each resume over the freshly queried list, replacing any
        // earlier one.
        adapter = new EvalHistoryAdapter(context, EvalHistoryList);
        lvEvalHistory.setAdapter(adapter);
    }


}
