package com.garrorex.api;

/**
 * Note for a workout calendar item, located by source id and table; Notes starts null.
 */
public class WorkoutCalendarNote {
	public int SourceId = 0;
	public int SourceTableId = 0;
	public String Notes;
	public int CustomerID = 0;
}
