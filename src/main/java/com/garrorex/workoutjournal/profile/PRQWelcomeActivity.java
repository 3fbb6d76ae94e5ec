/*
 * Builds the profile's list of fitness evaluations and questionnaires each time the screen
 * resumes, and routes taps to the matching screen. AddForms creates placeholder Form entries with
 * fixed ids: 3 for a new evaluation, 13 for history, 1001 for one in progress, and 2 and 4 for the
 * questionnaires. The stored customer's HasTraining flag and completion data from
 * QuestionResponseDBOpenHelper decide which questionnaires appear. ShowHideHistory then drops the
 * history entry when no evaluation history exists, and PRQFormAdapter displays what remains. The
 * click listener maps each id to an activity, and every evaluation entry passes FormID 3.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.garrorex.api.CustomerBasic;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.WlqResponse;

import java.util.ArrayList;

public class PRQWelcomeActivity extends BaseActivityWorkoutJournal{

    ArrayList<Form> FormList;
    ListView lvForms;
    Context context;
    PRQFormAdapter adapter;
    boolean HasHistory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_welcome);
        menuAction = "Profile";

        context = this;


        lvForms = (ListView)findViewById(R.id.lvForms);

        //get the customer object
        Util util = new Util();
        CustomerBasic customer;
        customer = (CustomerBasic) util.LoadObject(context, "CustomerBasic");


        lvForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's Form comes from the adapter, so the position must match
                // FormList's order.
                Form item = (Form) lvForms.getAdapter().getItem(i);


                //questionnaires
                if((item.FormId == 2) || (item.FormId == 4)) {

                    // Completed questionnaires open the read-only detail screen, while incomplete
                    // ones go to the summary or the intro.
                    if(item.IsCompleted) {
                        Intent intent = new Intent(context, PRQSummaryDetailActivity.class);
                        intent.putExtra("FormID", item.FormId);
                        startActivity(intent);

                    }else {
                        //Show intro if the user has not seen it yet
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // The preference defaults to false, so the intro screen is shown until
                        // something stores true under this key.
                        boolean clickable = sharedPref.getBoolean("Let's Started", false);
                        if (clickable) {
                            Intent intent = new Intent(context, PRQSummaryActivity.class);
                            intent.putExtra("FormID", item.FormId);
                            startActivity(intent);

                        } else {

                            Intent intent = new Intent(context, PRQIntroActivity.class);
                            intent.putExtra("FormID", item.FormId);
                            startActivity(intent);
                        }

                    }
                }

                //fitness evaluation (new or in progress)
                if((item.FormId == 3) || (item.FormId == 1001)) {
                    Intent intent = new Intent(context, EvalSummaryActivity.class);
                    intent.putExtra("FormID", 3);
                    if (item.FormId == 1001) {
                        intent.putExtra("nopopup", true);
                    }
                    startActivity(intent);
                }

                //if historical eval
                if(item.FormId == 13) {
                    // The history entry's own id is 13, but FormID 3 is what the history screen
                    // receives.
                    Intent intent = new Intent(context, EvalHistoryActivity.class);
                    intent.putExtra("FormID", 3);
                    startActivity(intent);
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so completion changes made on other screens show up
        // on return.
        GetPRQForm();
    }

    private void GetPRQForm() {

        try{

            WorkoutLogDBOpenHelper workoutJournalDB = WorkoutLogDBOpenHelper.getInstance(this);
            AddForms();

            // AddForms always adds the ids 3 and 13 when it returns normally, so this check passes
            // whenever no exception was thrown.
            if (FormList.size()>0) {
                // This must run before the adapter is created so that removing id 13 is reflected
                // in the list shown.
                ShowHideHistory();
                adapter = new PRQFormAdapter(context, FormList);
                lvForms.setAdapter(adapter);
            }



        } catch (Exception ex) {
            // On failure the previous adapter, if any, stays on the list.
            Log.e("la", "Could not build the form list", ex);
        }
    }

    private void AddForms() {

        // A new list on each call keeps repeated resumes from duplicating entries.
        FormList = new ArrayList<Form>();
        Form form;
        QuestionResponseDBOpenHelper QRDB = QuestionResponseDBOpenHelper.getInstance(this);
        WorkoutLogDBOpenHelper workoutJournalDB = WorkoutLogDBOpenHelper.getInstance(this);


        //add new evaluation item
        boolean isCompleted = QRDB.IsFormCompleted(5);
        // The entry uses id 3, but its completion flag is read for form 5 from
        // QuestionResponseDBOpenHelper.
        form = CreateForm(3, "Add New", 5, "Fitness Evaluations");
        form.IsCompleted = isCompleted;
        FormList.add(form);

        //add Fitness eval history list item
        form = CreateForm(13, "View Historical", 5, "Fitness Evaluations");
        FormList.add(form);

        //add fitness eval that is in progress
        Util util = new Util();
        Form tempForm;
        // Only the presence of a stored "form_3" object matters; it signals an evaluation in
        // progress, and its contents are not used.
        tempForm = (Form) util.LoadObject(context, "form_3");
        if(tempForm != null) {
            form = CreateForm(1001, "Current Evaluation – In Progress", 5, "Fitness Evaluations");
            FormList.add(form);
        }


        //add in PRQ and Health intensity if the customer has trainer
        AppLib appLib = new AppLib();
        CustomerBasic cust = (CustomerBasic) appLib.loadObject(App.AppContext(), "CustomerBasic");
        // A missing customer counts as having no trainer, but the block below requires a customer,
        // so in that case neither questionnaire is listed.
        boolean hasTrainer = cust == null ? false : cust.HasTraining;

        if(cust != null) {
            // With a trainer, form 4 is listed only once completed and form 2 always. Without one
            // it is the reverse, so a customer without a trainer and an unfinished form 2 sees
            // only form 4.
            if (hasTrainer) {
                //add HI if it is done
                isCompleted = QRDB.IsFormCompleted(4);
                if(isCompleted) {
                    form = CreateForm(4, workoutJournalDB.getFormsDescription(4), 6, "Questionnaire(s)");
                    form.IsCompleted = isCompleted;
                    FormList.add(form);
                }

                //add in the PRQ
                isCompleted = QRDB.IsFormCompleted(2);
                form = CreateForm(2, workoutJournalDB.getFormsDescription(2), 6, "Questionnaire(s)");
                form.IsCompleted = isCompleted;
                FormList.add(form);
            }

            //add in PRQ and Health intensity if the customer has NO trainer
            if (!hasTrainer) {
                //add PRQ if it is done
                isCompleted = QRDB.IsFormCompleted(2);
                if(isCompleted) {
                    form = CreateForm(2, workoutJournalDB.getFormsDescription(2), 6, "Questionnaire(s)");
                    form.IsCompleted = isCompleted;
                    FormList.add(form);
                }

                //add in the HI
                form = CreateForm(4, workoutJournalDB.getFormsDescription(4), 6, "Questionnaire(s)");
                FormList.add(form);
            }
        }
    }

    private Form CreateForm(int id, String description, int typeId, String type) {
        Form form = new Form();
        form.FormId = id;
        form.FormDescription = description;
        form.FormType = type;
        form.FormTypeId = typeId;
        return form;
    }



    /**
     * Uses the stored history for form 3 to decide whether the "View Historical" entry stays.
     */
    private void ShowHideHistory(){

        //Only show history if any evaluation history exists
        QuestionResponseDBOpenHelper QRDB = QuestionResponseDBOpenHelper.getInstance(this);
        ArrayList<WlqResponse> Responses = new ArrayList<WlqResponse>();
        Responses = QRDB.SelectHistoryByForm(3);

        Form hist = null;
        for(Form f : FormList) {
            if(f.FormId == 13) {
                hist = f;
                break;
            }
        }

        // The entry with id 13 is removed only when the history query returns no rows.
        if(Responses.size() == 0 && hist!= null) {
            FormList.remove(hist);
        }
    }

}
