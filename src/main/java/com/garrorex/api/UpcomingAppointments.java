package com.garrorex.api;

import java.util.List;

/**
 * Serializable pair of lists, amenity and training appointments, both null until set.
 */
public class UpcomingAppointments implements java.io.Serializable {
	public List<UpcomingAmenityAppointment> AmenityAppointments;
	public List<TrainingAppointment> TrainingAppointments;
}
