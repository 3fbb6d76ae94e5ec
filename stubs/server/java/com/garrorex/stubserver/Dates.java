package com.garrorex.stubserver;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;

/**
 * The server's date-time text. Times are kept as local date-times of the JVM's default time zone
 * (the clubs' time), sent in the forms the app reads:
 * <ul>
 * <li>String fields: yyyy-MM-dd'T'HH:mm:ss (ISO), or with .SSS where the app parses milliseconds;</li>
 * <li>java.util.Date fields, which Gson reads only with a zone: yyyy-MM-dd'T'HH:mm:ssXXX;</li>
 * <li>times the app reads as UTC: yyyy-MM-dd'T'HH:mm:ss'Z'.</li>
 * </ul>
 * A member expiry of 1900-01-01T00:00:00 means "no expiry", as the app reads it.
 */
final class Dates {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    static final DateTimeFormatter WITH_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, MMM d 'at' h:mm a", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final String NO_DATE = "1900-01-01T00:00:00";

    /** The local forms the app sends, tried in order after the zoned ISO forms. */
    private static final List<DateTimeFormatter> LOCAL_FORMS = List.of(
            new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd['T'][' ']HH:mm[:ss]")
                    .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
                    .toFormatter(Locale.US),
            DateTimeFormatter.ofPattern("M/d/yyyy h:mm[:ss] a", Locale.US),
            DateTimeFormatter.ofPattern("M/d/yyyy H:mm[:ss]", Locale.US),
            DateTimeFormatter.ofPattern("M-d-yyyy h:mm[:ss] a", Locale.US));
    private static final List<DateTimeFormatter> DATE_FORMS = List.of(
            DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US),
            DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US),
            DateTimeFormatter.ofPattern("M/d/yy", Locale.US),
            DateTimeFormatter.ofPattern("M-d-yyyy", Locale.US));

    private Dates() {
    }

    static LocalDateTime nowTime() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    static String now() {
        return format(nowTime());
    }

    static String format(LocalDateTime time) {
        return time.format(ISO);
    }

    /** yyyy-MM-ddTHH:mm:ss.SSS, for the fields the app parses with milliseconds. */
    static String ms(LocalDateTime time) {
        return time.format(ISO_MS);
    }

    /** The local time with its zone offset, for java.util.Date fields. */
    static String offset(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).format(WITH_OFFSET);
    }

    /** The instant in UTC, yyyy-MM-ddTHH:mm:ssZ. */
    static String utc(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static Instant instant(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant();
    }

    static LocalDateTime local(Instant instant) {
        return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    /** Epoch milliseconds of a local time. */
    static long millis(LocalDateTime time) {
        return instant(time).toEpochMilli();
    }

    /** Reads yyyy-MM-ddTHH:mm:ss, with or without fractional seconds. */
    static LocalDateTime parse(String text) {
        return LocalDateTime.parse(text.trim(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /**
     * Any date or date-time form the app sends, as a local time: zoned ISO texts are converted to
     * the server's zone, a date alone is its midnight; null when the text is no date.
     */
    static LocalDateTime lenient(String text) {
        return lenient(text, ZoneId.systemDefault());
    }

    /** As lenient(text), reading a text without a zone as a time of zoneOfText. */
    static LocalDateTime lenient(String text, ZoneId zoneOfText) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String s = text.trim();
        try {
            return local(OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            // not zoned
        }
        if (s.matches(".*[+-]\\d{4}$")) {
            try {
                return local(OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd[ ]['T']HH:mm:ss[.SSS]Z")).toInstant());
            } catch (DateTimeParseException e) {
                // not this form either
            }
        }
        for (DateTimeFormatter f : LOCAL_FORMS) {
            try {
                return inZone(LocalDateTime.parse(s, f), zoneOfText);
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        for (DateTimeFormatter f : DATE_FORMS) {
            try {
                return inZone(LocalDate.parse(s, f).atStartOfDay(), zoneOfText);
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        return null;
    }

    private static LocalDateTime inZone(LocalDateTime time, ZoneId zoneOfText) {
        if (zoneOfText.equals(ZoneId.systemDefault())) {
            return time;
        }
        return local(time.atZone(zoneOfText).toInstant());
    }

    /** A text the app sent as UTC (formateDateUTCForAPI), as local time; null when no date. */
    static LocalDateTime fromUtc(String text) {
        return lenient(text, ZoneOffset.UTC);
    }

    /** Blank, or the 1900 stand-in for "none". */
    static boolean isNone(String text) {
        return text == null || text.isBlank() || text.startsWith("1900");
    }

    /** MM/dd/yyyy for display, or "None". */
    static String display(String text) {
        return isNone(text) ? "None" : parse(text).format(US_DATE);
    }

    /** e.g. "Tue, Dec 15 at 6:30 PM". */
    static String shown(LocalDateTime time) {
        return time.format(SHOWN);
    }

    /** Today's date plus days, at hh:mm ("07:15"). */
    static LocalDateTime relative(int days, String hhmm) {
        return LocalDate.now().plusDays(days).atTime(LocalTime.parse(hhmm));
    }

    /** The app's day id: 1 = Sunday ... 7 = Saturday. */
    static int dayId(LocalDate date) {
        DayOfWeek d = date.getDayOfWeek();
        return d == DayOfWeek.SUNDAY ? 1 : d.getValue() + 1;
    }

    /** True when [s1, e1) and [s2, e2) overlap. */
    static boolean overlap(LocalDateTime s1, LocalDateTime e1, LocalDateTime s2, LocalDateTime e2) {
        return s1.isBefore(e2) && s2.isBefore(e1);
    }

    /** An HTTP date (Last-Modified) for a local date-time. */
    static String http(LocalDateTime time) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(
                time.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
    }
}
