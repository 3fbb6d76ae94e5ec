package com.garrorex.workoutjournal.QuestionWidgets;

import android.view.View;

import com.garrorex.workoutjournal.data.Question;

/**
 * Listener through which a question widget reports a changed answer: the position it was given,
 * the question holding the new response, and the widget's view.
 */
public interface QuestionInterface {

    interface OnQuestionChangedListener {
        void onQuestionChanged(int position, Question question, View v);
    }
}
