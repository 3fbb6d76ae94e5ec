/*
 * Schedule request with club, class and category ids each held in one string.
 */
package com.garrorex.api;

public class MultiClubsClassScheduleRequest implements java.io.Serializable {
	public String ClubIDs = "";
	public String ClassIDs = "";
	public String UICategoryIDs = "";
	public String StartDate = "";
}
