/*
 * Migrates stored settings when the app version changes. MigrateData always clears the saved
 * database-download markers, then runs version steps chosen by brand and old version. The oldest
 * step reads a legacy preferences file and rewrites reminders, favorites and location into the
 * current stores. Later steps clear saved check-ins, choose a default calendar or delete a cached
 * club database.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpgradeUtil {
	
	public  boolean MigrateData(Context context, int oldVersion, int newVersion) {
		boolean result = true;
		
		ResetDBDownloadFlags(context);
		
		if (App.BrandId == 1) {
			if (oldVersion == 0) {
				result = UpgradeFromVer0(context, oldVersion, newVersion);						
			}
			else {
					
				// These checks are cumulative, not exclusive: old version 100 runs all three steps
				// in order, 105 runs only the version-110 step, and 111 runs none. The result is
				// that of the last step run.
				if (oldVersion <= 100 ) {
					result = UpgradeFromVer100(context, oldVersion, newVersion);
				}	
				
				if (oldVersion <= 101 ) {
					result = UpgradeFromVer101(context, oldVersion, newVersion);
				}	
				
				if (oldVersion <= 110 ) {
					result = UpgradeFromVer110(context, oldVersion, newVersion);
				}	
				
				
			}
		}
		else {
			// Other brands number their versions separately; at version 4 or below they get only
			// the default calendar step.
			if (oldVersion <= 4 ) {
				result = UpgradeFromVer101(context, oldVersion, newVersion);
			}
		}		
	
		return result;
	}
	
	
	private void ResetDBDownloadFlags(Context context) {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putString("db_version", "");
		prefEditor.putLong("db_lastDownloaded",0);
		prefEditor.commit();	
	}
	
	
	public void SetDefaultCalender(Context context) {
		
		AppUtil util = new AppUtil();
		UserPreferences prefs = util.GetUserPreferences(context);
		// A nonzero calendarId means a calendar was already chosen, so an existing choice is kept.
		if (prefs.calendarId != 0) return;
		
		ArrayList<CalendarLib.Calendar> calendars = new ArrayList<CalendarLib.Calendar>();
		CalendarLib cal = new CalendarLib();
		calendars = cal.CalanderList(App.AppContext().getContentResolver());
		
		if (calendars.size() > 0) {
			boolean selected = false;
			// Find the first gmail account
			for (int idx =0; idx < calendars.size(); idx++) {
				// Takes the first calendar whose name contains gmail.com in any letter case. With
				// calendars named Work and Home, neither matches, so Work, the first, is taken
				// below. An empty list changes nothing.
				if (calendars.get(idx).name.toLowerCase().contains("gmail.com")) {
					prefs.calendarId = calendars.get(idx).id;
					util.SaveUserPreferences(context, prefs);
					selected = true;
					break;
				}
			}
			
			if (!selected) {
				prefs.calendarId = calendars.get(0).id;			
				util.SaveUserPreferences(context, prefs);
			}
		}
		
		
	}
	
	
	private boolean UpgradeFromVer0(Context context, int oldVersion, int newVersion) {
		
		// Legacy values come from the private preferences file named titanium, each stored as a
		// string.
		SharedPreferences settings = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
		
		int calendarId = -1;
		int calendarReminderTime = 15;
		int calendarReminderColor = 0;
		
		FavoriteClasses favoriteClasses = new FavoriteClasses();
		FavoriteClubs favoriteClub = new FavoriteClubs();
		String vipHiddenGuest = "";
		
		
		String value = settings.getString("MemberAccount", "");
		if (!value.equals("")) {
			String userName = "";
			String password = "";			
			try {
				JSONObject json = new JSONObject(value);
				userName = json.getString("Username");
				password = json.getString("Password");
			} 
			catch (Exception e) {
			}
		}

		value = settings.getString("ReminderSettings", "");
		if (!value.equals("")) {
			try {
				JSONObject json = new JSONObject(value);
				// The Calendar entry is read only when ReminderSettings exists; a parse error
				// keeps the defaults for any value not yet read.
				calendarReminderTime = json.getInt("CalendarAlert");
				
				value = settings.getString("Calendar", "");
				if (!value.equals("")) {
					json = new JSONObject(value);
					calendarId = json.getInt("ID");
				}
				
			} catch (Exception e) {
				
			}
		}

		value = settings.getString("FavoriteClasses", "");
		if (!value.equals(""))
		{
			try {
				String[] arrayFromString = value.split(",");
				for (int idx = 0; idx < arrayFromString.length; idx++) {
					if (arrayFromString[idx].length() > 0)
					{
						String [] items = arrayFromString[idx].split("\\|");
						// Entries are comma separated and each is split on |. An entry without |
						// makes items[1] throw, and the catch stops parsing there while keeping
						// entries already added.
						if (items.length > 0) favoriteClasses.add(new FavoriteClass(items[0], items[1]));
					}
				}
			} catch (Exception e) {
			}
		}
		
		value = settings.getString("FavoriteClubs", "");
		if (!value.equals(""))
		{
			try {
				String[] arrayFromString = value.split(",");
				for (int idx = 0; idx < arrayFromString.length; idx++) {
					if (arrayFromString[idx].length() > 0)
						favoriteClub.add(new FavoriteClub(arrayFromString[idx]));
				}
			} catch (Exception e) {
			}
		}
		
		
		String lastLocation = settings.getString("ZipCode", "");
		String vipList = settings.getString("VIPGuests", "");
		vipHiddenGuest = settings.getString("VIPGuestsHidden", "");
		

		UserPreferences p = new UserPreferences(); 
		p.calendarReminderTime = calendarReminderTime;
		p.calendarReminderColor = calendarReminderColor;
		
		
		// A stored calendar id of zero or more turns on all three automatic reminders; with none
		// found, calendarId stays 0 and the reminders stay off.
		if (calendarId >= 0) {
			p.calendarId = calendarId;
			p.addReminderForPT = true;
			p.addReminderForClass = true;
			p.addReminderForCourt = true;
		}
		else {
			p.calendarId = 0;
			p.addReminderForPT = false;
			p.addReminderForClass = false;
			p.addReminderForCourt = false;
		}
		AppUtil util = new AppUtil();
		p.deviceId = util.GetDeviceId(context);		
		util.SaveUserPreferences(context, p);
		
		Util u = new Util();
		u.SaveObject(context, "FavoriteClubs", favoriteClub);
		u.SaveObject(context, "FavoriteClasses", favoriteClasses);
		
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		if (lastLocation.length() > 0) {
			prefEditor.putString("userInputString", lastLocation);
		}
		
		if (vipHiddenGuest.length() > 0) {
			// Hidden guests change from comma to pipe separated, with a trailing pipe: a,b becomes
			// a|b|.
			vipHiddenGuest = vipHiddenGuest.replace(",", "|") + "|";
			prefEditor.putString("hiddenguests", vipHiddenGuest);
		}
		
		prefEditor.commit();

		return true;
	}
	
	private boolean UpgradeFromVer100(Context context, int oldVersion, int newVersion) {
		
		// Clear server member checkins
		Util util = new Util();
		// Overwrites the saved check-ins with an empty list.
		util.SaveObject(App.AppContext(), "MembershipCheckins", new ArrayList<>());

		return true;	
	}
	
	private boolean UpgradeFromVer101(Context context, int oldVersion, int newVersion) {
			
		SetDefaultCalender(context);
		
		return true;	
	}
	
	private boolean UpgradeFromVer110(Context context, int oldVersion, int newVersion) {
		
		try {
			
		      // Removes club.db from the app's private files; a missing file or an error is
		      // ignored.
		      context.deleteFile("club.db");
		} catch (Exception error)
		{
			
		}

		return true;	
	}
	
}
