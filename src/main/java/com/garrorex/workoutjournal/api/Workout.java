/*
 * Serializable data holder for one workout: identifiers, customer and appointment links, dates
 * kept as strings, minute counts, flags, location and its activities, all as public fields.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Workout implements Serializable {
    public String WorkoutID;
    public String ParentWorkoutID;
    public int CustomerID;
    public String Name;
    public String Notes = "";
    public String StartDate;
    public String EndDate;
    public String CreatedDate;
    public int WorkoutMinutes;
    public int CardioMinutes;
    public int WorkoutTypeID;
    public int AppointmentId;
    public int ParentAppointmentID;
    public boolean IsActive;
    public int IsFeatured;
    public String LocationName;
    public float LocationLatitude;
    public float LocationLongitude;
    public int IsShared;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    /**
     * Starts as an empty list, so a new Workout can be iterated or appended to without a null
     * check.
     */
    public ArrayList<WorkoutActivity> WorkoutActivities = new ArrayList<WorkoutActivity>();
}
