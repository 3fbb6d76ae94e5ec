package com.garrorex.garrorex.reserve;

import java.io.Serializable;
import java.util.Date;

/**
 * One time slot on a pickleball court. A positive eventId marks an event slot; appointmentId is
 * the member's booking when reservedByMe. Waitlist is the event's waitlist state and WaitlistID
 * the member's waitlist entry (0 when none). Colours are hex without the leading '#'.
 */
public class PickleBallCourtSchedule implements Serializable {
    public Date startTime;
    public int amenitiesId;
    public int timeSlotLength;
    public int timeToBeReserved;
    public int occupiedDuration;
    public boolean reservable;
    public boolean reservedByMe;
    public int appointmentId;
    public String message;
    public String messageColor;
    public String backgroundColor;
    public double courtFee;
    public boolean noCharge;

    public int eventId;
    public String eventName;
    public String eventTime;
    public String eventDescription;
    public String eventlocation;
    public int capacity;
    public int Waitlist;
    public int WaitlistID;
}
