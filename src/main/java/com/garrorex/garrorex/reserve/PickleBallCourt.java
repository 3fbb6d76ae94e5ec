package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pickleball court with its two display lines, how many days ahead it can be booked and its
 * time slots for the schedule's date.
 */
public class PickleBallCourt implements Serializable {
    public int courtId;
    public String title1;
    public String title2;
    public int daysCanReserveAhead;
    public ArrayList<PickleBallCourtSchedule> courtSchedules = new ArrayList<PickleBallCourtSchedule>();
}
