// Stand-in for the app's own backend server: serves the app's paths from in-memory state loaded from a data file.
package com.melsarel.twnt.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Answers every call from the state and the request; {@link #reset()} reloads the data file. */
public final class BackendServer {
    private static final String API = "Neptune/rtg_hhj/";
    private static final String[][] STEPS = {{"VwLeft", "View"}, {"ClikLeft", "Click"}, {"InstllLeft", "Install"}};

    /** The data file's shape. */
    private static final class Data {
        Map<String, String> fields, publishing;
        String appSize;
        boolean serviceClosed;
        List<String> notices;
        List<User> users;
    }

    /** counters: VwTot, VwLeft, ClikTot, ClikLeft, InstllTot, InstllLeft. */
    private static final class User {
        String id, number, password, name, referralCode, referredBy;
        LinkedHashMap<String, Integer> counters;
        /** Each: status ("true" done, "false" pending), amount, number, date. */
        List<JsonObject> recharges;
    }

    private final Gson gson = new Gson();
    private final Path dataFile;
    private final String basePath;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> exceptions = new ArrayList<>();
    private Data data;

    private BackendServer(String baseUrl, Path dataFile) throws IOException {
        URI uri = URI.create(baseUrl);
        this.dataFile = dataFile;
        this.basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath().replaceAll("/*$", "/");
        reset();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(basePath, this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(String baseUrl, Path dataFile) throws IOException {
        BackendServer backend = new BackendServer(baseUrl, dataFile);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile, e);
        }
        exceptions.clear();
    }

    public synchronized List<String> exceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized void setServiceClosed(boolean closed) {
        data.serviceClosed = closed;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            JsonObject reply = answer(path, form);
            byte[] body = gson.toJson(reply != null ? reply : status("false", "Not found")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The reply for one call, or null (404) for a path the app never calls, or ad codes while the service is closed. */
    private synchronized JsonObject answer(String path, Map<String, String> form) {
        if (path.equals("Exception")) {
            exceptions.add(form.getOrDefault("exc", ""));
            return status("true", null);
        }
        if (!path.startsWith(API)) {
            return null;
        }
        User user = findUser(form.get("userId"));
        switch (path.substring(API.length())) {
            case "Publishing_Code":
                return data.serviceClosed ? null : gson.toJsonTree(data.publishing).getAsJsonObject();
            case "Login":
                for (User u : data.users) {
                    if (u.number.equals(form.get("number")) && u.password.equals(form.get("password"))) {
                        JsonObject reply = status("true", null);
                        reply.addProperty("userId", u.id);
                        reply.addProperty("referralCode", u.referralCode);
                        return reply;
                    }
                }
                return status("false", "Wrong mobile number or password");
            case "Assignment_Rst":
                return assignment(form);
            case "Assignment_Step":
                if (user == null) {
                    return status("false", "Unknown user");
                }
                for (String[] step : STEPS) {
                    int left = user.counters.get(step[0]);
                    if (left > 0) {
                        user.counters.put(step[0], left - 1);
                        return status("true", step[1] + " done, " + (left - 1) + " left");
                    }
                }
                return status("false", "Your task is complete for today");
            case "Notification": {
                if (data.serviceClosed) {
                    return status("01", null);
                }
                JsonArray items = new JsonArray();
                for (String notice : data.notices) {
                    items.add(item("news", notice));
                }
                return items(items);
            }
            case "Recharge": {
                String number = form.getOrDefault("number", "").trim();
                String amount = form.getOrDefault("amount", "").trim();
                if (user == null) {
                    return status("false", "Unknown user");
                }
                if (number.isEmpty() || amount.isEmpty()) {
                    return status("false", "Enter the number and the amount");
                }
                JsonObject recharge = item("status", "false");
                recharge.addProperty("amount", amount);
                recharge.addProperty("number", number);
                recharge.addProperty("date", LocalDate.now().toString());
                user.recharges.add(recharge);
                return status("true", "Recharge request sent");
            }
            case "History": {
                JsonArray items = new JsonArray();
                for (JsonObject recharge : user == null ? List.<JsonObject>of() : user.recharges) {
                    items.add(recharge.deepCopy());
                }
                return items(items);
            }
            case "Group": {
                JsonArray items = new JsonArray();
                for (User member : user == null ? List.<User>of() : data.users) {
                    if (user.referralCode.equals(member.referredBy)) {
                        JsonObject entry = item("number", member.number);
                        entry.addProperty("name", member.name);
                        entry.addProperty("id", member.id);
                        entry.addProperty("count", String.valueOf(data.users.stream()
                                .filter(u -> member.referralCode.equals(u.referredBy)).count()));
                        items.add(entry);
                    }
                }
                return items(items);
            }
            default:
                return null;
        }
    }

    /** The user's counters, or {"ex": reason} when the user or the token does not check out. */
    private JsonObject assignment(Map<String, String> form) {
        Map<String, String> fields = data.fields;
        User user = findUser(form.get(fields.get("userId")));
        String deviceId = form.get(fields.get("deviceId"));
        String reason = user == null ? "Unknown user"
                : deviceId == null || deviceId.isEmpty() ? "Missing device id"
                : !(fields.get("tokenPrefix") + deviceId).equals(form.get(fields.get("token"))) ? "Invalid token" : null;
        JsonObject reply = new JsonObject();
        if (reason != null) {
            reply.addProperty("ex", reason);
            return reply;
        }
        user.counters.forEach((name, value) -> reply.addProperty(name, String.valueOf(value)));
        reply.addProperty("appSize", data.appSize);
        reply.addProperty("Next", API + "Assignment_Step");
        return reply;
    }

    private User findUser(String id) {
        return data.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = item("status", status);
        if (message != null) {
            reply.addProperty("message", message);
        }
        return reply;
    }

    private static JsonObject item(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject items(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }
}
