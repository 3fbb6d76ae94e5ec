/*
 * Request naming an appointment and the ID of the amenity it moves to.
 */
package com.garrorex.api;

public class ChangeAppointmentCourtQuery {
	public int AmenititesAppointmentID = 0;
	public int NewAmenityID = 0;
}
