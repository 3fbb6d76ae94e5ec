/*
 * Answers lookups against the club database opened through databases.open("club"), covering clubs,
 * per-date class occurrences, opening hours, Dynamic settings, existence counts, categories, class
 * statuses and achievement types. Every read goes through query, which opens a new connection per
 * call, binds the arguments as positional parameters from 1, hands each row to a callback and
 * wraps any SQLException in IllegalStateException. queryOccurrences works the same way but binds
 * the date first, because the change join in OCCURRENCE_SELECT holds the first placeholder.
 * Single-row lookups collect rows into a list and take the first, giving null, "" or 0 when there
 * is none. hours tries a holiday row for the club's country before the weekly hours for that day,
 * and a missing club or missing weekly row gives closed hours.
 */
package com.garrorex.stubserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the club data the answers need from the built club.db (clubs, hours, the weekly class
 * timetable with its changes per date, instructors, settings), with bound parameters.
 */
final class ClubData {

    private final Databases databases;

    ClubData(Databases databases) {
        this.databases = databases;
    }

    /** A club's row. City and State as stored (upper case). */
    record Club(int id, String name, String address, String city, String state, String zip, String phone, double lat,
            double lon, String country, int bookingWindowDays) {
    }

    private static final String CLUB_SELECT = "SELECT CLUB_ID, DESCRIPTION, ADDRESS, CITY, STATE, ZIP, PHONE, LAT, LON, COUNTRYCODE,"
            + " IFNULL(CLASS_BOOKING_WINDOW, 7) FROM Club ";

    private static Club clubOf(ResultSet r) throws SQLException {
        return new Club(r.getInt(1), r.getString(2), nz(r.getString(3)), nz(r.getString(4)), nz(r.getString(5)), nz(r.getString(6)),
                nz(r.getString(7)), r.getDouble(8), r.getDouble(9), nz(r.getString(10)), r.getInt(11));
    }

    /** One dated occurrence of a timetable row, with that date's changes. */
    record Occurrence(int scheduleId, int clubId, int classId, String className, int categoryId, LocalDateTime start,
            LocalDateTime end, String instructor, int instructorId, int reserveType, int classType, int capacity,
            int roomTemplateId, boolean cancelled, int substituteClassId, String substituteClassName,
            int substituteInstructorId, String substituteInstructor) {

        /** The instructor teaching that date. */
        int teacherId() {
            return substituteInstructorId > 0 ? substituteInstructorId : instructorId;
        }

        String teacher() {
            return substituteInstructorId > 0 ? substituteInstructor : instructor;
        }

        /** The class taught that date. */
        int taughtClassId() {
            return substituteClassId > 0 ? substituteClassId : classId;
        }

        String taughtClassName() {
            return substituteClassId > 0 ? substituteClassName : className;
        }
    }

    /** Opening hours of one day; closed when open is null. */
    record DayHours(LocalTime open, LocalTime close) {
        boolean closed() {
            return open == null;
        }
    }

    private static final String OCCURRENCE_SELECT = "SELECT cs.CLASS_SCHEDULES_ID, cs.CLUB_ID, cs.CLASSES_ID, c.NAME,"
            + " c.CLASS_CATEGORY_ID, t1.Time, t2.Time, cs.INSTRUCTOR, cs.INSTRUCTOR_ID, cs.RESERVE_TYPE_ID, cs.CLASS_TYPE_ID,"
            + " cs.CAPACITY, cs.ROOM_TEMPLATE_ID, IFNULL(x.IS_CANCELLED, 0), IFNULL(x.SUBSTITUTE_CLASSES_ID, 0),"
            + " IFNULL(sc.NAME, ''), IFNULL(x.SUBSTITUTE_INSTRUCTOR_ID, 0), IFNULL(x.SUBSTITUTE_INSTRUCTOR, '')"
            + " FROM ClassSchedule cs"
            + " JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID"
            + " JOIN Time t1 ON t1.TimeID = cs.START_TIME"
            + " JOIN Time t2 ON t2.TimeID = cs.END_TIME"
            + " LEFT JOIN ClassScheduleChange x ON x.CLASS_SCHEDULES_ID = cs.CLASS_SCHEDULES_ID AND x.CLASS_DATE = ?"
            + " LEFT JOIN Class sc ON sc.CLASSES_ID = x.SUBSTITUTE_CLASSES_ID ";

    /** The classes at the club on the date, by start time. */
    List<Occurrence> occurrences(int clubId, LocalDate date) {
        return queryOccurrences(date, "WHERE cs.CLUB_ID = ? AND cs.DAY_ID = ? ORDER BY t1.Time, c.NAME",
                clubId, Dates.dayId(date));
    }

