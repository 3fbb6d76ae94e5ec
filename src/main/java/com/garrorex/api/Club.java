/*
 * Serializable id-and-description pair; TrainingAppointment and TrainingHistory embed it as their
 * Club.
 */
package com.garrorex.api;

public class Club implements java.io.Serializable {
	public int ID = 0;
	public String Description = "";
}
