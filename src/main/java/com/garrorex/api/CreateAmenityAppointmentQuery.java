/*
 * Amenity booking query with appointment type, amenity, club and event ids, two start-date strings
 * and a duration.
 */
package com.garrorex.api;

public class CreateAmenityAppointmentQuery {
	public int AmenitiesApptTypeID = 0;
	public int AmenityID = 0;
	public String StartDate = "";
	public String StartDateUTC = "";
	public int Duration = 0;
	public int ClubID = 0;
	public String ClubDescription = "";
	public int EventID = 0;
}
