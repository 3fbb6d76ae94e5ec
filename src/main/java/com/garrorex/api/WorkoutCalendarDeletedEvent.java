package com.garrorex.api;

/**
 * Identifies a deleted workout calendar event by source id, source table and customer.
 */
public class WorkoutCalendarDeletedEvent {
	public int SourceId = 0;
	public int SourceTableId = 0;
	public int CustomerID = 0;
}
