/*
 * Tracking event fields shared by TrackError and TrackUser2, which extend it.
 */
package com.garrorex.api;

public class TrackUser {
	public int CustomerID = 0;
	public String Operation = "";
	public int ClubID = 0;
	public boolean IsNetworkConnected = false;
	public String EventDateTime = "";
	public boolean IsLoggedIn = false;
}
