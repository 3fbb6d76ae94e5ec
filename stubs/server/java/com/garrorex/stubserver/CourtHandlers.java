package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.Model.CourtBooking;
import com.garrorex.stubserver.Model.PbEvent;
import com.garrorex.stubserver.Model.PbWaitlist;

/**
 * Court reservations (racquetball, AmenityType 1) and pickleball (AmenityType 40): the courts of
 * content.json, open in the club's hours (5 am to 11 pm at most), bookable up to
 * content.CourtDaysAhead days ahead for 30 to 120 minutes on the hour or half hour. A court holds
 * one reservation at a time; pickleball events take their court for their length and take
 * members up to their capacity, then onto a waitlist.
 */
final class CourtHandlers extends Handlers {

    private static final LocalTime COURTS_OPEN = LocalTime.of(5, 0);
    private static final LocalTime COURTS_CLOSE = LocalTime.of(23, 0);
    private static final int PB_INCREMENT = 30;
    private static final int PB_BOOKING = 60;

    CourtHandlers(State state) {
        super(state);
    }

    // --- courts and their time -----------------------------------------------------------------

    private List<Content.Court> courts(int clubId, int amenityType) {
        List<Content.Court> list = new ArrayList<>();
        for (Content.Court c : content().Courts) {
            if (c.ClubID == clubId && c.AmenityType == amenityType) {
                list.add(c);
            }
        }
        return list;
    }

    /** The courts' hours on the date: the club's hours within 5 am to 11 pm; null when closed. */
    private LocalTime[] courtHours(int clubId, LocalDate date) {
        ClubData.DayHours h = club().hours(clubId, date);
        if (h.closed()) {
            return null;
        }
        LocalTime open = h.open().isBefore(COURTS_OPEN) ? COURTS_OPEN : h.open();
        LocalTime close = h.close().isAfter(COURTS_CLOSE) ? COURTS_CLOSE : h.close();
        return open.isBefore(close) ? new LocalTime[] { open, close } : null;
    }

    /** The pickleball events on the court that day. */
    private List<PbEvent> events(int amenitiesId, LocalDate date) {
        List<PbEvent> list = new ArrayList<>();
        for (Content.PbEventTemplate t : content().PickleballEvents) {
            if (t.AmenitiesID == amenitiesId && t.Days.contains(Dates.dayId(date))) {
                list.add(new PbEvent(t.TemplateID, date.atTime(LocalTime.parse(t.Start))));
            }
        }
        return list;
    }

    private LocalDateTime eventEnd(PbEvent e) {
        return e.start().plusMinutes(content().eventTemplate(e.templateId()).Minutes);
    }

    /** The reservation or event holding the court in [start, end), other than booking skip; null when free. */
    private Object courtTakenBy(int amenitiesId, LocalDateTime start, LocalDateTime end, int skip) {
        for (CourtBooking b : state.courtBookings) {
            if (b.AmenitiesID == amenitiesId && b.ID != skip && !b.Cancelled && b.EventID == 0
                    && Dates.overlap(start, end, b.Start, b.end())) {
                return b;
            }
        }
        for (PbEvent e : events(amenitiesId, start.toLocalDate())) {
            if (Dates.overlap(start, end, e.start(), eventEnd(e))) {
                return e;
            }
        }
        return null;
    }

    /** Why the member can't have the court for [start, start + minutes); null when they can. */
    private String bookingProblem(Account a, Content.Court court, LocalDateTime start, int minutes, int skip) {
        if (!a.HasCourts || !a.isActive()) {
            return "Court reservations are not part of your membership.";
        }
        if (minutes < 30 || minutes > 120 || minutes % 30 != 0) {
            return "Courts are reserved for 30, 60, 90 or 120 minutes.";
        }
        if (start.getMinute() % 30 != 0 || start.getSecond() != 0) {
            return "Courts are reserved on the hour or half hour.";
        }
        if (!start.isAfter(now())) {
            return "That time has passed.";
        }
        if (start.toLocalDate().isAfter(LocalDate.now().plusDays(content().CourtDaysAhead))) {
            return "Courts can be reserved up to " + content().CourtDaysAhead + " days ahead.";
        }
        LocalTime[] hours = courtHours(court.ClubID, start.toLocalDate());
        LocalDateTime end = start.plusMinutes(minutes);
        if (hours == null || start.toLocalTime().isBefore(hours[0]) || end.isAfter(start.toLocalDate().atTime(hours[1]))) {
            return hours == null ? "The courts are closed that day."
                    : "The courts are open from " + hours[0].format(Dates.TIME) + " to " + hours[1].format(Dates.TIME) + " that day.";
        }
        Object taken = courtTakenBy(court.AmenitiesID, start, end, skip);
        if (taken instanceof PbEvent e) {
            return "The court is reserved for " + content().eventTemplate(e.templateId()).Name + " at that time.";
        }
        if (taken != null) {
            return "This court is already reserved at that time.";
        }
        for (CourtBooking b : state.courtBookings) {
            if (b.CustomerID == a.ID && b.ID != skip && !b.Cancelled && Dates.overlap(start, end, b.Start, b.end())) {
                return "You already have a court reserved at " + b.Start.format(Dates.TIME) + " that day.";
            }
        }
        return null;
    }

