package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.Model.CheckIn;
import com.garrorex.stubserver.Model.ClassBooking;
import com.garrorex.stubserver.Model.CourtBooking;
import com.garrorex.stubserver.Model.PtAppointment;
import com.garrorex.stubserver.Model.Receipt;
import com.garrorex.stubserver.Model.VipGuest;

/** Check-ins, receipts, reservation history, achievements, geofence clubs, closures and guests. */
final class VisitHandlers extends Handlers {

    VisitHandlers(State state) {
        super(state);
    }

    // --- check-ins ---------------------------------------------------------------------------

    /** com.garrorex.api.CheckinSummary; DateStr with milliseconds, as getCheckLog2 sorts by it. */
    private Map<String, Object> summary(CheckIn c) {
        return summary(c, Dates.ms(c.Time));
    }

    private Map<String, Object> summary(CheckIn c, String dateStr) {
        return obj("CheckLogID", c.CheckLogID, "Club_ID", c.ClubID, "ClubName", state.clubName(c.ClubID), "DateStr", dateStr);
    }

    /**
     * Contactless check-in. Value in: the club id (text). Refused when the membership is not
     * active, the club is closed now, the club is not one the membership gives access to (other
     * clubs need a premium membership), or the member checked in there within the last two hours.
     */
    Result checkIntoClub(Call call) {
        Account a = call.account;
        int clubId = call.valueInt(0);
        if (!state.clubExists(clubId)) {
            return fail("Unknown club " + call.valueString() + ".");
        }
        if (!a.isActive()) {
            return fail("Your membership is " + a.Status.toLowerCase() + ". Please see the front desk.");
        }
        LocalDateTime now = now();
        ClubData.DayHours hours = club().hours(clubId, now.toLocalDate());
        if (hours.closed() || now.toLocalTime().isBefore(hours.open()) || now.toLocalTime().isAfter(hours.close())) {
            return fail(club().dynamic("Contactless_Msg_ClosedClub").replace("%clubname%", state.clubName(clubId)));
        }
        if (clubId != a.ClubID && !a.HasPremium) {
            return fail("Your membership gives access to your home club, " + state.clubName(a.ClubID) + ".");
        }
        for (CheckIn c : state.checkIns) {
            if (c.CustomerID == a.ID && c.ClubID == clubId && c.Time.isAfter(now.minusHours(2))) {
                return fail("You checked in at " + state.clubName(clubId) + " at " + c.Time.format(Dates.TIME) + ".");
            }
        }
        CheckIn c = new CheckIn();
        c.CheckLogID = state.nextId("checkin");
        c.CustomerID = a.ID;
        c.ClubID = clubId;
        c.Time = now;
        c.Modified = Instant.now();
        state.checkIns.add(c);
        return ok(summary(c));
    }

    /** Value in: a date (any form the app sends; "" = the last year). Value: check-ins since then, newest first. */
    Result getCheckLog2(Call call) {
        LocalDateTime from = Dates.lenient(call.valueString());
        return ok(checkIns(call.account, from == null ? now().minusYears(1) : from, null, LOG2_DATE));
    }

    /** Value in: {StartDate, EndDate}; an EndDate without a time includes that whole day. */
    Result getCheckinHistory(Call call) {
        JsonObject v = call.valueObject();
        LocalDateTime from = Dates.lenient(strOf(v, "StartDate"));
        return ok(checkIns(call.account, from == null ? now().minusYears(1) : from, endOf(strOf(v, "EndDate")), HISTORY_DATE));
    }

