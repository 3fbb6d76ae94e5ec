/*
 * Tracks members' group-class reservations and waitlist places in the shared State lists, and
 * builds each member's view of the timetable from club data. A request's schedule id and ClassTime
 * are mapped to one occurrence, and its bookings and waitlist are found by filtering State on
 * schedule id and start. Reserving runs its checks in order, cancels conflicting bookings when
 * swapping, then reuses or adds a booking. Cancelling marks a booking cancelled, may flag it as a
 * late cancel and calls offerPlace, which turns the first waitlist entry into a pending held
 * place. Confirming the waitlist then turns that held place into a reservation, or cancels it so
 * the place passes on.
 */
package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.ClubData.Occurrence;
import com.garrorex.stubserver.Model.ClassBooking;
import com.garrorex.stubserver.Model.ClassWait;

/**
 * Group classes, from club.db's timetable (ClassSchedule: RESERVE_TYPE_ID, CAPACITY,
 * ROOM_TEMPLATE_ID) and its changes per date (ClassScheduleChange). A class takes reservations
 * up to its capacity from Club.CLASS_BOOKING_WINDOW days ahead until it starts; then members join
 * its waitlist (content.ClassWaitlistLimit places). A cancelled place is held for the first
 * member on the waitlist until they confirm or decline it. Cancelling within the club's cancel
 * window (Dynamic ClassCancelWindow, or SemiPrivatePilateCancelWindow for semi-private classes)
 * is a late cancel, except for the classes of ClassCancelFeeWarningExcludedClassIDs.
 *
 * ReserveClass answers refusals as the app reads them: Success true with ClassReservationID 0,
 * an ErrorID and the reason in Message: -1 full, -3 already reserved, -4 another class at that
 * time (the app then offers to swap, sending IsSwapping), -5 not reservable now, -6 membership
 * not active, -7 another member's barcode, -8 spot not available. -2 is a reservation made by
 * swapping, with a note of the class given up.
 */
final class ClassHandlers extends Handlers {

    static final int FULL = -1;
    static final int SWAPPED = -2;
    static final int ALREADY_RESERVED = -3;
    static final int CONFLICT = -4;
    static final int NOT_RESERVABLE = -5;
    static final int NOT_ACTIVE = -6;
    static final int WRONG_BARCODE = -7;
    static final int SPOT_TAKEN = -8;

    ClassHandlers(State state) {
        super(state);
    }

    // --- occurrences and their places ----------------------------------------------------------

    /**
     * The occurrence a request means: ClassTime is its start, which the app sends in local time
     * or in UTC depending on the screen; either reading that falls on the timetable row counts.
     */
    private Occurrence resolve(int scheduleId, String classTime) {
        for (LocalDateTime t : new LocalDateTime[] { Dates.lenient(classTime), Dates.fromUtc(classTime) }) {
            if (t == null) {
                continue;
            }
            Occurrence o = club().occurrence(scheduleId, t.toLocalDate());
            if (o != null && (o.start().equals(t) || t.toLocalTime().equals(java.time.LocalTime.MIDNIGHT))) {
                return o;
            }
        }
        return null;
    }

    private static boolean same(ClassBooking b, Occurrence o) {
        return b.ScheduleID == o.scheduleId() && b.Start.equals(o.start());
    }

    /** The occurrence's places taken: reservations and places held for the waitlist. */
    private List<ClassBooking> bookings(Occurrence o) {
        List<ClassBooking> list = new ArrayList<>();
        for (ClassBooking b : state.classBookings) {
            if (!b.Cancelled && same(b, o)) {
                list.add(b);
            }
        }
        return list;
    }

    private List<ClassWait> waitlist(Occurrence o) {
        List<ClassWait> list = new ArrayList<>();
        for (ClassWait w : state.classWaitlist) {
            if (w.ScheduleID == o.scheduleId() && w.Start.equals(o.start())) {
                list.add(w);
            }
        }
        return list;
    }

