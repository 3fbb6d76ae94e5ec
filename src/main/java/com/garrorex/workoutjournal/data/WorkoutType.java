package com.garrorex.workoutjournal.data;

/**
 * An activity type from WL_ActivityType: 1 is cardio, 2 is exercise.
 */
public class WorkoutType {
	public int id;
	public String name;

	public WorkoutType(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
