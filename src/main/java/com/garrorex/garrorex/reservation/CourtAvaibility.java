package com.garrorex.garrorex.reservation;

import com.garrorex.lib.Lib;

/**
 * One open court slot from GetAmenityAvailability. _Date ("MM-dd-yyyy") and _Time are derived
 * from DateAndTime by setDate and setTime.
 */
public class CourtAvaibility {
	public String DateAndTime;
	public int MinsAvailable;
	public int AmenitiesID;
	public String Description;
	public String _Date;
	public String _Time;

	public void setDate() {
		_Date = Lib.FormatDateString(DateAndTime);
	}

	public void setTime() {
		_Time = Lib.FormatTimeString(DateAndTime);
	}
}
