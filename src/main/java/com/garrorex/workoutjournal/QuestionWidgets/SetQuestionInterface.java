package com.garrorex.workoutjournal.QuestionWidgets;

import android.view.View;

import com.garrorex.workoutjournal.data.Question;

/**
 * Listener for an answer changed inside one set of an activity: the set's SetNo, the question's
 * position within the set, the question holding the new response, and the widget's view.
 */
public interface SetQuestionInterface {

    interface OnQuestionChangedListener {
        void onQuestionChanged(int setNo, int questionID, Question question, View view);
    }
}
