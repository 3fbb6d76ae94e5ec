/*
 * Serializable upcoming amenity appointment record; three constructors fill progressively more
 * fields, and any field a constructor leaves out keeps its default of zero or an empty string.
 */
package com.garrorex.api;

import java.io.Serializable;

public class UpcomingAmenityAppointment implements Serializable {
	public int AmenititesAppointmentID = 0;
	public String StartTime = ""; 
	public String EndTime = "";
	public String Notes = "";
	public int ClubID = 0;
	public String ClubDescription = "";
	public String AmenityDescription = "";
	public String OtherCustomerNames = "";
	public int AmenityType = 0;
	public String Title = "";
	public String SubTitle = "";
	public int WaitlistID = 0;
	
	/**
	 * Leaves every field at its default.
	 */
	public UpcomingAmenityAppointment() {}
	
	/**
	 * Sets the first seven fields; OtherCustomerNames, AmenityType, Title, SubTitle and WaitlistID
	 * keep their defaults.
	 */
	public UpcomingAmenityAppointment(int amenititesAppointmentID,
			String startTime, String endTime, String notes, int clubID,
			String clubDescription, String amenityDescription) {
		this.AmenititesAppointmentID = amenititesAppointmentID;
		this.StartTime = startTime;
		this.EndTime = endTime;
		this.Notes = notes;
		this.ClubID = clubID;
		this.ClubDescription = clubDescription;
		this.AmenityDescription = amenityDescription;
	}
	
	/**
	 * Same as the seven-argument constructor plus OtherCustomerNames; AmenityType, Title, SubTitle
	 * and WaitlistID still keep their defaults.
	 */
	public UpcomingAmenityAppointment(int amenititesAppointmentID,
			String startTime, String endTime, String notes, int clubID,
			String clubDescription, String amenityDescription, String otherCustomerNames) {
		this.AmenititesAppointmentID = amenititesAppointmentID;
		this.StartTime = startTime;
		this.EndTime = endTime;
		this.Notes = notes;
		this.ClubID = clubID;
		this.ClubDescription = clubDescription;
		this.AmenityDescription = amenityDescription;
		this.OtherCustomerNames = otherCustomerNames;
	}
}