    private CourtBooking book(Account a, Content.Court court, LocalDateTime start, int minutes, int eventId) {
        CourtBooking b = new CourtBooking();
        b.ID = state.nextId("court");
        b.CustomerID = a.ID;
        b.AmenitiesID = court.AmenitiesID;
        b.ClubID = court.ClubID;
        b.EventID = eventId;
        b.Start = start;
        b.Minutes = minutes;
        b.Modified = Instant.now();
        state.courtBookings.add(b);
        return b;
    }

    private CourtBooking ownBooking(Account a, int id) {
        for (CourtBooking b : state.courtBookings) {
            if (b.ID == id && b.CustomerID == a.ID && !b.Cancelled) {
                return b;
            }
        }
        return null;
    }

    // --- courts --------------------------------------------------------------------------------

    /**
     * Value in: AmenityAvailabilityQuery {ClubID, AmenityTypeID, AvailabilityDate}. Value: the
     * free start times that day, per court, each with the minutes free from it (30 to 120).
     */
    Result getAmenityAvailability(Call call) {
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubID", 0);
        LocalDateTime day = Dates.lenient(strOf(v, "AvailabilityDate"));
        if (day == null || !state.clubExists(clubId)) {
            return fail("Please choose a club and a date.");
        }
        LocalDate date = day.toLocalDate();
        List<Map<String, Object>> list = new ArrayList<>();
        LocalTime[] hours = courtHours(clubId, date);
        if (hours == null || date.isBefore(LocalDate.now()) || date.isAfter(LocalDate.now().plusDays(content().CourtDaysAhead))) {
            return ok(list);
        }
        List<Content.Court> courts = courts(clubId, intOf(v, "AmenityTypeID", 1));
        LocalDateTime close = date.atTime(hours[1]);
        for (LocalDateTime t = date.atTime(hours[0]); !t.plusMinutes(30).isAfter(close); t = t.plusMinutes(30)) {
            if (!t.isAfter(now())) {
                continue;
            }
            for (Content.Court c : courts) {
                int free = 0;
                while (free < 120 && !t.plusMinutes(free + 30).isAfter(close)
                        && courtTakenBy(c.AmenitiesID, t.plusMinutes(free), t.plusMinutes(free + 30), 0) == null) {
                    free += 30;
                }
                if (free > 0) {
                    list.add(obj("DateAndTime", Dates.format(t), "MinsAvailable", free, "AmenitiesID", c.AmenitiesID, "Description", c.Description));
                }
            }
        }
        return ok(list);
    }

    /**
     * Value in: CreateAmenityAppointmentQuery {AmenityID, StartDate, Duration, ClubID, ...}.
     * Value: the new UpcomingAmenityAppointment. Refused when the court is taken (or the member
     * already has a court then), and outside the rules above.
     */
    Result createAmenityAppointment(Call call) {
        JsonObject v = call.valueObject();
        Content.Court court = content().court(intOf(v, "AmenityID", 0));
        LocalDateTime start = Dates.lenient(strOf(v, "StartDate"));
        if (court == null || court.ClubID != intOf(v, "ClubID", court.ClubID)) {
            return fail("That court is not at this club.");
        }
        if (start == null) {
            return fail("Please choose a time.");
        }
        int minutes = intOf(v, "Duration", 0);
        String problem = bookingProblem(call.account, court, start, minutes, 0);
        if (problem != null) {
            return fail(problem);
        }
        return ok(amenityAppointment(book(call.account, court, start, minutes, 0)));
    }

