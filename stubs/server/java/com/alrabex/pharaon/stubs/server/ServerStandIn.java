// Stand-in for the project's server API, which is not available here: an in-memory HTTP server for the /api/ endpoints of retrofit/API.java.
package com.alrabex.pharaon.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves POST /api/auth/login and /api/device/{discovery,pair,setPatientData,unbound,alarm,sync}
 * with form-encoded fields, keeping users and bands from a config file and everything it is sent in
 * memory. Config lines: {@code user <email> <password> <username>}, {@code band <MAC> <secret|NONE>};
 * blank lines and lines starting with # are ignored. Device calls need key = md5(mac + SALT) in
 * lowercase hex, computed on the mac exactly as sent; bands are looked up with the MAC upper-cased.
 */
public final class ServerStandIn {

    public static final String SALT = "DEVICE_HASH_SALT_PLACEHOLDER";

    /** One sample of device/sync's "data" array, named as DataUnit's JSON fields. */
    public record Sample(@SerializedName("t") int timestamp, @SerializedName("rI") int rawIntensity,
                         @SerializedName("s") int steps, @SerializedName("rK") int rawKind,
                         @SerializedName("h") int heartRate, @SerializedName("source") int source) {
    }

    /** One device/alarm call. */
    public record Alarm(long timestamp, int heartRate, int maxHeartRate, int minHeartRate) {
    }

    private static final class Band {
        String secret;                 // null: known band without a secret
        String deviceId, model, fcm;   // deviceId null: not paired
        JsonObject profile;            // null: never given one
        long lastActivity;             // max synced timestamp, seconds
        final Map<String, Sample> samples = new LinkedHashMap<>(); // key source:timestamp
        final List<Alarm> alarms = new ArrayList<>();
    }

    private record User(String password, String username) {
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Band> bands = new HashMap<>();
    private final HttpServer server;

