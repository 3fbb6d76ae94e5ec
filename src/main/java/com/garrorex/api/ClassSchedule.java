/*
 * Carries one scheduled class's reservation, waitlist, capacity, spot and substitute values as
 * public fields; being Serializable, it can be stored or passed whole.
 */
package com.garrorex.api;

import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassScheduleStatus;

public class ClassSchedule implements java.io.Serializable {
	public int CLASS_SCHEDULES_ID = 0;
	public int ClassReservationID = 0;
	public int PendingClassReservationID = 0;
	public int ClassWaitListID = 0;
	public int TrainerAppointmentID = 0;
	public int AvailableCapacity = 0;
	public String CancelDate = "";
	public boolean IsCanReserve = false;
	public boolean IsClassCanceled = false;
	public boolean IsDisplayStatus = false;
	public boolean IsOnWaitList = false;
	public boolean IsPending = false;
	public int StatusID = 0;
	/**
	 * Null until set, unlike most other fields, which start at 0, "" or false.
	 */
	public ClassScheduleStatus ScheduleStatus;
	public String ExtraInfo = "";
	public int RoomTemplateID = 0;
	public int BookedSpotID = 0;
	public String SpotDisplayNumber = "";
	public int SubstituteClassId = 0;
	public int SubstituteInstructorId = 0;
	public String SubstituteInstructorName = "";
	/**
	 * Also null until set; its type comes from the app package.
	 */
	public AerobicClass aerobicClass;
}
