/*
 * A plain holder for one event: its id, its start and end as long values, its title and its
 * location, all set by the single constructor.
 */
package com.garrorex.app;

public class LocalEvents {
	public long EventID;
	public long StartDate;
	public long EndDate;
	public String Title;
	public String Location;
	
	public LocalEvents(long EventID, long StartDate, long EndDate, String Title, String Location) {
		this.EventID = EventID;
		this.StartDate = StartDate;
		this.EndDate = EndDate;
		this.Title = Title;
		this.Location = Location;
		
	}
}