    private ServerStandIn(int port, Path config) throws IOException {
        int n = 0;
        for (String raw : Files.readAllLines(config, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            if (f[0].equals("user") && f.length == 4) {
                users.put(f[1], new User(f[2], f[3]));
            } else if (f[0].equals("band") && f.length == 3) {
                Band b = new Band();
                b.secret = f[2].equals("NONE") ? null : f[2];
                bands.put(norm(f[1]), b);
            } else {
                throw new IllegalArgumentException(config + ":" + n + ": bad line: " + raw);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/", this::handle);
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port) with the users and bands of config. */
    public static ServerStandIn start(int port, Path config) throws IOException {
        ServerStandIn s = new ServerStandIn(port, config);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored profile JSON of the band, null if none was set (or the band is unknown). */
    public synchronized String profileOf(String mac) {
        Band b = bands.get(norm(mac));
        return b == null || b.profile == null ? null : b.profile.toString();
    }

    public synchronized List<Sample> samplesOf(String mac) {
        Band b = bands.get(norm(mac));
        return b == null ? List.of() : List.copyOf(b.samples.values());
    }

    public synchronized List<Alarm> alarmsOf(String mac) {
        Band b = bands.get(norm(mac));
        return b == null ? List.of() : List.copyOf(b.alarms);
    }

    public synchronized boolean isPaired(String mac) {
        Band b = bands.get(norm(mac));
        return b != null && b.deviceId != null;
    }

    public synchronized String fcmTokenOf(String mac) {
        Band b = bands.get(norm(mac));
        return b == null ? null : b.fcm;
    }

    public synchronized long lastActivityOf(String mac) {
        Band b = bands.get(norm(mac));
        return b == null ? 0 : b.lastActivity;
    }

    /** Same as app.core.AppUtils.md5: MD5 of the string's bytes as lowercase hex. */
    public static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String norm(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, reply(0, "method not allowed", null));
                return;
            }
            Map<String, String> form;
            try {
                form = parseForm(ex.getRequestBody());
            } catch (IllegalArgumentException e) {
                send(ex, 400, reply(0, "malformed form body", null));
                return;
            }
            if (path.equals("/api/auth/login")) {
                login(ex, form);
                return;
            }
            String body;
            synchronized (this) {
                body = device(path.substring("/api/".length()), form);
            }
            send(ex, body == null ? 404 : 200, body == null ? reply(0, "not found", null) : body);
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        User u = users.get(email);
        if (u == null || !u.password().equals(form.get("password"))) {
            send(ex, 401, reply(0, "invalid credentials", null));
            return;
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        JsonObject o = new JsonObject();
        o.addProperty("token", HexFormat.of().formatHex(t));
        o.addProperty("username", u.username());
        send(ex, 200, o.toString());
    }

    /** Answers a device call (JSON body), or null for an unknown path. Called holding the lock. */
    private String device(String op, Map<String, String> f) {
        if (!List.of("device/discovery", "device/pair", "device/setPatientData", "device/unbound",
                "device/alarm", "device/sync").contains(op)) {
            return null;
        }
        String mac = f.get("mac");
        if (mac == null || !md5(mac + SALT).equals(f.get("key"))) {
            return reply(0, "invalid key", null);
        }
        Band b = bands.get(norm(mac));
        if (b == null) {
            return reply(0, "unknown device", null);
        }
        if (op.equals("device/discovery")) {
            return b.secret == null ? reply(0, "device has no secret", null) : reply(1, null, b.secret);
        }
        if (op.equals("device/pair")) {
            b.deviceId = f.getOrDefault("deviceId", "");
            b.model = f.get("model");
            b.fcm = f.get("fcm");
            JsonObject p = b.profile != null ? b.profile.deepCopy() : defaultProfile();
            if (b.lastActivity > 0) { // the server's last synced sample wins over a stored value
                p.addProperty("lastactivity", b.lastActivity);
            }
            return reply(1, null, p);
        }
        if (b.deviceId == null) {
            return reply(0, "device not paired", null);
        }
        try {
            switch (op) {
                case "device/setPatientData" -> b.profile = JsonParser.parseString(f.get("data")).getAsJsonObject();
                case "device/unbound" -> {
                    String id = f.get("deviceId");
                    if (id != null && !id.equals(b.deviceId)) {
                        return reply(0, "device paired with another deviceId", null);
                    }
                    b.deviceId = null;
                    b.model = null;
                    b.fcm = null;
                }
                case "device/alarm" -> b.alarms.add(new Alarm(Long.parseLong(f.get("timestamp")),
                        Integer.parseInt(f.get("heart_rate")), Integer.parseInt(f.get("my_max_heart_rate")),
                        Integer.parseInt(f.get("my_min_heart_rate"))));
                default -> { // device/sync
                    Sample[] in = gson.fromJson(f.get("data"), Sample[].class);
                    if (in == null || Arrays.asList(in).contains(null)) {
                        return reply(0, "invalid data", null);
                    }
                    int stored = 0;
                    for (Sample s : in) {
                        if (b.samples.putIfAbsent(s.source() + ":" + s.timestamp(), s) == null) {
                            stored++;
                        }
                        b.lastActivity = Math.max(b.lastActivity, s.timestamp());
                    }
                    return reply(1, null, String.valueOf(stored));
                }
            }
        } catch (RuntimeException e) { // bad JSON, number or missing field (NPE, NumberFormatException, ...)
            return reply(0, "invalid data", null);
        }
        return reply(1, null, "OK");
    }

    private static JsonObject defaultProfile() {
        JsonObject p = new JsonObject();
        p.addProperty("gender", -1);
        p.addProperty("weight", -1.0);
        p.addProperty("height", -1.0);
        p.add("birthdate", null);
        p.addProperty("lastactivity", 0L);
        p.addProperty("alarm_max_heart_rate", 0);
        p.addProperty("alarm_min_heart_rate", 0);
        return p;
    }

    private String reply(int status, String error, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("error", error);
        r.put("data", data);
        return gson.toJson(r);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: ServerStandIn <port> <config>; prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ServerStandIn <port> <config>");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0]), Path.of(args[1])).baseUrl());
    }
}