    /** The timetable row's occurrence on the date; null when it has none that day. */
    Occurrence occurrence(int scheduleId, LocalDate date) {
        List<Occurrence> list = queryOccurrences(date, "WHERE cs.CLASS_SCHEDULES_ID = ? AND cs.DAY_ID = ?",
                scheduleId, Dates.dayId(date));
        return list.isEmpty() ? null : list.get(0);
    }

    private List<Occurrence> queryOccurrences(LocalDate date, String where, Object... args) {
        List<Occurrence> list = new ArrayList<>();
        try (Connection c = databases.open("club");
                PreparedStatement s = c.prepareStatement(OCCURRENCE_SELECT + where)) {
            s.setString(1, date.toString());
            for (int i = 0; i < args.length; i++) {
                s.setObject(i + 2, args[i]);
            }
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    list.add(new Occurrence(r.getInt(1), r.getInt(2), r.getInt(3), r.getString(4), r.getInt(5),
                            date.atTime(timeOf(r.getString(6))), date.atTime(timeOf(r.getString(7))),
                            nz(r.getString(8)), r.getInt(9), r.getInt(10), r.getInt(11), r.getInt(12), r.getInt(13),
                            r.getInt(14) == 1, r.getInt(15), r.getString(16), r.getInt(17), r.getString(18)));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Reading the class schedule: " + e.getMessage(), e);
        }
        return list;
    }

    /** Time.Time text '1900-01-01 HH:MM:SS.000' as a time of day. */
    private static LocalTime timeOf(String text) {
        return LocalTime.parse(text.substring(11, 19));
    }

    List<Club> clubs() {
        List<Club> list = new ArrayList<>();
        query(CLUB_SELECT + "ORDER BY CLUB_ID", r -> list.add(clubOf(r)));
        return list;
    }

