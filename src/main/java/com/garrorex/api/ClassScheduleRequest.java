/*
 * Request body naming one club and a start date string.
 */
package com.garrorex.api;

public class ClassScheduleRequest implements java.io.Serializable {
	public int ClubID = 0;
	public String StartDate = "";
}
