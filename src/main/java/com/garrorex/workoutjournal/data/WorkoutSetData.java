/*
 * Holds one set of an activity and the responses recorded in it. A new set gets a random ID, is
 * active and not uploaded, and has an empty response list. Cloning gives a deep copy: the response
 * list is rebuilt from clones of each response.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutSetData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public String WorkoutActivitySetID;
	public String WorkoutActivityID;
	public int SetNo;
	public String Notes;
	public int IsActive;
	public int Uploaded;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public String ParentWorkoutActivitySetID;
	public boolean newInWorkout;
	public boolean updated;
	
	public ArrayList<WorkoutResponseData> WorkoutResponses;
	
	public WorkoutSetData() {
		WorkoutActivitySetID=UUID.randomUUID().toString();
		Notes="";
		IsActive=1;
		Uploaded=0;
		ParentWorkoutActivitySetID="";
		newInWorkout=true;
		updated=false;
		WorkoutResponses = new ArrayList<WorkoutResponseData>();
	}
	
	/**
	 * Clone
	 */
	
	@Override
    public Object clone() {
        WorkoutSetData obj = null;
		try {
			obj = (WorkoutSetData)super.clone();
			// A fresh list keeps the copy's responses apart from the original's. The copy keeps
			// this set's WorkoutActivitySetID, and each cloned response keeps its own IDs.
			obj.WorkoutResponses = new  ArrayList<WorkoutResponseData> ();
			for (int i=0; i<this.WorkoutResponses.size(); i++){
				// WorkoutResponses must be non-null here; a null element would throw a
				// NullPointerException.
				WorkoutResponseData x = (WorkoutResponseData)this.WorkoutResponses.get(i).clone();
				obj.WorkoutResponses.add(x);
			}
			return obj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
    }
	
}
