/*
 * Shows a numeric question as a titled SeekBarWithlabel whose range comes from a "min|max"
 * responseList, with the chosen value stored as text in the first response entry. An optional unit
 * button opens a popup built from the pipe-separated unitOfMeasure and stores the pick in
 * selectedUnitOfMeasure. The full constructor seeds an empty response, then draw inflates the
 * layout, restores a saved value, wires the listeners and hands off to configure for title and
 * unit-button visibility. Releasing the bar or picking a unit both notify the registered listener.
 * isValid checks that the stored text parses as a number and colours the title by the outcome.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.lib.SeekBarWithlabel;

public class Question_Slider extends LinearLayout  {
    /**
     * Parsed from responseList in draw and read later by the seek listener to turn progress back
     * into a value.
     */
    int minValue;
    int maxValue;
    String[] unitsOfMeasure;
    int currentUnitOfMeasure;
    public Question question;
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    int questionNumber = 0;
    TextView btnUnitOfMeasure;
    /**
     * The unit button appears only when this flag and the question's hasUnitOfMeasure are both
     * true.
     */
    public boolean showUOM = false;
    boolean hideTitleAndHint = false;
    TextView tvQuestion;

    private QuestionInterface.OnQuestionChangedListener  onQuestionChangedListener = null;
    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener){
        this.onQuestionChangedListener =onQuestionChangedListener;
    }
    /**
     * Set by the field initializer, so every constructor has it before draw uses it for tags and
     * listener calls.
     */
    Question_Slider thisControl =this;
    private Context context;
    private int itemNumber;
    public Question_Slider(Context context, AttributeSet attrs, int itemNumberVal, Question questionVal) {
        super(context, attrs);
        this.context = context;
        question = questionVal;
        itemNumber = itemNumberVal;
        // The seed entry is needed because draw reads response.get(0) and the seek listener
        // overwrites it with set(0, ...).
        if (question.response.size() == 0)
            question.response.add("");
        draw();
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        draw();
    }
    public void setShowUOM(boolean value){
        showUOM = value;
        // draw sets up the unit button's text and menu, so it runs again with the new value.
        removeAllViews();
        draw();
    }

    public void setQuestionBackgroundColor(int value){
        questionBackgroundColor = value;
        configure();
    }

    public void setQuestionNumber(int questionNumer){
        this.questionNumber = questionNumer;
        configure();
    }

    public void setHideTitleAndHint(boolean hideTitleAndHint){
        this.hideTitleAndHint = hideTitleAndHint;
        configure();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.question_slider, this, true);
        tvQuestion = (TextView)v.findViewById(R.id.tvQuestion);
        tvQuestion.setText(question.questionText);
        SeekBarWithlabel seekBar = (SeekBarWithlabel)findViewById(R.id.seekBar);
        thisControl.setTag(R.id.tagPosition, itemNumber);
        // The title view is kept under the tagView key next to the position tag.
        thisControl.setTag(R.id.tagView, tvQuestion);

        // responseList must hold two integers; "10|50" gives min 10, max 50 and a bar running from
        // 0 to 40, while other text makes parseInt throw out of the constructor.
        String[] range=question.responseList.split("\\|");
        minValue = Integer.parseInt(range[0]);
        maxValue = Integer.parseInt(range[1]);
        seekBar.setMax(maxValue - minValue);
        seekBar.minimumValue = minValue;
        // A saved answer must be an integer string; "35" with min 10 moves the bar to 25, and a
        // value outside the range leaves the bar where it is.
        if(question.response.get(0).trim().length()  > 0){
            int savedValue = Integer.parseInt(question.response.get(0));
            if(savedValue >= minValue && savedValue <= maxValue)
                seekBar.setProgress(savedValue-minValue);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Storing only when the touch ends records one value per drag, e.g. progress 25
                // with min 10 stores "35".
                int progress = seekBar.getProgress();
                int value = minValue + progress;
                question.response.set(0, Integer.toString(value));
                raiseOnchangeEvent();
            }
        });

        btnUnitOfMeasure = (TextView)v.findViewById(R.id.btnUnitOfMeasure);
        if(!showUOM || !question.hasUnitOfMeasure){
            btnUnitOfMeasure.setVisibility(GONE);
        }
        else{
            btnUnitOfMeasure.setVisibility(VISIBLE);
            // An empty selection falls back to the default unit, which is also written to the
            // question so the first display saves it.
            if(question.selectedUnitOfMeasure.length() > 0){
                btnUnitOfMeasure.setText(question.selectedUnitOfMeasure);
            }
            else{
                btnUnitOfMeasure.setText(question.defaultUnitOfMeasure);
                question.selectedUnitOfMeasure =question.defaultUnitOfMeasure;
            }
            unitsOfMeasure = question.unitOfMeasure.split("\\|");
            currentUnitOfMeasure = 0;
            btnUnitOfMeasure.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The popup is rebuilt on each click from the current unitsOfMeasure array.
                    PopupMenu popup = new PopupMenu(context, btnUnitOfMeasure);
                    Menu menu = popup.getMenu();
                  // Each menu item's id is its array index, which the click handler uses to look
                  // the unit up; trimming turns "kg | lb" into "kg" and "lb".
                  for(int i=0; i< unitsOfMeasure.length; i++)
                      menu.add(Menu.NONE,i,i,unitsOfMeasure[i].trim());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            question.selectedUnitOfMeasure = unitsOfMeasure[itemId].trim();
                            btnUnitOfMeasure.setText(question.selectedUnitOfMeasure);
                            raiseOnchangeEvent();
                            return true;
                        }
                    });
                    popup.show();
                }
            });

        }
        configure();
    }

    private void configure(){
        // The unit button shows only for a question with a unit of measure, as draw sets it up.
        if(showUOM && question.hasUnitOfMeasure){
            btnUnitOfMeasure.setVisibility(VISIBLE);
        }
        else{
            btnUnitOfMeasure.setVisibility(GONE);
        }
        if(!hideTitleAndHint)
        {
            tvQuestion.setVisibility(View.VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            if(questionNumber > 0)
                tvQuestion.setText(questionNumber + ". " + question.questionText );
            else
                tvQuestion.setText(question.questionText );
        }
        else
            tvQuestion.setVisibility(View.GONE);
    }

    /**
     * There are three outcomes: non-blank text that is "." or does not parse as a double gets the
     * error colour, blank text on a question with required == 1 gets the required colour, and
     * anything else passes.
     */
    public boolean isValid(){
        boolean isValid = true;
        if(question.response.get(0).trim().length() > 0){
            if(question.response.get(0).trim().equals("."))
                isValid = false;
            else{
                try {
                    Double.parseDouble(question.response.get(0));
                } catch(Exception ex){
                    isValid = false;
                }
            }

            // The error colour is set only for bad non-blank input; a blank answer is handled in
            // the branch below.
            if(!isValid)
                tvQuestion.setBackgroundResource(R.color.lafInput_Error);
        }
        else {
            if (question.required == 1 && question.response.get(0).trim().length() == 0) {
                isValid = false;
                tvQuestion.setBackgroundResource(R.color.lafInput_Required);
            }
        }

        // A passing check resets the title to transparent, which clears an earlier error colour
        // and also replaces the colour configure applied.
        if(isValid)
            tvQuestion.setBackgroundResource(R.color.laf_transparent);

        return isValid;
    }
    private void raiseOnchangeEvent(){
        if(onQuestionChangedListener!=null)
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
    }

}
