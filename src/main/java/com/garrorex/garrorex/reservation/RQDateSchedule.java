package com.garrorex.garrorex.reservation;

import java.io.Serializable;

/**
 * A court time slot offered for reservation. The session flags tell which lengths (2 h, 1.5 h,
 * 1 h, 30 min) fit in the slot; duration is the length the member picked, in minutes.
 */
public class RQDateSchedule implements Serializable {
	public int clubID;
	public int amenityID;
	public String Description;
	public String DateandTime;
	public String date;
	public String time;
	public int duration;
	public boolean sessionTwo;
	public boolean sessionOneAndHalf;
	public boolean sessionOne;
	public boolean sessionHalf;
}
