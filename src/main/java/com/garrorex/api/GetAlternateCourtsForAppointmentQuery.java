/*
 * Query carrying one amenity appointment id, as DeleteAmenityAppointmentQuery does.
 */
package com.garrorex.api;

public class GetAlternateCourtsForAppointmentQuery {
	public int AmenititesAppointmentID = 0;
}
