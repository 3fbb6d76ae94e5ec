package com.garrorex.stubserver;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Result;

/**
 * What the handler groups share: the state, and small readers of the request's Value and checks
 * the app's own forms make (email, phone).
 */
abstract class Handlers {

    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    static final Pattern NAME = Pattern.compile("^\\p{L}[\\p{L} '\\-.]*$");

    final State state;

    Handlers(State state) {
        this.state = state;
    }

    ClubData club() {
        return state.club;
    }

    Content content() {
        return state.content;
    }

    static Map<String, Object> obj(Object... namesAndValues) {
        return Shapes.obj(namesAndValues);
    }

    static Result ok(Object value) {
        return Result.ok(value);
    }

    static Result fail(String message) {
        return Result.fail(message);
    }

    /** An int member of an object; orElse when absent, null or not a number. */
    static int intOf(JsonObject o, String name, int orElse) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return orElse;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException notInt) {
            try {
                return Integer.parseInt(e.getAsString().trim());
            } catch (RuntimeException notText) {
                return orElse;
            }
        }
    }

    /** A string member of an object; "" when absent or null. */
    static String strOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean boolOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return false;
        }
        String s = e.getAsString();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** The int Value, or the named member when the Value is an object. */
    static int intValue(Api.Call call, String member) {
        if (call.value.isJsonObject()) {
            return intOf(call.valueObject(), member, 0);
        }
        return call.valueInt(0);
    }

    static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    static boolean isName(String s) {
        return s != null && NAME.matcher(s.trim()).matches();
    }

    /** Ten digits, or eleven starting with 1, as the app's Validators.isPhoneNumber. */
    static boolean isPhone(String s) {
        if (s == null || !s.trim().matches("^\\+?[0-9 ()\\-.]+$")) {
            return false;
        }
        String digits = s.replaceAll("\\D", "");
        return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
    }

    static LocalDateTime now() {
        return Dates.nowTime();
    }

    /** The members' names, "First L.", joined with ", ". */
    String names(List<Integer> customerIds) {
        StringBuilder b = new StringBuilder();
        for (int id : customerIds) {
            b.append(b.length() > 0 ? ", " : "").append(state.shortName(id));
        }
        return b.toString();
    }

    /**
     * com.garrorex.api.UpcomingAmenityAppointment of a court or pickleball booking; times with
     * milliseconds, as ServiceLib parses them. AmenityType 40 marks pickleball, whose Title and
     * SubTitle are the event (or "Pickleball") and the court.
     */
    Map<String, Object> amenityAppointment(Model.CourtBooking b) {
        Content.Court court = content().court(b.AmenitiesID);
        boolean pickleball = court != null && court.AmenityType == 40;
        Content.PbEventTemplate event = null;
        if (b.EventID > 0 && state.pbEvents.containsKey(b.EventID)) {
            event = content().eventTemplate(state.pbEvents.get(b.EventID).templateId());
        }
        return obj("AmenititesAppointmentID", b.ID, "StartTime", Dates.ms(b.Start), "EndTime", Dates.ms(b.end()), "Notes", b.Notes,
                "ClubID", b.ClubID, "ClubDescription", state.clubDescription(b.ClubID),
                "AmenityDescription", court == null ? "" : court.Description, "OtherCustomerNames", b.OtherCustomerNames,
                "AmenityType", court == null ? 0 : court.AmenityType,
                "Title", pickleball ? (event != null ? event.Name : "Pickleball") : "Racquetball",
                "SubTitle", court == null ? "" : court.Title1 + " " + court.Title2, "WaitlistID", 0);
    }

    /** Adds a message to one member's inbox (GetCustomerNotifications, GetAllMessagesByDeviceID). */
    void notify(int customerId, String title, String summary, String detail) {
        Model.Message m = new Model.Message();
        m.MessageId = state.nextId("message");
        m.CustomerID = customerId;
        m.Category = "2";
        m.Title = title;
        m.Summary = summary;
        m.Detail = detail;
        m.DismissTitle = "Dismiss";
        m.Created = now();
        m.Ends = m.Created.plusDays(7);
        state.messages.add(m);
    }
}
