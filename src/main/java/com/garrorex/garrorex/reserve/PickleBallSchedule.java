package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A club's pickleball courts and their time slots for one date. timeIncrement is the slot length
 * in minutes. Cached per club by PickleballCacheOpenHelper.
 */
public class PickleBallSchedule implements Serializable {
    public int clubId;
    public Date date;
    public int timeIncrement;
    public ArrayList<PickleBallCourt> courts = new ArrayList<PickleBallCourt>();
    /**
     * When PickleballCacheOpenHelper stored this schedule.
     */
    public long cachedTime;
}
