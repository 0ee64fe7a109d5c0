// Stand-in for the app's config server (agreement pages, update check), its content server (video
// categories and lists, ring columns, lists, hot words and search, the home page, media files) and
// its phone-number location server. It answers from a data file (standin/data.json) on
// 127.0.0.1:18080, computing each reply from the request; RemoteApi adds the remote (ad/attribution)
// endpoints under /remote/. Media bytes are generated from their names: a WAV tone for .wav, a PNG
// poster for .png, deterministic bytes otherwise.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 18080;
    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String MEDIA = BASE + "/content/media/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Route {
        void handle(HttpExchange ex, String path, Map<String, String> query) throws IOException;
    }

    private final JsonObject data;
    private final Set<String> mediaNames = new HashSet<>();
    private final Map<String, byte[]> mediaBytes = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    /** Starts on 127.0.0.1:18080 with the bundled data (class path /standin/data.json). */
    public static StandInServer start() {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json");
        if (in == null) {
            throw new IllegalStateException("/standin/data.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new StandInServer(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1:18080 with the given data file. */
    public static StandInServer start(File dataFile) {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new StandInServer(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer(Reader reader) throws IOException {
        data = JsonParser.parseReader(reader).getAsJsonObject();
        collectMedia(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/config/", ex -> serve(ex, this::config));
        server.createContext("/content/", ex -> serve(ex, this::content));
        server.createContext("/phone/", ex -> serve(ex, this::phone));
        RemoteApi.register(server);
        server.setExecutor(executor);
        server.start();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- routes ----

    private void config(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/config/agreements")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("agreements")) {
                JsonObject item = new JsonObject();
                item.addProperty("protocolType", e.getAsJsonObject().get("protocolType").getAsInt());
                item.addProperty("protocolUrl", BASE + "/config/pages/" + e.getAsJsonObject().get("page").getAsString() + ".html");
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.addProperty("code", 200);
            body.add("data", list);
            json(ex, body);
        } else if (path.equals("/config/update") && ex.getRequestMethod().equals("POST")) {
            JsonObject request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("code", 404);
            body.addProperty("message", "no config");
            body.add("data", JsonNull.INSTANCE);
            for (JsonElement e : data.getAsJsonArray("configs")) {
                JsonObject config = e.getAsJsonObject();
                if (config.get("configKey").equals(request.get("configKey")) && config.get("channelName").equals(request.get("channelName"))) {
                    JsonObject found = new JsonObject();
                    found.addProperty("status", config.get("status").getAsInt());
                    found.addProperty("configValue", GSON.toJson(config.get("value")));
                    body.addProperty("code", 200);
                    body.addProperty("message", "ok");
                    body.add("data", found);
                }
            }
            json(ex, body);
        } else if (path.startsWith("/config/pages/") && path.endsWith(".html")) {
            page(ex, path.substring("/config/pages/".length(), path.length() - ".html".length()));
        } else {
            notFound(ex);
        }
    }

    private void content(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("id", "");
        switch (path) {
            case "/content/video/sub":
            case "/content/ring/sub": {
                String kind = path.contains("video") ? "video" : "ring";
                JsonObject cols = new JsonObject();
                cols.add("cols", page(listOf(data.getAsJsonObject(kind).getAsJsonObject("columns"), id), q));
                json(ex, dataOf(cols));
                break;
            }
            case "/content/video/list":
            case "/content/ring/list": {
                String kind = path.contains("video") ? "video" : "ring";
                json(ex, dataOf(page(listOf(data.getAsJsonObject(kind).getAsJsonObject("items"), id), q)));
                break;
            }
            case "/content/ring/hot":
                json(ex, dataOf(data.getAsJsonObject("ring").getAsJsonArray("hot")));
                break;
            case "/content/ring/search": {
                String word = q.getOrDefault("w", "");
                Map<String, JsonElement> found = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> column : data.getAsJsonObject("ring").getAsJsonObject("items").entrySet()) {
                    for (JsonElement e : column.getValue().getAsJsonArray()) {
                        JsonObject ring = e.getAsJsonObject();
                        if (ring.get("title").getAsString().contains(word) || ring.get("singer").getAsString().contains(word)) {
                            found.put(ring.get("id").getAsString(), ring);
                        }
                    }
                }
                JsonArray all = new JsonArray();
                found.values().forEach(all::add);
                json(ex, dataOf(all.isEmpty() ? JsonNull.INSTANCE : page(all, q)));
                break;
            }
            case "/content/home.html":
                page(ex, "home");
                break;
            default:
                if (path.startsWith("/content/media/")) {
                    media(ex, path.substring("/content/media/".length()));
                } else {
                    notFound(ex);
                }
        }
    }

    private void phone(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/phone/address")) {
            notFound(ex);
            return;
        }
        String number = q.getOrDefault("number", "").replaceAll("\\D", "");
        JsonElement found = number.length() >= 7 ? data.getAsJsonObject("phone").get(number.substring(0, 7)) : null;
        json(ex, dataOf(found == null ? JsonNull.INSTANCE : found));
    }

    // ---- media ----

    private void media(HttpExchange ex, String name) throws IOException {
        if (!mediaNames.contains(name)) {
            notFound(ex);
            return;
        }
        byte[] bytes = mediaBytes.computeIfAbsent(name, this::makeMedia);
        int total = bytes.length;
        ex.getResponseHeaders().set("Content-Type", mediaType(name));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, bytes, 0, total);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", 2);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds[1].trim().isEmpty() ? total - 1 : Math.min(Integer.parseInt(bounds[1].trim()), total - 1);
        if (start >= total || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(ex, 206, bytes, start, end - start + 1);
    }

    private byte[] makeMedia(String name) {
        JsonObject media = data.getAsJsonObject("media");
        if (name.endsWith(".wav")) {
            int rate = media.get("wavRate").getAsInt();
            int samples = rate * media.get("wavMillis").getAsInt() / 1000;
            double freq = 330 + Math.floorMod(name.hashCode(), 8) * 55;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            wav.put(ascii("RIFF")).putInt(36 + samples).put(ascii("WAVE")).put(ascii("fmt ")).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate) // PCM, mono, 8-bit
                    .putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(samples);
            for (int i = 0; i < samples; i++) {
                wav.put((byte) (128 + 100 * StrictMath.sin(2 * Math.PI * freq * i / rate)));
            }
            return wav.array();
        }
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(media.get("posterWidth").getAsInt(), media.get("posterHeight").getAsInt(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.WHITE);
            g.fillOval(image.getWidth() / 4, image.getHeight() / 2 - image.getWidth() / 4, image.getWidth() / 2, image.getWidth() / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }
        byte[] bytes = new byte[media.get("fileBytes").getAsInt()];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static String mediaType(String name) {
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Every media URL named anywhere in the data is a servable file. */
    private void collectMedia(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> collectMedia(entry.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::collectMedia);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(MEDIA)) {
            mediaNames.add(e.getAsString().substring(MEDIA.length()));
        }
    }

    // ---- helpers ----

    private static JsonArray listOf(JsonObject byId, String id) {
        JsonElement list = byId.get(id);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    /** Items [px*ps, px*ps+ps) of list; the whole list without ps. */
    private static JsonArray page(JsonArray list, Map<String, String> q) {
        if (!q.containsKey("ps")) {
            return list;
        }
        int ps = Integer.parseInt(q.get("ps"));
        int from = Integer.parseInt(q.getOrDefault("px", "0")) * ps;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + ps, list.size()); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    private static JsonObject dataOf(JsonElement value) {
        JsonObject body = new JsonObject();
        body.add("data", value);
        return body;
    }

    private void page(HttpExchange ex, String name) throws IOException {
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) {
            notFound(ex);
            return;
        }
        String title = page.get("title").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + page.get("body").getAsString() + "</body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        send(ex, 200, bytes, 0, bytes.length);
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, bytes, 0, bytes.length);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        byte[] bytes = "not found".getBytes(StandardCharsets.UTF_8);
        send(ex, 404, bytes, 0, bytes.length);
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, int offset, int length) throws IOException {
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, offset, length);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void serve(HttpExchange ex, Route route) {
        try {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            route.handle(ex, ex.getRequestURI().getPath(), query);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }
}
