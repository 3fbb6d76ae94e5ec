package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * A time slot inside a trainer's day (PTFullSchedule). duration and formatedDate are filled in
 * when the member picks a session length on it.
 */
public class PTAvailableSchedule implements Serializable {
	public int proposedScheduleID;
	public String time;
	public String datetime;
	public int clubID;
	public int duration;
	public String formatedDate;
	public boolean session30;
	public boolean session60;
}
