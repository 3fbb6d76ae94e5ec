/*
 * Reads SectionID from the intent and loads the object saved under savedSurvey into form, reusing
 * the summary screen's layout.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Intent;
import android.os.Bundle;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.Form;

public class PRQSectionEditActivity extends BaseActivityWorkoutJournal {
    int SectionID;

    Form form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_summary);
        Intent intent = getIntent();
        // Without extras, SectionID stays 0.
        if (getIntent().getExtras() != null)
            SectionID = intent.getIntExtra("SectionID",0);

        // Review or Edit
        ReviewSectionResponse();
    }

    private void ReviewSectionResponse() {

        Util util = new Util();
        String FormName = "savedSurvey";
        form = (Form) util.LoadObject(this, FormName);


    }



}
