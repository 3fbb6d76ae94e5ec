package com.garrorex.stubserver;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.Model.CourtBooking;
import com.garrorex.stubserver.Model.PtAppointment;
import com.garrorex.stubserver.Model.PtSlot;

/**
 * Personal trainers and their sessions. A trainer's open times come from their weekly hours in
 * content.json less the sessions booked with them; each time is offered once, for 60 minutes when
 * the trainer is free that long, else for 30 (Durration, the slot's minutes, which the app's
 * session filters read), from content.PTMinHoursAhead hours ahead on. Booking uses a session of
 * the member's package; cancelling at least that many hours ahead gives it back.
 */
final class TrainingHandlers extends Handlers {

    private static final int DAYS_OFFERED = 14;

    TrainingHandlers(State state) {
        super(state);
    }

    // --- trainers ----------------------------------------------------------------------------

    private List<Content.Trainer> trainersAt(int clubId) {
        List<Content.Trainer> list = new ArrayList<>();
        for (Content.Trainer t : content().Trainers) {
            if (t.ClubIDs.contains(clubId)) {
                list.add(t);
            }
        }
        return list;
    }

    /** com.garrorex.api.TrainerBio, or TrainerBioWithPhoto with a placeholder photo. */
    private static Map<String, Object> bio(Content.Trainer t, boolean withPhoto) {
        Map<String, Object> m = obj("Certificates", t.Certificates, "EmployeeID", t.EmployeeID, "Hobbies", t.Hobbies,
                "Name", t.Name, "Title", t.Title);
        if (withPhoto) {
            m.put("Photo", Png.forId(t.EmployeeID, 120, 120));
        }
        return m;
    }

    private static List<Map<String, Object>> bios(List<Content.Trainer> trainers, boolean withPhoto) {
        List<Map<String, Object>> list = new ArrayList<>();
        trainers.forEach(t -> list.add(bio(t, withPhoto)));
        return list;
    }

    /** Value in: the club id. Value: TrainerBio of the club's trainers. */
    Result getClubTrainerBios(Call call) {
        return ok(bios(trainersAt(call.valueInt(0)), false));
    }

    Result getClubTrainerBiosWithPhoto(Call call) {
        return ok(bios(trainersAt(call.valueInt(0)), true));
    }

    /** Value in: {ClubID, AppointmentDate} (or the club id alone). Value: the trainers with open times from that date. */
    Result getScheduledTrainerBios(Call call) {
        return ok(bios(scheduledTrainers(call), false));
    }

    Result getScheduledTrainerBiosWithPhoto(Call call) {
        return ok(bios(scheduledTrainers(call), true));
    }

    private List<Content.Trainer> scheduledTrainers(Call call) {
        int clubId = intValue(call, "ClubID");
        LocalDateTime from = call.value.isJsonObject() ? Dates.lenient(strOf(call.valueObject(), "AppointmentDate")) : null;
        LocalDate first = from == null || from.toLocalDate().isBefore(LocalDate.now()) ? LocalDate.now() : from.toLocalDate();
        List<Content.Trainer> list = new ArrayList<>();
        for (Content.Trainer t : trainersAt(clubId)) {
            if (!openTimes(t, clubId, first, DAYS_OFFERED).isEmpty()) {
                list.add(t);
            }
        }
        return list;
    }

    /** Value in: the trainer's id (text). Value: {Photo}. */
    Result getPersonalTrainerPhoto(Call call) {
        Content.Trainer t = content().trainer(call.valueInt(0));
        return t == null ? fail("Unknown trainer " + call.valueString() + ".") : ok(obj("Photo", Png.forId(t.EmployeeID, 120, 120)));
    }

    /** Value in: an employee id: a personal trainer or a class instructor. Value: {Photo}. */
    Result getEmployeePhoto(Call call) {
        int id = call.valueInt(0);
        if (content().trainer(id) == null && !club().instructorExists(id)) {
            return fail("Unknown employee " + id + ".");
        }
        return ok(obj("Photo", Png.forId(id, 120, 120)));
    }

