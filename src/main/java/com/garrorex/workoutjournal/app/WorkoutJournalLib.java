package com.garrorex.workoutjournal.app;

import java.util.Calendar;

/**
 * Helpers shared by the workout screens.
 */
public class WorkoutJournalLib {

    /**
     * Default name for a new workout, from the time of day it is started: before noon
     * "Morning Workout", before 5 pm "Afternoon Workout", otherwise "Evening Workout".
     */
    public String getWorkoutName() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12)
            return "Morning Workout";
        if (hour < 17)
            return "Afternoon Workout";
        return "Evening Workout";
    }
}
