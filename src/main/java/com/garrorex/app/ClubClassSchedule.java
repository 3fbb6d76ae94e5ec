package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A club and its schedule for one class: day header rows (an AerobicClass made from the day
 * name) each followed by that day's classes.
 */
public class ClubClassSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private Club club;
	private ArrayList<AerobicClass> classes = new ArrayList<AerobicClass>();

	public ClubClassSchedule(Club club) {
		this.club = club;
	}

	public Club getClub() {
		return club;
	}

	public void setClasses(ArrayList<AerobicClass> classes) {
		this.classes = classes;
	}

	public ArrayList<AerobicClass> getClasses() {
		return classes;
	}

	public ArrayList<AerobicClass> getAllClasses() {
		return classes;
	}

	public AerobicClass getClass(int index) {
		return classes.get(index);
	}
}
