/*
 * Shows one whole-number question as a text field, copies each edit into the first response entry
 * and into the question's numeric value, and notifies a registered listener. The constructor
 * ensures that entry exists, draw inflates the layout and preloads saved text, and configure,
 * rerun by each setter, chooses the title mode, adds the watchers once and wires the optional unit
 * menu. isValid is a separate check that accepts only text Integer.parseInt can read and colours
 * the title by the outcome.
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

public class Question_TextInteger extends LinearLayout {

    public boolean showUOM = false;
    public Question question;
    TextInputEditText etInput1;
    TextInputEditText etInput2;
    TextView btnUnitOfMeasure;
    TextView tvQuestion;
    TextInputLayout inputLayout;
    boolean hideTitleAndHint = false;
    /**
     * Used only when the title is shown; isValid overwrites it with a colour resource.
     */
    int questionBackgroundColor = android.graphics.Color.TRANSPARENT;
    /**
     * A positive value prefixes the title, so 2 gives "2. Reps"; at zero the plain question text
     * is used.
     */
    int questionNumber = 0;
    int currentUnitOfMeasure;
    String[] unitsOfMeasure;
    boolean useHintMode = false;
    /**
     * Keeps configure, which every setter calls, from adding a further pair of watchers each time
     * and firing the listener repeatedly per keystroke.
     */
    boolean textWatchersAdded = false;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;


    private Context context;
    private int itemNumber;
    Question_TextInteger thisControl = this;

    public Question_TextInteger(Context context, AttributeSet attrs, int itemNumber, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = itemNumber;
        // All access goes through index 0, so a question with no responses gets one blank entry
        // before drawing.
        if (question.response.size() == 0) {
            question.response.add("");
        }
        draw();

    }

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener myListener)
    {
        onQuestionChangedListener = myListener;
    }

    public void setHideTitleAndHint(boolean hideTitleAndHint) {
        this.hideTitleAndHint = hideTitleAndHint;
        configure();
    }

    public void setUseHintMode(boolean enable) {
        useHintMode = enable;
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
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent attaches the views to the widget, which the lookups below
        // rely on.
        View myView = li.inflate(R.layout.question_text_integer, this, true);
        etInput1 = findViewById(R.id.etInput1);
        etInput2= findViewById(R.id.etInput2);
        inputLayout = myView.findViewById(R.id.inputLayout);
        tvQuestion = myView.findViewById(R.id.tvQuestion);
        btnUnitOfMeasure = myView.findViewById(R.id.btnUnitOfMeasure);


        // Lets code holding only the widget read back its item number and its title view through
        // these tag keys.
        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        // The text is set before configure adds the watchers, so preloading a saved answer does
        // not fire the listener or overwrite the response.
        if (question.response.get(0).trim().length() > 0) {
            etInput1.setText(question.response.get(0));
            etInput2.setText(question.response.get(0));
        }


        configure();
    }

    private void configure() {
        // Hiding takes priority over hint mode; in hint mode the question text becomes the hint of
        // inputLayout, and otherwise the title view is shown above etInput2.
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(View.GONE);
            inputLayout.setHint("");
            inputLayout.setVisibility(View.GONE);
            etInput2.setVisibility(View.VISIBLE);
        } else if (useHintMode) {
            etInput2.setVisibility(View.GONE);
            tvQuestion.setVisibility(View.GONE);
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


    if (!textWatchersAdded) {
    textWatchersAdded = true;
    etInput1.addTextChangedListener(new LafTextWatcher(itemNumber) {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            question.response.set(0, s.toString());

            try {
                // Parses as a float even here, so "12" stores 12.0f; text that fails, such as ""
                // or "-", keeps the previous ResponseNumber while the raw text is still saved.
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
                // Both fields write the same slot, and only one of them is visible in a given
                // mode.
                question.response.set(0, s.toString());

                try {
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


    }
        // The unit button shows only when units are enabled on the widget and the question defines
        // them.
        if (showUOM && question.hasUnitOfMeasure) {
            btnUnitOfMeasure.setVisibility(View.VISIBLE);
            if (question.selectedUnitOfMeasure.length() > 0) {
                btnUnitOfMeasure.setText(question.selectedUnitOfMeasure);
            } else {
                btnUnitOfMeasure.setText(question.defaultUnitOfMeasure);
                // Writing the default back means the question holds a unit even when the user
                // never opens the menu.
                question.selectedUnitOfMeasure = question.defaultUnitOfMeasure;
            }

            // The bar is escaped because split takes a regex. Menu labels and the stored unit are
            // trimmed.
            unitsOfMeasure = question.unitOfMeasure.split("\\|");
            currentUnitOfMeasure = 0;
            // Replaced on every configure; reads unitsOfMeasure when clicked, so it uses the most
            // recent split.
            btnUnitOfMeasure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, btnUnitOfMeasure);
                    Menu menu = popup.getMenu();
                    for (int i = 0; i < unitsOfMeasure.length; i++) {
                        menu.add(Menu.NONE, i, i, unitsOfMeasure[i].trim());
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Item ids were set to array indexes when the menu was built, so the
                            // id indexes straight back into unitsOfMeasure.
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
     * Gives empty TextWatcher callbacks so the anonymous watchers only need to override
     * onTextChanged; it stores the item number passed to it.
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
     * Validates the stored text and colours the title. "12" is valid, while "12.5", "3000000000"
     * (beyond int range) and " 12" give the error colour, because parseInt rejects decimals,
     * overflow and surrounding spaces even though the blank test trims. Blank text is an error
     * only when required equals 1, and then it gets the required colour. A valid result clears the
     * title to transparent.
     */
    public boolean isValid() {
        boolean result = false;

        if (question.response.get(0).trim().length() > 0) {

            if (question.response.get(0).trim().equals(".")) {
                tvQuestion.setBackgroundResource(R.color.lafInput_Error);

            } else {
                try {
                    Integer.parseInt(question.response.get(0));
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
     * Without a registered listener the change is dropped; otherwise the item number, question and
     * widget are passed on.
     */
    private void raiseOnchangeEvent() {

        if (onQuestionChangedListener!=null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);

        }

    }


}
