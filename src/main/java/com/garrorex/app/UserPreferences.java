package com.garrorex.app;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so changing the fields changes the default one.
 */
public class UserPreferences implements Serializable
{
	//Calender preferences
	// Calendar id
	// Calendar reminder time (in minutes)
	// Calendar reminder color (index)
	// Add reminder automatically for PT (true/false)
	// Add reminder automatically for special classes (true/false)
	// Add reminder automatically for court reservations (true/false)	
	public int calendarId = 0;
	/**
	 * In minutes. The version-0 import uses the same default of 15.
	 */
	public int calendarReminderTime = 15;
	public int calendarReminderColor = 0;
	public boolean addReminderForPT = false;
	public boolean addReminderForClass = false;
	public boolean addReminderForCourt = false;
	
	//App preferences
	// Device Id
	public String deviceId = "";
	// Accept push notifications (true/false)
	public boolean acceptPushNotifications = true;
	
	
	// Search radius
	public int searchRadious = 10;

}
