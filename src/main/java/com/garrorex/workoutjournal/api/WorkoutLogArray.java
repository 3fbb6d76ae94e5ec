package com.garrorex.workoutjournal.api;

import java.util.ArrayList;

/**
 * Body of SaveCustomerWorkoutLists. The four lists carry the same names as the arrays that
 * GetCustomerWorkoutLists answers with.
 */
public class WorkoutLogArray {
    public ArrayList<Workout> workouts = new ArrayList<Workout>();
    public ArrayList<WorkoutActivity> workoutActivities = new ArrayList<WorkoutActivity>();
    public ArrayList<WorkoutSet> workoutSets = new ArrayList<WorkoutSet>();
    public ArrayList<WorkoutResponse> workoutResponses = new ArrayList<WorkoutResponse>();
}
