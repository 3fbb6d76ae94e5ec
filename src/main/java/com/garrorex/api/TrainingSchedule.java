/*
 * Serializable proposed training slot whose Trainer and Club start as fresh default objects, so
 * neither is null.
 */
package com.garrorex.api;

public class TrainingSchedule  implements java.io.Serializable {
  public int ProposedScheduleID = 0;
  public Employee Trainer = new Employee();
  public Club Club = new Club();
  public String StartDateTime = "";
  public boolean SlotAvailable = false;
  public int Durration = 0;

}
