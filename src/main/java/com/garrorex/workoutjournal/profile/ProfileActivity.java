/*
 * Lets the user answer the questions of one category of a stored form. onCreate reads CategoryID
 * and FormID, then DisplayQuestion loads "form_<FormID>" through Util, filters form.Questions by
 * ParentCategoryID into SubsetQuestions through GetSubsetQuestions, and binds that subset to a
 * QuestionAdapter on a G2Repeater. Editing a question reveals the save menu item, and save closes
 * the screen. The complete button opens PRQSummaryActivity for the same form. onPause resets the
 * "startpos" preference to 0.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.g2.lib.G2Repeater;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivityWorkoutJournal {

    G2Repeater listViewQuestion;
    QuestionAdapter adapter;
    ArrayList<Question> QuestionList;
    ArrayList<Question> SubsetQuestions;
    Form form;

    Context context;

    int CategoryID;
    int FormID;
    TextView headerText;
    TextView tvSectionName;
    Button btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        menuAction = "Profile";

        //init objects
        context = this;
        listViewQuestion = (G2Repeater)findViewById(R.id.listViewQuestion);
        tvSectionName = (TextView)findViewById(R.id.tvSectionName);

        btnComplete = (Button)findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PRQSummaryActivity.class);
                // Uses the loaded form's FormId, not the FormID extra.
                intent.putExtra("FormID", form.FormId);
                startActivity(intent);
            }
        });


        headerText = (TextView)findViewById(R.id.headerText);

        QuestionList = new ArrayList<>();
        SubsetQuestions = new ArrayList<>();

        //pull intent data
        Intent intent = getIntent();
        // Without extras, CategoryID is 0 and FormID keeps its default of 0.
        CategoryID = 0;
        if(getIntent().getExtras() != null){
            CategoryID = intent.getIntExtra("CategoryID",0);
            FormID = intent.getIntExtra("FormID",0);
        }

        DisplayQuestion();
    }


    @Override
    public void onPause() {
        super.onPause();
        //reset the start position
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Every pause resets the position to 0; commit writes it synchronously.
        editor.putInt("startpos", 0);
        editor.commit();
    }

    private void DisplayQuestion() {
        String formKey = "form_" + FormID;
        // Only the stored object is read here, with no database fallback like the one in the
        // summary detail screen.
        form = (Form) new Util().LoadObject(context, formKey);


        // The form description is shown first and is replaced by the category name when the subset
        // is not empty.
        tvSectionName.setText(form.FormDescription);

        // QuestionList is the form's own list object, not a copy.
        QuestionList = form.Questions;
        //only move forward if there are questions
        if(QuestionList.size() > 0){

            //get preferences
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            //loop through the array list and only add Questions with the category selected
            SubsetQuestions = GetSubsetQuestions(CategoryID);

            //display the section name as well
            if(SubsetQuestions.size() > 0){
                // The section name comes from the first matching question, since every question in
                // the subset shares its ParentCategoryID.
                String sectionName = SubsetQuestions.get(0).ParentCategoryName;
                tvSectionName.setText(sectionName);

                //set button title
                btnComplete.setText("Complete " + sectionName);
            }


            //Set the item count header text
            headerText.setText(SubsetQuestions.size() + " Questions");


            // The adapter is attached only when the category has questions; otherwise the header
            // reads "0 Questions" and the list stays empty.
            if(SubsetQuestions.size() > 0){
                //set up the adapter to the listview
                adapter = new QuestionAdapter(this, SubsetQuestions, true, FormID, true);
                listViewQuestion.setAdapter(adapter);


                adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                    @Override
                    public void onQuestionChanged(int position, Question question, View v) {
                        //turn save button active
                        menu.findItem(R.id.menu_action_save).setVisible(true);
                    }
                });
            }
        }


    }


    private ArrayList<Question> GetSubsetQuestions(int categoryId) {

        SubsetQuestions.clear();
        //loop through list and find the questions of the category
        if(QuestionList.size() > 0){
            for(Question q : QuestionList){
                // For example, CategoryID 7 keeps only the questions whose ParentCategoryID is 7,
                // in their original order.
                if(q.ParentCategoryID == categoryId){
                    SubsetQuestions.add(q);
                }
            }
        }

        if(SubsetQuestions.size() > 0){
            tvSectionName.setText(SubsetQuestions.get(0).ParentCategoryName);
        }


        //Set the item count header text
        headerText.setText(SubsetQuestions.size() + " Questions");

        return SubsetQuestions;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // In this method, save only closes the screen and returns true so the menu event is not
        // handled further.
        if (item.getItemId() == R.id.menu_action_save) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
