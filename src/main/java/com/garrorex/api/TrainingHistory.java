/*
 * Serializable past session: a start time plus non-null default Trainer and Club objects.
 */
package com.garrorex.api;

public class TrainingHistory implements java.io.Serializable {
	public String StartDateTime = "";
	public Employee Trainer = new Employee();
	public Club Club = new Club();
}