    private ClassBooking ownBooking(Account a, Occurrence o) {
        for (ClassBooking b : bookings(o)) {
            if (b.CustomerID == a.ID) {
                return b;
            }
        }
        return null;
    }

    private ClassWait ownWait(Account a, Occurrence o) {
        for (ClassWait w : waitlist(o)) {
            if (w.CustomerID == a.ID) {
                return w;
            }
        }
        return null;
    }

    private boolean windowOpen(Occurrence o) {
        ClubData.Club c = state.clubInfo(o.clubId());
        int days = c == null ? 7 : c.bookingWindowDays();
        return !o.start().toLocalDate().isAfter(LocalDate.now().plusDays(days));
    }

    private boolean semiPrivate(int classId) {
        return club().dynamicListHas("SemiPrivatePilateIncludedClassIDs", classId);
    }

    /** Minutes before the class within which cancelling is late. */
    private int cancelWindow(Occurrence o) {
        return semiPrivate(o.classId()) ? club().dynamicInt("SemiPrivatePilateCancelWindow", 720)
                : club().dynamicInt("ClassCancelWindow", 120);
    }

    private boolean lateCancel(Occurrence o) {
        return o.start().isBefore(now().plusMinutes(cancelWindow(o)))
                && !club().dynamicListHas("ClassCancelFeeWarningExcludedClassIDs", o.classId());
    }

    /** The lowest spot of the room no one has; 0 when all are taken. */
    private int freeSpot(Occurrence o) {
        List<ClassBooking> taken = bookings(o);
        for (int spot = 1; spot <= o.capacity(); spot++) {
            final int s = spot;
            if (taken.stream().noneMatch(b -> b.SpotID == s)) {
                return spot;
            }
        }
        return 0;
    }

    // --- the schedule --------------------------------------------------------------------------

    /** com.garrorex.api.ClassSchedule of an occurrence, as it stands for the member. */
    private Map<String, Object> schedule(Account a, Occurrence o) {
        List<ClassBooking> taken = bookings(o);
        List<ClassWait> waiting = waitlist(o);
        ClassBooking mine = ownBooking(a, o);
        ClassWait myWait = ownWait(a, o);
        boolean pending = mine != null && mine.Pending;
        int left = o.capacity() - taken.size();
        boolean reservable = o.reserveType() > 0;
        boolean started = !o.start().isAfter(now());
        boolean canReserve = reservable && !o.cancelled() && !started && windowOpen(o) && a.isActive();
        int status = o.cancelled() ? 8 : !reservable ? 4 : started ? 10 : pending ? 7 : mine != null ? 2 : myWait != null ? 5
                : !a.isActive() ? 12 : !windowOpen(o) ? 9 : left > 0 ? 1 : waiting.size() >= content().ClassWaitlistLimit ? 11 : 3;
        String extra = !reservable || o.cancelled() ? ""
                : left > 0 ? left + " of " + o.capacity() + " spots left" : "Full, " + waiting.size() + " on the waitlist";
        return obj("CLASS_SCHEDULES_ID", o.scheduleId(), "ClassReservationID", mine != null && !pending ? mine.ID : 0,
                "PendingClassReservationID", pending ? mine.ID : 0,
                "ClassWaitListID", myWait != null ? myWait.ID : pending ? mine.WaitlistID : 0, "TrainerAppointmentID", 0,
                "AvailableCapacity", Math.max(left, 0), "CancelDate", Dates.format(o.start().minusMinutes(cancelWindow(o))),
                "IsCanReserve", canReserve, "IsClassCanceled", o.cancelled(), "IsDisplayStatus", true,
                "IsOnWaitList", myWait != null || pending, "IsPending", pending, "StatusID", status,
                "ScheduleStatus", club().classStatus(status), "ExtraInfo", extra,
                "RoomTemplateID", o.reserveType() == 2 ? o.roomTemplateId() : 0,
                "BookedSpotID", mine == null ? 0 : mine.SpotID, "SpotDisplayNumber", mine == null || mine.SpotID == 0 ? "" : "" + mine.SpotID,
                "SubstituteClassId", o.substituteClassId(), "SubstituteInstructorId", o.substituteInstructorId(),
                "SubstituteInstructorName", o.substituteInstructor(), "aerobicClass", null);
    }

