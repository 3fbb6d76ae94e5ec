/*
 * Serializable holder for one set, tied to its activity by WorkoutActivityID and carrying its
 * responses, so a WorkoutActivity listing these can serialize with them.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One set of a workout activity as exchanged with the server.
 */
public class WorkoutSet implements Serializable {
    /**
     * Changing this value makes stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String WorkoutActivitySetID;
    public String WorkoutActivityID;
    public int SetNo;
    public String Notes;
    public boolean IsActive;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public String ParentWorkoutActivitySetID;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<WorkoutResponse> WorkoutResponses = new ArrayList<WorkoutResponse>();
}
