package com.garrorex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

/**
 * The SQLite files the app downloads (club, postal, schedule, workoutlog). Each is built at server
 * start from its seed script name.sql (see DataFiles) with sqlite-jdbc into the server's temp
 * folder, then zipped as the single entry name.db. A script's "-- seed-date: yyyy-MM-ddTHH:mm:ss"
 * line gives the date the server reports as the file's RetrievedDate (its version). A script may
 * refer to a file built before it as ${name.db}, e.g. to ATTACH it.
 */
final class Databases {

    /** Build order: schedule.sql reads club.db. */
    static final List<String> NAMES = List.of("club", "postal", "schedule", "workoutlog");

    private static final Pattern SEED_DATE = Pattern.compile("(?m)^--\\s*seed-date:\\s*(\\S+)");

    record Db(String name, Path file, byte[] zip, LocalDateTime seedDate) {
        String fileName() {
            return name + ".db";
        }
    }

    private final Map<String, Db> byName = new LinkedHashMap<>();

    Databases(Path dir) {
        for (String name : NAMES) {
            byName.put(name, build(dir, name));
        }
    }

    /** The database named name (club, postal, ...), any case; null if there is none. */
    Db get(String name) {
        return byName.get(name.toLowerCase(Locale.ROOT));
    }

    /** A read-only connection to a built database, for answers drawn from its data. */
    Connection open(String name) throws SQLException {
        Db db = get(name);
        if (db == null) {
            throw new IllegalArgumentException("No database " + name);
        }
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        return dataSource(db.file(), config).getConnection();
    }

    private Db build(Path dir, String name) {
        String script = DataFiles.readText(name + ".sql");
        LocalDateTime seedDate = seedDate(name, script);
        for (Db built : byName.values()) {
            script = script.replace("${" + built.fileName() + "}", built.file().toString().replace("'", "''"));
        }
        Path file = dir.resolve(name + ".db");
        SQLiteConfig config = new SQLiteConfig();
        config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);
        try (Connection connection = dataSource(file, config).getConnection();
                Statement statement = connection.createStatement()) {
            statement.executeUpdate(script);
        } catch (SQLException e) {
            throw new IllegalStateException("Building " + name + ".db from " + name + ".sql failed: " + e.getMessage(), e);
        }
        try {
            return new Db(name, file, zip(name + ".db", Files.readAllBytes(file), seedDate), seedDate);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SQLiteDataSource dataSource(Path file, SQLiteConfig config) {
        // A data source, not DriverManager, so the driver is found whichever class loader loaded us.
        SQLiteDataSource source = new SQLiteDataSource(config);
        source.setUrl("jdbc:sqlite:" + file.toAbsolutePath());
        return source;
    }

    private static LocalDateTime seedDate(String name, String script) {
        Matcher m = SEED_DATE.matcher(script);
        if (!m.find()) {
            throw new IllegalStateException(name + ".sql has no \"-- seed-date: yyyy-MM-ddTHH:mm:ss\" line");
        }
        return Dates.parse(m.group(1));
    }

    private static byte[] zip(String entryName, byte[] content, LocalDateTime time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTimeLocal(time);
            out.putNextEntry(entry);
            out.write(content);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
