/*
 * Describes the app build and device for requests, as carried in WSRequest; the constructor fills
 * every field from App, android.os.Build, AppUtil and the default time zone.
 */
package com.garrorex.api;

import com.App;
import com.garrorex.app.AppUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Client
{ 
	public String Version;
	public String Platform;
	public String Model;
	public String OSName;
	public String OSVersion;
	public String DeviceID;
	public String TimezoneOffset;
	public int    BrandID;
	
	public Client() 
	{ 
		// Brand 1 gets the LAF_ prefix; any other brand ID gets CSC_.
		if (App.BrandId == 1)
			this.Version = "LAF_" + App.VersionName;
		else
			this.Version = "CSC_" + App.VersionName;
		this.Platform = "Android";
		this.Model = android.os.Build.MODEL;
		this.OSName = "Android";		
		this.OSVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
		AppUtil u = new AppUtil();
		this.DeviceID = u.GetDeviceId(App.AppContext());
		this.TimezoneOffset = getCurrentTimezoneOffset();
		this.BrandID = App.BrandId;
	} 
	
	
	/**
	 * Returns the default zone's current UTC offset, daylight saving included, as a sign and
	 * hh:mm; for example -12600000 ms gives hours -3 and minutes -30, both made absolute, so the
	 * result is -03:30.
	 */
	public static String getCurrentTimezoneOffset() {
		 
 		TimeZone tz = TimeZone.getDefault();
 		Calendar cal = GregorianCalendar.getInstance(tz);
 		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
 		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
 		// Takes the sign from the raw offset because both parts were made absolute above.
 		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
 		return offset;
 	}
}