    /** Value in: ClassScheduleRequest {ClubID, StartDate}. Value: ClassSchedule of the club's classes that day. */
    Result getClassesByClubByCustomer(Call call) {
        JsonObject v = call.valueObject();
        LocalDateTime day = Dates.lenient(strOf(v, "StartDate"));
        int clubId = intOf(v, "ClubID", 0);
        if (day == null || !state.clubExists(clubId)) {
            return fail("Please choose a club and a date.");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Occurrence o : club().occurrences(clubId, day.toLocalDate())) {
            list.add(schedule(call.account, o));
        }
        return ok(list);
    }

    /**
     * Value in: MultiClubsClassScheduleRequest {ClubIDs, ClassIDs, UICategoryIDs (comma lists;
     * empty = all), StartDate}. Value: ClassSchedule of those clubs' classes that day, by time.
     */
    Result getClassesByMultiClubsByCustomer(Call call) {
        JsonObject v = call.valueObject();
        LocalDateTime day = Dates.lenient(strOf(v, "StartDate"));
        if (day == null) {
            return fail("Please choose a date.");
        }
        List<Integer> classIds = ids(strOf(v, "ClassIDs"));
        List<Integer> categories = ids(strOf(v, "UICategoryIDs"));
        List<Occurrence> all = new ArrayList<>();
        for (int clubId : ids(strOf(v, "ClubIDs"))) {
            for (Occurrence o : club().occurrences(clubId, day.toLocalDate())) {
                if ((classIds.isEmpty() || classIds.contains(o.classId())) && (categories.isEmpty() || categories.contains(o.categoryId()))) {
                    all.add(o);
                }
            }
        }
        all.sort(Comparator.comparing(Occurrence::start).thenComparing(Occurrence::clubId));
        List<Map<String, Object>> list = new ArrayList<>();
        all.forEach(o -> list.add(schedule(call.account, o)));
        return ok(list);
    }

