/*
 * Shows one numeric question as a text field and keeps the first entry of the question's response
 * list equal to what the user types. It calls a registered listener after each edit or unit pick.
 * The constructor makes sure that entry exists, then draw inflates the layout and preloads any
 * saved text. configure runs again from every setter: it picks the visible title mode, attaches
 * the text watchers once and sets up the optional unit menu. isValid is called on its own to check
 * that the stored text parses as a number and to colour the title to match.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_TextFloat extends LinearLayout  {

    public Question question;
    TextInputEditText etInput1;
    TextInputEditText etInput2;
    TextView btnUnitOfMeasure;
    TextView tvQuestion;
    TextInputLayout inputLayout;
    /**
     * Applied only in title mode; isValid later replaces it with a colour resource on the same
     * title view.
     */
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    /**
     * Zero means the title has no number prefix; a positive value such as 3 turns "Weight" into
     * "3. Weight" in configure.
     */
    int questionNumber = 0;
    int currentUnitOfMeasure;
    String[] unitsOfMeasure;
    /**
     * hideTitleAndHint takes priority over useHintMode in configure; with both false the title
     * text view is shown above etInput2.
     */
    boolean useHintMode = false;
    boolean hideTitleAndHint = false;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    private boolean showUOM = false;
    private Context context;
    private int itemNumber;
    /**
     * Guards watcher registration, because configure runs once from draw and again from each
     * setter; without the guard every call would add another pair of watchers and fire the
     * listener several times per keystroke.
     */
    private boolean watchersAdded = false;
    Question_TextFloat thisControl = this;

    public Question_TextFloat(Context context, AttributeSet attrs, int itemNumber, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = itemNumber;
        // Every later read and write uses index 0, so an empty list gets one blank entry here
        // instead of failing with IndexOutOfBoundsException.
        if (question.response.size() == 0) {
            question.response.add("");
        }
        draw();
    }

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener myListener)
    {
        onQuestionChangedListener = myListener;
    }

    public void setUseHintMode(boolean enable) {
        useHintMode = enable;
        configure();
    }

    public void setHideTitleAndHint(boolean enable) {
        hideTitleAndHint = enable;
        configure();
    }

    public void setShowUOM(boolean enable) {
        showUOM = enable;
        configure();
    }



    public void setQuestionBackgroundColor(int color) {
        questionBackgroundColor = color;
        configure();
    }

    private void draw() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views children of the widget, so the
        // findViewById calls below can find them.
        View myView = li.inflate(R.layout.question_text_float, this, true);
        etInput1 = findViewById(R.id.etInput1);
        etInput2= findViewById(R.id.etInput2);
        inputLayout = myView.findViewById(R.id.inputLayout);
        tvQuestion = myView.findViewById(R.id.tvQuestion);
        btnUnitOfMeasure = myView.findViewById(R.id.btnUnitOfMeasure);


        // Stores the item number and the title view on the widget under id keys, so code that
        // holds only this view can read them back.
        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        // Saved text is loaded before configure registers the watchers, so prefilling neither
        // rewrites the response nor fires the listener. Both fields get the text because which one
        // shows depends on the mode.
        if (question.response.get(0).trim().length() > 0) {
            etInput1.setText(question.response.get(0));
            etInput2.setText(question.response.get(0));
        }


        configure();
    }

    private void configure() {
        // Three layouts: hidden (no title, plain field etInput2), hint mode (question text as the
        // hint of inputLayout, etInput2 gone) and title mode (title text view above etInput2).
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(View.GONE);
            inputLayout.setHint("");
            inputLayout.setVisibility(View.GONE);
            etInput2.setVisibility(View.VISIBLE);
        } else if (useHintMode) {
            tvQuestion.setVisibility(View.GONE);
            etInput2.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.setHint(question.questionText);
        } else {
            tvQuestion.setVisibility(View.VISIBLE);
            tvQuestion.setText(question.questionText);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            if (questionNumber > 0) {
                tvQuestion.setText(questionNumber + ". " + question.questionText);
            } else {
                tvQuestion.setText(question.questionText);
            }
            inputLayout.setVisibility(View.GONE);
            etInput2.setVisibility(View.VISIBLE);
        }
        if (!watchersAdded) {
        watchersAdded = true;
        etInput1.addTextChangedListener(new LafTextWatcher(itemNumber) {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                question.response.set(0, s.toString());

                try {
                    // When parsing fails, as with "" or ".", ResponseNumber keeps its previous
                    // value while the raw text is still stored; "2.5" sets it to 2.5f.
                    question.ResponseNumber = Float.parseFloat(s.toString());
                } catch (Exception e) {

                }

                raiseOnchangeEvent();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInput2.addTextChangedListener(new LafTextWatcher(itemNumber) {


            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                question.response.set(0, s.toString());
                raiseOnchangeEvent();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        }


            // The unit button appears only when the widget is told to show units and the question
            // has them; otherwise it is hidden.
            if (showUOM && question.hasUnitOfMeasure) {
                btnUnitOfMeasure.setVisibility(View.VISIBLE);
                if (question.selectedUnitOfMeasure.length() > 0) {
                    btnUnitOfMeasure.setText(question.selectedUnitOfMeasure);
                } else {
                    // With no stored choice the default unit is shown and also written back, so
                    // the question carries a unit even if the menu is never opened.
                    btnUnitOfMeasure.setText(question.defaultUnitOfMeasure);
                    question.selectedUnitOfMeasure = question.defaultUnitOfMeasure;
                }

                // For "kg | lb" this gives "kg " and " lb", which the menu shows trimmed as "kg"
                // and "lb".
                unitsOfMeasure = question.unitOfMeasure.split("\\|");
                currentUnitOfMeasure = 0;
                // The click listener is replaced on each configure and reads the unitsOfMeasure
                // field when clicked, so the menu lists the split from the latest configure.
                btnUnitOfMeasure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(context, btnUnitOfMeasure);
                        Menu menu = popup.getMenu();
                        for (int i = 0; i < unitsOfMeasure.length; i++) {
                            // Each item's id is its array index, which is how onMenuItemClick maps
                            // the choice back to an entry.
                            menu.add(Menu.NONE, i, i, unitsOfMeasure[i].trim());
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Stores the trimmed entry, so it matches the label the menu
                                // showed.
                                question.selectedUnitOfMeasure = unitsOfMeasure[menuItem.getItemId()].trim();
                                btnUnitOfMeasure.setText(question.selectedUnitOfMeasure);
                                raiseOnchangeEvent();

                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            } else {
                btnUnitOfMeasure.setVisibility(View.GONE);
            }




    }



    /**
     * Base watcher with empty callbacks, so the anonymous watchers in configure override only
     * onTextChanged; it also keeps the item number it is given.
     */
    private class LafTextWatcher implements TextWatcher
    {
        public int questionId;

        public LafTextWatcher() {

        }

        public LafTextWatcher(int questionId)
        {
            this.questionId = questionId;
        }


        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Checks the stored text, not the fields, and colours the title. Blank and required equal to 1
     * gives the required colour, while blank and optional is valid. A lone "." or text
     * Double.parseDouble rejects, such as "abc", gives the error colour, and "2.5" is valid. A
     * valid result resets the title to transparent, replacing any colour set through
     * setQuestionBackgroundColor.
     */
    public boolean isValid() {
        boolean result = false;

        if (question.response.get(0).trim().length() > 0) {

            if (question.response.get(0).trim().equals(".")) {
                tvQuestion.setBackgroundResource(R.color.lafInput_Error);

            } else {
                try {
                    Double.parseDouble(question.response.get(0));
                    result = true;
                } catch (Exception ex) {
                    tvQuestion.setBackgroundResource(R.color.lafInput_Error);
                }
            }
        } else if (question.required == 1 && question.response.get(0).trim().length() == 0) {
            tvQuestion.setBackgroundResource(R.color.lafInput_Required);
        } else {
            result=true;
        }

        if (result)
            tvQuestion.setBackgroundResource(R.color.laf_transparent);

        return result;
    }

    /**
     * Does nothing when no listener is registered; otherwise passes the item number, the question
     * and this widget.
     */
    private void raiseOnchangeEvent() {

        if (onQuestionChangedListener!=null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);

        }

    }


}
