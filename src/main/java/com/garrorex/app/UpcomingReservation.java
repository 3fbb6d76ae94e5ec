package com.garrorex.app;

import java.io.Serializable;

/**
 * An upcoming personal training (TypeID 1), court (2) or class pass (3) reservation, saved in the
 * "upcomingReservations" list. startTime is epoch milliseconds; day is Calendar.DAY_OF_WEEK.
 */
public class UpcomingReservation implements Serializable {

	private static final long serialVersionUID = 1L;

	public int TypeID = 0;
	public int AppointmentID = 0;
	public int TrainingCustomerID = 0;
	public int FitnessCustomerID = 0;
	public boolean Consumed = false;
	public String StartDateTime = "";
	public String EndDateTime = "";
	public int Duration = 0;
	public int ClubID = 0;
	public String ClubDescription = "";
	public String TrainerName = "";
	public int TrainerID = 0;
	public String Notes = "";
	public String AmenityDescription = "";
	public String OtherCustomerNames = "";
	public String Title = "";
	public String SubTitle = "";
	public String name = "";
	public long startTime = 0;
	public int day = 0;
}
