package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity of a workout as exchanged with the server. Serializable because Workout holds a
 * list of these.
 */
public class WorkoutActivity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String WorkoutActivityID;
    public String WorkoutID;
    public int ActivityID;
    public String Description;
    public int SeqNo;
    public String Notes;
    public boolean IsActive;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public String ParentWorkoutActivityID;
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<WorkoutSet> WorkoutSets = new ArrayList<WorkoutSet>();
}
