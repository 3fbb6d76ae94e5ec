/*
 * Holds one group class, or one dated occurrence of it, with its club, times, instructor and
 * fitness levels, and derives display text and booking state from them. Each constructor fills a
 * different subset of fields and leaves the rest at 0, null or the defaults declared below, so
 * getters may return those. setScheduleDetails and setClubLocation add occurrence and club data
 * after construction, which isCancelled, canReserve and getSubstitute then read. getDay and
 * getLongDayTime prefix "Next" when the occurrence's epoch start lies past midnight seven days
 * from today.
 */
package com.garrorex.app;

import android.app.AlarmManager;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AerobicClass implements Serializable {
	private int _classID;
	public String _name;
	public String _description;
	public int _classCategoryID;
	private String _whatToBring;
	private String _calories;
	private String _youtubeID;
	private int _cardioLevel;
	private int _balanceLevel;
	private int _toneLevel;
	private int _rythemicLevel;

	/**
	 * Day of week, 1 for Sunday through 7 for Saturday, as mapped in getDay and getLongDayTime.
	 */
	private int _dayId;
	private String _instructor;
	private String _startTime;
	private String _endTime;

	private String _club_id;

	private String _day;
	private String _clubname;
	/**
	 * Miles between the points given to a constructor or to setClubLocation, as computed by
	 * calculateDistance.
	 */
	private double _distance;
	private String _clubaddress;
	/**
	 * Start of the occurrence in epoch milliseconds; 0 means unknown, and the day and time methods
	 * then fall back to the stored strings.
	 */
	private long _startTm = 0;

	// Schedule details of a class occurrence read from ClassSchedule, and its substitution or
	// cancellation for that date, if any.
	public int _classScheduleId = 0;
	/**
	 * A value above 0 marks a reservable class, as tested by canReserve.
	 */
	public int _reserveTypeID = 0;
	public int ClassTypeId = 0;
	/**
	 * A value above 0 means another class replaces this one on this date, as tested by
	 * isSubstituteClass.
	 */
	public int _substituteClassId = 0;
	public String _substituteClassName = "";
	public int _substituteInstructorId = 0;
	private String _substituteInstructor = "";
	private int _instructorId = 0;
	private boolean _cancelled = false;
	/**
	 * Start time of day as "HH:mm:ss.SSS", never null once setScheduleDetails has run; read by
	 * getStartTimeYYMMDD.
	 */
	private String _fullStartTime = "";

	public AerobicClass(int dayId, String instructor, String startTime, String endTime, String club, int classes_id, String name,
			String description, int classCategoryID, String whatToBring, String calories, String youTubeID, long startTm, int cardioLevel,
			int balanceLevel, int toneLevel, int rythemicLevel) {
		this._dayId = dayId;
		this._instructor = instructor;
		this._startTime = startTime;
		this._endTime = endTime;
		this._club_id = club;

		this._classID = classes_id;

		this._name = name;
		this._description = description;
		this._classCategoryID = classCategoryID;
		this._whatToBring = whatToBring;
		this._calories = calories;
		this._youtubeID = youTubeID;
		this._startTm = startTm;
		this._cardioLevel = cardioLevel;
		this._balanceLevel = balanceLevel;
		this._toneLevel = toneLevel;
		this._rythemicLevel = rythemicLevel;
	}

	public AerobicClass(int dayID, String day, String instructor, String start, String end, int id, String name, String description,
			String bring, String youtube) {
		_dayId = dayID;
		_day = day;
		_instructor = instructor;
		_startTime = start;
		_endTime = end;
		_classID = id;
		_name = name;
		_description = description;
		_whatToBring = bring;
		_youtubeID = youtube;
	}

	public AerobicClass(String day) {
		_day = day;

	}

	public AerobicClass(String name, String description, int classid) {
		_name = name;
		_description = description;
		_classID = classid;
	}

	/**
	 * Distance is computed once here from the club point (lat, lon) and the current point (curlat,
	 * curlon); fields this constructor does not take, such as _day, _startTm and the four levels,
	 * stay at null or 0.
	 */
	public AerobicClass(String name, String description, int classid, String clubname, int dayid, String starttime, double lon, double lat,
			double curlon, double curlat, String whatToBring, String calories, String youTubeID, String clubAddress, String endTime,
			String instructor, String clubID) {

		_name = name;
		_description = description;
		_classID = classid;
		_clubname = clubname;
		_dayId = dayid;
		_startTime = starttime;
		_distance = calculateDistance(lat, lon, curlat, curlon);

		_whatToBring = whatToBring;
		_calories = calories;
		_youtubeID = youTubeID;
		_clubaddress = clubAddress;
		_endTime = endTime;
		_instructor = instructor;
		_club_id = clubID;
	}

	/**
	 * Same as the constructor above, plus the day text, the occurrence start and the four levels.
	 */
	public AerobicClass(String name, String description, int classid, String clubname, int dayid, String day, String starttime, double lon,
			double lat, double curlon, double curlat, String whatToBring, String calories, String youTubeID, String clubAddress,
			String endTime, String instructor, String clubID, long startTm, int cardioLevel, int balanceLevel, int toneLevel, int rythemicLevel) {

		_name = name;
		_description = description;
		_classID = classid;
		_clubname = clubname;
		_dayId = dayid;
		_startTime = starttime;
		_distance = calculateDistance(lat, lon, curlat, curlon);

		_day = day;
		_startTm = startTm;
		_whatToBring = whatToBring;
		_calories = calories;
		_youtubeID = youTubeID;
		_clubaddress = clubAddress;
		_endTime = endTime;
		_instructor = instructor;
		_club_id = clubID;
		_cardioLevel = cardioLevel;
		_balanceLevel = balanceLevel;
		_toneLevel = toneLevel;
		_rythemicLevel = rythemicLevel;
	}

	public String getCalories() {
		return _calories;
	}

	public String getclubAddress() {
		return _clubaddress;
	}

	public String getclubname() {
		return _clubname;
	}

	public int getClassID() {
		return _classID;
	}

	public String getClassName() {
		return _name;
	}

	public String getClassDescription() {
		return _description;
	}

	/**
	 * Overwrites _day from _dayId when the id is 1 to 7, so a day passed to a constructor survives
	 * only for other ids, e.g. 0 from AerobicClass(String).
	 */
	public String getDay() {
		
		  switch (_dayId) { case 1: _day = "Sun"; break; case 2: _day =
		  "Mon"; break; case 3: _day = "Tue"; break; case 4: _day = "Wed";
		  break; case 5: _day = "Thu"; break; case 6: _day = "Fri"; break;
		  case 7: _day = "Sat"; break; default: } 
		if (_startTm>0)
		{
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(cal.HOUR_OF_DAY);
			int min = cal.get(cal.MINUTE);
			int sec = cal.get(cal.SECOND);
			// create current day time value
			int tm = (hour * 60 * 60 + min * 60 + sec) * 1000;
			// Subtracting the elapsed hours, minutes and seconds from now gives today's midnight
			// (milliseconds aside), and seven days are added to that.
			long nextWeek=cal.getTimeInMillis()-tm + AlarmManager.INTERVAL_DAY * 7;
			// When today is Monday, a class next Monday at 6 PM lies past that point and gives
			// "Next Mon", while today's 6 PM class gives "Mon".
			if (_startTm > nextWeek)
				return "Next " + _day;
			else
				return _day;
		}
		else		
			return _day;
	}

	/**
	 * Builds text such as "Monday 6:30PM" from _dayId and the start; an id outside 1 to 7 leaves
	 * the day empty, so the text then starts with a space.
	 */
	public String getLongDayTime() {
		String ret="";
		switch (_dayId) {
		case 1:
			ret="Sunday";
			break;
		case 2:
			ret="Monday";
			break;
		case 3:
			ret="Tuesday";
			break;
		case 4:
			ret="Wednesday";
			break;
		case 5:
			ret="Thursday";
			break;
		case 6:
			ret="Friday";
			break;
		case 7:
			ret="Saturday";
			break;
		default:
		}
		
		if (_startTm>0)
		{
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(cal.HOUR_OF_DAY);
			int min = cal.get(cal.MINUTE);
			int sec = cal.get(cal.SECOND);
			// create current day time value
			int tm = (hour * 60 * 60 + min * 60 + sec) * 1000;
			long nextWeek=cal.getTimeInMillis()-tm +AlarmManager.INTERVAL_DAY * 7;
			if (_startTm > nextWeek)
				ret= "Next " + ret;
		}

		// The time comes from _startTm when it is known, else from the raw _startTime string; in
		// either case an exact "12:00AM" or "12:00PM" becomes "Midnight" or "Noon".
		DateFormat df=new SimpleDateFormat("h:mma");
		String time=(_startTm>0) ? df.format(_startTm) : (_startTime == null ? "" : _startTime);
		if (time.equals("12:00AM"))
			time="Midnight";
		if (time.equals("12:00PM"))
			time="Noon";
			
		
		return ret+" "+time;
	}

	public String getStartTime() {
		return _startTime;
	}

	public long getStartTm() {
		return _startTm;
	}

	public String getEndTime() {
		return _endTime;
	}

	/**
	 * The replacement is stored, so every later reader of _instructor sees "Class Cancelled" in
	 * place of the text that held "CXL".
	 */
	public String getIntructor() {
		if (_instructor != null) {
			if (_instructor.contains("CXL")) {
				_instructor = "Class Cancelled";
			}
		}
		return _instructor;
	}

	public String getWhatToBring() {
		return _whatToBring;
	}

	public int getDayId() {
		return _dayId;
	}

	public double getDistance() {
		return _distance;
	}

	/**
	 * Formats one decimal in the default locale, e.g. 3.14 becomes "3.1 mi".
	 */
	public String getDistanceText() {
		return String.format("%.1f", _distance) + " mi";
	}

	/**
	 * Parses both "h:mma" strings, e.g. "9:00AM" and "10:15AM", and returns the gap in minutes,
	 * here 75. A null or unparsable time gives 0, and an end before the start gives a negative
	 * count.
	 */
	public int getDuration() {
		int duration = 0;
		SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
		Date endTime;
		Date startTime;
		try {
			endTime = sdfTime.parse(_endTime);
			startTime = sdfTime.parse(_startTime);
			duration = (int) (endTime.getTime() - startTime.getTime()) / 60000;
		} catch (Exception e) {
		}

		return duration;
	}

	public String getYouTubeID() {
		return _youtubeID;
	}

	public String getClubID() {
		return _club_id;
	}
	
	public int getCardioLevel()
	{
		return _cardioLevel;
	}
	
	public int getBalanceLevel()
	{
		return _balanceLevel;
	}

	public int getToneLevel()
	{
		return _toneLevel;
	}

	public int getRythemicLevel()
	{
		return _rythemicLevel;
	}
	
	/**
	 * Fills the schedule details of an occurrence; fullStartTime is the start as "HH:mm:ss.SSS".
	 */
	void setScheduleDetails(int classScheduleId, int instructorId, int reserveTypeID, int classTypeId,
			String fullStartTime, int substituteClassId, String substituteClassName,
			int substituteInstructorId, String substituteInstructor, boolean cancelled) {
		_classScheduleId = classScheduleId;
		_instructorId = instructorId;
		_reserveTypeID = reserveTypeID;
		ClassTypeId = classTypeId;
		// Nulls become "" so that getSubstitute can take the name's length without a null check.
		_fullStartTime = (fullStartTime == null) ? "" : fullStartTime;
		_substituteClassId = substituteClassId;
		_substituteClassName = (substituteClassName == null) ? "" : substituteClassName;
		_substituteInstructorId = substituteInstructorId;
		_substituteInstructor = (substituteInstructor == null) ? "" : substituteInstructor;
		_cancelled = cancelled;
	}

	/**
	 * Sets the club and its distance in miles from the given point.
	 */
	void setClubLocation(String clubName, String clubAddress, double clubLat, double clubLon, double lat, double lon) {
		_clubname = clubName;
		_clubaddress = clubAddress;
		// The club point comes first and the reference point second; the haversine result is the
		// same in either order.
		_distance = calculateDistance(clubLat, clubLon, lat, lon);
	}

	public int classScheduleId() {
		return _classScheduleId;
	}

	public int getClassCategoryId() {
		return _classCategoryID;
	}

	public int getInstructorId() {
		return _instructorId;
	}

	/**
	 * The scheduled instructor's name, "" when none.
	 */
	public String getIntructorName() {
		return (_instructor == null) ? "" : _instructor;
	}

	/**
	 * "SUB - " and the substitute instructor's name when one is set for this date, else "".
	 */
	public String getSubstitute() {
		// Both a positive substitute id and a non-empty name are needed; either one alone gives
		// "".
		if (_substituteInstructorId > 0 && _substituteInstructor.length() > 0)
			return "SUB - " + _substituteInstructor;
		return "";
	}

	public String getSubstituteName() {
		return _substituteInstructor;
	}

	public boolean isSubstituteClass() {
		return _substituteClassId > 0;
	}

	public int getClassSubstituteId() {
		return _substituteClassId;
	}

	/**
	 * Shown in place of the instructor when another class replaces this one.
	 */
	public String getClassSubstitutionMessage() {
		return "Replaces " + _name;
	}

	/**
	 * Cancelled for this date, or marked "CXL" by its instructor text.
	 */
	public boolean isCancelled() {
		// Either source is enough, so a class whose cancelled flag is false still counts as
		// cancelled when its instructor text holds "CXL".
		return _cancelled || (_instructor != null && _instructor.contains("CXL"));
	}

	/**
	 * A reservable class (reserve type above 0) that is not cancelled and has not started yet.
	 */
	public boolean canReserve() {
		// An unset start (_startTm of 0) always fails the time test, so only occurrences with a
		// known future start can be reserved.
		return _reserveTypeID > 0 && !isCancelled() && _startTm > System.currentTimeMillis();
	}

	public void setStartTm(long startTm) {
		_startTm = startTm;
	}

	/**
	 * The start time of day as stored, "HH:mm:ss.SSS".
	 */
	public String getFullStartTime() {
		return _fullStartTime;
	}

	/**
	 * The start time of day as "hh:mm a", e.g. "06:30 PM".
	 */
	public String getStartTimeYYMMDD() {
		// Parses _fullStartTime, e.g. "18:30:00.000", and formats it in US English; an empty or
		// malformed value falls back to _startTime.
		try {
			Date d = new SimpleDateFormat("HH:mm:ss.SSS").parse(_fullStartTime);
			return new SimpleDateFormat("hh:mm a", java.util.Locale.US).format(d);
		} catch (Exception e) {
			return _startTime;
		}
	}

	/**
	 * An instructor text for display: "Class Cancelled" for a cancelled class, else the name
	 * trimmed.
	 */
	public String formatInstructorName(String name) {
		// A null name gives "" even for a cancelled class, because the null check runs first.
		if (name == null) return "";
		if (isCancelled()) return "Class Cancelled";
		return name.trim();
	}

	/**
	 * Math.round rounds halves up, so 2.5 gives "3 mi".
	 */
	public String getDistanceTextRounded() {
		return Math.round(_distance) + " mi";
	}

	/**
	 * Haversine great-circle distance: a is the squared half-chord, c the central angle in
	 * radians, and 3958.75 is the earth's radius in miles, so the result is in miles.
	 */
	private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;
		return dist;
	}
}
