package com.garrorex.lib;

import com.garrorex.app.ClubHours;

import java.util.ArrayList;
import java.util.HashMap;

public class FormatClubAmenityHours {

	public FormatClubAmenityHours() {
	}

	/**
	 * Parses a "|"-separated amenity string and groups its untyped ("") entries into display rows.
	 */
	public ArrayList<ArrayList<String>> FormatAmenityHours(String amenityHours) {
		ArrayList<ClubHours> amenityClubHours = ParseAmenityHours(amenityHours);
		ArrayList<ArrayList<String>> days = FormatClubHours(amenityClubHours, "");
		return days;
	}
	
	
	
	/**
	 * Each entry is stored as ["", text, ""], with an empty type in slots 0 and 2 so that
	 * FormatClubHours(..., "") selects it. "Fri,10:00am,8:00pm,5:00pm,6:00pm" gives "10:00am -
	 * 8:00pm" and "5:00pm - 6:00pm". Day names are not trimmed and must match "Mon".."Sun"
	 * exactly.
	 */
	public ArrayList<ClubHours> ParseAmenityHours(String amenityHours) {
		ArrayList<ClubHours> amenityClubHours = new ArrayList<ClubHours>();
		
		String[] days = amenityHours.split("\\|");
		
		/*
		 Day entries look like:
		 	-- Thu,10:00am,8:00pm
			-- Fri,10:00am,8:00pm,5:00pm,6:00pm
			-- Mon,10:00am,5:00pm
			-- Sat,12:00pm
			-- Sun,Closed
		*/ 

		// Go through each day
		for (String day : days) {
			String[] allElements = day.split(",");
			ClubHours ch = new ClubHours();
			ch.setDay(allElements[0]);
			
			// A bare day name such as "Mon" becomes "Closed"; "Sun,Closed" takes the next branch
			// and keeps the text "Closed".
			if (allElements.length == 1) {
				ArrayList<String> extraDay = new ArrayList<String>();
				extraDay.add("");
				extraDay.add("Closed");
				extraDay.add("");
				ch.setExtraHours(extraDay);
			}
			
			// if there is an open time
			if (allElements.length >= 2) {
				ArrayList<String> extraDay = new ArrayList<String>();
				// It's open and closed defined.
				if (allElements.length >= 3) {
					extraDay.add("");
					extraDay.add(allElements[1].trim() + " - " + allElements[2].trim());
					extraDay.add("");
				} else {
					extraDay.add("");
					extraDay.add(allElements[1].trim());
					extraDay.add("");
				}
			
				ch.setExtraHours(extraDay);
				
			}
			
			// if there is a second open time
			if (allElements.length >= 4) {
				ArrayList<String> extraDay = new ArrayList<String>();
				// It's open and closed defined.
				if (allElements.length >= 5) {
					extraDay.add("");
					extraDay.add(allElements[3].trim() + " - " + allElements[4].trim());	
					extraDay.add("");
				} else {
					extraDay.add("");
					extraDay.add(allElements[3].trim());
					extraDay.add("");
				}
				
				ch.setExtraHours(extraDay);
			}
			amenityClubHours.add(ch);
			
		}

		return amenityClubHours;

	}

	
	/**
	 * Maps each entry's slot 0 to its slot 2; when a key repeats, the first one seen wins.
	 */
	public HashMap<String, String> HourTypes(ArrayList<ClubHours> clubHours) {
		HashMap<String, String> hourTypes = new HashMap<String, String>();

		for (int i = 0; i < clubHours.size(); i++) {
			ClubHours ch = clubHours.get(i);

			for (int e = 0; e < ch.getExtraHoursSize(); e++) {
				ArrayList<String> val = ch.getExtraHoursType(e);

				if (!hourTypes.containsKey(val.get(0))) {
					hourTypes.put(val.get(0), val.get(2));
				}
			}
		}
		return hourTypes;
	}
	
