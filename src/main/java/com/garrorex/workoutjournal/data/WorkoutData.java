package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A workout or template with its activities, or a PT calendar entry shown beside them
 * (WorkoutType 3). The open workout and template are kept as saved objects, so every field type
 * must be serializable.
 */
public class WorkoutData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String WorkoutID;
	public String ParentWorkoutID;
	public String Name;
	public int AppointmentId;
	public int ParentAppointmentId;
	public String LocationName;
	public float LocationLatitude;
	public float LocationLongitude;
	public String StartDate;
	public String EndDate;
	public long StartTime;
	public long EndTime;
	public int CardioMinutes;
	public int WorkoutMinutes;
	public int CustomerID;
	public String Notes;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public int WorkoutType;
	public int IsActive;
	public int Uploaded;

	// PT calendar entries
	public int SourceID;
	public int ClubID;
	public String InstructorName;
	public int IsFuture;
	public String PTWorkoutID;

	public boolean fromTemplate;
	public boolean userSaved;
	public boolean createdForAppointment;

	public ArrayList<WorkoutActivityData> WorkoutActivities;

	/**
	 * A new workout gets a random ID, starts active and not uploaded, with empty name, dates and
	 * notes, no parent, and no activities.
	 */
	public WorkoutData() {
		WorkoutID = UUID.randomUUID().toString();
		ParentWorkoutID = "";
		Name = "";
		StartDate = "";
		EndDate = "";
		Notes = "";
		IsActive = 1;
		Uploaded = 0;
		fromTemplate = false;
		userSaved = false;
		createdForAppointment = false;
		WorkoutActivities = new ArrayList<WorkoutActivityData>();
	}

	/**
	 * Sets each activity's SeqNo to its place in the list, 1-based.
	 */
	public void resequenceActivities() {
		for (int i = 0; i < WorkoutActivities.size(); i++) {
			WorkoutActivities.get(i).SeqNo = i + 1;
		}
	}
}
