package com.garrorex.app;

import java.util.ArrayList;

// ##########################################################//
// Holder for the group classes of one day \\
// ##########################################################//

public class AerobicClassSchedule {

	/**
	 * Null until setClasses is called, so both getters can return null; getClassCount treats null
	 * as 0.
	 */
	private ArrayList<AerobicClass> classes;
	private String day;
	private String _date;

	public AerobicClassSchedule(String day) {
		this.day = day;

	}

	public AerobicClassSchedule(String day, String date) {
		this.day = day;
		_date = date;
	}

	// Get the entire list of classes.
	public ArrayList<AerobicClass> getAllClasses() {
		return classes;
	}

	// Set the name of the day of the week.
	public String setTitle(String title) {
		// Returns the same title it was given.
		day = title;
		return title;
	}

	// Get the name of the day of the week the class day is on.
	public String getTitle() {
		return day;
	}

	// Set the all the classes offered for a day to an array of Classes
	public void setClasses(ArrayList<AerobicClass> classes) {
		// Keeps the caller's list itself, so later changes the caller makes show up here.
		this.classes = classes;
	}

	// Get the all the classes offered for a day to an array of Classes
	public ArrayList<AerobicClass> getClasses() {
		return classes;
	}

	// get the number of classes offered of a particular day.
	public int getClassCount() {
		return (classes==null) ? 0 : classes.size();
	}

	public String getDate() {
		return _date;
	}
}
