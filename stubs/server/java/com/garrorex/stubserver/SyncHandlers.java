package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.Model.CalendarEntry;
import com.garrorex.stubserver.Model.CalendarMark;
import com.garrorex.stubserver.Model.CheckIn;
import com.garrorex.stubserver.Model.ClassBooking;
import com.garrorex.stubserver.Model.JournalRow;
import com.garrorex.stubserver.Model.PtAppointment;

/**
 * The workout calendar (the member's own workouts, classes, personal training and club visits,
 * with the notes and hiding the app sends), the personal training calendar of the workout
 * journal, and the journal itself: workouts, their activities, sets and responses, and the
 * questionnaire answers, kept per member as uploaded.
 */
final class SyncHandlers extends Handlers {

    /** Calendar source tables: the item's kind, as SourceTableId (0 for the member's own, as the app stores them). */
    static final int OWN = 0;
    static final int CLASS = 2;
    static final int TRAINING = 3;
    static final int VISIT = 4;

    SyncHandlers(State state) {
        super(state);
    }

    // --- workout calendar ----------------------------------------------------------------------

    /** One calendar item before the member's notes and hiding. */
    private record Item(int sourceId, int table, int eventType, int clubId, LocalDateTime start, LocalDateTime end,
            int classScheduleId, int instructorId, String instructor, String notes, boolean removed, Instant modified) {
    }

