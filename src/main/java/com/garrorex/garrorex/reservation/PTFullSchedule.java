package com.garrorex.garrorex.reservation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day ("MM-dd-yyyy") of a trainer's open slots.
 */
public class PTFullSchedule implements Serializable {
	public String date;
	public String trainerName;
	public byte[] trainerPicture;
	public ArrayList<PTAvailableSchedule> schedule;
}
