/*
 * Reply for a new workout calendar entry, holding NewId.
 */
package com.garrorex.api;

public class NewWorkoutCalendarEntryResult {
	public int NewId = 0;
}
