package com.garrorex.stubserver;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import com.garrorex.stubserver.Model.CalendarEntry;
import com.garrorex.stubserver.Model.CalendarMark;
import com.garrorex.stubserver.Model.CheckIn;
import com.garrorex.stubserver.Model.ClassBooking;
import com.garrorex.stubserver.Model.ClassWait;
import com.garrorex.stubserver.Model.CourtBooking;
import com.garrorex.stubserver.Model.Favorite;
import com.garrorex.stubserver.Model.GuestPass;
import com.garrorex.stubserver.Model.JournalRow;
import com.garrorex.stubserver.Model.Message;
import com.garrorex.stubserver.Model.MessageAnswer;
import com.garrorex.stubserver.Model.PbEvent;
import com.garrorex.stubserver.Model.PbWaitlist;
import com.garrorex.stubserver.Model.PtAppointment;
import com.garrorex.stubserver.Model.PtSlot;
import com.garrorex.stubserver.Model.PushRegistration;
import com.garrorex.stubserver.Model.Receipt;
import com.garrorex.stubserver.Model.Track;
import com.garrorex.stubserver.Model.VipGuest;

/**
 * The server's in-memory state: the member accounts seeded from accounts.json, the clubs of the
 * built club.db (its other data is read per call through ClubData), the fixed content
 * of content.json, the members' activity seeded from activity.json (check-ins, receipts,
 * bookings, guests, favourites, dated relative to the day the server starts) and everything the
 * API calls add. Api runs every handler under this object's lock, so handlers read and change it
 * freely; nothing else touches it.
 */
final class State {

    final ClubData club;
    final Content content;
    final String baseUrl;
    private final List<Account> accounts;
    private final Map<Integer, ClubData.Club> clubs;
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Instant started = Instant.now();

    final List<CheckIn> checkIns = new ArrayList<>();
    final List<Receipt> receipts = new ArrayList<>();
    final List<PtAppointment> ptAppointments = new ArrayList<>();
    final List<CourtBooking> courtBookings = new ArrayList<>();
    final List<PbWaitlist> pbWaitlist = new ArrayList<>();
    final List<ClassBooking> classBookings = new ArrayList<>();
    final List<ClassWait> classWaitlist = new ArrayList<>();
    final List<VipGuest> vipGuests = new ArrayList<>();
    final List<GuestPass> guestPasses = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<MessageAnswer> messageAnswers = new ArrayList<>();
    final List<Favorite> favorites = new ArrayList<>();
    final List<CalendarEntry> calendarEntries = new ArrayList<>();
    final List<CalendarMark> calendarMarks = new ArrayList<>();
    final Map<String, JournalRow> journal = new LinkedHashMap<>();
    final Map<String, Integer> videoRatings = new HashMap<>();
    final List<Track> tracking = new ArrayList<>();
    final Map<String, PushRegistration> pushRegistrations = new HashMap<>();
    final Map<String, Integer> deviceMembers = new HashMap<>();
    /** Times offered by the PT schedule calls, by ProposedScheduleID. */
    final Map<Integer, PtSlot> ptSlots = new HashMap<>();
    private final Map<PtSlot, Integer> ptSlotIds = new HashMap<>();
    /** Pickleball event occurrences offered, by event id. */
    final Map<Integer, PbEvent> pbEvents = new HashMap<>();
    private final Map<PbEvent, Integer> pbEventIds = new HashMap<>();

    private State(List<Account> accounts, Map<Integer, ClubData.Club> clubs, ClubData club, Content content, String baseUrl) {
        this.accounts = new ArrayList<>(accounts);
        this.clubs = new HashMap<>(clubs);
        this.club = club;
        this.content = content;
        this.baseUrl = baseUrl;
    }

    static State seed(Databases databases, String baseUrl) {
        Type listType = new TypeToken<List<Account>>() { }.getType();
        List<Account> accounts = Api.GSON.fromJson(DataFiles.readText("accounts.json"), listType);
        ClubData club = new ClubData(databases);
        Map<Integer, ClubData.Club> clubs = new HashMap<>();
        for (ClubData.Club c : club.clubs()) {
            clubs.put(c.id(), c);
        }
        State state = new State(accounts, clubs, club, Content.load(), baseUrl);
        state.seedActivity(Api.GSON.fromJson(DataFiles.readText("activity.json"), Activity.class));
        return state;
    }

    // --- ids ---------------------------------------------------------------------------------

