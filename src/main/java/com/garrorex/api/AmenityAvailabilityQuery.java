/*
 * Query naming a club and an amenity type, with the date kept as text.
 */
package com.garrorex.api;

public class AmenityAvailabilityQuery {
	public int ClubID = 0;
	public int AmenityTypeID = 0;
	public String AvailabilityDate = "";
}
