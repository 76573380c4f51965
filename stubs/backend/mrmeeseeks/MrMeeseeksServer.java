/*
 * Serves a fixed per-user event list and an in-memory check-in store over the JDK's HTTP server,
 * where any non-empty bearer token is accepted. PATCH adds an event's check-ins to an
 * insertion-ordered set, which drops JSON-equal duplicates, and returns the whole set. GET with an
 * ISO instant returns only the check-ins whose checkInDate is strictly later. Unmatched requests
 * get 404.
 */
package mrmeeseeks;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the MrMeeseeks backend, which can't be had here: the three calls that the app
 * makes, on the JDK's HTTP server. Events are given at start (user id to a JSON array of events);
 * check-ins are kept per event as they are sent. Every call needs "Authorization: Bearer ...".
 * Run alone: java mrmeeseeks.MrMeeseeksServer events.json [port]
 */
public class MrMeeseeksServer {
    private final HttpServer server;
    private final JsonObject eventsByUser;
    private final Map<String, Set<JsonElement>> checkInsByEvent = new HashMap<>();

    public MrMeeseeksServer(int port, JsonObject eventsByUser) throws IOException {
        this.eventsByUser = eventsByUser;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (method.equals("GET") && path.length == 3 && path[0].equals("user") && path[2].equals("events")) {
            JsonElement events = eventsByUser.get(path[1]);
            answer(exchange, 200, (events == null ? new JsonArray() : events).toString());
        } else if (method.equals("PATCH") && path.length == 2 && path[0].equals("tickets") && path[1].equals("check-in")) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Set<JsonElement> kept = checkInsOf(body.get("eventId").getAsString());
            body.getAsJsonArray("checkIns").forEach(kept::add);
            answer(exchange, 200, new Gson().toJson(kept));
        } else if (method.equals("GET") && path.length == 4 && path[0].equals("tickets") && path[1].equals("check-in")) {
            Instant after = Instant.parse(path[3]);
            JsonArray newer = new JsonArray();
            for (JsonElement checkIn : checkInsOf(path[2])) {
                JsonElement date = checkIn.getAsJsonObject().get("checkInDate");
                if (date != null && Instant.parse(date.getAsString()).isAfter(after)) {
                    newer.add(checkIn);
                }
            }
            answer(exchange, 200, newer.toString());
        } else {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private synchronized Set<JsonElement> checkInsOf(String eventId) {
        return checkInsByEvent.computeIfAbsent(eventId, id -> new LinkedHashSet<>());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        JsonObject events = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[0])),
                StandardCharsets.UTF_8)).getAsJsonObject();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new MrMeeseeksServer(port, events).start();
        System.out.println("MrMeeseeks backend replacement listening on http://localhost:" + port);
    }
}