    private static final Map<String, Integer> FIRST_IDS = Map.ofEntries(
            Map.entry("checkin", 910001), Map.entry("receipt", 720001), Map.entry("pt", 410001),
            Map.entry("court", 520001), Map.entry("pbwait", 530001), Map.entry("class", 310001),
            Map.entry("classwait", 320001), Map.entry("guest", 610001), Map.entry("guestpass", 620001),
            Map.entry("message", 8001), Map.entry("calendar", 930001), Map.entry("ptslot", 1000001),
            Map.entry("pbevent", 2001));

    /** The next id of a kind (checkin, pt, court, class, ...), each its own sequence. */
    int nextId(String kind) {
        int id = sequences.getOrDefault(kind, FIRST_IDS.getOrDefault(kind, 1));
        sequences.put(kind, id + 1);
        return id;
    }

    /** The ProposedScheduleID of a trainer's time, the same each time it is offered. */
    int ptSlotId(PtSlot slot) {
        return ptSlotIds.computeIfAbsent(slot, s -> {
            int id = nextId("ptslot");
            ptSlots.put(id, s);
            return id;
        });
    }

    /** The event id of a pickleball event occurrence, the same each time it is offered. */
    int pbEventId(PbEvent event) {
        return pbEventIds.computeIfAbsent(event, e -> {
            int id = nextId("pbevent");
            pbEvents.put(id, e);
            return id;
        });
    }

    /** When the server started: content that came with it is "changed" then. */
    Instant started() {
        return started;
    }

    // --- accounts ----------------------------------------------------------------------------

    /** The account whose login matches: username in any case, password exactly; else null. */
    synchronized Account authenticate(String username, String password) {
        Account a = byUsername(username);
        return a != null && a.Password != null && a.Password.equals(password) ? a : null;
    }

