/*
 * Shows a form's sections with their progress, lets the user open a section for editing, and
 * finalizes the questionnaire. GetForm reads FormID from the intent and loads the cached form
 * form_<id>, building and caching it from the database on a miss. onCreate needs that form for the
 * title and to decide whether sections are clickable. onResume rebuilds the section list and
 * reloads the form before re-checking the finalize button. Finalizing saves through AppLib,
 * deletes the cache file, starts an upload and opens the welcome screen.
 */
package com.garrorex.workoutjournal.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;
import com.garrorex.workoutjournal.services.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;

public class PRQSummaryActivity extends BaseActivityWorkoutJournal {
    PRQSectionAdapter adapter;
    Form form;
    int formID;
    ListView lvSections;
    MenuItem menuAction_SummaryMode;
    Context context;
    Button btnFinalize;
    ArrayList<Section> SectionList;
    TextView tvViewSummary;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prq_summary);
        context = this;
      GetForm();


        // GetForm must run first because the title and the checks below read form.
        getSupportActionBar().setTitle(form.FormDescription);

        lvSections = (ListView) findViewById(R.id.lvSections);

        // The click listener is attached only for forms not completed at creation time; onResume
        // does not revisit this, so a completed form keeps a non-clickable list.
        if(form.IsCompleted == false) {
            lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                    // ArrayAdapter's getItem returns the Section at this position; its CategoryID
                    // and FormId tell ProfileActivity which section to open.
                    Section sec = (Section)lvSections.getAdapter().getItem(position);
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("CategoryID", sec.CategoryID);
                i.putExtra("FormID", sec.FormId);

                startActivity(i);
            }
        });
        }

        btnFinalize = (Button) findViewById(R.id.btnFinalize);

        // Decided here in onCreate, and re-evaluated in onResume after the form is reloaded.
        if(form.IsCompleted == false && CanBeFinalized() == true)
         btnFinalize.setVisibility(View.VISIBLE);
        else
            btnFinalize.setVisibility(View.GONE);

        btnFinalize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               ConfirmDialog();

            }
        });

        // This link and the menu action both open the detail summary for formID.
        tvViewSummary = (TextView) findViewById(R.id.tvViewSummary);
        tvViewSummary.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent summaryIntent = new Intent(context, PRQSummaryDetailActivity.class);

                summaryIntent.putExtra("FormID", formID);

                startActivity(summaryIntent);

            }
        });
    }

    private void ConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("My questionnaire is final and completed.");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finalize runs only on the positive button; the negative button changes nothing.
                Finalize();
            }

        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing

            }
        });

        builder.show();

    }
    @Override
    public void onResume() {
        super.onResume();


      // Sections are reloaded from the database on each return to the screen, using the formID
      // already set by GetForm in onCreate, which always runs before onResume.
      DisplayPRQSections();

      // Reloading before the check makes it use the current cached copy rather than the form read
      // in onCreate.
      GetForm();
      if(form.IsCompleted == false && CanBeFinalized() == true)
          btnFinalize.setVisibility(View.VISIBLE);
      else
          btnFinalize.setVisibility(View.GONE);

    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Inflate the activity's menu
        getMenuInflater().inflate(R.menu.menu_workout_summary_activity, menu);


        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menuAction_SummaryMode)
        {
                Intent summaryIntent = new Intent(context, PRQSummaryDetailActivity.class);

                summaryIntent.putExtra("FormID", formID);

                startActivity(summaryIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void Finalize() {
    try {

        // Order matters: data is saved before the cached form is deleted, so the next GetForm
        // rebuilds from the database. An exception is logged and skips every later step, including
        // the upload and the navigation.
        Util util = new Util();
        AppLib applib = new AppLib();
        applib.SaveData(formID, this);
        // remove cache
        String FormName = "form_" + formID;
        util.deleteFile(this,FormName);

        ServiceUtil service = new ServiceUtil();
		service.uploadWorkoutAndProfile(false,false);
        Intent welIntent = new Intent(context, PRQWelcomeActivity.class);

        startActivity(welIntent);
    }
    catch (Exception e){

        Log.d("Finalized", String.valueOf(e.getMessage()) );
    }
    }


    private void GetForm() {

        Intent intent = getIntent();
        if (getIntent().getExtras() != null)
            formID = intent.getIntExtra("FormID", 0);

        // The cache key is form_ plus the id, the same key PRQIntroActivity and PRQSectionAdapter
        // use. A completed form is built but not saved, so it is rebuilt from the database on
        // every load.
        String FormName = "form_" + formID;
        Util util = new Util();
        // Get Saved Form
        form = (Form) util.LoadObject(context, FormName);
        if (null == form) {
            // Get Questions
            GetQuestions(formID,0);
            form.StartDate = Lib.formateDateForAPI(new Date());
            // Update Session object
            if(form.IsCompleted == false)
                util.SaveObject(context, FormName, form);
        }

    }

    private void GetQuestions(int formId,int historyEventId) {
        WorkoutLogDBOpenHelper wrkDB = WorkoutLogDBOpenHelper.getInstance(context);
        form = wrkDB.getQuestions(formId,historyEventId);
        form = wrkDB.SetResponses(form);
        form.IsCompleted = wrkDB.IsFormCompleted(formId);
    }
    private void DisplayPRQSections() {

        WorkoutLogDBOpenHelper instance =  WorkoutLogDBOpenHelper.getInstance(this);

        SectionList = instance.getSections(formID);

        // With no sections, the list keeps whatever adapter it already had.
        if (SectionList.size() > 0) {
            adapter = new PRQSectionAdapter(this, SectionList);
            lvSections.setAdapter(adapter);
        }

    }
    /**
     * Returns false as soon as a required question (required == 1) has responses whose joined text
     * is empty, for example [""]. Questions with an empty response list are passed over by the
     * size check, and non-required questions never block.
     */
    private boolean CanBeFinalized() {


        for (int i = 0; i < form.Questions.size(); i++) {

            Question question = form.Questions.get(i);

            if (question.response.size() > 0) {
                StringBuilder ValidRes = new StringBuilder();
                for (String res : question.response) {

                    ValidRes.append(res);

                }

                String vResponse = ValidRes.toString();
                if (vResponse.isEmpty() && question.required == 1)
                    return false;
            }
        }
        return true;

    }

}
