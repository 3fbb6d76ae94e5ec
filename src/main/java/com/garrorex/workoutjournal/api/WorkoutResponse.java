/*
 * Serializable because each WorkoutSet, itself kept inside a saved workout, holds a list of these.
 * The fixed serialVersionUID lets saved objects be read back while the fields stay compatible.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;

/**
 * One answer recorded in a set, as exchanged with the server.
 */
public class WorkoutResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public String WorkoutActivityResponseID;
    public String WorkoutActivitySetID;
    public int QuestionID;
    public String TextValue;
    public float NumericValue;
    public String UnitOfMeasure;
    public boolean IsActive;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public String ParentWorkoutActivityResponseID;
}
