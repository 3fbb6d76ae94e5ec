/*
 * Shows the evaluation start screen: an optional basic-profile questionnaire (form 12) above a
 * list of sections for the form given in the FormID extra. Both forms are kept as stored objects
 * under the keys "form_12" and "form_<id>". They are loaded through Util.LoadObject and built from
 * the database when absent. onCreate sets up the basic-profile block first and then the section
 * list; ShowSections decides through CanBeFinalized whether the Finalize button appears, and
 * onResume repeats it so answers made in EvalInputActivity show on return. Finalizing saves the
 * evaluation, deletes the stored form and starts an upload.
 */
package com.garrorex.workoutjournal.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;
import com.garrorex.workoutjournal.services.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;

public class EvalSummaryActivity extends BaseActivityWorkoutJournal {
	
		/**
		 * Form id of the basic profile; the literal key "form_12" and the 12 passed to AppLib and
		 * QuestionAdapter below match it.
		 */
		final int BasicFormID=12;
		int formID;
		Context context;
		ListView lvBasic,lvSections;
		TextView tvDate;
		LinearLayout llSections,llBasicProfile,llBasic;
		ArrayList<Section> SectionList;
		/**
		 * DoNotAsk mirrors the last basic-profile question and the checkbox; NoPopup comes from
		 * the "nopopup" extra and only suppresses the startup completion dialog.
		 */
		boolean DoNotAsk,NoPopup;
		/**
		 * CanBeFinalized is recomputed by ShowSections; IsInprogressExist records whether a stored
		 * form existed before this screen could create one.
		 */
		boolean CanBeFinalized,IsInprogressExist;
		CheckBox chxDoNotAskAgain;
		Button btnFinalize,btnContinue;
		Form form,BasicForm;
		QuestionAdapter adapter;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_eval_summary);
			getSupportActionBar().setTitle("Add Evaluation");
			context=this;
			CanBeFinalized=false;
			IsInprogressExist=false;
			Intent intent = getIntent();
            // Without extras formID stays 0, so the key below becomes "form_0".
            if (getIntent().getExtras() != null) {
            	formID = intent.getIntExtra("FormID",0);
            	NoPopup =intent.getBooleanExtra("nopopup", false);
            }
            Util lu = new Util();
            String key = "form_" + formID;
            form = (Form) lu.LoadObject(context, key);
            // Checked before GetQuestions runs, because that method stores a new uncompleted form
            // when none exists, after which the check would no longer tell a fresh visit from an
            // earlier one.
            if (form != null)
            	IsInprogressExist=true;
            else
            	IsInprogressExist=false;
            	
            llBasic=(LinearLayout) findViewById(R.id.llBasic);
            llBasicProfile=(LinearLayout) findViewById(R.id.llBasicProfile);
            lvBasic=(ListView) findViewById(R.id.lvBasic);
            llSections=(LinearLayout)findViewById(R.id.llSections);
			tvDate=(TextView) findViewById(R.id.tvDate);
	       	chxDoNotAskAgain=(CheckBox) findViewById(R.id.chxDoNotAskAgain);
	       	btnFinalize=(Button) findViewById(R.id.btnFinalize);
	       	btnContinue=(Button) findViewById(R.id.btnContinue);
	      	btnContinue.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Util lu=new Util();

					// Stores the basic answers first, so they are kept even when none of the
					// branches below records the profile.
					lu.SaveObject(context, "form_12", BasicForm);

					boolean HasAnsweredEveryQuestion=true;
					boolean HasAnsweredAnyQuestion=false;
					//check if has answered every question
					for (int i = 0; i < BasicForm.Questions.size()-1; i++) {
	    	        	 ArrayList<String> response = BasicForm.Questions.get(i).response;
	    	        	 if(response.size() == 0 || (response.size()>0 && response.get(0).isEmpty())) {
	    	        		 HasAnsweredEveryQuestion=false;
	    	        		break; 
	    	        	 }
					}
					//check if has answered any question
					for (int i = 0; i < BasicForm.Questions.size()-1; i++) {
	    	        	 ArrayList<String> response = BasicForm.Questions.get(i).response;
	    	        	 if(response.size() > 0 && !(response.get(0).isEmpty())) {
	    	        		 HasAnsweredAnyQuestion=true;
	    	        		break; 
	    	        	 }
					}
					
					// Four outcomes: a flag already "true" records the profile; every answer given
					// sets the flag to "true", stores the form again and records it; some answers
					// given records it without setting the flag; none given records nothing, so
					// the questionnaire stays pending. Example: answers "", "80", "" give any=true
					// and every=false, so the third branch runs.
					Question dNShowdata=BasicForm.Questions.get(BasicForm.Questions.size()-1);
	    	        //if question "Do not show again" is check true
	    	        if(dNShowdata.response.size()>0 && dNShowdata.response.get(0).equals("true"))
	    	        {
	    	        	//no more popup
	    	        	AppLib app=new AppLib();
	    		        app.SaveBasicData(12,context,"Profile");
	    	        } 
	    	        else if(HasAnsweredEveryQuestion)
	    	        {
	    	        	//no more popup and save answer of Do Not Show
	    	        	dNShowdata.response.clear();
	    	        	dNShowdata.response.add("true");
	    	        	BasicForm.Questions.set( BasicForm.Questions.size()-1, dNShowdata);

						lu.SaveObject(context, "form_12", BasicForm);

	    	        	AppLib app=new AppLib();
	    		        app.SaveBasicData(12,context,"Profile");
	    	        }
	    	        else if(HasAnsweredAnyQuestion)
	    	        {
	    	        	//no more popup 
	    	        	 AppLib app=new AppLib();
		    		     app.SaveBasicData(12,context,"Profile");
	    	        }
	    	        else
	    	        {
	    	        	//need another popup later
	    	        }
					// The section list is shown in every case, even when nothing was recorded.
					llSections.setVisibility(View.VISIBLE);
					llBasicProfile.setVisibility(View.GONE);
				}
			});
	     	
	      	lvSections=(ListView) findViewById(R.id.lvSections);
	      	lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					//Opens the input screen for the selected section.
					Section s = (Section) lvSections.getAdapter().getItem(position);
					// EvalInputActivity receives the section's form and category ids; its results
					// reach this screen through onResume.
					Intent i = new Intent(context, EvalInputActivity.class);
			      	i.putExtra("FormID", s.FormId);
			      	i.putExtra("CategoryID", s.CategoryID);
			      	startActivity(i);
				}
			});
	      	// Order matters: GetBasicProfile fills BasicForm and DoNotAsk, which CheckDoNotAsk
	      	// reads; ShowSections loads form, which SetDate and the Finalize title read.
	      	GetBasicProfile();//displays "basic profile" section
	      	CheckDoNotAsk();//sets up "do not ask again" checkbox
	      	ShowSections();//display all sections
	      	SetDate();
		    btnFinalize.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					String title ="";
					// Uses the evaluation's start date when it is set, otherwise today's date.
					title = "My " + ShowShortDate() + " evaluation is complete";
					ConfirmDialog(title,false);
				}
			});
			if(CanBeFinalized)
				btnFinalize.setVisibility(View.VISIBLE);
			else
				btnFinalize.setVisibility(View.GONE);
			// The startup prompt appears only when a stored evaluation existed on entry, at least
			// one section has answers and the caller did not pass nopopup=true; answering Yes
			// finalizes and keeps this screen open.
			if(IsInprogressExist && CanBeFinalized && !NoPopup)
				ConfirmDialog("Do you want to complete Evaluation to start a new evaluation?",true);
	    }

		/* shows yes and no dialog
		 * 
		 */
		private void ConfirmDialog(String message, final boolean isInProgress)
		{
			// isInProgress is passed through to Finalize: true refreshes this screen, false opens
			// PRQWelcomeActivity. The No button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   Finalize(isInProgress);
			           }
			       });
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   //cancel
			           }
			       });
			builder.show();
		}
		private String ShowShortDate()
	    {
	        String strDate = Lib.formatDateShort(new Date());
	        if(form.StartDate != null && !(form.StartDate.isEmpty())) {
	            strDate = Lib.formatApiDateToDateShort(form.StartDate);
	        }
	        return strDate;
	    }
		@Override
	    public void onResume() {
	    	super.onResume();
	    	// Rebuilds the sections so HasResponses and the Finalize button reflect answers made
	    	// in EvalInputActivity.
	    	ShowSections();//display all sections
	    }
		/* saves data and uploads 
		 * 
		 */
		private void Finalize(boolean IsInProgress) {
			try {
					Util lu=new Util();
					AppLib app = new AppLib();
					// SaveEvalData records the answers before the stored in-progress copy is
					// deleted, so the next GetQuestions builds a fresh form from the database with
					// a new start date.
					app.SaveEvalData(formID,context);
					String key = "form_" + formID;
					lu.deleteFile(this, key);
					ServiceUtil serviceUtil = new ServiceUtil();
                    serviceUtil.uploadWorkoutAndProfile(false,false);
					if(!IsInProgress) {
							Intent intent = new Intent(context, PRQWelcomeActivity.class);
							startActivity(intent);
					}
					else {
						// Cleared first; ShowSections also recomputes CanBeFinalized from the
						// current sections.
						CanBeFinalized=false;
						ShowSections();
					}
			} catch (Exception e) {
				// Any exception is only logged, and the steps after the failing one are skipped.
				Log.d("Finalized",String.valueOf(e.getMessage()));
			}
			
		}
		private void SetDate()
		{
			
			try {
				
				Date d = new Date();
		       	String title = Lib.formatDateLong(d);
		       	// With a stored form the long date comes from its StartDate, otherwise today's
		       	// date is shown; an exception is caught and leaves the text unchanged.
		       	if(form!=null)
		       	{
		       		d=Lib.getDateFromAPIDate(form.StartDate);
					title = Lib.formatDateLong(d);
		       	}
		       	tvDate.setText(title);		
			} catch (Exception e) {
				Log.d("la",String.valueOf(e.getMessage()));
			}
		
		}
		/*shows or hides "basic profile" section accordingly
		 * 
		 */
		private void CheckDoNotAsk()
		{
			
			// The checkbox writes its answer into the Question that DisplayData set as its tag and
			// saves it to form 12 at once; with no tag a change only updates DoNotAsk.
			chxDoNotAskAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					DoNotAsk=isChecked;
					
					Question q=(Question)buttonView.getTag();
					if(q!=null)
					{
						q.response.clear();
						if(isChecked)
							q.response.add("true");
						else
							q.response.add("false");
						AppLib app = new AppLib();
						app.SaveForm(q, context,12);
					}
				}
			});
			// Reads the DoNotAsk value set by DisplayData; when true the basic-profile block is
			// skipped and the sections are shown.
			if(DoNotAsk)
			{
				llSections.setVisibility(View.VISIBLE);
				llBasicProfile.setVisibility(View.GONE);
			}
		}
		
		/* displays all sections and enable finalize button if any section has responses
		 * 
		 */
		private void ShowSections()
		{
			try {
				
				// Reassigns SectionList and form on each call, so the marks below are computed
				// from the current stored answers.
				GetQuestions();//Get up to date data
				//assign has responses
				for (int j = 0; j < SectionList.size(); j++) {
					Section s = SectionList.get(j);
					for (int i = 0; i < form.Questions.size() ; i++) {
						Question q =form.Questions.get(i);
						// A section is marked when any question of its category has a non-empty
						// first response; this loop only sets the flag to true and never clears
						// it. Example: category 3 with responses [] and ["70"] ends with
						// HasResponses=true.
						if(q.categoryId == s.CategoryID && q.response.size() > 0  && !(q.response.get(0).isEmpty()) ) {
							s.HasResponses = true;
							SectionList.set(j, s);
						}
					}
				}
				//check if at least one section has responses
				CanBeFinalized=false;
				for (int i = 0; i < SectionList.size(); i++) {
					if(SectionList.get(i).HasResponses)
					{
						// Recomputed on each call from the current sections.
						CanBeFinalized=true;
						break;
					}
				}
				// A new adapter on each call makes the list redraw with the updated flags.
				EvalSummaryAdapter adapter = new EvalSummaryAdapter(context, SectionList, formID);
				lvSections.setAdapter(adapter);
				if(!CanBeFinalized)
					btnFinalize.setVisibility(View.GONE);
				else
					btnFinalize.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				Log.d("LA", String.valueOf(e.getMessage()));
			}
		}
		
		private void GetQuestions() 
		{
            WorkoutLogDBOpenHelper dh = WorkoutLogDBOpenHelper.getInstance(this);
            // Sections always come from the database, while the questions come from the stored
            // form when one exists.
            SectionList = dh.getSections(formID);

            Util u = new Util();
            String key = "form_" + formID;
            form = (Form) u.LoadObject(context, key);

			// First visit for this form: build it from the database, stamp today as the start date
			// and store it unless the database copy is already completed.
			if (form == null) {
				form = dh.getQuestions(formID, 0);//get questions for this form
				form.StartDate = Lib.formateDateForAPI(new Date());
				form.Name = "Evaluation";
				if(!form.IsCompleted)
					u.SaveObject(context, key, form);
			}
		}


		private void GetBasicProfile()
		 {
			
			try {
					Util u=new Util();
					// The basic profile uses the same storage scheme under the fixed key for form
					// 12.
					BasicForm=(Form) u.LoadObject(context, "form_12");
					if(BasicForm==null) {
						WorkoutLogDBOpenHelper dh = WorkoutLogDBOpenHelper.getInstance(this);
						BasicForm = dh.getBasicQuestions(BasicFormID,0);
						BasicForm.StartDate = Lib.formateDateForAPI(new Date());

						// A newly built form counts as completed when its last question, the
						// do-not-show flag, already reads "true".
						ArrayList<String> response =  BasicForm.Questions.get(BasicForm.Questions.size()-1).response;
						if(response.size() > 0 && response.get(0).equals("true"))
							BasicForm.IsCompleted = true;

						u.SaveObject(context, "form_12", BasicForm);
					}
			
					DisplayData();
			} catch (Exception e) {

				Log.d("la",String.valueOf(e.getMessage()));
			}
		}
		
		private void DisplayData()
		{	if(BasicForm.Questions.size()>=2)//to avoid ArrayIndexOutOfBounds error
			{
				// The last question is the do-not-show flag bound to the checkbox; the questions
				// before it are the profile questions.
				Question dNShowdata=BasicForm.Questions.get(BasicForm.Questions.size()-1);
		        chxDoNotAskAgain.setTag(dNShowdata);
		        chxDoNotAskAgain.setText(dNShowdata.questionText);
		        if (dNShowdata.response.size()==0) {
		        	DoNotAsk = false;
				}
		        else{
		        	// Any first response other than "false", including an empty string, counts as
		        	// do-not-ask.
		        	DoNotAsk = dNShowdata.response.get(0).equals("false") ? false : true;// if don't show again ans is false show eval questions
		        }
					
		        if(!DoNotAsk)///if no dont show again addd questions for basic profile section
		        {
		        	// Runs before CheckDoNotAsk registers its listener, so this does not save
		        	// anything.
		        	chxDoNotAskAgain.setChecked(false);
		        	ArrayList<Question> questions = new ArrayList<>();
		        	// Takes indexes 0 to size-2, leaving out the flag question; with two questions
		        	// only the first is listed.
		        	for (int i = 0; i <= BasicForm.Questions.size()-2; i++) {// don't add the last question
						questions.add(BasicForm.Questions.get(i));
					}
					if(questions.size()>0)
					{
				        // The adapter is built for form 12; its change listener copies each edited
				        // Question back into BasicForm by questionId, so the Continue button saves
				        // the latest answers.
				        adapter=new QuestionAdapter(context, questions,false,12,false);
						lvBasic.setAdapter(adapter);
						adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

							@Override
							public void onQuestionChanged(int listPosition, Question question, View control) {
								//Keeps the basic form in step with the changed question.
								// this question has to be inside the form questions.
								if (question.questionId >= 0) {
									for (int i = 0; i < BasicForm.Questions.size(); i++) {
										if (BasicForm.Questions.get(i).questionId == question.questionId) {
											BasicForm.Questions.set(i, question);
											break;
										}
									}
								}
							}
						});
					}
					else
					{
						llSections.setVisibility(View.VISIBLE);
						llBasicProfile.setVisibility(View.GONE);
					}
		        }
			}
	      
		}
	   
}