    Club club(int clubId) {
        List<Club> list = new ArrayList<>();
        query(CLUB_SELECT + "WHERE CLUB_ID = ?", r -> list.add(clubOf(r)), clubId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The club's hours on the date: its holiday hours when the date is a holiday, else the weekly hours. */
    DayHours hours(int clubId, LocalDate date) {
        Club club = club(clubId);
        if (club == null) {
            return new DayHours(null, null);
        }
        List<DayHours> holiday = new ArrayList<>();
        query("SELECT t1.Time, t2.Time, REGULAR_HOURS, CLOSED FROM ClubHoliday h"
                + " JOIN Time t1 ON t1.TimeID = h.OPEN_TIME JOIN Time t2 ON t2.TimeID = h.CLOSE_TIME"
                + " WHERE h.CountryCode = ? AND date(h.ObservedDate) = ?",
                r -> {
                    if (r.getInt(4) == 1) {
                        holiday.add(new DayHours(null, null));
                    } else if (r.getInt(3) == 0) {
                        holiday.add(new DayHours(timeOf(r.getString(1)), timeOf(r.getString(2))));
                    }
                }, club.country(), date.toString());
        if (!holiday.isEmpty()) {
            return holiday.get(0);
        }
        List<DayHours> regular = new ArrayList<>();
        query("SELECT t1.Time, t2.Time, OPEN24, CLOSED FROM ClubHours h"
                + " JOIN Time t1 ON t1.TimeID = h.OPEN_TIME JOIN Time t2 ON t2.TimeID = h.CLOSE_TIME"
                + " WHERE h.CLUB_ID = ? AND h.SCHEDULE_TYPE_ID = 1 AND h.DAY_ID = ?",
                r -> {
                    if (r.getInt(4) == 1) {
                        regular.add(new DayHours(null, null));
                    } else if (r.getInt(3) == 1) {
                        regular.add(new DayHours(LocalTime.MIDNIGHT, LocalTime.of(23, 59)));
                    } else {
                        regular.add(new DayHours(timeOf(r.getString(1)), timeOf(r.getString(2))));
                    }
                }, clubId, Dates.dayId(date));
        return regular.isEmpty() ? new DayHours(null, null) : regular.get(0);
    }

    /** An app setting (Dynamic, ClubID 0); "" when none. */
    String dynamic(String name) {
        return dynamic(name, 0);
    }

    /** The club's own setting, else the one for every club; "" when none. */
    String dynamic(String name, int clubId) {
        List<String> values = new ArrayList<>();
        query("SELECT Value FROM Dynamic WHERE Name = ? AND ClubID IN (?, 0) ORDER BY ClubID DESC",
                r -> values.add(r.getString(1)), name, clubId);
        return values.isEmpty() ? "" : values.get(0);
    }

    int dynamicInt(String name, int orElse) {
        try {
            return Integer.parseInt(dynamic(name).trim());
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    /** A comma-separated id list setting contains id. */
    boolean dynamicListHas(String name, int id) {
        for (String part : dynamic(name).split(",")) {
            if (part.trim().equals(Integer.toString(id))) {
                return true;
            }
        }
        return false;
    }

    boolean classExists(int classId) {
        return count("SELECT COUNT(*) FROM Class WHERE CLASSES_ID = ?", classId) > 0;
    }

    /** The class is on the club's timetable that day (1 = Sunday ... 7 = Saturday). */
    boolean classOnDay(int clubId, int classId, int dayId) {
        return count("SELECT COUNT(*) FROM ClassSchedule WHERE CLUB_ID = ? AND CLASSES_ID = ? AND DAY_ID = ?", clubId, classId, dayId) > 0;
    }

    boolean instructorExists(int instructorId) {
        return count("SELECT COUNT(*) FROM Instructor WHERE INSTRUCTOR_ID = ?", instructorId) > 0;
    }

    boolean clubHasAmenity(int clubId, int amenityId) {
        return count("SELECT COUNT(*) FROM ClubAmenity WHERE CLUB_ID = ? AND AmenityID = ?", clubId, amenityId) > 0;
    }

    /** The name of a class category; "" when unknown. */
    String categoryName(int categoryId) {
        List<String> names = new ArrayList<>();
        query("SELECT CLASS_CATEGORY_NAME FROM ClassCategory WHERE CLASS_CATEGORY_ID = ?", r -> names.add(r.getString(1)), categoryId);
        return names.isEmpty() ? "" : names.get(0);
    }

    /** The category of a class; 0 when unknown. */
    int classCategory(int classId) {
        List<Integer> ids = new ArrayList<>();
        query("SELECT CLASS_CATEGORY_ID FROM Class WHERE CLASSES_ID = ?", r -> ids.add(r.getInt(1)), classId);
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** The class categories with reservation-only classes at the club. */
    List<Integer> reservableCategories(int clubId) {
        List<Integer> ids = new ArrayList<>();
        query("SELECT DISTINCT c.CLASS_CATEGORY_ID FROM ClassSchedule cs JOIN Class c ON c.CLASSES_ID = cs.CLASSES_ID"
                + " WHERE cs.CLUB_ID = ? AND cs.RESERVE_TYPE_ID > 0 ORDER BY 1", r -> ids.add(r.getInt(1)), clubId);
        return ids;
    }

    /** com.garrorex.app.ClassScheduleStatus of a status id (the ClassStatus table); null when unknown. */
    Map<String, Object> classStatus(int statusId) {
        List<Map<String, Object>> list = new ArrayList<>();
        query("SELECT ButtonText, TextColor, TextIndicator, MessageText, UserInteractionEnable FROM ClassStatus WHERE StatusID = ?",
                r -> list.add(Shapes.obj("ButtonText", r.getString(1), "TextColor", r.getString(2), "TextIndicator", r.getString(3),
                        "MessageText", r.getString(4), "UserInteractionEnable", r.getInt(5))), statusId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Achievement types as {TypeID, CategoryID, Goal}, by category and sequence. */
    List<int[]> achievementTypes() {
        List<int[]> list = new ArrayList<>();
        query("SELECT TypeID, CategoryID, Goal FROM AchievementType ORDER BY CategoryID, Seq",
                r -> list.add(new int[] { r.getInt(1), r.getInt(2), r.getInt(3) }));
        return list;
    }

    String achievementMessage(int typeId) {
        List<String> list = new ArrayList<>();
        query("SELECT IFNULL(DisplayMessage, '') FROM AchievementType WHERE TypeID = ?", r -> list.add(r.getString(1)), typeId);
        return list.isEmpty() ? "" : list.get(0);
    }

    /** "LOS ANGELES" as "Los Angeles". */
    static String title(String upper) {
        StringBuilder b = new StringBuilder();
        for (String w : upper.toLowerCase().split(" ")) {
            if (!w.isEmpty()) {
                b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
        }
        return b.toString();
    }

    private interface Row {
        void read(ResultSet r) throws SQLException;
    }

    private void query(String sql, Row row, Object... args) {
        try (Connection c = databases.open("club"); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                s.setObject(i + 1, args[i]);
            }
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    row.read(r);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Reading club.db: " + e.getMessage(), e);
        }
    }

    private int count(String sql, Object... args) {
        int[] n = new int[1];
        query(sql, r -> n[0] = r.getInt(1), args);
        return n[0];
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
