/*
 * Holds one favorite class, adding a weekday number, a start time and a modified timestamp in
 * epoch milliseconds to what FavoriteClass carries. Constructors not given a modifiedDate stamp
 * the current time. Those given free-text time pass it to setClassDayAndTime to fill ClassDay and
 * ClassHours, and ClassDayTime turns that pair back into display text.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClass2 extends FavoriteClass implements Serializable {

	private static final long serialVersionUID = 2;  
	
	public int ClassDay;
	/**
	 * Milliseconds since the epoch; 0 when nothing set it.
	 */
	public long ModifiedDate;
	
	public FavoriteClass2()
	{
		ClubId = "";
		ClassId = "";
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;
	}
	
	public FavoriteClass2(String clubId, String classId)
	{
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;
		ClubId = clubId;
		ClassId = classId;
		ModifiedDate = new Date().getTime();
	}
	
	/**
	 * Leaves ClassHours empty, which FavoriteClasses3 treats as a favorite not tied to a time
	 * slot.
	 */
	public FavoriteClass2(String clubId, String classId, long modifiedDate)
	{
		ClassDay = 0;
		ClassHours = "";
		ClubId = clubId;
		ClassId = classId;
		ModifiedDate = modifiedDate;
	}
	
	public FavoriteClass2(String clubId, String classId, String classDay_classHours)
	{
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;
		ClubId = clubId;
		ClassId = classId;
		// If no pattern fits, ClassDay stays 0 and ClassHours stays empty.
		setClassDayAndTime(classDay_classHours);
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, String classDay_classHours, long modifiedDate)
	{
		ClassDay = 0;
		ClassHours = "";
		ModifiedDate = 0;
		ClubId = clubId;
		ClassId = classId;
		setClassDayAndTime(classDay_classHours);
		ModifiedDate = modifiedDate;
	}
	
	public FavoriteClass2(String clubId, String classId, int classDay, String classHours)
	{
		ModifiedDate = 0;
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		ModifiedDate = new Date().getTime();
	}
	
	public FavoriteClass2(String clubId, String classId, int classDay, String classHours, long modifiedDate)
	{
		ClubId = clubId;
		ClassId = classId;
		ClassDay = classDay;
		ClassHours = classHours;
		ModifiedDate = modifiedDate;
	}
	
	/**
	 * Parses ClassHours, moves the date to weekday ClassDay and formats the day name with 12-hour
	 * time. For example, ClassDay 4 with "19:00:00.000" gives "Wednesday 07:00PM" in an English
	 * locale. Returns "" when ClassHours does not parse.
	 */
	public String ClassDayTime()
	{
		try
		{
			//17:30:00.000
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.sss");		
	    	Date dtmp = df.parse(ClassHours);		    	
			Calendar cal2 = Calendar.getInstance();
	        cal2.setTime(dtmp);
	        cal2.set(Calendar.DAY_OF_WEEK, ClassDay);
	        SimpleDateFormat dsf = new SimpleDateFormat("EEEE hh:mma");
	    	String dtstr = dsf.format(cal2.getTime());
	    	return dtstr; 	
		}
		catch (Exception Ex)
		{
		}
		
		return "";
	}
		
	public void setClassDayAndTime(String ClassDateTime)
	{
		// Tries three patterns in turn, each only after the previous one throws. Every pattern
		// stores ClassHours as 24-hour text, so "7:00 PM" becomes "19:00:00.000", and ClassDay as
		// the DAY_OF_WEEK of the parsed date. If all three fail, both fields keep their earlier
		// values.
		try
		{	//7:00 PM
			SimpleDateFormat df = new SimpleDateFormat("h:mm a");		
			Date dtmp = df.parse(ClassDateTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dtmp);
			ClassDay = cal.get(Calendar.DAY_OF_WEEK);
			
			SimpleDateFormat dsf = new SimpleDateFormat("HH:mm:ss.sss");
			ClassHours = dsf.format(dtmp);	
		}
		catch (Exception err)
		{
			try
			{
				//10:00AM
				SimpleDateFormat df = new SimpleDateFormat("h:mma");		
				Date dtmp = df.parse(ClassDateTime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dtmp);
				ClassDay = cal.get(Calendar.DAY_OF_WEEK);
				
				SimpleDateFormat dsf = new SimpleDateFormat("HH:mm:ss.sss");
				ClassHours = dsf.format(dtmp);	
			}
			catch (Exception e)
			{
				try
				{
					//Wed 9:00PM Next
					ClassDateTime = ClassDateTime.replace("Next", "");
					ClassDateTime = ClassDateTime.replace("Noon", "12:00PM");
					ClassDateTime = ClassDateTime.replace("Midnight", "12:00AM");
					ClassDateTime = ClassDateTime.replace("@", "");					
					ClassDateTime = ClassDateTime.trim();
					ClassDateTime = ClassDateTime.replace(" AM", "AM");
					ClassDateTime = ClassDateTime.replace(" PM", "PM");
					
				
					//Wed 9:00PM		
					SimpleDateFormat df = new SimpleDateFormat("EEE hh:mma");
					Date dtmp = df.parse(ClassDateTime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dtmp);
					ClassDay = cal.get(Calendar.DAY_OF_WEEK);
					
					SimpleDateFormat dsf = new SimpleDateFormat("HH:mm:ss.sss");
					ClassHours = dsf.format(dtmp);	
				}
				catch (Exception err2)
				{				
				}
				
				
			}
		}
	}
	
	
}
