package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of club hours: the regular hours and, where the club has one, the Kids Klub hours.
 * Amenity hours keep each time range as an extra-hours entry [type, time, type name].
 */
public class ClubHours implements Serializable {

	private static final long serialVersionUID = 1L;

	private String day = "";
	private String hours = "";
	private String kidsKlub = "";
	private ArrayList<ArrayList<String>> extraHours = new ArrayList<ArrayList<String>>();

	public ClubHours() {
	}

	public ClubHours(String day, String hours) {
		this.day = day;
		this.hours = hours;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHours() {
		return hours;
	}

	public String getKidsKlub() {
		return kidsKlub;
	}

	public void setKidsKlub(String kidsKlub) {
		this.kidsKlub = kidsKlub;
	}

	public void setExtraHours(ArrayList<String> extraDay) {
		extraHours.add(extraDay);
	}

	public int getExtraHoursSize() {
		return extraHours.size();
	}

	public ArrayList<String> getExtraHoursType(int index) {
		return extraHours.get(index);
	}
}