    private static List<Integer> ids(String commaList) {
        List<Integer> list = new ArrayList<>();
        for (String part : commaList.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return list;
    }

    // --- reservations --------------------------------------------------------------------------

    /** com.garrorex.api.ClassReservation of an occurrence (booking null: none); dates with their offset. */
    private Map<String, Object> reservation(Occurrence o, ClassBooking b, boolean waitlisted, int id, int errorId) {
        return obj("ClassReservationID", id, "ClassSchedulesID", o.scheduleId(), "ClassID", o.taughtClassId(),
                "ClassName", o.taughtClassName(), "ClubID", o.clubId(), "ReserveDate", Dates.offset(o.start()),
                "ReserveClubDate", Dates.offset(o.start()), "IsCancelledClass", o.cancelled(), "InstructorID", o.teacherId(),
                "InstructorName", o.teacher(), "TrainingAppointmentID", 0, "BookedSpotID", b == null ? 0 : b.SpotID,
                "SpotDisplayNumber", b == null || b.SpotID == 0 ? "" : "" + b.SpotID, "IsWaitList", waitlisted, "ErrorID", errorId);
    }

    private Result refusal(Occurrence o, int errorId, String message) {
        return Result.ok(reservation(o, null, false, 0, errorId), message);
    }

    /** Value in: ReservationClassRequest. Value: ClassReservation (see the class comment for refusals). */
    Result reserveClass(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        Occurrence o = resolve(intOf(v, "ClassSchedulesID", 0), strOf(v, "ClassTime"));
        if (o == null) {
            return fail("That class was not found on the schedule.");
        }
        String barcode = strOf(v, "Barcode").trim();
        if (!barcode.isEmpty() && !barcode.equalsIgnoreCase(a.KeyTag)) {
            return refusal(o, WRONG_BARCODE, "This barcode belongs to another membership.");
        }
        if (!a.isActive()) {
            return refusal(o, NOT_ACTIVE, "Your membership is " + a.Status.toLowerCase() + ". Please see the front desk.");
        }
        if (o.reserveType() == 0) {
            return refusal(o, NOT_RESERVABLE, o.className() + " does not take reservations. Just drop in!");
        }
        if (o.cancelled()) {
            return refusal(o, NOT_RESERVABLE, "This " + o.className() + " class has been cancelled.");
        }
        if (!o.start().isAfter(now())) {
            return refusal(o, NOT_RESERVABLE, "This class has already started.");
        }
        if (!windowOpen(o)) {
            ClubData.Club c = state.clubInfo(o.clubId());
            return refusal(o, NOT_RESERVABLE, "Reservations for this class open "
                    + o.start().toLocalDate().minusDays(c == null ? 7 : c.bookingWindowDays()).format(Dates.US_DATE) + ".");
        }
        ClassBooking existing = ownBooking(a, o);
        if (existing != null && !existing.Pending) {
            return refusal(o, ALREADY_RESERVED, "You are already reserved for this " + o.className() + " class.");
        }
        List<ClassBooking> conflicts = new ArrayList<>();
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && !b.Cancelled && !b.Pending && !same(b, o) && Dates.overlap(o.start(), o.end(), b.Start, b.End)) {
                conflicts.add(b);
            }
        }
        if (!conflicts.isEmpty() && !boolOf(v, "IsSwapping")) {
            ClassBooking c = conflicts.get(0);
            return refusal(o, CONFLICT, "You are reserved for " + className(c) + " at " + state.clubName(c.ClubID) + " at "
                    + c.Start.format(Dates.TIME) + ". Would you like to cancel it and reserve " + o.className() + " at "
                    + state.clubName(o.clubId()) + " instead?");
        }
        if (existing == null && bookings(o).size() >= o.capacity()) {
            return refusal(o, FULL, "This " + o.className() + " class is full. Join the waitlist and we will let you know if a spot opens.");
        }
        int spot = intOf(v, "BookedSpotID", 0);
        if (o.reserveType() == 2) {
            if (spot == 0) {
                spot = existing != null && existing.SpotID > 0 ? existing.SpotID : freeSpot(o);
            } else if (spot < 1 || spot > o.capacity()) {
                return refusal(o, SPOT_TAKEN, "That spot is not in this room.");
            } else {
                final int s = spot;
                if (bookings(o).stream().anyMatch(b -> b.SpotID == s && b.CustomerID != a.ID)) {
                    return refusal(o, SPOT_TAKEN, "Spot " + spot + " was just taken. Please pick another.");
                }
            }
        } else {
            spot = 0;
        }
        StringBuilder swapped = new StringBuilder();
        for (ClassBooking c : conflicts) {
            cancel(c);
            swapped.append(swapped.length() > 0 ? ", " : "").append(className(c));
        }
        ClassBooking b = existing;
        if (b == null) {
            b = new ClassBooking();
            b.ID = state.nextId("class");
            b.CustomerID = a.ID;
            b.ScheduleID = o.scheduleId();
            b.ClubID = o.clubId();
            b.ClassID = o.taughtClassId();
            b.Start = o.start();
            b.End = o.end();
            state.classBookings.add(b);
        }
        b.Pending = false;
        b.SpotID = spot;
        b.Booked = now();
        b.Modified = Instant.now();
        state.classWaitlist.removeIf(w -> w.CustomerID == a.ID && w.ScheduleID == o.scheduleId() && w.Start.equals(o.start()));
        if (swapped.length() > 0) {
            return Result.ok(reservation(o, b, false, b.ID, SWAPPED), "Your reservation for " + swapped + " was cancelled.");
        }
        return ok(reservation(o, b, false, b.ID, 0));
    }

    private String className(ClassBooking b) {
        Occurrence o = club().occurrence(b.ScheduleID, b.Start.toLocalDate());
        return o == null ? "your class" : o.taughtClassName();
    }

    /** Cancels a booking and offers its place to the first member on the class's waitlist. */
    private void cancel(ClassBooking b) {
        Occurrence o = club().occurrence(b.ScheduleID, b.Start.toLocalDate());
        b.Cancelled = true;
        b.Modified = Instant.now();
        if (o != null && !b.Pending) {
            b.LateCancel = lateCancel(o);
        }
        if (o != null && o.start().isAfter(now())) {
            offerPlace(o, b.SpotID);
        }
    }

    /** Holds a free place for the first member on the waitlist, and tells them. */
    private void offerPlace(Occurrence o, int spot) {
        List<ClassWait> waiting = waitlist(o);
        if (waiting.isEmpty() || bookings(o).size() >= o.capacity()) {
            return;
        }
        ClassWait w = waiting.get(0);
        state.classWaitlist.remove(w);
        ClassBooking hold = new ClassBooking();
        hold.ID = state.nextId("class");
        hold.CustomerID = w.CustomerID;
        hold.ScheduleID = o.scheduleId();
        hold.ClubID = o.clubId();
        hold.ClassID = o.taughtClassId();
        hold.Start = o.start();
        hold.End = o.end();
        hold.SpotID = o.reserveType() == 2 ? (spot > 0 ? spot : freeSpot(o)) : 0;
        hold.Pending = true;
        hold.WaitlistID = w.ID;
        hold.Booked = now();
        hold.Modified = Instant.now();
        state.classBookings.add(hold);
        notify(w.CustomerID, "A spot opened in " + o.taughtClassName(), "Confirm your spot in " + o.taughtClassName() + " on "
                + Dates.shown(o.start()) + ".", "A spot opened up in " + o.taughtClassName() + " at " + state.clubName(o.clubId())
                + " on " + Dates.shown(o.start()) + ". Open the class schedule to confirm it or let it go to the next member.");
    }

    /**
     * Value: the member's upcoming class reservations, plus their waitlist places (IsWaitList,
     * with the waitlist id as ClassReservationID, as the app keys them).
     */
    Result getClassReservations(Call call) {
        Account a = call.account;
        List<Object[]> rows = new ArrayList<>();
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && !b.Cancelled && b.End.isAfter(now())) {
                Occurrence o = club().occurrence(b.ScheduleID, b.Start.toLocalDate());
                if (o != null) {
                    rows.add(new Object[] { b.Start, reservation(o, b, b.Pending, b.Pending ? b.WaitlistID : b.ID, 0) });
                }
            }
        }
        for (ClassWait w : state.classWaitlist) {
            if (w.CustomerID == a.ID && w.Start.isAfter(now())) {
                Occurrence o = club().occurrence(w.ScheduleID, w.Start.toLocalDate());
                if (o != null) {
                    rows.add(new Object[] { w.Start, reservation(o, null, true, w.ID, 0) });
                }
            }
        }
        rows.sort(Comparator.comparing(r -> (LocalDateTime) r[0]));
        List<Object> list = new ArrayList<>();
        rows.forEach(r -> list.add(r[1]));
        return ok(list);
    }

    /** Value in: {ClassReservationID}. */
    Result cancelClassReservation(Call call) {
        return cancelReservation(call);
    }

    /** Value in: ClassReservationCancelRequest {ClassReservationID, ModifiedBy, CancelReasonID, ChangeSourceID, ...}. */
    Result cancelFutureClassReservation(Call call) {
        return cancelReservation(call);
    }

    /**
     * Cancels a reservation before the class starts. Message: the club's late-cancel notice when
     * it is a late cancel, else "".
     */
    private Result cancelReservation(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int id = intOf(v, "ClassReservationID", 0);
        int modifiedBy = intOf(v, "ModifiedBy", 0);
        if (modifiedBy != 0 && modifiedBy != a.ID) {
            return fail("You can only cancel your own reservations.");
        }
        ClassBooking b = null;
        for (ClassBooking x : state.classBookings) {
            if (x.ID == id && x.CustomerID == a.ID && !x.Cancelled && !x.Pending) {
                b = x;
            }
        }
        if (b == null) {
            return fail("That reservation was not found.");
        }
        if (!b.Start.isAfter(now())) {
            return fail("This class has already started and can't be cancelled.");
        }
        cancel(b);
        String note = !b.LateCancel ? "" : semiPrivate(b.ClassID) ? club().dynamic("SemiPrivatePilateCancelFeeMessage")
                : club().dynamic("ClassCancelFeeWarning");
        return Result.ok(null, note);
    }

    /** Value in: {ClassSchedulesID, ClassTime}. Value: ClassWaitlistResponse {WaitlistID}. */
    Result createClassWaitlist(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        Occurrence o = resolve(intOf(v, "ClassSchedulesID", 0), strOf(v, "ClassTime"));
        if (o == null) {
            return fail("That class was not found on the schedule.");
        }
        if (!a.isActive()) {
            return fail("Your membership is " + a.Status.toLowerCase() + ". Please see the front desk.");
        }
        if (o.reserveType() == 0 || o.cancelled() || !o.start().isAfter(now())) {
            return fail("This class has no waitlist.");
        }
        if (ownBooking(a, o) != null) {
            return fail("You are already reserved for this class.");
        }
        if (ownWait(a, o) != null) {
            return fail("You are already on the waitlist for this class.");
        }
        if (bookings(o).size() < o.capacity()) {
            return fail("This class still has open spots. Reserve one instead.");
        }
        if (waitlist(o).size() >= content().ClassWaitlistLimit) {
            return fail("The waitlist for this class is full.");
        }
        ClassWait w = new ClassWait();
        w.ID = state.nextId("classwait");
        w.CustomerID = a.ID;
        w.ScheduleID = o.scheduleId();
        w.ClubID = o.clubId();
        w.ClassID = o.taughtClassId();
        w.Start = o.start();
        w.Added = now();
        state.classWaitlist.add(w);
        return ok(obj("WaitlistID", w.ID));
    }

    /**
     * Value in: ClassWaitlistConfirmRequest {ClassSchedulesID, ClassTime, WaitlistID, Interested,
     * BookedSpotID}. Interested: takes the place held for the member (or a free one) and answers
     * the ClassReservation; not interested: leaves the waitlist, passing a held place on.
     */
    Result updateClassWaitlistForConfirmation(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int waitlistId = intOf(v, "WaitlistID", 0);
        Occurrence o = resolve(intOf(v, "ClassSchedulesID", 0), strOf(v, "ClassTime"));
        ClassBooking hold = null;
        ClassWait wait = null;
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && b.Pending && !b.Cancelled && (b.WaitlistID == waitlistId || (o != null && same(b, o)))) {
                hold = b;
            }
        }
        for (ClassWait w : state.classWaitlist) {
            if (w.CustomerID == a.ID && (w.ID == waitlistId || (o != null && w.ScheduleID == o.scheduleId() && w.Start.equals(o.start())))) {
                wait = w;
            }
        }
        if (hold == null && wait == null) {
            return fail("You are not on the waitlist for this class.");
        }
        if (o == null) {
            o = hold != null ? club().occurrence(hold.ScheduleID, hold.Start.toLocalDate()) : club().occurrence(wait.ScheduleID, wait.Start.toLocalDate());
        }
        if (!boolOf(v, "Interested")) {
            if (hold != null) {
                cancel(hold);
            }
            if (wait != null) {
                state.classWaitlist.remove(wait);
            }
            return ok(reservation(o, null, false, 0, 0));
        }
        if (!o.start().isAfter(now())) {
            return fail("This class has already started.");
        }
        if (hold == null) {
            if (bookings(o).size() >= o.capacity()) {
                return Result.ok(reservation(o, null, true, wait.ID, FULL), "No spot has opened yet. You are #"
                        + (waitlist(o).indexOf(wait) + 1) + " on the waitlist.");
            }
            state.classWaitlist.remove(wait);
            hold = new ClassBooking();
            hold.ID = state.nextId("class");
            hold.CustomerID = a.ID;
            hold.ScheduleID = o.scheduleId();
            hold.ClubID = o.clubId();
            hold.ClassID = o.taughtClassId();
            hold.Start = o.start();
            hold.End = o.end();
            hold.SpotID = o.reserveType() == 2 ? freeSpot(o) : 0;
            hold.WaitlistID = wait.ID;
            state.classBookings.add(hold);
        }
        int spot = intOf(v, "BookedSpotID", 0);
        if (o.reserveType() == 2 && spot > 0 && spot <= o.capacity() && spot != hold.SpotID) {
            final int s = spot;
            if (bookings(o).stream().noneMatch(b -> b.SpotID == s)) {
                hold.SpotID = spot;
            }
        }
        hold.Pending = false;
        hold.Booked = now();
        hold.Modified = Instant.now();
        return ok(reservation(o, hold, false, hold.ID, 0));
    }

    /**
     * Value in: {ClassSchedulesID, ClassTime}. Value: SpotBookingRoomData: the studio's layout
     * (content.json Rooms), the instructor's place and one item per spot, taken spots not
     * available and the member's own selected.
     */
    Result getSpotBookingRoomData(Call call) {
        JsonObject v = call.valueObject();
        Occurrence o = resolve(intOf(v, "ClassSchedulesID", 0), strOf(v, "ClassTime"));
        if (o == null) {
            return fail("That class was not found on the schedule.");
        }
        Content.Room room = content().room(o.roomTemplateId());
        if (o.reserveType() != 2 || room == null) {
            return fail("This class does not book spots.");
        }
        int size = 60;
        int gap = 20;
        int margin = 20;
        int width = margin * 2 + room.Columns * size + (room.Columns - 1) * gap;
        int rows = (o.capacity() + room.Columns - 1) / room.Columns;
        int height = margin * 2 + (size + gap) + rows * size + (rows - 1) * gap;
        List<ClassBooking> taken = bookings(o);
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(obj("Id", 0, "ImageId", 0, "ImageName", "instructor", "Text", "Instructor", "X", (width - size * 2) / 2, "Y", margin,
                "Width", size * 2, "Height", size, "Selected", false, "Available", false, "Selectable", false));
        for (int spot = 1; spot <= o.capacity(); spot++) {
            final int s = spot;
            ClassBooking holder = taken.stream().filter(b -> b.SpotID == s).findFirst().orElse(null);
            boolean mine = holder != null && holder.CustomerID == call.account.ID;
            int col = (spot - 1) % room.Columns;
            int row = (spot - 1) / room.Columns;
            items.add(obj("Id", spot, "ImageId", room.RoomId, "ImageName", room.ImageName, "Text", Integer.toString(spot),
                    "X", margin + col * (size + gap), "Y", margin + size + gap + row * (size + gap), "Width", size, "Height", size,
                    "Selected", mine, "Available", holder == null || mine, "Selectable", true));
        }
        return ok(obj("RoomLayout", obj("RoomId", room.RoomId, "RoomName", room.RoomName, "RoomWidth", width, "RoomHeight", height,
                "TopMargin", margin, "LeftMargin", margin, "BottomMargin", margin, "RightMargin", margin, "BorderWidth", 2,
                "BorderColor", "455A64", "SelectedColor", "2E7D32", "AvailableColor", "1976D2", "UnavailableColor", "BDBDBD",
                "NonselectableColor", "FFB300"), "Items", items));
    }
}