    /** DateStr forms: GetCheckLog2's readers drop a 6-character offset; GetCheckinHistory's read MM/dd/yyyy hh:mm:ss a. */
    private static final java.time.format.DateTimeFormatter LOG2_DATE = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    private static final java.time.format.DateTimeFormatter HISTORY_DATE = java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US);

    private List<Map<String, Object>> checkIns(Account a, LocalDateTime from, LocalDateTime to, java.time.format.DateTimeFormatter form) {
        List<Map<String, Object>> list = new ArrayList<>();
        state.checkIns.stream()
                .filter(c -> c.CustomerID == a.ID && !c.Time.isBefore(from) && (to == null || c.Time.isBefore(to)))
                .sorted(Comparator.comparing((CheckIn c) -> c.Time).reversed())
                .forEach(c -> list.add(summary(c, c.Time.atZone(java.time.ZoneId.systemDefault()).format(form))));
        return list;
    }

    /** The end of a range: a date alone means the end of that day; null when blank. */
    static LocalDateTime endOf(String text) {
        LocalDateTime t = Dates.lenient(text);
        if (t == null) {
            return null;
        }
        return t.toLocalTime().equals(java.time.LocalTime.MIDNIGHT) ? t.plusDays(1) : t.plusSeconds(1);
    }

    // --- receipts ----------------------------------------------------------------------------

    /** Value in: a date ("" = all). Value: ReceiptSummary of the receipts since then, newest first. */
    Result getReceiptList(Call call) {
        LocalDateTime from = Dates.lenient(call.valueString());
        List<Map<String, Object>> list = new ArrayList<>();
        state.receipts.stream()
                .filter(r -> r.CustomerID == call.account.ID && (from == null || r.Created.isAfter(from)))
                .sorted(Comparator.comparing((Receipt r) -> r.Created).reversed())
                .forEach(r -> list.add(obj("CustomerCommunicationID", r.ID, "CreateDate", Dates.format(r.Created), "Subject", r.Subject)));
        return ok(list);
    }

    /** Value in: the receipt id. The receipt comes in Message as HTML, which the app's receipt dialog loads into a WebView. */
    Result getReceipt(Call call) {
        int id = call.valueInt(0);
        for (Receipt r : state.receipts) {
            if (r.ID == id && r.CustomerID == call.account.ID) {
                return Result.ok(r.ID, r.Body.replace("\n", "<br>"));
            }
        }
        return fail("Receipt " + id + " was not found.");
    }

    // --- reservation history -----------------------------------------------------------------

    /**
     * Value in: {StartDate, EndDate} (StartDate "" = no lower bound). Value: the member's past
     * reservations in ReservationsDBOpenHelper.Reservation's shape (lower-case field names):
     * classes (attended, cancelled or late-cancelled), personal training and courts.
     */
    Result getReservationHistory(Call call) {
        JsonObject v = call.valueObject();
        LocalDateTime from = Dates.lenient(strOf(v, "StartDate"));
        LocalDateTime to = endOf(strOf(v, "EndDate"));
        LocalDateTime now = now();
        Account a = call.account;
        List<Map<String, Object>> list = new ArrayList<>();
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && !b.Pending && (b.Cancelled || b.Start.isBefore(now)) && inRange(b.Start, from, to)) {
                Map<String, Object> r = history(3, b.ID, b.ClubID, b.Start, b.End);
                ClubData.Occurrence o = club().occurrence(b.ScheduleID, b.Start.toLocalDate());
                r.put("classId", b.ClassID);
                r.put("className", o == null ? "" : o.taughtClassName());
                r.put("instructorId", o == null ? 0 : o.teacherId());
                r.put("instructorName", o == null ? "" : o.teacher());
                r.put("classScheduleId", b.ScheduleID);
                r.put("ClassCategoryID", club().classCategory(b.ClassID));
                r.put("BookedSpotID", b.SpotID);
                r.put("SpotDisplayNumber", b.SpotID > 0 ? Integer.toString(b.SpotID) : "");
                r.put("Status", b.LateCancel ? "Late Cancel" : b.Cancelled ? "Cancelled" : "Attended");
                list.add(r);
            }
        }
        for (PtAppointment p : state.ptAppointments) {
            if (p.CustomerID == a.ID && (p.Cancelled || p.end().isBefore(now)) && inRange(p.Start, from, to)) {
                Map<String, Object> r = history(1, p.ID, p.ClubID, p.Start, p.end());
                Content.Trainer t = content().trainer(p.TrainerID);
                r.put("className", "Personal Training");
                r.put("instructorId", p.TrainerID);
                r.put("instructorName", t == null ? "" : t.Name);
                r.put("TrainingAppointmentID", p.ID);
                r.put("Status", p.LateCancel ? "Late Cancel" : p.Cancelled ? "Cancelled" : "Completed");
                list.add(r);
            }
        }
        for (CourtBooking c : state.courtBookings) {
            if (c.CustomerID == a.ID && (c.Cancelled || c.end().isBefore(now)) && inRange(c.Start, from, to)) {
                Content.Court court = content().court(c.AmenitiesID);
                boolean pickleball = court != null && court.AmenityType == 40;
                Map<String, Object> r = history(pickleball ? 4 : 2, c.ID, c.ClubID, c.Start, c.end());
                r.put("className", pickleball ? "Pickleball" : "Racquetball");
                r.put("courtId", court == null ? 0 : court.AmenitiesID % 100);
                r.put("courtName", court == null ? "" : court.Title1 + " " + court.Title2);
                r.put("AmenityType", court == null ? 0 : court.AmenityType);
                r.put("Status", c.Cancelled ? "Cancelled" : "Completed");
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("reservationDate")).reversed());
        return ok(list);
    }

    private static boolean inRange(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
        return (from == null || !t.isBefore(from)) && (to == null || t.isBefore(to));
    }

    /** The fields every history row has. */
    private Map<String, Object> history(int type, int id, int clubId, LocalDateTime start, LocalDateTime end) {
        ClubData.Club c = state.clubInfo(clubId);
        Map<String, Object> r = obj("reservationType", type, "reservationId", id, "clubId", clubId, "clubBrand", 1, "classId", 0,
                "clubName", c == null ? "" : c.name(), "clubAddress", c == null ? "" : c.address(),
                "clubCity", c == null ? "" : ClubData.title(c.city()), "clubState", c == null ? "" : c.state(),
                "clubZip", c == null ? "" : c.zip(), "clubCountry", c == null ? "" : c.country(), "clubPhone", c == null ? "" : c.phone(),
                "instructorId", 0, "instructorName", "", "classScheduleId", 0, "className", "", "courtId", 0, "courtName", "",
                "startDate", start.toLocalDate().format(Dates.US_DATE), "endDate", end.toLocalDate().format(Dates.US_DATE),
                "startTime", start.format(Dates.TIME), "endTime", end.format(Dates.TIME),
                "clubLatitude", c == null ? 0 : c.lat(), "clubLongitude", c == null ? 0 : c.lon(), "AmenityType", 0,
                "TrainingAppointmentID", 0, "ClassCategoryID", 0, "BookedSpotID", 0, "SpotDisplayNumber", "", "isWaitlisted", 0,
                "Status", "", "WaitlistID", 0);
        r.put("reservationDate", Dates.millis(start));
        r.put("reservationEndDate", Dates.millis(end));
        r.put("duration", (int) java.time.Duration.between(start, end).toMinutes());
        return r;
    }

    // --- achievements ------------------------------------------------------------------------

    /** The member's attended classes (past, neither cancelled nor a held waitlist spot), oldest first. */
    private List<ClassBooking> attended(Account a) {
        LocalDateTime now = now();
        List<ClassBooking> list = new ArrayList<>();
        for (ClassBooking b : state.classBookings) {
            if (b.CustomerID == a.ID && !b.Cancelled && !b.Pending && b.Start.isBefore(now)) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparing(b -> b.Start));
        return list;
    }

    /** Value in: the member's customer id. Value: AchievementSummary per class category attended. */
    Result getAchievementSummary(Call call) {
        int id = call.valueInt(call.account.ID);
        if (id != call.account.ID) {
            return fail("You can only see your own achievements.");
        }
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (ClassBooking b : attended(call.account)) {
            counts.merge(club().classCategory(b.ClassID), 1, Integer::sum);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        counts.forEach((category, n) -> list.add(obj("CategoryName", club().categoryName(category), "CategoryIcon", category,
                "ClassAttendanceCount", n)));
        return ok(list);
    }

    /**
     * Value in: {ModeUse, StartDate, EndDate}. Value: an Achievement per achievement type of
     * club.db, from the member's check-ins (category 1), attended classes (2) and logged
     * workouts (3): AchievedStatus 1 once the count reaches the type's goal. With a date range
     * only the achievements reached in it are sent.
     */
    Result getAchievementByCustomerId(Call call) {
        Account a = call.account;
        JsonObject v = call.valueObject();
        LocalDateTime from = Dates.lenient(strOf(v, "StartDate"));
        LocalDateTime to = endOf(strOf(v, "EndDate"));
        Map<Integer, List<LocalDateTime>> events = new LinkedHashMap<>();
        events.put(1, state.checkIns.stream().filter(c -> c.CustomerID == a.ID).map(c -> c.Time).sorted().toList());
        events.put(2, attended(a).stream().map(b -> b.Start).toList());
        events.put(3, state.journal.values().stream().filter(r -> r.CustomerID == a.ID && r.Kind.equals("workout"))
                .map(r -> Dates.local(r.Modified)).sorted().toList());
        List<Map<String, Object>> list = new ArrayList<>();
        for (int[] type : club().achievementTypes()) {
            List<LocalDateTime> done = events.getOrDefault(type[1], List.of());
            boolean achieved = done.size() >= type[2];
            LocalDateTime when = achieved ? done.get(type[2] - 1) : null;
            if ((from != null || to != null) && (when == null || !inRange(when, from, to))) {
                continue;
            }
            long millis = when == null ? 0 : Dates.millis(when);
            list.add(obj("CustomerID", a.ID, "CategoryID", type[1], "TypeID", type[0], "AchievedDate", millis,
                    "AchievedStatus", achieved ? 1 : 0, "ModifiedDate", achieved ? millis : Dates.millis(now()),
                    "DisplayMessage", achieved ? club().achievementMessage(type[0]) : Math.min(done.size(), type[2]) + " of " + type[2],
                    "Active", true));
        }
        return ok(list);
    }

    // --- clubs -------------------------------------------------------------------------------

    /** Value: [{ClubId}] to watch for arrival: the home club, favourite clubs and clubs visited in 90 days. */
    Result getGeofenceClubs(Call call) {
        Account a = call.account;
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(a.ClubID);
        for (Model.Favorite f : state.favorites) {
            if (f.CustomerID == a.ID && f.Active && f.Table.equals("CLUB")) {
                ids.add(f.ClubId);
            }
        }
        for (CheckIn c : state.checkIns) {
            if (c.CustomerID == a.ID && c.Time.isAfter(now().minusDays(90))) {
                ids.add(c.ClubID);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        ids.forEach(id -> list.add(obj("ClubId", id)));
        return ok(list);
    }

    /** Value: ClubClosure of the closures not yet over. */
    Result getClubClosures(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Content.Closure c : content().Closures) {
            if (c.EndDaysAhead >= 0) {
                list.add(obj("ClubID", c.ClubID, "Reason", c.Reason, "StartDate", Dates.format(LocalDate.now().plusDays(c.StartDaysAhead).atStartOfDay()),
                        "EndDate", Dates.format(LocalDate.now().plusDays(c.EndDaysAhead).atTime(23, 59, 59)), "TBDFlag", c.TBDFlag));
            }
        }
        return ok(list);
    }

    // --- guests ------------------------------------------------------------------------------

    /** Value: the member's VIP guests (VIPGuestBasic; dates with their offset). */
    Result getVipGuestList(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (VipGuest g : state.vipGuests) {
            if (g.CustomerID == call.account.ID) {
                list.add(obj("GuestID", g.GuestID, "ClubID", g.ClubID, "FirstName", g.FirstName, "LastName", g.LastName,
                        "Phone", g.Phone, "CellPhone", g.CellPhone, "Email", g.Email, "JoinOutcomeID", 0,
                        "CreateDate", Dates.offset(g.Created), "GuestPassID", g.GuestPassID, "GuestPassTypeID", 2,
                        "IssueDate", Dates.offset(g.Created), "ExpireDate", Dates.offset(g.Expires)));
            }
        }
        return ok(list);
    }

    /**
     * Value in: a list of Guest. The member's guest privileges allow content.VipGuestLimit guests
     * in 30 days; each needs a name, a phone number and a club, and is added once. The answer's
     * Message is "" on success, else the reason (the app shows it).
     */
    Result createVipGuest(Call call) {
        Account a = call.account;
        if (!a.HasGuests || !a.isActive()) {
            return fail("Your membership does not include VIP guest passes.");
        }
        JsonArray guests = call.value.isJsonArray() ? call.value.getAsJsonArray() : new JsonArray();
        if (call.value.isJsonObject()) {
            guests.add(call.value);
        }
        if (guests.isEmpty()) {
            return fail("Please enter your guest's details.");
        }
        List<VipGuest> added = new ArrayList<>();
        for (JsonElement e : guests) {
            JsonObject g = e.getAsJsonObject();
            String first = strOf(g, "FirstName").trim();
            String last = strOf(g, "LastName").trim();
            String phone = strOf(g, "PhoneNumber").trim();
            int clubId = intOf(g, "ClubID", 0);
            if (!isName(first) || !isName(last)) {
                return fail("Please enter your guest's first and last name.");
            }
            if (!isPhone(phone)) {
                return fail("Please enter your guest's 10-digit phone number.");
            }
            if (!state.clubExists(clubId)) {
                return fail("Please choose the club your guest will visit.");
            }
            long recent = state.vipGuests.stream().filter(x -> x.CustomerID == a.ID && x.Created.isAfter(now().minusDays(30))).count();
            if (recent + added.size() >= content().VipGuestLimit) {
                return fail("You have added " + content().VipGuestLimit + " VIP guests in the last 30 days, the most your membership allows.");
            }
            String digits = phone.replaceAll("\\D", "");
            for (VipGuest x : state.vipGuests) {
                if (x.CustomerID == a.ID && x.Expires.isAfter(now()) && x.FirstName.equalsIgnoreCase(first)
                        && x.LastName.equalsIgnoreCase(last) && (x.Phone + x.CellPhone).replaceAll("\\D", "").contains(digits)) {
                    return fail(first + " " + last + " already has a VIP pass, valid until " + x.Expires.format(Dates.US_DATE) + ".");
                }
            }
            VipGuest v = new VipGuest();
            v.GuestID = state.nextId("guest");
            v.CustomerID = a.ID;
            v.ClubID = clubId;
            v.FirstName = first;
            v.LastName = last;
            boolean cell = strOf(g, "PhoneType").toLowerCase().contains("cell") || strOf(g, "PhoneType").toLowerCase().contains("mobile");
            v.Phone = cell ? "" : phone;
            v.CellPhone = cell ? phone : "";
            v.Email = strOf(g, "Email").trim();
            v.GuestPassID = state.nextId("guestpass");
            v.Created = now();
            v.Expires = v.Created.plusDays(14);
            added.add(v);
        }
        state.vipGuests.addAll(added);
        return ok(added.size());
    }

    /** Value: the free pass terms, HTML. */
    Result getGuestPassVerbiage(Call call) {
        return ok(content().GuestPassVerbiage);
    }

    /**
     * Value in: Guest. Value: the pass's barcode. One free pass per email address (and per
     * phone number) in a year.
     */
    Result createGuestPass(Call call) {
        JsonObject g = call.valueObject();
        String first = strOf(g, "FirstName").trim();
        String last = strOf(g, "LastName").trim();
        String email = strOf(g, "Email").trim();
        String phone = strOf(g, "PhoneNumber").trim();
        int clubId = intOf(g, "ClubID", 0);
        if (!isName(first) || !isName(last)) {
            return fail("Please enter your first and last name.");
        }
        if (!isEmail(email)) {
            return fail("Please enter a valid email address.");
        }
        if (!isPhone(phone)) {
            return fail("Please enter your 10-digit phone number.");
        }
        if (!state.clubExists(clubId)) {
            return fail("Please choose a club.");
        }
        String digits = phone.replaceAll("\\D", "");
        for (Model.GuestPass p : state.guestPasses) {
            if (p.Issued.isAfter(now().minusYears(1)) && (p.Email.equalsIgnoreCase(email) || p.Phone.replaceAll("\\D", "").equals(digits))) {
                return fail("A free pass was already issued to this email address or phone number on "
                        + p.Issued.format(Dates.US_DATE) + ". Passes are limited to one a year.");
            }
        }
        Model.GuestPass p = new Model.GuestPass();
        p.Barcode = "GP" + String.format("%08d", state.nextId("guestpass"));
        p.FirstName = first;
        p.LastName = last;
        p.Email = email;
        p.Phone = phone;
        p.ClubID = clubId;
        p.Issued = now();
        state.guestPasses.add(p);
        return ok(p.Barcode);
    }
}