    /** Value: the member's court and pickleball reservations not yet over, and their pickleball waitlist places. */
    Result getAmenityAppointmentsUpcoming(Call call) {
        Account a = call.account;
        List<Map<String, Object>> list = new ArrayList<>();
        state.courtBookings.stream().filter(b -> b.CustomerID == a.ID && !b.Cancelled && b.end().isAfter(now()))
                .sorted(Comparator.comparing((CourtBooking b) -> b.Start)).forEach(b -> list.add(amenityAppointment(b)));
        for (PbWaitlist w : state.pbWaitlist) {
            PbEvent e = state.pbEvents.get(w.EventID);
            if (w.CustomerID == a.ID && e != null && e.start().isAfter(now())) {
                Content.PbEventTemplate t = content().eventTemplate(e.templateId());
                Content.Court court = content().court(t.AmenitiesID);
                list.add(obj("AmenititesAppointmentID", w.ID, "StartTime", Dates.ms(e.start()), "EndTime", Dates.ms(eventEnd(e)),
                        "Notes", "Waitlist #" + waitPosition(w), "ClubID", t.ClubID, "ClubDescription", state.clubDescription(t.ClubID),
                        "AmenityDescription", court.Description, "OtherCustomerNames", "", "AmenityType", 40,
                        "Title", t.Name, "SubTitle", court.Title1 + " " + court.Title2, "WaitlistID", w.ID));
            }
        }
        return ok(list);
    }

    /**
     * Value in: {AmenititesAppointmentID}. Cancels the member's reservation before it starts; a
     * place given up in a pickleball event goes to the first member on its waitlist.
     */
    Result deleteAmenityAppointment(Call call) {
        CourtBooking b = ownBooking(call.account, intOf(call.valueObject(), "AmenititesAppointmentID", 0));
        if (b == null) {
            return fail("That reservation was not found.");
        }
        if (!b.Start.isAfter(now())) {
            return fail("This reservation has already started and can't be cancelled.");
        }
        b.Cancelled = true;
        b.Modified = Instant.now();
        if (b.EventID > 0) {
            promoteWaitlist(b.EventID);
        }
        return ok(null);
    }

    /** Gives a freed event place to the first member on the event's waitlist, and tells them. */
    private void promoteWaitlist(int eventId) {
        PbEvent e = state.pbEvents.get(eventId);
        Content.PbEventTemplate t = content().eventTemplate(e.templateId());
        for (PbWaitlist w : new ArrayList<>(state.pbWaitlist)) {
            Account member = state.byId(w.CustomerID);
            if (w.EventID == eventId && member != null) {
                state.pbWaitlist.remove(w);
                book(member, content().court(t.AmenitiesID), e.start(), t.Minutes, eventId);
                notify(member.ID, "You're in: " + t.Name, "A place opened up in " + t.Name + " on " + Dates.shown(e.start()) + ".",
                        "You were first on the waitlist for " + t.Name + " at " + state.clubName(t.ClubID) + " on "
                                + Dates.shown(e.start()) + ", and a place is now reserved for you.");
                return;
            }
        }
    }

