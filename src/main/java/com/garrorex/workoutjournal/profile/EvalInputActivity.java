/*
 * Collects answers for the questions of one category within a form. onCreate reads CategoryID and
 * FormID, wires the Save and Cancel buttons and then calls GetQuestions. GetQuestions loads the
 * form and hands it to GetCatQuestions, which picks the questions shown. Answers are written on
 * each change by EvalInputAdapter, and the first change makes the menu's save action visible.
 * Choosing that action only finishes the screen.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.BaseActivityWorkoutJournal;
import com.g2.lib.G2Repeater;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class EvalInputActivity extends BaseActivityWorkoutJournal {

    Context context;
    Form form;
    EvalInputAdapter adapter;
    G2Repeater lvQuestions;
    Button btnSave, btnCancel;
    /**
     * Both stay 0 when the intent carries no extras.
     */
    int formID, catID;
    ArrayList<Question> QuestionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_input);
        getSupportActionBar().setSubtitle("Add Evaluation");

        context = this;

        // get intent data
        Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
            catID = intent.getIntExtra("CategoryID", 0);
            formID = intent.getIntExtra("FormID", 0);
        }

        lvQuestions = (G2Repeater) findViewById(R.id.lvQuestions);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Save only opens the summary screen for this form; it writes nothing itself.
                Intent intent = new Intent(context, EvalSummaryActivity.class);
                intent.putExtra("FormID", formID);
                startActivity(intent);
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View v) {
                                             Util ulib = new Util();
                                             // Uses the same "form_<formID>" name that
                                             // GetQuestions reads, so cancelling discards the
                                             // draft and the next load falls back to the database.
                                             // The summary is then opened without a FormID extra.
                                             String fileName = "form_" + formID;
                                             ulib.deleteFile(context, fileName);

                                             Intent intent = new Intent(context, EvalSummaryActivity.class);
                                             startActivity(intent);
                                         }
                                     });

        GetQuestions();
    }

    /**
     * Questions are loaded from the draft file "form_<formID>" first (formID 12 gives "form_12"),
     * and from the database otherwise. A form read from the database is cached as the draft only
     * while it is not completed. Any exception, including one from a null form, is logged, shown
     * to the user, and leaves the list empty.
     */
    private void GetQuestions(){
        try {

            Util uLib = new Util();
            String fileName = "form_" + formID;
            form = (Form) uLib.LoadObject(context, fileName);
            if(form == null) {
                WorkoutLogDBOpenHelper qdb = WorkoutLogDBOpenHelper.getInstance(context);
                form = qdb.getQuestions(formID, 0);

                if (!form.IsCompleted) {
                    uLib.SaveObject(context, fileName, form);
                }
            }

            GetCatQuestions();
        }
        catch (Exception e){
            String s = e.getMessage();
            Log.e("la", "Could not load questions: " + s, e);
            Toast.makeText(context, "Could not load questions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps questions whose ParentCategoryID or categoryId equals catID, in form order. It sets a
     * header on each one whose categoryId differs from the previously kept question. Example: kept
     * categoryIds 4, 4, 5 give headers true, false, true. The tracker starts at 0, so the first
     * kept question gets a header unless its categoryId is 0.
     */
    private void GetCatQuestions(){

        QuestionList = new ArrayList<>();
        int lastQuestionCategoryID = 0;
        if(form.Questions.size() > 0) {
            for( Question q  : form.Questions) {
                if(catID == q.ParentCategoryID || catID == q.categoryId) {
                    if (lastQuestionCategoryID != q.categoryId) { q.ShowCategoryHeader = true; }
                    else { q.ShowCategoryHeader = false; }
                    lastQuestionCategoryID = q.categoryId;
                    QuestionList.add(q);
                }
            }
        }

        // With no matching questions no adapter is set, so the repeater stays empty and the save
        // action never appears.
        if (QuestionList.size() > 0) {
            adapter = new EvalInputAdapter(context, QuestionList, formID);
            lvQuestions.setAdapter(adapter);

            adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                public void onQuestionChanged(int questionID, Question q, View v) {
                    // Any answer change reveals the save action in the options menu.
                    menu.findItem(R.id.menu_action_save).setVisible(true);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch ( id ) {
            case R.id.menu_action_save:
                // The save action just closes the screen, since SaveForm was already called for
                // each answer change.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
