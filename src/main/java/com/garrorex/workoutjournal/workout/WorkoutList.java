package com.garrorex.workoutjournal.workout;

/**
 * One row of the saved workouts or templates list. date is the API-format date the list shows.
 */
public class WorkoutList {
    public String id;
    public String name;
    public String date;
    public boolean complete;
    public boolean IsShared;
    public boolean IsFeatured;
}
