// Stands in for the ad/attribution server behind the com.talrevo.base SDK (base_url_remote,
// /remote/...). Its data (switch configs per app source, the ad plan, allowed channels, track tags)
// is stubs/resources/standin/remote.json; registered devices and received events live in memory and
// start empty on each register().
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class RemoteApi {
    private static final Map<String, String> devices = new ConcurrentHashMap<>(); // fid -> fingerprint
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static JsonObject data;

    private RemoteApi() {
    }

    public static void register(HttpServer server) {
        devices.clear();
        events.clear();
        data = loadData();
        route(server, "deviceActive", RemoteApi::deviceActive);
        route(server, "getToken", RemoteApi::getToken);
        route(server, "appStart", RemoteApi::appStart);
        route(server, "getAdPlay", RemoteApi::getAdPlay);
        route(server, "getIpRegion", RemoteApi::getIpRegion);
        route(server, "getTrackTags", RemoteApi::getTrackTags);
        route(server, "trackEvents", RemoteApi::trackEvents);
    }

    // Each received event as JSON text, in arrival order.
    public static List<String> receivedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // Registers the fingerprint; its fid is "fid_" + the first 16 hex digits of its SHA-256.
    private static JsonObject deviceActive(JsonObject body) {
        String fingerprint = text(body, "fingerprint");
        if (fingerprint.isEmpty()) {
            return answer(400, "fingerprint required", null);
        }
        String fid = "fid_" + sha256(fingerprint).substring(0, 16);
        devices.put(fid, fingerprint);
        JsonObject device = new JsonObject();
        device.addProperty("fid", fid);
        return answer(200, "ok", device);
    }

    private static JsonObject getToken(JsonObject body) {
        String fid = text(body, "fid");
        if (!devices.containsKey(fid)) {
            return answer(200, "unknown fid", null);
        }
        JsonObject token = new JsonObject();
        token.addProperty("fid", fid);
        token.addProperty("token", sha256("token:" + fid + ":" + devices.get(fid)).substring(0, 32));
        return answer(200, "ok", token);
    }

    // The app source's switch config, Base64 of its JSON text; none for an unknown app source.
    private static JsonObject appStart(JsonObject body) {
        JsonElement config = data.getAsJsonObject("switches").get(text(body, "appSource"));
        if (config == null) {
            return answer(200, "no switch", null);
        }
        String encoded = Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8));
        return answer(200, "ok", new JsonPrimitive(encoded));
    }

    // The ad plan, only for a device that registered (by fid or fingerprint).
    private static JsonObject getAdPlay(JsonObject body) {
        String fid = text(body, "fid");
        String fingerprint = text(body, "fingerprint");
        boolean registered = devices.containsKey(fid) || (!fingerprint.isEmpty() && devices.containsValue(fingerprint));
        if (!registered) {
            return answer(200, "device not registered", null);
        }
        return answer(200, "ok", data.getAsJsonObject("adPlan").deepCopy());
    }

    // flag: the channel is one of allowedChannels.
    private static JsonObject getIpRegion(JsonObject body) {
        String channel = text(body, "channel");
        boolean allowed = false;
        for (JsonElement c : data.getAsJsonArray("allowedChannels")) {
            allowed |= c.getAsString().equals(channel);
        }
        JsonObject region = new JsonObject();
        region.addProperty("flag", allowed);
        region.addProperty("ts", System.currentTimeMillis());
        return answer(200, "ok", region);
    }

    private static JsonObject getTrackTags(JsonObject body) {
        String fid = text(body, "fid");
        if (fid.isEmpty()) {
            return answer(400, "fid required", null);
        }
        if (!devices.containsKey(fid)) {
            return answer(200, "ok", null);
        }
        JsonObject tags = new JsonObject();
        tags.addProperty("fid", fid);
        tags.add("tags", data.getAsJsonArray("tags").deepCopy());
        return answer(200, "ok", tags);
    }

    private static JsonObject trackEvents(JsonObject body) {
        JsonElement list = body.get("events");
        if (list == null || !list.isJsonArray()) {
            return answer(400, "events required", null);
        }
        JsonArray received = list.getAsJsonArray();
        for (JsonElement event : received) {
            events.add(event.toString());
        }
        return answer(200, "ok", new JsonPrimitive(received.size()));
    }

    private static void route(HttpServer server, String name, Function<JsonObject, JsonObject> handler) {
        server.createContext("/remote/" + name, exchange -> {
            JsonObject reply;
            try {
                JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = body.isJsonObject() ? handler.apply(body.getAsJsonObject()) : answer(400, "bad request", null);
            } catch (RuntimeException e) {
                reply = answer(400, "bad request", null);
            }
            send(exchange, reply);
        });
    }

    private static void send(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(int code, String message, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", payload);
        return reply;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject loadData() {
        try (InputStream in = RemoteApi.class.getResourceAsStream("/standin/remote.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("standin/remote.json unreadable", e);
        }
    }
}
