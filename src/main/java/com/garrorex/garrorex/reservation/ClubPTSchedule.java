package com.garrorex.garrorex.reservation;

import com.garrorex.api.TrainerBioWithPhoto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable. PTReserveByDateAdapter reads it back through Util.LoadObject to look up trainer
 * photos by EmployeeID.
 */
public class ClubPTSchedule implements Serializable{
	public String clubID;
	public ArrayList<TrainerBioWithPhoto> schedule;
}
