/*
 * Shows a read-only summary of one form's questions and answers. onCreate reads FormID from the
 * launching intent, then ShowData first looks for a stored Form object under the key
 * "form_<FormID>". If none is stored, it builds the form from the database through GetQuestions
 * and stores it again only when it is not completed. The form's questions are handed to
 * PRQSummaryDetailAdapter, and the completion flag decides whether the date and thank-you texts
 * are shown.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;

import java.util.Date;

/**
 * The views are looked up once in onCreate, and form is filled by ShowData or GetQuestions before
 * any view reads it.
 */
public class PRQSummaryDetailActivity extends BaseActivityWorkoutJournal {

    TextView tvFormName;
    TextView tvThank;
    MenuItem menuAction_SummaryMode;
    ListView lvItems;
    PRQSummaryDetailAdapter adapter;
    Form form;
    TextView tvDate;

    //context
    Context context;

    //variables
    int formID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_summary_detail);
        context = this;

        getSupportActionBar().setTitle("PRQ Details");

        lvItems = (ListView)findViewById(R.id.lvItems);
        tvFormName = (TextView)findViewById(R.id.tvFormName);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvThank = (TextView)findViewById(R.id.tvThank);

        //pull intent data
        Intent intent = getIntent();
        // When the intent has no extras or no "FormID", formID stays 0, so the storage key becomes
        // "form_0".
        if(getIntent().getExtras() != null){
            formID = intent.getIntExtra("FormID",0);
        }

        ShowData();
    }


    private void ShowData() {
        try{
            Util util = new Util();

            // For example, formID 2 gives the key "form_2", which is the same key pattern
            // PRQWelcomeActivity and ProfileActivity read.
            String formKey = "form_" + formID;
            // A stored object wins over the database, so answers kept in storage are shown without
            // querying WorkoutLogDBOpenHelper at all.
            form = (Form) util.LoadObject(this, formKey);
            if(form == null){
                //Load the questions for the form
                GetQuestions(formID, 0);

                //only save the item if it is not completed
                if(!form.IsCompleted) {
                    // Completed forms are not stored, so each later visit rebuilds them from the
                    // database.
                    util.SaveObject(this, formKey, form);
                }
            }

            tvFormName.setText(form.FormDescription);

            if(form != null){
                // With no questions the list gets no adapter and stays empty.
                if(form.Questions.size() > 0){
                    adapter = new PRQSummaryDetailAdapter(this, R.layout.prq_summary_detail_header, R.layout.prq_summary_detail_item, form.Questions);
                    lvItems.setAdapter(adapter);
                }


                //show date if the q is completed
                if(form.IsCompleted){
                    tvDate.setVisibility(View.VISIBLE);
                    tvThank.setVisibility(View.VISIBLE);
                    // DeviceCreateDate is parsed by Lib.getDateFromAPIDate and then rendered with
                    // Lib.formatDateLong.
                    Date d = Lib.getDateFromAPIDate(form.DeviceCreateDate);
                    String dateStr = Lib.formatDateLong(d);
                    tvDate.setText(dateStr);
                }else{
                    tvDate.setVisibility(View.GONE);
                    tvThank.setVisibility(View.GONE);
                }
            }
        }catch(Exception ex){
            // Any exception during loading or binding is logged under the tag "la" and reported
            // with a short toast, leaving whatever views were already set.
            Log.e("la", "Unable to show form summary", ex);
            Toast.makeText(this, "Unable to load form details", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * The order matters: the questions are read first, then stored responses are applied to that
     * form, then the completion flag is written onto the form SetResponses returned; ShowData
     * passes categoryId 0.
     */
    private void GetQuestions(int formid, int categoryId) {
        WorkoutLogDBOpenHelper workoutJournalDB = WorkoutLogDBOpenHelper.getInstance(context);

        //Retrieve questions
        Form formTemp = workoutJournalDB.getQuestions(formid, categoryId);

        //retrieve stored responses
        form = workoutJournalDB.SetResponses(formTemp);

        //Completion state
        boolean isCompleted;
        isCompleted = workoutJournalDB.IsFormCompleted(formid);
        form.IsCompleted = isCompleted;



    }



}
