/*
 * Cancel request made of five integer IDs, each defaulting to 0.
 */
package com.garrorex.api;

public class ClassReservationCancelRequest {
	public int ClassReservationID = 0;
	public int TrainingAppointmentID = 0;
	public int ModifiedBy = 0;
	public int CancelReasonID = 0;
	public int ChangeSourceID = 0;
}
