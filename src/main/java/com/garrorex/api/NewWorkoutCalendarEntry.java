/*
 * Workout calendar entry to create; its four string fields start null, not empty like most others.
 */
package com.garrorex.api;

public class NewWorkoutCalendarEntry {
	public int LocalID = 0;
	public int CustomerID = 0;
	public int EventTypeID = 0;
	public int ClubID = 0;
	public String StartDate;
	public String EndDate;
	public int ClassSchedulesID = 0;
	public int InstructorID = 0;
	public String Notes;
	public String EventDescription;
}
