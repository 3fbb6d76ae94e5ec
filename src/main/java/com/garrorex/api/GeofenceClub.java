/*
 * Record holding a single club id, which stays 0 unless set.
 */
package com.garrorex.api;

public class GeofenceClub {
	public int ClubId = 0;
}
