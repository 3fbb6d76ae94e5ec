/*
 * Serializable training appointment with customer ids, start and end strings, duration and
 * consumed flag; Trainer and Club start as empty objects, not null.
 */
package com.garrorex.api;

public class TrainingAppointment implements java.io.Serializable {
	public int ID = 0;
	public int TrainingCustomerID = 0;
	public int FitnessCustomerID = 0;
	public boolean Consumed = false;
	public String StartDateTime = "";
	public String EndDateTime = "";
	public int Durration = 0;
	public Employee Trainer = new Employee();
	public Club Club = new Club();
}