    private List<Item> items(Account a) {
        List<Item> list = new ArrayList<>();
        for (CalendarEntry e : state.calendarEntries) {
            if (e.CustomerID == a.ID) {
                list.add(new Item(e.ID, OWN, e.EventTypeID, e.ClubID, e.Start, e.End, e.ClassSchedulesID, e.InstructorID, "", e.Notes, false,
                        e.Modified));
            }
        }
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && !b.Pending) {
                ClubData.Occurrence o = club().occurrence(b.ScheduleID, b.Start.toLocalDate());
                list.add(new Item(b.ID, CLASS, CLASS, b.ClubID, b.Start, b.End, b.ScheduleID, o == null ? 0 : o.teacherId(),
                        o == null ? "" : o.teacher(), o == null ? "" : o.taughtClassName(), b.Cancelled, b.Modified));
            }
        }
        for (PtAppointment p : state.ptAppointments) {
            if (p.CustomerID == a.ID) {
                Content.Trainer t = content().trainer(p.TrainerID);
                list.add(new Item(p.ID, TRAINING, TRAINING, p.ClubID, p.Start, p.end(), 0, p.TrainerID, t == null ? "" : t.Name, "",
                        p.Cancelled, p.Modified));
            }
        }
        for (CheckIn c : state.checkIns) {
            if (c.CustomerID == a.ID) {
                list.add(new Item(c.CheckLogID, VISIT, VISIT, c.ClubID, c.Time, c.Time.plusHours(1), 0, 0, "", "", false, c.Modified));
            }
        }
        return list;
    }

    private CalendarMark mark(Account a, int sourceId, int table, boolean create) {
        for (CalendarMark m : state.calendarMarks) {
            if (m.CustomerID == a.ID && m.SourceId == sourceId && m.SourceTableId == table) {
                return m;
            }
        }
        if (!create) {
            return null;
        }
        CalendarMark m = new CalendarMark();
        m.CustomerID = a.ID;
        m.SourceId = sourceId;
        m.SourceTableId = table;
        state.calendarMarks.add(m);
        return m;
    }

    private Content.EventType eventType(int id) {
        for (Content.EventType t : content().CalendarEventTypes) {
            if (t.EventTypeID == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Value in: the app's last sync time (UTC). Value: SyncDataResults of the calendar items
     * (table calendar, keyed by SourceId and SourceTableId) changed since: action a with the item,
     * d for items cancelled or hidden; and the event types (table eventtype) on a first sync.
     */
    Result getWorkoutCalendarUpdates(Call call) {
        Account a = call.account;
        LocalDateTime since = Dates.lenient(call.valueString());
        Instant from = since == null ? Instant.EPOCH : Dates.instant(since);
        List<Map<String, Object>> list = new ArrayList<>();
        if (from.isBefore(state.started())) {
            for (Content.EventType t : content().CalendarEventTypes) {
                list.add(ContentHandlers.sync("eventtype", "a", obj("EventTypeID", t.EventTypeID, "EventDescription", t.EventDescription,
                        "EventColor", t.EventColor)));
            }
        }
        for (Item i : items(a)) {
            CalendarMark m = mark(a, i.sourceId(), i.table(), false);
            Instant changed = m != null && m.Modified.isAfter(i.modified()) ? m.Modified : i.modified();
            if (!changed.isAfter(from)) {
                continue;
            }
            if (i.removed() || (m != null && m.Hidden)) {
                list.add(ContentHandlers.sync("calendar", "d", obj("SourceId", i.sourceId(), "SourceTableId", i.table())));
                continue;
            }
            Content.EventType t = eventType(i.eventType());
            String notes = m != null && m.Notes != null ? m.Notes : i.table() == OWN ? i.notes() : "";
            String own = i.table() == OWN ? ownDescription(i.sourceId()) : "";
            String description = i.table() == CLASS ? i.notes() : !own.isEmpty() ? own : t == null ? "" : t.EventDescription;
            list.add(ContentHandlers.sync("calendar", "a", obj("SourceId", i.sourceId(), "SourceTableId", i.table(),
                    "EventTypeID", i.eventType(), "EventDescription", description, "EventColor", t == null ? "" : t.EventColor,
                    "ClubID", i.clubId(), "ClubName", i.clubId() == 0 ? "" : state.clubName(i.clubId()),
                    "StartDate", Dates.format(i.start()), "EndDate", Dates.format(i.end()),
                    "WorkoutTime", java.time.Duration.between(i.start(), i.end()).toMinutes() + " min",
                    "ClassSchedulesID", i.classScheduleId(), "InstructorID", i.instructorId(), "InstructorName", i.instructor(),
                    "CustomerID", a.ID, "Notes", notes)));
        }
        return ok(obj("syncData", list, "UTCServerTime", Dates.utc(Instant.now())));
    }

    /** The name the app gave the member's own entry (an attended class's), or "". */
    private String ownDescription(int id) {
        for (CalendarEntry e : state.calendarEntries) {
            if (e.ID == id && e.EventDescription != null) {
                return e.EventDescription;
            }
        }
        return "";
    }

    /** Value in: NewWorkoutCalendarEntry. Value: {NewId}, the entry's SourceId. */
    Result addWorkoutCalendarEntry(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int customerId = intOf(v, "CustomerID", a.ID);
        LocalDateTime start = Dates.lenient(strOf(v, "StartDate"));
        LocalDateTime end = Dates.lenient(strOf(v, "EndDate"));
        int clubId = intOf(v, "ClubID", 0);
        if (customerId != a.ID) {
            return fail("You can only add to your own calendar.");
        }
        if (eventType(intOf(v, "EventTypeID", 0)) == null) {
            return fail("Unknown workout type.");
        }
        if (start == null || end == null || end.isBefore(start)) {
            return fail("A workout needs a start and an end after it.");
        }
        if (clubId != 0 && !state.clubExists(clubId)) {
            return fail("Unknown club " + clubId + ".");
        }
        CalendarEntry e = new CalendarEntry();
        e.ID = state.nextId("calendar");
        e.CustomerID = a.ID;
        e.EventTypeID = intOf(v, "EventTypeID", 0);
        e.ClubID = clubId;
        e.Start = start;
        e.End = end;
        e.ClassSchedulesID = intOf(v, "ClassSchedulesID", 0);
        e.InstructorID = intOf(v, "InstructorID", 0);
        e.Notes = strOf(v, "Notes");
        e.EventDescription = strOf(v, "EventDescription");
        e.Modified = Instant.now();
        state.calendarEntries.add(e);
        return ok(obj("NewId", e.ID));
    }

    private Item item(Account a, int sourceId, int table) {
        for (Item i : items(a)) {
            if (i.sourceId() == sourceId && i.table() == table && !i.removed()) {
                return i;
            }
        }
        return null;
    }

    /** Value in: WorkoutCalendarNote {SourceId, SourceTableId, Notes}. Value: 1 when saved. */
    Result updateWorkoutCalendarNote(Call call) {
        JsonObject v = call.valueObject();
        Item i = item(call.account, intOf(v, "SourceId", 0), intOf(v, "SourceTableId", 0));
        if (i == null) {
            return fail("That calendar item was not found.");
        }
        CalendarMark m = mark(call.account, i.sourceId(), i.table(), true);
        m.Notes = strOf(v, "Notes");
        m.Modified = Instant.now();
        return ok(1);
    }

    /** Value in: WorkoutCalendarDeletedEvent {SourceId, SourceTableId}. Hides the item; Value: 1. */
    Result hideCalendar(Call call) {
        JsonObject v = call.valueObject();
        Item i = item(call.account, intOf(v, "SourceId", 0), intOf(v, "SourceTableId", 0));
        if (i == null) {
            return fail("That calendar item was not found.");
        }
        CalendarMark m = mark(call.account, i.sourceId(), i.table(), true);
        m.Hidden = true;
        m.Modified = Instant.now();
        return ok(1);
    }

    /**
     * Value in: CalendarDateRange {FromDate, EndDate}. Value: SyncDataResults of the member's
     * personal training sessions starting in that range (table PT): a for booked ones, d for
     * cancelled ones.
     */
    Result getPtCalendarUpdates(Call call) {
        JsonObject v = call.valueObject();
        LocalDateTime from = Dates.lenient(strOf(v, "FromDate"));
        LocalDateTime to = VisitHandlers.endOf(strOf(v, "EndDate"));
        if (from == null || to == null) {
            return fail("Please give the dates to read.");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (PtAppointment p : state.ptAppointments) {
            if (p.CustomerID != call.account.ID || p.Start.isBefore(from) || !p.Start.isBefore(to)) {
                continue;
            }
            if (p.Cancelled) {
                list.add(ContentHandlers.sync("PT", "d", obj("SourceId", p.ID)));
                continue;
            }
            Content.Trainer t = content().trainer(p.TrainerID);
            String trainer = t == null ? "" : t.Name;
            list.add(ContentHandlers.sync("PT", "a", obj("SourceId", p.ID, "EventTypeId", TRAINING, "EventDescription", "Personal Training",
                    "ClubId", p.ClubID, "ClubName", state.clubName(p.ClubID), "StartDate", Dates.format(p.Start),
                    "EndDate", Dates.format(p.end()), "Notes", p.Minutes + "-minute session with " + trainer, "InstructorName", trainer,
                    "IsFuture", p.Start.isAfter(now()) ? "1" : "0")));
        }
        return ok(obj("syncData", list, "UTCServerTime", Dates.utc(Instant.now())));
    }

    // --- the journal ---------------------------------------------------------------------------

    /**
     * The kinds of journal rows: the key of their id, of their parent's id, the parent's kind,
     * the nested list dropped (the rows come flat), and a word for messages.
     */
    private record Kind(String name, String idKey, String parentKey, String parentKind, String nested, String label) {
    }

    private static final Kind WORKOUT = new Kind("workout", "WorkoutID", null, null, "WorkoutActivities", "workout");
    private static final Kind ACTIVITY = new Kind("activity", "WorkoutActivityID", "WorkoutID", "workout", "WorkoutSets", "activity");
    private static final Kind SET = new Kind("set", "WorkoutActivitySetID", "WorkoutActivityID", "activity", "WorkoutResponses", "set");
    private static final Kind RESPONSE = new Kind("response", "WorkoutActivityResponseID", "WorkoutActivitySetID", "set", null, "result");
    private static final Kind WLQ = new Kind("wlq", "ResponseId", null, null, "ResponseDatas", "questionnaire");
    private static final Kind WLQ_DATA = new Kind("wlqdata", "ResponseDataId", "ResponseId", "wlq", null, "answer");

    private static String key(int customerId, String kind, String id) {
        return customerId + "/" + kind + "/" + id;
    }

    /**
     * Checks and stores one list of rows: each needs its id, and its parent must be stored or
     * come in the same request. Returns the reason for refusing, or null when stored.
     */
    private String store(Account a, JsonArray rows, Kind kind, List<String> pendingParents, List<JournalRow> out) {
        if (rows == null) {
            return null;
        }
        for (JsonElement e : rows) {
            if (!e.isJsonObject()) {
                return "A " + kind.label() + " is not an object.";
            }
            JsonObject row = e.getAsJsonObject().deepCopy();
            String id = strOf(row, kind.idKey()).trim();
            if (id.isEmpty()) {
                return "A " + kind.label() + " has no " + kind.idKey() + ".";
            }
            if (kind.parentKey() != null) {
                String parent = strOf(row, kind.parentKey());
                if (!pendingParents.contains(parent) && !state.journal.containsKey(key(a.ID, kind.parentKind(), parent))) {
                    return "The " + kind.label() + " " + id + " refers to a " + kind.parentKey() + " you have not saved.";
                }
            }
            if (kind.nested() != null) {
                row.remove(kind.nested());
            }
            JournalRow r = new JournalRow();
            r.CustomerID = a.ID;
            r.Kind = kind.name();
            r.ID = id;
            r.Data = row;
            r.Modified = Instant.now();
            out.add(r);
        }
        return null;
    }

    private static List<String> ids(JsonArray rows, String idKey) {
        List<String> list = new ArrayList<>();
        if (rows != null) {
            for (JsonElement e : rows) {
                if (e.isJsonObject()) {
                    list.add(strOf(e.getAsJsonObject(), idKey));
                }
            }
        }
        return list;
    }

    private static JsonArray array(JsonObject v, String name) {
        JsonElement e = v.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** Value in: WorkoutLogArray {workouts, workoutActivities, workoutSets, workoutResponses}. Saves them all or none. */
    Result saveCustomerWorkoutLists(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        JsonArray workouts = array(v, "workouts");
        if (workouts != null) {
            for (JsonElement e : workouts) {
                int owner = e.isJsonObject() ? intOf(e.getAsJsonObject(), "CustomerID", 0) : 0;
                if (owner != 0 && owner != a.ID) {
                    return fail("You can only save your own workouts.");
                }
                if (e.isJsonObject()) {
                    e.getAsJsonObject().addProperty("CustomerID", a.ID);
                }
            }
        }
        List<JournalRow> rows = new ArrayList<>();
        String problem = store(a, workouts, WORKOUT, List.of(), rows);
        if (problem == null) {
            problem = store(a, array(v, "workoutActivities"), ACTIVITY, ids(workouts, "WorkoutID"), rows);
        }
        if (problem == null) {
            problem = store(a, array(v, "workoutSets"), SET, ids(array(v, "workoutActivities"), "WorkoutActivityID"), rows);
        }
        if (problem == null) {
            problem = store(a, array(v, "workoutResponses"), RESPONSE, ids(array(v, "workoutSets"), "WorkoutActivitySetID"), rows);
        }
        if (problem != null) {
            return fail(problem);
        }
        rows.forEach(r -> state.journal.put(key(a.ID, r.Kind, r.ID), r));
        return ok(rows.size());
    }

    /**
     * Value in: the journal's last sync (a date or the server time it saved). Value: the rows
     * saved since, as four arrays named as SaveCustomerWorkoutLists takes them.
     */
    Result getCustomerWorkoutLists(Call call) {
        LocalDateTime since = Dates.lenient(call.valueString());
        Instant from = since == null ? Instant.EPOCH : Dates.instant(since);
        Map<String, Object> answer = obj("workouts", new ArrayList<JsonObject>(), "workoutActivities", new ArrayList<JsonObject>(),
                "workoutSets", new ArrayList<JsonObject>(), "workoutResponses", new ArrayList<JsonObject>());
        Map<String, String> lists = Map.of("workout", "workouts", "activity", "workoutActivities", "set", "workoutSets",
                "response", "workoutResponses");
        for (JournalRow r : state.journal.values()) {
            if (r.CustomerID == call.account.ID && lists.containsKey(r.Kind) && r.Modified.isAfter(from)) {
                @SuppressWarnings("unchecked")
                List<JsonObject> list = (List<JsonObject>) answer.get(lists.get(r.Kind));
                list.add(r.Data);
            }
        }
        return ok(answer);
    }

    /** Value in: WlqResponseArray, one of wlqResponses (the member's answers) or wlqResponseDatas (their items). */
    Result saveWlqResponseLists(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        JsonArray responses = array(v, "wlqResponses");
        JsonArray datas = array(v, "wlqResponseDatas");
        if (responses == null && datas == null) {
            return fail("Nothing to save.");
        }
        if (responses != null) {
            for (JsonElement e : responses) {
                int owner = e.isJsonObject() ? intOf(e.getAsJsonObject(), "FitnessCustomerId", 0) : 0;
                if (owner != 0 && owner != a.ID) {
                    return fail("You can only save your own answers.");
                }
            }
        }
        List<JournalRow> rows = new ArrayList<>();
        String problem = store(a, responses, WLQ, List.of(), rows);
        if (problem == null) {
            problem = store(a, datas, WLQ_DATA, ids(responses, "ResponseId"), rows);
        }
        if (problem != null) {
            return fail(problem);
        }
        rows.forEach(r -> state.journal.put(key(a.ID, r.Kind, r.ID), r));
        return ok(rows.size());
    }

    /**
     * Value in: ShareWorkoutRequest {CustomerID (the sharer), MobileBarcodeID (the member whose
     * card code was scanned), WorkoutID}. Copies the uploaded workout, with its activities, sets
     * and responses, into that member's journal under new ids. Value: {WorkoutID} of the copy.
     */
    Result saveShareWorkout(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        int sharer = intOf(v, "CustomerID", 0);
        if (sharer != 0 && sharer != a.ID) {
            return fail("You can only share your own workouts.");
        }
        Account target = state.byMobileBarcode(intOf(v, "MobileBarcodeID", 0));
        if (target == null) {
            return fail("That code does not belong to a member.");
        }
        if (target == a) {
            return fail("That is your own membership card.");
        }
        JournalRow workout = state.journal.get(key(a.ID, "workout", strOf(v, "WorkoutID")));
        if (workout == null) {
            return fail("Upload the workout before sharing it.");
        }
        String newId = copy(workout, WORKOUT, target, null, null);
        return ok(obj("WorkoutID", newId));
    }

    /** Copies a row and its children to the target member; returns the copy's id. */
    private String copy(JournalRow row, Kind kind, Account target, String parentKey, String newParent) {
        JsonObject data = row.Data.deepCopy();
        String newId = UUID.randomUUID().toString();
        data.addProperty(kind.idKey(), newId);
        if (parentKey != null) {
            data.addProperty(parentKey, newParent);
        }
        if (kind == WORKOUT) {
            data.addProperty("ParentWorkoutID", row.ID);
            data.addProperty("CustomerID", target.ID);
            data.addProperty("IsShared", 1);
        }
        JournalRow copy = new JournalRow();
        copy.CustomerID = target.ID;
        copy.Kind = kind.name();
        copy.ID = newId;
        copy.Data = data;
        copy.Modified = Instant.now();
        Kind child = kind == WORKOUT ? ACTIVITY : kind == ACTIVITY ? SET : kind == SET ? RESPONSE : null;
        List<JournalRow> children = new ArrayList<>();
        if (child != null) {
            for (JournalRow r : state.journal.values()) {
                if (r.CustomerID == row.CustomerID && r.Kind.equals(child.name()) && strOf(r.Data, child.parentKey()).equals(row.ID)) {
                    children.add(r);
                }
            }
        }
        state.journal.put(key(target.ID, kind.name(), newId), copy);
        for (JournalRow c : children) {
            copy(c, child, target, child.parentKey(), newId);
        }
        return newId;
    }
}
