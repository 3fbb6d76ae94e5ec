/*
 * Serializable amenity slot record: a date-time string, the minutes available and an amenity ID,
 * plus an optional description.
 */
package com.garrorex.api;

public class AmenityAvailability  implements java.io.Serializable { 
	public String DateAndTime = "";
	public int MinsAvailable = 0;
	public int AmenitiesID = 0;
	public String Description = "";
	
	/**
	 * Leaves Description at its empty-string default.
	 */
	public AmenityAvailability(String dateAndTime, int minsAvailable, int amenitiesID)
	{
		this.DateAndTime = dateAndTime;
		this.MinsAvailable = minsAvailable;
		this.AmenitiesID = amenitiesID;
	}

	public AmenityAvailability(String dateAndTime, int minsAvailable, int amenitiesID, String description)
	{
		this.DateAndTime = dateAndTime;
		this.MinsAvailable = minsAvailable;
		this.AmenitiesID = amenitiesID;
		this.Description = description;
	}

}
