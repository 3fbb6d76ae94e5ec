package com.garrorex.garrorex.reservation;

import com.garrorex.api.TrainerBioWithPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serializable. PTReserveByDateAdapter reads it back through Util.LoadObject to look up trainer
 * photos by EmployeeID.
 */
public class ClubPTSchedule implements Serializable{
	public String clubID;
	public ArrayList<TrainerBioWithPhoto> schedule = new ArrayList<TrainerBioWithPhoto>();
	public long retrievedTime = System.currentTimeMillis();

	/**
	 * The trainers are those scheduled from the day they were retrieved, so the list expires once
	 * that day is over.
	 */
	public boolean isExpired() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return retrievedTime < today.getTimeInMillis();
	}
}
