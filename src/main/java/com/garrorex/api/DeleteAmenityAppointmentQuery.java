/*
 * Query carrying one amenity appointment id, which stays 0 unless set.
 */
package com.garrorex.api;

public class DeleteAmenityAppointmentQuery {
	public int AmenititesAppointmentID = 0;
}
