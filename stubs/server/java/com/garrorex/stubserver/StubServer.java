package com.garrorex.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working stand-in for the Garrorex app's API server, which can't be had. It answers only
 * what the app calls, from real state: member accounts seeded from stubs/server/data/accounts.json,
 * SQLite databases built from the .sql seed files there (the API reads club.db's clubs, hours and
 * class timetable), the fixed content of content.json and the members' activity of
 * activity.json, changed by the calls as they come. Binds 127.0.0.1 only.
 *
 * <pre>
 * GET  /appconfig                    the app config (fields of com.garrorex.api.URLConfig)
 * GET  /db/{name}.zip                name.db zipped; name = club, postal, schedule, workoutlog
 * GET  /db/{name}.zip?info           {Success, Message, Value: {RetrievedDate}}: the file's version
 * GET  /clubpictures/{anything}      a solid-colour PNG placeholder (also the training video art)
 * POST /api/{Public.svc|Private.svc}/{Method}   the API (see Api and Endpoints)
 * </pre>
 *
 * Run: java -cp ... com.garrorex.stubserver.StubServer PORT (0 = any free port); it prints its
 * base URL and runs until killed. In tests: StubServer.start(0), baseUrl(), stop().
 * -Dgarrorex.stubserver.log=true prints each request to stderr.
 */
public final class StubServer {

    private static final boolean LOG = Boolean.getBoolean("garrorex.stubserver.log");
    private static final String JSON = "application/json; charset=utf-8";

    private final Path workDir;
    private final Databases databases;
    private final State state;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private boolean stopped;

    private StubServer(int port) throws IOException {
        workDir = Files.createTempDirectory("garrorex-stubserver-");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
        } catch (IOException e) {
            deleteWorkDir();
            throw e;
        }
        http = server;
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            databases = new Databases(workDir);
            state = State.seed(databases, baseUrl);
            api = new Api(state);
            new Endpoints(state).register(api);
        } catch (RuntimeException e) {
            http.stop(0);
            deleteWorkDir();
            throw e;
        }
        AtomicInteger threads = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::route);
        http.start();
    }

    /** Starts a server on port (0 = any free port) of 127.0.0.1. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Starting the stub server on port " + port, e);
        }
    }

    /** e.g. "http://127.0.0.1:18080", without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        http.stop(0);
        pool.shutdownNow();
        deleteWorkDir();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StubServer PORT");
            System.exit(2);
        }
        StubServer server = start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // --- routing ---------------------------------------------------------------------------

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (LOG) {
                System.err.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (lower.equals("/appconfig") || lower.equals("/appconfig/")) {
                send(ex, 200, JSON, Api.GSON.toJson(appConfig()).getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/db/")) {
                database(ex, path.substring("/db/".length()));
            } else if (lower.startsWith("/clubpictures/")) {
                clubPicture(ex, path);
            } else if (lower.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else {
                send(ex, 404, JSON, failure("Not found: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, failure("An error has occurred: " + e));
        } finally {
            ex.close();
        }
    }

    /** The fields of com.garrorex.api.URLConfig. */
    private Map<String, Object> appConfig() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("URL_API", baseUrl + "/api/");
        c.put("PostalDB_Name", "postal.db");
        c.put("URL_PostalDB", baseUrl + "/db/postal.zip");
        c.put("ClubDB_Name", "club.db");
        c.put("URL_ClubDB", baseUrl + "/db/club.zip");
        c.put("URL_ClubPicture", baseUrl + "/clubpictures/");
        c.put("ScheduleDB_Name", "schedule.db");
        c.put("URL_ScheduleDB", baseUrl + "/db/schedule.zip");
        c.put("WorkoutlogDB_Name", "workoutlog.db");
        c.put("URL_WorkoutlogDB", baseUrl + "/db/workoutlog.zip");
        c.put("dateLastChecked", 0L);
        c.put("SideMenuId", 2);
        c.put("HomePageId", 1);
        c.put("NavBarSelectedColor", "#D32F2F");
        c.put("ProfilePageId", 1);
        c.put("BrandList", "1");
        return c;
    }

    /** name.zip, or with ?info the file's version: Value {"RetrievedDate": seed date}. */
    private void database(HttpExchange ex, String file) throws IOException {
        Databases.Db db = file.toLowerCase(Locale.ROOT).endsWith(".zip")
                ? databases.get(file.substring(0, file.length() - ".zip".length())) : null;
        if (db == null) {
            send(ex, 404, JSON, failure("No database " + file));
            return;
        }
        if (hasQueryKey(ex, "info")) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("RetrievedDate", Dates.format(db.seedDate()));
            send(ex, 200, JSON, Api.GSON.toJson(Api.Result.ok(info)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Last-Modified", Dates.http(db.seedDate()));
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + db.name() + ".zip\"");
        send(ex, 200, "application/zip", db.zip());
    }

    private void clubPicture(HttpExchange ex, String path) throws IOException {
        int[] palette = { 0xD32F2F, 0x1976D2, 0x388E3C, 0xF57C00, 0x7B1FA2, 0x455A64 };
        int colour = palette[Math.floorMod(path.hashCode(), palette.length)];
        send(ex, 200, "image/png", Png.solid(320, 200, colour));
    }

    private void api(HttpExchange ex, String path) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String answer = api.answer(path, ex.getRequestHeaders().getFirst("Authorization"), body);
        if (LOG) {
            System.err.println("stubserver:   " + body + "\nstubserver:   -> " + answer);
        }
        send(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
    }

    // --- helpers ---------------------------------------------------------------------------

    private static boolean hasQueryKey(HttpExchange ex, String key) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            return false;
        }
        for (String part : query.split("&")) {
            String name = part.contains("=") ? part.substring(0, part.indexOf('=')) : part;
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] failure(String message) {
        return Api.GSON.toJson(Api.Result.fail(message)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void deleteWorkDir() {
        try (Stream<Path> files = Files.walk(workDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException | UncheckedIOException e) {
            // a temp folder left behind is harmless
        }
    }
}
