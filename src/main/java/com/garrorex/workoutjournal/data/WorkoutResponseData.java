/*
 * Holds one recorded answer within a set, with its numeric or text value, its unit, and the
 * earlier value of each. Clones are shallow field copies.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.UUID;

public class WorkoutResponseData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public String WorkoutActivityResponseID;
	public String WorkoutActivitySetID;
	public int ResponseSetId;
	public String ResponseSetDescription;
	public int QuestionID;
	public float NumericValue;
	public float prevNumericValue;
	public String TextValue;
	public String prevTextValue;
	public String UnitOfMeasure;
	public String prevUnitOfMeasure;
	public int IsActive;
	public int Uploaded;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public String ParentWorkoutActivityResponseID;
	public int ResponseDataTypeId;
	public boolean newInWorkout;
	
	public WorkoutResponseData() {
		WorkoutActivityResponseID=UUID.randomUUID().toString();
		// Starts at 0, while the activity and set classes start IsActive at 1.
		IsActive=0;
		Uploaded=0;
		ParentWorkoutActivityResponseID="";
		newInWorkout=true;
	}
	
	@Override
    public Object clone() {
		try {
			// A shallow copy is enough because every field is a primitive or an immutable String;
			// the copy keeps the same WorkoutActivityResponseID.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Reached only if super.clone throws, which cannot happen while the class implements
		// Cloneable.
		return null;
    }
	
}