    /** Value in: {AmenititesAppointmentID}. Value: AmenityAvailability of the club's other courts free for that reservation's time. */
    Result getAlternateCourtsForAppointment(Call call) {
        CourtBooking b = ownBooking(call.account, intOf(call.valueObject(), "AmenititesAppointmentID", 0));
        if (b == null) {
            return fail("That reservation was not found.");
        }
        if (b.EventID > 0) {
            return fail("Event reservations can't move to another court.");
        }
        Content.Court court = content().court(b.AmenitiesID);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Content.Court c : courts(b.ClubID, court.AmenityType)) {
            if (c.AmenitiesID != b.AmenitiesID && courtTakenBy(c.AmenitiesID, b.Start, b.end(), b.ID) == null) {
                list.add(obj("DateAndTime", Dates.format(b.Start), "MinsAvailable", b.Minutes, "AmenitiesID", c.AmenitiesID,
                        "Description", c.Description));
            }
        }
        return ok(list);
    }

    /** Value in: {AmenititesAppointmentID, NewAmenityID}. Moves the reservation to another free court of the club. */
    Result changeAppointmentCourt(Call call) {
        JsonObject v = call.valueObject();
        CourtBooking b = ownBooking(call.account, intOf(v, "AmenititesAppointmentID", 0));
        Content.Court target = content().court(intOf(v, "NewAmenityID", 0));
        if (b == null) {
            return fail("That reservation was not found.");
        }
        Content.Court court = content().court(b.AmenitiesID);
        if (b.EventID > 0) {
            return fail("Event reservations can't move to another court.");
        }
        if (target == null || target.ClubID != b.ClubID || target.AmenityType != court.AmenityType) {
            return fail("That court is not one you can move to.");
        }
        if (!b.Start.isAfter(now())) {
            return fail("This reservation has already started.");
        }
        if (courtTakenBy(target.AmenitiesID, b.Start, b.end(), b.ID) != null) {
            return fail(target.Title1 + " is already reserved at that time.");
        }
        b.AmenitiesID = target.AmenitiesID;
        b.Modified = Instant.now();
        return ok(amenityAppointment(b));
    }

    // --- pickleball ----------------------------------------------------------------------------

    private List<CourtBooking> eventBookings(int eventId) {
        List<CourtBooking> list = new ArrayList<>();
        for (CourtBooking b : state.courtBookings) {
            if (b.EventID == eventId && !b.Cancelled) {
                list.add(b);
            }
        }
        return list;
    }

    private List<PbWaitlist> eventWaitlist(int eventId) {
        List<PbWaitlist> list = new ArrayList<>();
        for (PbWaitlist w : state.pbWaitlist) {
            if (w.EventID == eventId) {
                list.add(w);
            }
        }
        return list;
    }

    private int waitPosition(PbWaitlist w) {
        return eventWaitlist(w.EventID).indexOf(w) + 1;
    }

    /**
     * Value in: {ClubID, AvailabilityDate}. Value: PickleBallSchedule: per pickleball court, one
     * entry per half hour of the courts' hours. A reservation or event spans several entries: its
     * first carries occupiedDuration and the covered ones repeat it (the app skips them).
     */
    Result getPbCourtAvailability(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubID", 0);
        LocalDateTime day = Dates.lenient(strOf(v, "AvailabilityDate"));
        if (day == null || !state.clubExists(clubId)) {
            return fail("Please choose a club and a date.");
        }
        LocalDate date = day.toLocalDate();
        LocalTime[] hours = courtHours(clubId, date);
        boolean bookable = !date.isAfter(LocalDate.now().plusDays(content().CourtDaysAhead));
        List<Map<String, Object>> courts = new ArrayList<>();
        for (Content.Court c : courts(clubId, 40)) {
            List<Map<String, Object>> slots = new ArrayList<>();
            Map<String, Object> spanning = null;
            LocalDateTime spanEnd = null;
            if (hours != null) {
                LocalDateTime close = date.atTime(hours[1]);
                for (LocalDateTime t = date.atTime(hours[0]); t.isBefore(close); t = t.plusMinutes(PB_INCREMENT)) {
                    if (spanning != null && t.isBefore(spanEnd)) {
                        slots.add(spanning);
                        continue;
                    }
                    Object taken = courtTakenBy(c.AmenitiesID, t, t.plusMinutes(PB_INCREMENT), 0);
                    if (taken instanceof PbEvent e) {
                        spanning = eventSlot(a, c, e);
                        spanEnd = eventEnd(e);
                    } else if (taken instanceof CourtBooking b) {
                        spanning = bookingSlot(a, c, b);
                        spanEnd = b.end();
                    } else {
                        spanning = null;
                        boolean open = bookable && a.HasCourts && a.isActive() && t.isAfter(now())
                                && !t.plusMinutes(PB_BOOKING).isAfter(close)
                                && courtTakenBy(c.AmenitiesID, t, t.plusMinutes(PB_BOOKING), 0) == null;
                        slots.add(slot(t, c, 0, open, false, 0, open ? "Available" : "Unavailable", open ? "E8F5E9" : "EEEEEE", open ? 1 : 0));
                        continue;
                    }
                    slots.add(spanning);
                }
            }
            courts.add(obj("courtId", c.AmenitiesID, "title1", c.Title1, "title2", c.Title2,
                    "daysCanReserveAhead", content().CourtDaysAhead, "courtSchedules", slots));
        }
        return ok(obj("clubId", clubId, "date", Dates.offset(date.atStartOfDay()), "timeIncrement", PB_INCREMENT, "courts", courts,
                "cachedTime", 0));
    }

    /** One PickleBallCourtSchedule entry, without event details. */
    private Map<String, Object> slot(LocalDateTime t, Content.Court c, int occupied, boolean reservable, boolean mine,
            int appointmentId, String message, String background, int capacity) {
        return obj("startTime", Dates.offset(t), "amenitiesId", c.AmenitiesID, "timeSlotLength", PB_INCREMENT,
                "timeToBeReserved", PB_BOOKING, "occupiedDuration", occupied, "reservable", reservable, "reservedByMe", mine,
                "appointmentId", appointmentId, "message", message, "messageColor", "2E7D32", "backgroundColor", background,
                "courtFee", 0.0, "noCharge", true, "eventId", 0, "eventName", "", "eventTime", "", "eventDescription", "",
                "eventlocation", "", "capacity", capacity, "Waitlist", 0, "WaitlistID", 0);
    }

    private Map<String, Object> bookingSlot(Account a, Content.Court c, CourtBooking b) {
        boolean mine = b.CustomerID == a.ID;
        return slot(b.Start, c, b.Minutes, false, mine, mine ? b.ID : 0, mine ? "Your Reservation" : "Reserved", "FFFFFF", 0);
    }

    /**
     * An event's entry. Waitlist, as the app reads it when the event can't be booked: 1 = the
     * member may join the waitlist, 0 = the waitlist is full, 2 = the event has no waitlist,
     * 3 = the event has started.
     */
    private Map<String, Object> eventSlot(Account a, Content.Court c, PbEvent e) {
        Content.PbEventTemplate t = content().eventTemplate(e.templateId());
        int eventId = state.pbEventId(e);
        List<CourtBooking> booked = eventBookings(eventId);
        List<PbWaitlist> waiting = eventWaitlist(eventId);
        CourtBooking mine = booked.stream().filter(b -> b.CustomerID == a.ID).findFirst().orElse(null);
        PbWaitlist myWait = waiting.stream().filter(w -> w.CustomerID == a.ID).findFirst().orElse(null);
        int left = t.Capacity - booked.size();
        boolean started = !e.start().isAfter(now());
        boolean reservable = mine == null && myWait == null && left > 0 && !started && a.HasCourts && a.isActive();
        int waitlist = started ? 3 : t.WaitlistCapacity == 0 ? 2 : waiting.size() < t.WaitlistCapacity ? 1 : 0;
        String message = mine != null ? "You're registered for " + t.Name
                : myWait != null ? "You're #" + waitPosition(myWait) + " on the waitlist"
                : left > 0 ? t.Name + ": " + left + (left == 1 ? " spot" : " spots") + " left" : t.Name + ": full";
        Map<String, Object> m = slot(e.start(), c, t.Minutes, reservable, mine != null, mine == null ? 0 : mine.ID, message,
                mine != null ? "FFFFFF" : "E3F2FD", Math.max(left, 0));
        m.put("messageColor", "1565C0");
        m.put("courtFee", t.Fee);
        m.put("noCharge", t.NoCharge);
        m.put("eventId", eventId);
        m.put("eventName", t.Name);
        m.put("eventTime", e.start().format(Dates.TIME) + " - " + eventEnd(e).format(Dates.TIME));
        m.put("eventDescription", t.Description);
        m.put("eventlocation", t.Location);
        m.put("Waitlist", waitlist);
        m.put("WaitlistID", myWait == null ? 0 : myWait.ID);
        return m;
    }

    /**
     * Value in: CreateAmenityAppointmentQuery with EventID (0 = a court reservation). Value: the
     * new UpcomingAmenityAppointment. An event place is refused when the event is full (the
     * member may join its waitlist instead).
     */
    Result createPickleballAppointment(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int eventId = intOf(v, "EventID", 0);
        if (eventId > 0) {
            PbEvent e = state.pbEvents.get(eventId);
            if (e == null) {
                return fail("That event is no longer offered.");
            }
            Content.PbEventTemplate t = content().eventTemplate(e.templateId());
            if (!a.HasCourts || !a.isActive()) {
                return fail("Court reservations are not part of your membership.");
            }
            if (!e.start().isAfter(now())) {
                return fail("This event has already started.");
            }
            List<CourtBooking> booked = eventBookings(eventId);
            if (booked.stream().anyMatch(b -> b.CustomerID == a.ID)) {
                return fail("You are already registered for " + t.Name + ".");
            }
            if (booked.size() >= t.Capacity) {
                return fail(club().dynamic("Pickleball_Waitlist_EventFull"));
            }
            for (CourtBooking b : state.courtBookings) {
                if (b.CustomerID == a.ID && !b.Cancelled && Dates.overlap(e.start(), eventEnd(e), b.Start, b.end())) {
                    return fail("You already have a court reserved at " + b.Start.format(Dates.TIME) + " that day.");
                }
            }
            state.pbWaitlist.removeIf(w -> w.EventID == eventId && w.CustomerID == a.ID);
            return ok(amenityAppointment(book(a, content().court(t.AmenitiesID), e.start(), t.Minutes, eventId)));
        }
        Content.Court court = content().court(intOf(v, "AmenityID", 0));
        LocalDateTime start = Dates.lenient(strOf(v, "StartDate"));
        if (court == null || court.AmenityType != 40 || court.ClubID != intOf(v, "ClubID", court.ClubID)) {
            return fail("That is not a pickleball court at this club.");
        }
        if (start == null) {
            return fail("Please choose a time.");
        }
        int minutes = intOf(v, "Duration", PB_BOOKING);
        String problem = bookingProblem(a, court, start, minutes, 0);
        return problem != null ? fail(problem) : ok(amenityAppointment(book(a, court, start, minutes, 0)));
    }

    /** Value in: the event id. Value: PickleballWaitlistAddResponse {ErrorMessage}, "" when added. */
    Result createPickleballWaitlist(Call call) {
        Account a = call.account;
        int eventId = call.valueInt(0);
        PbEvent e = state.pbEvents.get(eventId);
        if (e == null) {
            return waitlistRefusal("That event is no longer offered.");
        }
        Content.PbEventTemplate t = content().eventTemplate(e.templateId());
        List<PbWaitlist> waiting = eventWaitlist(eventId);
        if (!a.HasCourts || !a.isActive()) {
            return waitlistRefusal("Court reservations are not part of your membership.");
        }
        if (!e.start().isAfter(now())) {
            return waitlistRefusal("This event has already started.");
        }
        if (eventBookings(eventId).stream().anyMatch(b -> b.CustomerID == a.ID)) {
            return waitlistRefusal("You are already registered for " + t.Name + ".");
        }
        if (waiting.stream().anyMatch(w -> w.CustomerID == a.ID)) {
            return waitlistRefusal("You are already on the waitlist for " + t.Name + ".");
        }
        if (eventBookings(eventId).size() < t.Capacity) {
            return waitlistRefusal(t.Name + " still has open spots. Reserve one instead.");
        }
        if (t.WaitlistCapacity == 0) {
            return waitlistRefusal(club().dynamic("Pickleball_Waitlist_EventFull_NoWaitlist"));
        }
        if (waiting.size() >= t.WaitlistCapacity) {
            return waitlistRefusal(club().dynamic("Pickleball_Waitlist_WaitlistFull"));
        }
        PbWaitlist w = new PbWaitlist();
        w.ID = state.nextId("pbwait");
        w.CustomerID = a.ID;
        w.EventID = eventId;
        w.Added = now();
        state.pbWaitlist.add(w);
        return ok(obj("ErrorMessage", "", "WaitlistID", w.ID));
    }

    private static Result waitlistRefusal(String message) {
        return Result.fail(message, obj("ErrorMessage", message));
    }

    /** Value in: the member's waitlist id. */
    Result cancelPickleballWaitlist(Call call) {
        int id = call.valueInt(0);
        boolean removed = state.pbWaitlist.removeIf(w -> w.ID == id && w.CustomerID == call.account.ID);
        return removed ? ok(null) : fail("You are not on that waitlist.");
    }

    /** Value in: {AmenititesAppointmentID}. Value: CancelPickleballValidationResponse. */
    Result cancelPickleballValidation(Call call) {
        CourtBooking b = ownBooking(call.account, intOf(call.valueObject(), "AmenititesAppointmentID", 0));
        if (b == null) {
            return fail("That reservation was not found.");
        }
        if (!b.Start.isAfter(now())) {
            return ok(obj("CanCancel", 0, "Message1", "This reservation has already started and can't be cancelled.", "Message2", "",
                    "Action1", "OK", "Action2", ""));
        }
        String what = "your pickleball court";
        String note = "";
        if (b.EventID > 0) {
            Content.PbEventTemplate t = content().eventTemplate(state.pbEvents.get(b.EventID).templateId());
            what = "your place in " + t.Name;
            if (!t.NoCharge && t.Fee > 0 && b.Start.isBefore(now().plusHours(24))) {
                note = "The event starts within 24 hours, so its fee is not refunded.";
            }
        }
        return ok(obj("CanCancel", 1, "Message1", "Cancel " + what + " on " + Dates.shown(b.Start) + "?", "Message2", note,
                "Action1", "Keep Reservation", "Action2", "Cancel Reservation"));
    }
}