    // --- open times --------------------------------------------------------------------------

    /** The trainer's open times at the club over days from first, bookable now (far enough ahead). */
    private List<PtSlot> openTimes(Content.Trainer t, int clubId, LocalDate first, int days) {
        LocalDateTime earliest = now().plusHours(content().PTMinHoursAhead);
        List<PtSlot> list = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            LocalDate date = first.plusDays(d);
            for (Content.Hours h : t.Hours) {
                if (h.ClubID != clubId || !h.Days.contains(Dates.dayId(date))) {
                    continue;
                }
                LocalDateTime end = date.atTime(LocalTime.parse(h.End));
                for (LocalDateTime s = date.atTime(LocalTime.parse(h.Start)); !s.plusMinutes(60).isAfter(end); s = s.plusMinutes(60)) {
                    if (s.isBefore(earliest)) {
                        continue;
                    }
                    for (int minutes : new int[] { 60, 30 }) {
                        if (trainerFree(t.EmployeeID, s, s.plusMinutes(minutes))) {
                            list.add(new PtSlot(t.EmployeeID, clubId, s, minutes));
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    private boolean trainerFree(int trainerId, LocalDateTime start, LocalDateTime end) {
        for (PtAppointment p : state.ptAppointments) {
            if (p.TrainerID == trainerId && !p.Cancelled && Dates.overlap(start, end, p.Start, p.end())) {
                return false;
            }
        }
        return true;
    }

    /** com.garrorex.api.TrainingSchedule; StartDateTime with milliseconds, as the app parses it. */
    private Map<String, Object> schedule(PtSlot s) {
        Content.Trainer t = content().trainer(s.trainerId());
        return obj("ProposedScheduleID", state.ptSlotId(s), "Trainer", obj("ID", t.EmployeeID, "Name", t.Name),
                "Club", obj("ID", s.clubId(), "Description", state.clubDescription(s.clubId())),
                "StartDateTime", Dates.ms(s.start()), "SlotAvailable", true, "Durration", s.minutes());
    }

    /** Value in: {ClubID, AppointmentDate}. Value: the open times of the club's trainers that day. */
    Result getTrainingSchedule(Call call) {
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubID", 0);
        LocalDateTime day = Dates.lenient(strOf(v, "AppointmentDate"));
        if (!state.clubExists(clubId) || day == null) {
            return fail("Please choose a club and a date.");
        }
        List<PtSlot> slots = new ArrayList<>();
        for (Content.Trainer t : trainersAt(clubId)) {
            slots.addAll(openTimes(t, clubId, day.toLocalDate(), 1));
        }
        slots.sort(Comparator.comparing(PtSlot::start).thenComparing(PtSlot::trainerId));
        List<Map<String, Object>> list = new ArrayList<>();
        slots.forEach(s -> list.add(schedule(s)));
        return ok(list);
    }

    /** Value in: {ClubID, DexRowID (the trainer)}. Value: the trainer's open times over the next two weeks. */
    Result getTrainerAvailability(Call call) {
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubID", 0);
        Content.Trainer t = content().trainer(intOf(v, "DexRowID", 0));
        if (t == null || !t.ClubIDs.contains(clubId)) {
            return fail("That trainer does not work at this club.");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        openTimes(t, clubId, LocalDate.now(), DAYS_OFFERED).forEach(s -> list.add(schedule(s)));
        return ok(list);
    }

    // --- sessions ----------------------------------------------------------------------------

    /** com.garrorex.api.TrainingAppointment; times with milliseconds. */
    Map<String, Object> appointment(PtAppointment p) {
        Content.Trainer t = content().trainer(p.TrainerID);
        return obj("ID", p.ID, "TrainingCustomerID", p.CustomerID, "FitnessCustomerID", p.CustomerID, "Consumed", p.end().isBefore(now()),
                "StartDateTime", Dates.ms(p.Start), "EndDateTime", Dates.ms(p.end()), "Durration", p.Minutes,
                "Trainer", obj("ID", p.TrainerID, "Name", t == null ? "" : t.Name),
                "Club", obj("ID", p.ClubID, "Description", state.clubDescription(p.ClubID)));
    }

    /**
     * Value in: TrainingAppointmentRequest (ProposedScheduleID, StartDateTime, Duration 60 or
     * 30, ClubID). Value: [TrainingAppointment]. Refused without personal training in the
     * membership, without a session of that length left, past the weekly limit, or when the time
     * is not an offered one, is too soon, or is taken.
     */
    Result createTrainingAppointment(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        PtSlot slot = state.ptSlots.get(intOf(v, "ProposedScheduleID", 0));
        int minutes = intOf(v, "Duration", 0);
        LocalDateTime start = Dates.lenient(strOf(v, "StartDateTime"));
        if (!a.HasTraining || !a.isActive()) {
            return fail("Personal training is not part of your membership.");
        }
        if (slot == null || (start != null && !start.equals(slot.start())) || slot.clubId() != intOf(v, "ClubID", slot.clubId())) {
            return fail("That time is no longer offered. Please pick another.");
        }
        if (minutes != 60 && minutes != 30) {
            return fail("Sessions are 30 or 60 minutes.");
        }
        if (minutes > slot.minutes()) {
            return fail("That time is open for a 30-minute session only.");
        }
        if (slot.start().isBefore(now().plusHours(content().PTMinHoursAhead))) {
            return fail("Sessions must be booked at least " + content().PTMinHoursAhead + " hours ahead.");
        }
        if (!a.HasUnlimitedTraining && (minutes == 60 ? a.Total60MinSessions : a.Total30MinSessions) <= 0) {
            return fail("You have no " + minutes + "-minute sessions left. Please see the front desk to renew your package.");
        }
        if (a.PTWeeklyLimited > 0) {
            LocalDate monday = slot.start().toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            long inWeek = state.ptAppointments.stream().filter(p -> p.CustomerID == a.ID && !p.Cancelled
                    && !p.Start.toLocalDate().isBefore(monday) && p.Start.toLocalDate().isBefore(monday.plusDays(7))).count();
            if (inWeek >= a.PTWeeklyLimited) {
                return fail(club().dynamic("PTWeeklyLimitedBookingMessage"));
            }
        }
        LocalDateTime end = slot.start().plusMinutes(minutes);
        Content.Trainer trainer = content().trainer(slot.trainerId());
        if (!trainerFree(slot.trainerId(), slot.start(), end)) {
            return fail(trainer.Name + " is no longer available at that time.");
        }
        for (PtAppointment p : state.ptAppointments) {
            if (p.CustomerID == a.ID && !p.Cancelled && Dates.overlap(slot.start(), end, p.Start, p.end())) {
                return fail("You already have a session at " + p.Start.format(Dates.TIME) + " that day.");
            }
        }
        PtAppointment p = new PtAppointment();
        p.ID = state.nextId("pt");
        p.CustomerID = a.ID;
        p.TrainerID = slot.trainerId();
        p.ClubID = slot.clubId();
        p.Start = slot.start();
        p.Minutes = minutes;
        p.Booked = now();
        p.Modified = Instant.now();
        state.ptAppointments.add(p);
        if (!a.HasUnlimitedTraining) {
            if (minutes == 60) {
                a.Total60MinSessions--;
            } else {
                a.Total30MinSessions--;
            }
        }
        return ok(List.of(appointment(p)));
    }

    private PtAppointment ownAppointment(Account a, int id) {
        for (PtAppointment p : state.ptAppointments) {
            if (p.ID == id && p.CustomerID == a.ID && !p.Cancelled) {
                return p;
            }
        }
        return null;
    }

    private boolean late(PtAppointment p) {
        return p.Start.isBefore(now().plusHours(content().PTMinHoursAhead));
    }

    /**
     * Value in: TrainingAppointmentRequest.AppointmentID. Cancels a session not yet started;
     * the session goes back to the package unless it starts within content.PTMinHoursAhead hours.
     */
    Result cancelTrainingAppointment(Call call) {
        Account a = call.account;
        PtAppointment p = ownAppointment(a, intOf(call.valueObject(), "AppointmentID", 0));
        if (p == null) {
            return fail("That session was not found.");
        }
        if (!p.Start.isAfter(now())) {
            return fail("This session has already started and can't be cancelled.");
        }
        p.Cancelled = true;
        p.LateCancel = late(p);
        p.Modified = Instant.now();
        if (!p.LateCancel && !a.HasUnlimitedTraining) {
            if (p.Minutes == 60) {
                a.Total60MinSessions++;
            } else {
                a.Total30MinSessions++;
            }
        }
        return Result.ok(appointment(p), p.LateCancel ? "Your session was cancelled less than " + content().PTMinHoursAhead
                + " hours ahead and has been charged to your package." : "");
    }

    /** Value in: {AppointmentID}. Value: CancelAppointmentValidationResponse (the confirmation the app shows). */
    Result cancelAppointmentValidation(Call call) {
        PtAppointment p = ownAppointment(call.account, intOf(call.valueObject(), "AppointmentID", 0));
        if (p == null) {
            return fail("That session was not found.");
        }
        Content.Trainer t = content().trainer(p.TrainerID);
        if (!p.Start.isAfter(now())) {
            return ok(obj("CanCancel", 0, "Message1", "This session has already started and can't be cancelled.", "Message2", "",
                    "Action1", "OK", "Action2", ""));
        }
        return ok(obj("CanCancel", 1, "Message1", "Cancel your session with " + (t == null ? "your trainer" : t.Name) + " on "
                + Dates.shown(p.Start) + "?", "Message2", late(p) ? "It starts in less than " + content().PTMinHoursAhead
                + " hours, so the session will be charged to your package." : "",
                "Action1", "Keep Session", "Action2", "Cancel Session"));
    }

    private List<Map<String, Object>> upcomingSessions(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        state.ptAppointments.stream().filter(p -> p.CustomerID == a.ID && !p.Cancelled && p.end().isAfter(now()))
                .sorted(Comparator.comparing(p -> p.Start)).forEach(p -> list.add(appointment(p)));
        return list;
    }

    /** Value: the member's sessions not yet over (TrainingAppointment). */
    Result getScheduledAppointments(Call call) {
        return ok(upcomingSessions(call.account));
    }

    /** Value: {AmenityAppointments (courts), TrainingAppointments}, both not yet over. */
    Result getUpcomingAppointments(Call call) {
        Account a = call.account;
        List<Map<String, Object>> courts = new ArrayList<>();
        state.courtBookings.stream().filter(b -> b.CustomerID == a.ID && !b.Cancelled && b.end().isAfter(now()))
                .sorted(Comparator.comparing((CourtBooking b) -> b.Start)).forEach(b -> courts.add(amenityAppointment(b)));
        return ok(obj("AmenityAppointments", courts, "TrainingAppointments", upcomingSessions(a)));
    }

    /** Value: TrainingHistory of the member's past sessions, newest first. */
    Result getTrainingHistory(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        state.ptAppointments.stream().filter(p -> p.CustomerID == call.account.ID && !p.Cancelled && p.end().isBefore(now()))
                .sorted(Comparator.comparing((PtAppointment p) -> p.Start).reversed())
                .forEach(p -> {
                    Map<String, Object> m = appointment(p);
                    list.add(obj("StartDateTime", m.get("StartDateTime"), "Trainer", m.get("Trainer"), "Club", m.get("Club")));
                });
        return ok(list);
    }

    /** Value: the sessions left in the member's package. */
    Result getTrainingSummary(Call call) {
        return ok(obj("Total30MinuteSessions", call.account.Total30MinSessions, "Total60MinuteSessions", call.account.Total60MinSessions));
    }
}
