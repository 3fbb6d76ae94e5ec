/*
 * Training schedule request for one club and an appointment date string.
 */
package com.garrorex.api;

public class TrainingScheduleRequest {
	public int ClubID = 0;
	public String AppointmentDate = "";
}