	/**
	 * Returns [label, time] rows, and a second range adds a row with an empty label. Only the
	 * first two matching entries per day are used. Consecutive weekdays with equal times merge, so
	 * equal Mon-Thu hours give "Mon - Thu". Sat and Sun merge only with each other.
	 */
	public ArrayList<ArrayList<String>> FormatClubHours(ArrayList<ClubHours> clubHours, String type) {
		ArrayList<ArrayList<String>> item = new ArrayList<ArrayList<String>>();

		HashMap<String, Day> days = new HashMap<String, Day>();

		for (int i = 0; i < clubHours.size(); i++) {
			ClubHours ch = clubHours.get(i);
			Day d = new Day();
			d.Day = ch.getDay();
			int setField = 0;
			for (int e = 0; e < ch.getExtraHoursSize(); e++) {
				ArrayList<String> val = ch.getExtraHoursType(e);

				if (val.get(2).equals(type)) {
					if (setField == 0)
						d.Time1 = val.get(1);
					else if (setField == 1)
						d.Time2 = val.get(1);

					setField++;
				}
			}
			if (d.Time1.trim().length() == 0) {
				d.Time1 = "Closed";
			}
			days.put(d.Day, d);
		}

		// Empty input returns an empty list.
		if (days.size() > 0) {

			// Now set up days incase missing and not available for display in
			// sort order
			String[] sortedDays = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
			for (int i = 0; i < sortedDays.length; i++) {
				if (!days.containsKey(sortedDays[i])) {
					Day d = new Day();
					d.Day = sortedDays[i];
					d.Time1 = "Closed";
					days.put(d.Day, d);
				}
			}

			// lastDay starts as Monday
			// currentDay starts as Tuesday

			// dayStop contains the " - " end of a day range

			// startDay contains the first day that is the same like if we had
			// Mon/Tues/Wed the same this is set to Mon

			// Checks from Monday to Friday
			String[] bridge = { "Mon", "Tue", "Wed", "Thu", "Fri", "XXXX" }; // used for the sort order
			String startDay = "";
			String dayStop = "";

			Day lastDay = days.get("Mon");
			startDay = lastDay.Day;
			// d runs from 1 to 5. "XXXX" is never a key, so d = 5 always reaches the else branch
			// and flushes the last open Mon-Fri run.
			for (int d = 1; d < 6; d++) {
				Day currentDay = days.get(bridge[d]);
				if (currentDay != null) {
					// is this a first time then set last day
					if (lastDay != null) {
						// if both times the same combine
						if (lastDay.Time1.equals(currentDay.Time1) && lastDay.Time2.equals(currentDay.Time2)) {
							dayStop = " - " + currentDay.Day;
						} else {
							ArrayList<String> result = new ArrayList<String>();
							result.add(startDay + dayStop);
							result.add(lastDay.Time1);
							item.add(result);

							if (lastDay.Time2.length() > 0) {
								ArrayList<String> result2 = new ArrayList<String>();
								result2.add("");
								result2.add(lastDay.Time2);
								item.add(result2);
							}
							
							startDay = currentDay.Day;
							dayStop = "";
						}
					}
					lastDay = currentDay;
				} else {
					ArrayList<String> result = new ArrayList<String>();
					result.add(startDay + dayStop);
					result.add(lastDay.Time1);
					item.add(result);
					
					if (lastDay.Time2.length() > 0) {
						ArrayList<String> result2 = new ArrayList<String>();
						result2.add("");
						result2.add(lastDay.Time2);
						item.add(result2);
					}
					
					// set last day to nulls
					lastDay = null;
					startDay = "";
					dayStop = "";
				}
			}

			// now setup for sat/sun
			String startDay2 = "";
			String dayStop2 = "";

			// Sat and Sun are always present here because missing days were filled in above.
			Day sat = days.get(sortedDays[5]);
			startDay2 = sat.Day;

			Day sun = days.get(sortedDays[6]);

			if (sat.Time1.equals(sun.Time1) && sat.Time2.equals(sun.Time2)) {
				dayStop2 = " - " + sun.Day;
			} else {
				ArrayList<String> result = new ArrayList<String>();
				result.add(startDay2 + dayStop2);
				result.add(sat.Time1);
				item.add(result);
				
				if (sat.Time2.length() > 0) {
					ArrayList<String> result2 = new ArrayList<String>();
					result2.add("");
					result2.add(sat.Time2);
					item.add(result2);
				}
				

				startDay2 = sun.Day;
				dayStop2 = "";
			}

			// Get Sunday
			Day s = days.get(sortedDays[6]);
			ArrayList<String> result = new ArrayList<String>();
			result.add(startDay2 + dayStop2);
			result.add(s.Time1);
			item.add(result);
			
			if (s.Time2.length() > 0) {
				ArrayList<String> result2 = new ArrayList<String>();
				result2.add("");
				result2.add(s.Time2);
				item.add(result2);
			}

		}

		return item;
	}

	class Day {
		String Day = "";
		String Time1 = "";
		String Time2 = "";
	}
}
