package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

/**
 * An entry of the member's workout calendar. LongStartDate and LongEndDate are StartDate and
 * EndDate in epoch milliseconds; EventColor is a hex colour without "#".
 */
public class WorkoutItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID = 0;
	public int EventTypeID = 0;
	public String EventDescription = "";
	public String EventColor = "";
	public int ClubID = 0;
	public String ClubName = "";
	public Date StartDate;
	public long LongStartDate = 0;
	public Date EndDate;
	public long LongEndDate = 0;
	public String WorkoutTime = "";
	public int ClassSchedulesID = 0;
	public int InstructorID = 0;
	public String InstructorName = "";
	public int CustomerID = 0;
	public String Notes = "";
	public boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
