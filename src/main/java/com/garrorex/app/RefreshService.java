/*
 * Background job that records how far the device clock is from the server clock. When
 * com.garrorex.lib.Lib.ConnectionState() is not -1, it fetches the server time and parses it. It
 * then stores the local time minus the server time, in seconds, in CheckinValues.TimeDiff through
 * AppUtil.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.garrorex.lib.Lib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RefreshService extends IntentService {
	
	public RefreshService(String name) {
		super(name);
		
	}
	public RefreshService(){
		super("RefreshService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		refreshTimeDifference();

	}

	private void refreshTimeDifference(){
	
		if (Lib.ConnectionState() != -1){
			com.garrorex.api.Lib  lib = new com.garrorex.api.Lib();
			String time = lib.ServerTime(getApplicationContext());
			// If the time is null, or the parsed date is null, the stored value stays unchanged.
			if (time != null){
				Date dt = Lib.ConvertStringToDate2(time);
				if (dt != null){
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(dt);
					// set the calendar timezone 
					cal2.setTimeZone(TimeZone.getTimeZone("UTC"));
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					AppUtil u = new AppUtil();
					CheckinValues c = u.GetCheckinValues();
					// Both calendars hold absolute instants, so the time zones set above do not
					// change this difference. A device 90 seconds ahead of the server stores 90; a
					// device behind stores a negative value.
					c.TimeDiff = (int) ((cal.getTimeInMillis() - cal2.getTimeInMillis()) /1000);
					u.SaveCheckinValues(c);
				}
			}
		
		
		}
		
	}
}
