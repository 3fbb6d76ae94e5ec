/*
 * Serializable check-in summary: log ID, club ID and name, and the date as text.
 */
package com.garrorex.api;

public class CheckinSummary implements java.io.Serializable {
	public int CheckLogID = 0;
	public int Club_ID = 0;
	public String ClubName = "";
	public String DateStr = "";
}
