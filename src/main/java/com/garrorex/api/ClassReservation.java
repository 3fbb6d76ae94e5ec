/*
 * Serializable class reservation holding class, schedule, club, instructor and spot IDs. ClassName
 * and both Date fields have no default, so they stay null until set; the other strings start
 * empty.
 */
package com.garrorex.api;

import java.util.Date;

public class ClassReservation implements java.io.Serializable {
	public int ClassReservationID = 0;
	public int ClassSchedulesID = 0;
	public int ClassID = 0;
	public String ClassName;
	public int ClubID = 0;
	public Date ReserveDate;
	public Date ReserveClubDate;
	public boolean IsCancelledClass = false;
	public int InstructorID = 0;
	public String InstructorName = "";
	public int TrainingAppointmentID = 0;
	public int BookedSpotID = 0;
	public String SpotDisplayNumber = "";
	public boolean IsWaitList = false;
	public int ErrorID = 0;
}
