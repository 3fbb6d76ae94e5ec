/*
 * Training appointment request with ids, start time, duration, a link flag and the club's id and
 * description.
 */
package com.garrorex.api;

public class TrainingAppointmentRequest {
	public int AppointmentID = 0;
	public int ProposedScheduleID = 0;
	public String StartDateTime = "";
	public int Duration = 0;
	public boolean Link = false;
	public int ClubID = 0;
	public String ClubDescription = "";
}
