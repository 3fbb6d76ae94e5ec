package com.garrorex.app;

/**
 * One day of a horizontal calendar strip: short weekday name, two-digit day of month and the date
 * as text.
 */
public class ClubStudioCalendarHeader {

	public String WeekDay = "";
	public String WeekDate = "";
	public String strDate = "";
	public boolean selected = false;
	public boolean hasBooking = false;
}
