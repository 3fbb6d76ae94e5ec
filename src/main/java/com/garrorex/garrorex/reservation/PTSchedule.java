package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * One proposed personal training slot as returned by the trainer and date schedule calls.
 */
public class PTSchedule implements Serializable {
	public int clubID;
	public int duration;
	public int proposedScheduleID;
	public String dateTime;
	public int trainerID;
	public String trainerName;
}
