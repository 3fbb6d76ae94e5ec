/*
 * Displays one evaluation's questions and answers in a sectioned list. The source is either the
 * in-progress copy stored under "form_<id>" or, when Extra_IsHistory is set, a completed response
 * loaded from the database by Extra_ResponseID. In history mode a second copy of the questions,
 * filled from Extra_PrevResponseID, is loaded too; the adapter shows its answers beside the
 * current ones, and the compare header shows both start dates. onCreate calls ShowData before
 * setting the date headers because ShowData loads form and PrevForm.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class EvalSummaryDetailActivity extends BaseActivityWorkoutJournal {
	int formID;
	
	Context context;
	Form form,PrevForm;
	TextView tvDate,tvPrevEvalStartDate,tvEvalStartDate;
	LinearLayout llCompare;
	ListView lvItems;
	EvalSummaryDetailAdapter adapter;
	String ResponseID,PrevResponseID;
	/**
	 * Chooses between the stored in-progress form and database responses, and controls whether the
	 * compare header is visible.
	 */
	boolean IsHistory;
	MenuItem menuAction_SummaryMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eval_summary_detail);

		context = this;
		lvItems = (ListView) findViewById(R.id.lvItems);
       	tvDate=(TextView) findViewById(R.id.tvDate);
       	llCompare=(LinearLayout) findViewById(R.id.llCompare);
       	tvPrevEvalStartDate=(TextView) findViewById(R.id.tvPrevEvalStartDate);
       	tvEvalStartDate=(TextView) findViewById(R.id.tvEvalStartDate);

		ResponseID="";
		PrevResponseID="";
		Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
        	formID = intent.getIntExtra("FormID",0);
	    	IsHistory = intent.getBooleanExtra("Extra_IsHistory", false);
	    	ResponseID = intent.getStringExtra("Extra_ResponseID");
			PrevResponseID = intent.getStringExtra("Extra_PrevResponseID");
        }
		ShowData();
		String subtitle="Add Evaluation";
		if(!IsHistory) {
			llCompare.setVisibility(View.GONE);
			subtitle="Add Evaluation";
		}else
			{
			llCompare.setVisibility(View.VISIBLE);
			subtitle="Evaluation History";
		}
		if(PrevResponseID == null || PrevResponseID.isEmpty()) {
			tvEvalStartDate.setText(FormatDate(form.StartDate));
			tvPrevEvalStartDate.setVisibility(View.GONE);
		}
		else {
			 tvEvalStartDate.setText(FormatDate(form.StartDate));
			tvPrevEvalStartDate.setText(FormatDate(PrevForm.StartDate));
		}
		getSupportActionBar().setSubtitle(subtitle);

	    }
		
		private void ShowData() {
			try {

					String key = "form_" + formID;
					Util lu = new Util();

					// History mode never reads the stored copy, so viewing a past response does
					// not pick up the current draft.
					if(!IsHistory)
					{
						form = (Form) lu.LoadObject(this, key);
					}
					if (form == null) {
						GetQuestions(formID);
						// Only a non-history form built from the database is stored; history forms
						// are never written.
						if(!IsHistory)
						{
							if(!form.IsCompleted) {
								lu.SaveObject(this, key, form);    //only saved while not completed
							}
						}
					}


				if(form == null)
					return;

				// An empty question list leaves the list view without an adapter.
				if (form.Questions.size() > 0) {
					ArrayList<Question> prevQuestions = null;
					if(PrevForm != null) {
						prevQuestions = PrevForm.Questions;
					}
					adapter = new EvalSummaryDetailAdapter(this, R.layout.prq_summary_detail_header,R.layout.eval_summary_detail_item, form.Questions, prevQuestions);
					lvItems.setAdapter(adapter);
				}

				//set completed date.
				if(!form.IsCompleted)
					tvDate.setVisibility(View.GONE);
				else{
					tvDate.setVisibility(View.VISIBLE);
					String strDate = Lib.formatDateTimeShort(form.DeviceCreateDate);
					tvDate.setText(strDate);
				}


			
			} catch (Exception e) {
				Log.d("la", String.valueOf(e.getMessage()));
			}
			
		}
		
		
		private void GetQuestions(int formID) {
			
			WorkoutLogDBOpenHelper DH = WorkoutLogDBOpenHelper.getInstance(context);
			// Loads the question set; in history mode the form's ResponseId selects which stored
			// answers SetEvalResponses fills in, and the previous response is loaded afterwards.
			form = DH.getQuestions(formID, 0);
			if(IsHistory)
			{
				form.ResponseId = ResponseID;
				form = DH.SetEvalResponses(form);
				GetPrevQuestions();
			}
		}
		/**
		 * PrevForm is a second copy of the same questions, filled from PrevResponseID. It stays
		 * null when that id is null or empty.
		 */
		private void GetPrevQuestions() {
			if(PrevResponseID != null && !PrevResponseID.isEmpty()) {
				WorkoutLogDBOpenHelper DH = WorkoutLogDBOpenHelper.getInstance(context);
				PrevForm = DH.getQuestions(formID, 0);
				PrevForm.ResponseId = PrevResponseID;
				PrevForm = DH.SetEvalResponses(PrevForm);
			}
		}
		private String FormatDate(String IsoDate)
		{
			String strDate="";
				strDate = Lib.formatDateShort(IsoDate);
				return strDate;
		}
	
}
