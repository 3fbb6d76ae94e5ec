package com.garrorex.api;

import java.util.Date;

/**
 * Not Serializable, unlike most classes here; fields start null or 0.
 */
public class Notification {
	// id of the notice
	public int NoticeID;
	
	// short message shown to the user
	public String Summary;
	
	public Date EndDate;
	
	// extended details
	public String Detail;

	// Image in byte array
	public byte[] Icon;
	
	// category in which it belongs
	public String Category;

	
	// array of reminder periods
	public int[] ReminderPeriod;
	
	// default title for reminder button
	public String RemindTitle;

	// default title for dismiss button
	public String DismissTitle;
	
	public String Title;
	
	public String Action;

	// title of the action to show to the user
	public String ActionTitle;
	
	public String URL;
	
	// other extra info if any
	public String ExtraInfo;
	
	public int MessageId;
	
	public Date CreatedDate;
	
	public String Action2Title;
	
	public String URL2;
	

}
