/*
 * Holds one activity inside a workout and the list of sets recorded for it. A new instance starts
 * active, not uploaded, marked new in the workout and not updated, with a random ID and an empty
 * set list.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutActivityData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String WorkoutID;
	public String WorkoutActivityID;
	public int ActivityID;
	public String Description;
	public int SeqNo;
	public String UserDescription;
	public String Notes;
	public int IsActive;
	public int Uploaded; 
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public String ParentWorkoutActivityID;
	public boolean newInWorkout;
	public boolean updated;
	
	public ArrayList<WorkoutSetData> WorkoutSets;
	
	/**
	 * ParentWorkoutActivityID starts as an empty string, not null.
	 */
	public WorkoutActivityData() {
		WorkoutActivityID=UUID.randomUUID().toString();
		UserDescription="";
		Notes="";
		IsActive=1;
		Uploaded=0;
		ParentWorkoutActivityID="";
		newInWorkout=true;
		updated=false;
		WorkoutSets = new ArrayList<WorkoutSetData>();
	}
}
