package com.garrorex.garrorex.reserve;

import java.io.Serializable;

/**
 * One open personal training slot. session30 and session60 tell which session lengths the member
 * can book in it; dateTimeLong is the start time in milliseconds, used for sorting.
 */
public class PTAvailableSchedule implements Serializable {
    public int proposedScheduleId;
    public int clubId;
    public int trainerId;
    public String trainerName;
    public String dateTime;
    public long dateTimeLong;
    public int duration;
    public boolean session30;
    public boolean session60;
}
