package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDateTime;

import com.google.gson.JsonObject;

/**
 * The records of the server's state, one class each. Times are local date-times of the server's
 * zone; Modified is the instant of the last change, for the sync calls that send what changed
 * since a time. Records change only under State's lock.
 */
final class Model {

    private Model() {
    }

    /** One visit to a club (the check-in log). */
    static final class CheckIn {
        int CheckLogID;
        int CustomerID;
        int ClubID;
        LocalDateTime Time;
        Instant Modified;
    }

    /** A receipt sent to the member: a dues payment or a purchase. */
    static final class Receipt {
        int ID;
        int CustomerID;
        LocalDateTime Created;
        String Subject;
        String Body;
    }

    /** A personal training session of a member with a trainer. */
    static final class PtAppointment {
        int ID;
        int CustomerID;
        int TrainerID;
        int ClubID;
        LocalDateTime Start;
        int Minutes;
        boolean Cancelled;
        boolean LateCancel;
        LocalDateTime Booked;
        Instant Modified;

        LocalDateTime end() {
            return Start.plusMinutes(Minutes);
        }
    }

    /** A time a trainer was offered at, as GetTrainingSchedule / GetTrainerAvailability listed it. */
    record PtSlot(int trainerId, int clubId, LocalDateTime start, int minutes) {
    }

    /** A court or pickleball court reservation; EventID > 0 for a place in a pickleball event. */
    static final class CourtBooking {
        int ID;
        int CustomerID;
        int AmenitiesID;
        int ClubID;
        int EventID;
        LocalDateTime Start;
        int Minutes;
        String Notes = "";
        String OtherCustomerNames = "";
        boolean Cancelled;
        Instant Modified;

        LocalDateTime end() {
            return Start.plusMinutes(Minutes);
        }
    }

    /** One dated occurrence of a pickleball event template, as offered to members. */
    record PbEvent(int templateId, LocalDateTime start) {
    }

    /** A member's place on a pickleball event's waitlist. */
    static final class PbWaitlist {
        int ID;
        int CustomerID;
        int EventID;
        LocalDateTime Added;
    }

    /**
     * A class reservation. Pending: a waitlist spot held for the member until confirmed
     * (UpdateCustomerClassWaitlistForConfirmation). Status after the class: see status().
     */
    static final class ClassBooking {
        int ID;
        int CustomerID;
        int ScheduleID;
        int ClubID;
        int ClassID;
        LocalDateTime Start;
        LocalDateTime End;
        int SpotID;
        boolean Pending;
        int WaitlistID;
        boolean Cancelled;
        boolean LateCancel;
        LocalDateTime Booked;
        Instant Modified;
    }

    /** A member on a class occurrence's waitlist. */
    static final class ClassWait {
        int ID;
        int CustomerID;
        int ScheduleID;
        int ClubID;
        int ClassID;
        LocalDateTime Start;
        LocalDateTime Added;
    }

    /** A VIP guest of a member (com.garrorex.api.VIPGuestBasic). */
    static final class VipGuest {
        int GuestID;
        int CustomerID;
        int ClubID;
        String FirstName;
        String LastName;
        String Phone;
        String CellPhone;
        String Email;
        int GuestPassID;
        LocalDateTime Created;
        LocalDateTime Expires;
    }

    /** A free guest pass requested through the app. */
    static final class GuestPass {
        String Barcode;
        String FirstName;
        String LastName;
        String Email;
        String Phone;
        int ClubID;
        LocalDateTime Issued;
    }

    /** A message for the app's inbox: to everyone (CustomerID 0) or to one member. */
    static final class Message {
        int MessageId;
        int CustomerID;
        String Category = "1";
        String Title = "";
        String Summary = "";
        String Detail = "";
        String ActionTitle = "";
        String URL = "";
        String Action2Title = "";
        String URL2 = "";
        String RemindTitle = "";
        String DismissTitle = "";
        String ExtraInfo = "";
        int[] ReminderPeriod = new int[0];
        LocalDateTime Created;
        LocalDateTime Ends;
    }

    /** What a member did with a message (com.garrorex.api.MessageResponse). */
    static final class MessageAnswer {
        int CustomerID;
        int MessageId;
        boolean Read;
        boolean Dismissed;
        boolean Clicked;
        LocalDateTime When;
    }

    /** A favourite class, club or instructor; Table is CLASS, CLUB or INSTRUCTOR as synced. */
    static final class Favorite {
        int CustomerID;
        String Table;
        int ClubId;
        int ClassId;
        int ClassDay;
        String ClassTime = "";
        int InstructorId;
        boolean Active;
        LocalDateTime Created;
        LocalDateTime Modified;
    }

    /** A workout the member put on their calendar in the app (calendar source table 0). */
    static final class CalendarEntry {
        int ID;
        int CustomerID;
        int EventTypeID;
        int ClubID;
        LocalDateTime Start;
        LocalDateTime End;
        int ClassSchedulesID;
        int InstructorID;
        String Notes = "";
        String EventDescription = "";
        Instant Modified;
    }

    /** Notes or hiding of one calendar item, keyed by its source. */
    static final class CalendarMark {
        int CustomerID;
        int SourceId;
        int SourceTableId;
        String Notes;
        boolean Hidden;
        Instant Modified;
    }

    /** One row the member's journal uploaded (a workout, activity, set, response or WLQ row). */
    static final class JournalRow {
        int CustomerID;
        String Kind;
        String ID;
        JsonObject Data;
        Instant Modified;
    }

    /** A tracking record (TrackAppUser, TrackAppUser2, TrackAppError). */
    record Track(String kind, String deviceId, JsonObject data, Instant received) {
    }

    /** A device's push messaging registration. */
    static final class PushRegistration {
        String DeviceID;
        String DeviceToken;
        int CustomerID;
        int AppID;
        boolean OptIn;
        Instant Modified;
    }
}
