package com.garrorex.workoutjournal.api;

/**
 * Date window sent with GetPTCalendarUpdates, both ends as "yyyy-MM-dd".
 */
public class CalendarDateRange {
    public String FromDate;
    public String EndDate;
}
