package com.garrorex.workoutjournal.util;

/**
 * Hands a create-workout request from one screen to the next through App: where it came from,
 * where to return, and, for a workout logged against a PT appointment or repeated from a saved
 * one, the appointment and parent workout.
 */
public class CreateNewWorkoutParameters implements Cloneable {

    public enum PageName {
        home,
        summary,
        calendar,
        completed,
        templates
    }

    public PageName cameFrom;
    public PageName returnTo;
    public String parentId = "";
    public int appointmentId = 0;
    public String startDate = "";
    public String endDate = "";

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
