/*
 * Serializable id-and-name pair, embedded as Trainer in TrainingAppointment and TrainingHistory.
 */
package com.garrorex.api;

public class Employee implements java.io.Serializable {
	public int ID = 0;
	public String Name = "";
}