    synchronized Account byUsername(String username) {
        if (username == null || username.isBlank()) {
            return null;
        }
        for (Account a : accounts) {
            if (a.hasLogin() && a.Username.equalsIgnoreCase(username.trim())) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byId(int customerId) {
        for (Account a : accounts) {
            if (a.ID == customerId) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byKeyTag(String keyTag) {
        if (keyTag == null) {
            return null;
        }
        for (Account a : accounts) {
            if (a.KeyTag.equalsIgnoreCase(keyTag.trim())) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byEncryptedId(String encryptedId) {
        for (Account a : accounts) {
            if (!a.EncryptedID.isEmpty() && a.EncryptedID.equals(encryptedId == null ? "" : encryptedId.trim())) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byMobileBarcode(int mobileBarcodeId) {
        for (Account a : accounts) {
            if (a.MobileBarcodeID == mobileBarcodeId) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byLoginToken(String token) {
        for (Account a : accounts) {
            if (!a.QRLoginToken.isEmpty() && a.QRLoginToken.equals(token == null ? "" : token.trim())) {
                return a;
            }
        }
        return null;
    }

    synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The club's name from club.db, or "Club <id>" for an unknown id. */
    String clubName(int clubId) {
        ClubData.Club c = clubs.get(clubId);
        return c != null ? c.name() : "Club " + clubId;
    }

    boolean clubExists(int clubId) {
        return clubs.containsKey(clubId);
    }

    /** The club's row from club.db; null for an unknown id. */
    ClubData.Club clubInfo(int clubId) {
        return clubs.get(clubId);
    }

    /** "City - Address", as the app describes a club in appointments. */
    String clubDescription(int clubId) {
        ClubData.Club c = clubs.get(clubId);
        return c == null ? "" : ClubData.title(c.city()) + " - " + c.address();
    }

    /** "First L." of a member, as other members see them. */
    String shortName(int customerId) {
        Account a = byId(customerId);
        return a == null ? "" : a.FirstName + " " + (a.LastName.isEmpty() ? "" : a.LastName.charAt(0) + ".");
    }

    // --- seeding -----------------------------------------------------------------------------

    /** The shape of activity.json; Days are relative to today (negative = past). */
    static final class Activity {
        List<SeedCheckIn> CheckIns = new ArrayList<>();
        List<SeedReceipt> Receipts = new ArrayList<>();
        List<SeedPt> PTAppointments = new ArrayList<>();
        List<SeedCourt> CourtBookings = new ArrayList<>();
        List<SeedClass> ClassReservations = new ArrayList<>();
        List<SeedEvent> PickleballEventBookings = new ArrayList<>();
        List<SeedGuest> VIPGuests = new ArrayList<>();
        List<SeedFavorite> Favorites = new ArrayList<>();
    }

    static final class SeedCheckIn {
        int CustomerID;
        int ClubID;
        int Days;
        String Time = "";
    }

    static final class SeedReceipt {
        int CustomerID;
        int MonthsAgo;
        String Subject = "";
        String Item = "";
        String Amount = "";
    }

    static final class SeedPt {
        int CustomerID;
        int TrainerID;
        int ClubID;
        int Days;
        String Time = "";
        int Minutes;
    }

    static final class SeedCourt {
        int CustomerID;
        int AmenitiesID;
        int Days;
        String Time = "";
        int Minutes;
        String OtherCustomerNames = "";
    }

    /** Occurrence n > 0: the class's n-th next date at the club; n < 0: its n-th last one. */
    static final class SeedClass {
        int CustomerID;
        int ClubID;
        int ClassID;
        int Occurrence;
        int SpotID;
    }

    /** A place in the Occurrence-th next date (1 = the next) of a pickleball event template. */
    static final class SeedEvent {
        int CustomerID;
        int TemplateID;
        int Occurrence;
    }

    static final class SeedGuest {
        int CustomerID;
        int ClubID;
        String FirstName = "";
        String LastName = "";
        String Phone = "";
        String CellPhone = "";
        String Email = "";
        int Days;
    }

    static final class SeedFavorite {
        int CustomerID;
        String Table = "";
        int ClubId;
        int ClassId;
        int ClassDay;
        String ClassTime = "";
        int InstructorId;
    }

    private void seedActivity(Activity seed) {
        Instant seeded = started.minusSeconds(60);
        for (SeedCheckIn s : seed.CheckIns) {
            CheckIn c = new CheckIn();
            c.CheckLogID = nextId("checkin");
            c.CustomerID = s.CustomerID;
            c.ClubID = s.ClubID;
            c.Time = Dates.relative(s.Days, s.Time);
            c.Modified = seeded;
            checkIns.add(c);
        }
        for (SeedReceipt s : seed.Receipts) {
            Account a = byId(s.CustomerID);
            Receipt r = new Receipt();
            r.ID = nextId("receipt");
            r.CustomerID = s.CustomerID;
            r.Created = LocalDate.now().minusMonths(s.MonthsAgo).withDayOfMonth(1).atTime(4, 15);
            r.Subject = s.Subject;
            r.Body = receiptBody(r, a, s.Item, s.Amount);
            receipts.add(r);
        }
        for (SeedPt s : seed.PTAppointments) {
            PtAppointment p = new PtAppointment();
            p.ID = nextId("pt");
            p.CustomerID = s.CustomerID;
            p.TrainerID = s.TrainerID;
            p.ClubID = s.ClubID;
            p.Start = Dates.relative(s.Days, s.Time);
            p.Minutes = s.Minutes;
            p.Booked = p.Start.minusDays(7);
            p.Modified = seeded;
            ptAppointments.add(p);
        }
        for (SeedCourt s : seed.CourtBookings) {
            Content.Court court = content.court(s.AmenitiesID);
            CourtBooking b = new CourtBooking();
            b.ID = nextId("court");
            b.CustomerID = s.CustomerID;
            b.AmenitiesID = s.AmenitiesID;
            b.ClubID = court.ClubID;
            b.Start = Dates.relative(s.Days, s.Time);
            b.Minutes = s.Minutes;
            b.OtherCustomerNames = s.OtherCustomerNames;
            b.Modified = seeded;
            courtBookings.add(b);
        }
        for (SeedClass s : seed.ClassReservations) {
            ClubData.Occurrence o = nthOccurrence(s.ClubID, s.ClassID, s.Occurrence);
            if (o == null) {
                throw new IllegalStateException("activity.json: class " + s.ClassID + " has no occurrence " + s.Occurrence
                        + " at club " + s.ClubID);
            }
            ClassBooking b = new ClassBooking();
            b.ID = nextId("class");
            b.CustomerID = s.CustomerID;
            b.ScheduleID = o.scheduleId();
            b.ClubID = o.clubId();
            b.ClassID = o.taughtClassId();
            b.Start = o.start();
            b.End = o.end();
            b.SpotID = s.SpotID;
            b.Booked = o.start().minusDays(2);
            b.Modified = seeded;
            classBookings.add(b);
        }
        for (SeedEvent s : seed.PickleballEventBookings) {
            Content.PbEventTemplate t = content.eventTemplate(s.TemplateID);
            LocalDateTime start = null;
            int found = 0;
            for (int d = 0; d < 60 && start == null; d++) {
                LocalDateTime at = LocalDate.now().plusDays(d).atTime(java.time.LocalTime.parse(t.Start));
                if (t.Days.contains(Dates.dayId(at.toLocalDate())) && at.isAfter(Dates.nowTime()) && ++found == s.Occurrence) {
                    start = at;
                }
            }
            CourtBooking b = new CourtBooking();
            b.ID = nextId("court");
            b.CustomerID = s.CustomerID;
            b.AmenitiesID = t.AmenitiesID;
            b.ClubID = t.ClubID;
            b.EventID = pbEventId(new PbEvent(t.TemplateID, start));
            b.Start = start;
            b.Minutes = t.Minutes;
            b.Modified = seeded;
            courtBookings.add(b);
        }
        for (SeedGuest s : seed.VIPGuests) {
            VipGuest g = new VipGuest();
            g.GuestID = nextId("guest");
            g.CustomerID = s.CustomerID;
            g.ClubID = s.ClubID;
            g.FirstName = s.FirstName;
            g.LastName = s.LastName;
            g.Phone = s.Phone;
            g.CellPhone = s.CellPhone;
            g.Email = s.Email;
            g.GuestPassID = nextId("guestpass");
            g.Created = Dates.relative(s.Days, "10:00");
            g.Expires = g.Created.plusDays(14);
            vipGuests.add(g);
        }
        for (SeedFavorite s : seed.Favorites) {
            Favorite f = new Favorite();
            f.CustomerID = s.CustomerID;
            f.Table = s.Table;
            f.ClubId = s.ClubId;
            f.ClassId = s.ClassId;
            f.ClassDay = s.ClassDay;
            f.ClassTime = s.ClassTime;
            f.InstructorId = s.InstructorId;
            f.Active = true;
            f.Created = Dates.local(seeded);
            f.Modified = f.Created;
            favorites.add(f);
        }
        for (Content.SeedMessage s : content.Messages) {
            Message m = new Message();
            m.MessageId = s.MessageId;
            m.Category = s.Category;
            m.Title = s.Title;
            m.Summary = s.Summary;
            m.Detail = s.Detail;
            m.ActionTitle = s.ActionTitle;
            m.URL = s.URL;
            m.Action2Title = s.Action2Title;
            m.URL2 = s.URL2;
            m.RemindTitle = s.RemindTitle;
            m.DismissTitle = s.DismissTitle;
            m.ExtraInfo = s.ExtraInfo;
            m.ReminderPeriod = s.ReminderPeriod;
            m.Created = Dates.relative(-s.DaysAgo, "09:00");
            m.Ends = m.Created.plusDays(s.DaysToLive);
            messages.add(m);
        }
    }

    /** The n-th next (n > 0) or last (n < 0) occurrence of the class at the club, within three weeks. */
    ClubData.Occurrence nthOccurrence(int clubId, int classId, int n) {
        LocalDateTime now = Dates.nowTime();
        int found = 0;
        int step = n > 0 ? 1 : -1;
        for (int d = 0; Math.abs(d) <= 21; d += step) {
            List<ClubData.Occurrence> day = club.occurrences(clubId, LocalDate.now().plusDays(d));
            if (step < 0) {
                java.util.Collections.reverse(day);
            }
            for (ClubData.Occurrence o : day) {
                boolean side = step > 0 ? o.start().isAfter(now) : o.start().isBefore(now);
                if (o.classId() == classId && !o.cancelled() && side && ++found == Math.abs(n)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The text of a receipt, as GetReceipt sends it. */
    String receiptBody(Receipt r, Account a, String item, String amount) {
        String card = a == null || a.Last4Digit.isEmpty() ? "account on file" : "card ending " + a.Last4Digit;
        return "Garrorex Fitness\nReceipt #" + r.ID + "\n" + r.Created.format(Dates.US_DATE) + "\n\n"
                + (a == null ? "" : a.FirstName + " " + a.LastName + " (" + a.KeyTag + ")\n\n")
                + item + "    $" + amount + "\nTotal paid    $" + amount + "\nPaid with " + card + ".\n\nThank you for being a member.";
    }
}
