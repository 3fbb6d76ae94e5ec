package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * A personal training slot picked from the by-date schedule. duration is the session length
 * chosen by the member.
 */
public class PTDateSchedule implements Serializable {
	public int clubID;
	public int proposedScheduleID;
	public String dateTime;
	public long dateTimeLong;
	public int trainerID;
	public String trainerName;
	public int duration;
	public boolean session30;
	public boolean session60;
}
