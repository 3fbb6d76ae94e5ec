/*
 * Shows the questionnaire intro screen: HTML intro content, the member's name, and a button that
 * opens the summary screen for the same form id. On creation it reads FormID from the intent. It
 * then loads the cached form, or builds and caches it from the database, before filling the page
 * and the name. SectionTitle groups questions by parent category into numbered sections with
 * counts, the row type that PRQIntroAdapter renders.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;

import java.util.ArrayList;
import java.util.Date;

public class PRQIntroActivity extends BaseActivityWorkoutJournal {
    int formID;
    Context context;
    Button btnGetStarted;
    TextView tvMemberName;
    WebView wvPage;
    Form form;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prq_intro);
        context = this;
        Intent intent = getIntent();
        // Without extras, formID stays 0, which then names the cache key form_0 and the database
        // query.
        if (getIntent().getExtras() != null)
            formID = intent.getIntExtra("FormID", 0);

        btnGetStarted = (Button) findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is committed synchronously before the summary activity starts, and the
                // same formID is forwarded to it.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("Let's Started", true);
                editor.commit();
                Intent SummaryIntent = new Intent(context,PRQSummaryActivity.class);
                SummaryIntent.putExtra("FormID", formID);
                startActivity(SummaryIntent);

            }
        });

        PrepareData();

    }

    private void PrepareData() {

        getFormQuestions();
        DisplayHtmlContent();
        DisplayMemberName();

    }
    private void DisplayHtmlContent() {
        String webcontent = getWelComeContent();
        wvPage = (WebView) findViewById(R.id.wvPage);
        // The content comes from a club database key, not from the form; loadData renders it as
        // UTF-8 HTML.
        wvPage.loadData(webcontent, "text/html; charset=utf-8", "UTF-8");

    }

    private void DisplayMemberName() {
        tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        Util util = new Util();

        // The name is shown only when a CustomerBasic object was saved; otherwise the view keeps
        // its layout text.
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(this, "CustomerBasic");
        if (customerBasic != null)
            tvMemberName.setText(customerBasic.FirstName + " " + customerBasic.LastName);
    }

    /**
     * Prefers the cached copy under form_<id>. Only on a cache miss does it query the database and
     * stamp StartDate with the current time; a form already marked completed is built but not
     * cached.
     */
    private void getFormQuestions() {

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

    /**
     * Builds the form from the database for historyEventId, fills in stored responses, then sets
     * IsCompleted from the database's completion state for formId.
     */
    private void GetQuestions(int formId,int historyEventId) {
        WorkoutLogDBOpenHelper wrkDB = WorkoutLogDBOpenHelper.getInstance(context);
        form = wrkDB.getQuestions(formId,historyEventId);
        form = wrkDB.SetResponses(form);
        form.IsCompleted = wrkDB.IsFormCompleted(formId);
    }

    private String getWelComeContent()
    {
        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        String welComeContent = dbHelper.GetDynamic("FitnessQuestionnaire_IntroStatement");

        return welComeContent;
    }

    /**
     * Scans questions in order and starts a new section whenever ParentCategoryName changes. id is
     * the 1-based section number, position is the index of its first question, and count is its
     * number of questions. For example, categories A, A, A, B, B give A (id 1, position 0, count
     * 3) and B (id 2, position 3, count 2).
     */
    private ArrayList<SectionTitle> SetupData(Form MainForm) {

        String currentTitle = "";
        int hpos, itempos;
        hpos = 0;
        itempos = 1;

        ArrayList<SectionTitle> CatList = new ArrayList<SectionTitle>();

        // go through all the questions and store title information
        for (int i = 0; i < MainForm.Questions.size(); i++) {

            String categoryName = MainForm.Questions.get(i).ParentCategoryName;

            // first item in a section is the title
            if (!currentTitle.equals(categoryName)) {
                hpos = hpos + 1;
                currentTitle = categoryName;

                SectionTitle section = new SectionTitle();
                section.title = currentTitle;
                section.id = hpos;
                section.position = i;
                CatList.add(section);
                itempos = 1;
            } else {
                itempos = itempos + 1;
                // hpos - 1 is the index of the section being extended; set writes back the same
                // object, whose count was already updated in place.
                SectionTitle itemCnt = CatList.get(hpos - 1);
                itemCnt.count = itempos;
                //Replace Item
                CatList.set(hpos - 1, itemCnt);
            }

        }
        return CatList;
    }

    public class SectionTitle {
        public int count;

        public int id;
        public String title;
        public int position;
    }


}
