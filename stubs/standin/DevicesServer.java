package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device API of the messaging SDK (com.belmenia.sdk), https://devices.example,
 * version 7, which cannot be reached here. Point the SDK at it with Global.setBaseURL(url()).
 * It registers devices and keeps their fields as the SDK posts, puts and patches them (custom
 * attributes merged, or replaced by a PUT, a null value deleting one), keeps the session and
 * custom events the SDK posts, and serves every device the message stream of
 * devices-messages.json next to this file, with each device's read, deleted and impression state
 * (impressions are the session events with codes 2000 to 2002 and a message id). A message marked
 * "in_app" is offered once as the in-app message, until the device registers its in-app view.
 * The SDK's other paths (clear, vars, purchase, track, locations, recommendations) answer 404.
 */
public class DevicesServer {
    private static final String DATA_FILE = "stubs/standin/devices-messages.json";
    private static final String IN_APP_VIEW = "2002";
    private static final Pattern DEVICE = Pattern.compile("/v7/devices/([^/]+)(\\.json|/.*)");
    private static final Pattern MESSAGE = Pattern.compile("/messages/([^/]+)(\\.json|\\.html|/mark_as_read\\.json)");
    private static final Pattern NOTIFICATION = Pattern.compile("/notifications/([^/]+)/message\\.json");

    private final Gson mGson = new Gson();
    private final JsonArray mMessages;
    private final Map<String, DeviceRecord> mDevices = new LinkedHashMap<>();
    private final HttpServer mServer;
    private int mFailures;

    /**
     * What the server keeps of one device.
     */
    private static final class DeviceRecord {
        JsonObject fields = new JsonObject();
        final List<JsonObject> events = new ArrayList<>();
        final List<JsonObject> customEvents = new ArrayList<>();
        final Set<String> read = new HashSet<>();
        final Set<String> deleted = new HashSet<>();
        final Map<String, Set<String>> impressions = new HashMap<>();
    }

    /**
     * Reads the message stream from devices-messages.json (the path is taken from the project
     * folder, the working folder of the tests and of the start command).
     */
    public DevicesServer() throws IOException {
        mMessages = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonArray();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts serving on 127.0.0.1, on a free port.
     */
    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The base URL to give Global.setBaseURL, e.g. "http://127.0.0.1:40123".
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Makes the next count requests fail with status 500, as a server in trouble does.
     */
    public synchronized void failNext(int count) {
        mFailures = count;
    }

    public synchronized List<String> deviceIds() {
        return new ArrayList<>(mDevices.keySet());
    }

    /**
     * The device's fields as the server holds them, or null for an unknown device.
     */
    public synchronized JsonObject device(String deviceId) {
        DeviceRecord record = mDevices.get(deviceId);
        return record == null ? null : record.fields.deepCopy();
    }

    public synchronized List<JsonObject> customEvents(String deviceId) {
        return new ArrayList<>(mDevices.get(deviceId).customEvents);
    }

    public synchronized boolean isRead(String deviceId, String messageId) {
        return mDevices.get(deviceId).read.contains(messageId);
    }

    /**
     * Codes of the impressions the device registered for the message (2000 stream, 2001 detail,
     * 2002 in-app).
     */
    public synchronized Set<String> impressions(String deviceId, String messageId) {
        Set<String> codes = mDevices.get(deviceId).impressions.get(messageId);
        return codes == null ? new HashSet<String>() : new HashSet<>(codes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Object response;
        synchronized (this) {
            if (mFailures > 0) {
                mFailures--;
                response = 500;
            } else {
                response = route(method, path, request);
            }
        }
        byte[] bytes;
        int status = 200;
        if (response instanceof Integer) {
            status = (Integer) response;
            bytes = new byte[0];
        } else {
            boolean html = response instanceof String;
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json");
            bytes = (html ? (String) response : mGson.toJson((JsonElement) response)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers a request with a JSON object, an HTML page (a String) or a bare status (an Integer).
     */
    private Object route(String method, String path, JsonObject request) {
        if (path.equals("/v7/devices.json") && method.equals("POST")) {
            DeviceRecord record = new DeviceRecord();
            String id = UUID.randomUUID().toString();
            mDevices.put(id, record);
            record.fields.addProperty("id", id);
            update(record, request.getAsJsonObject("device"), false);
            return deviceResponse(record);
        }
        Matcher device = DEVICE.matcher(path);
        DeviceRecord record = device.matches() ? mDevices.get(device.group(1)) : null;
        if (record == null) {
            return 404;
        }
        String rest = device.group(2);
        Matcher message = MESSAGE.matcher(rest);
        Matcher notification = NOTIFICATION.matcher(rest);
        if (rest.equals(".json")) {
            if (method.equals("PUT") || method.equals("PATCH")) {
                update(record, request.getAsJsonObject("device"), method.equals("PUT"));
            }
            return deviceResponse(record);
        } else if (rest.equals("/sessions.json") && method.equals("POST")) {
            saveEvents(record, request.getAsJsonObject("session"));
            return new JsonObject();
        } else if (rest.equals("/messages.json")) {
            JsonArray stream = new JsonArray();
            for (JsonElement element : mMessages) {
                if (!record.deleted.contains(id(element))) {
                    stream.add(forDevice(record, element));
                }
            }
            JsonObject response = unreadCount(record);
            response.add("messages", stream);
            return response;
        } else if (rest.equals("/messages/mark_as_read.json") && method.equals("POST")) {
            for (JsonElement id : request.getAsJsonArray("message_ids")) {
                record.read.add(id.getAsString());
            }
            return unreadCount(record);
        } else if (rest.equals("/messages/unread_count.json")) {
            return unreadCount(record);
        } else if (rest.equals("/messages/in_app_message.json")) {
            JsonObject response = unreadCount(record);
            response.add("message", inAppMessage(record));
            return response;
        } else if (message.matches()) {
            return messageResponse(record, method, message.group(1), message.group(2));
        } else if (notification.matches()) {
            for (JsonElement element : mMessages) {
                for (JsonElement id : element.getAsJsonObject().getAsJsonArray("notifications")) {
                    if (notification.group(1).equals(id(id))) {
                        JsonObject response = unreadCount(record);
                        response.add("message", forDevice(record, element));
                        return response;
                    }
                }
            }
        }
        return 404;
    }

    /**
     * One message: its JSON, its page, marking it read, or deleting it from the device's stream.
     */
    private Object messageResponse(DeviceRecord record, String method, String messageId, String form) {
        JsonObject message = null;
        for (JsonElement element : mMessages) {
            if (messageId.equals(id(element)) && !record.deleted.contains(messageId)) {
                message = forDevice(record, element);
            }
        }
        if (message == null) {
            return 404;
        } else if (form.equals("/mark_as_read.json") && method.equals("POST")) {
            record.read.add(messageId);
            return unreadCount(record);
        } else if (form.equals(".html")) {
            return "<html><head><title>" + message.get("title").getAsString() + "</title></head><body><h1>"
                    + message.get("title").getAsString() + "</h1>" + message.get("html_text").getAsString() + "</body></html>";
        } else if (method.equals("DELETE")) {
            record.deleted.add(messageId);
            return new JsonObject();
        }
        JsonObject response = new JsonObject();
        response.add("message", message);
        return response;
    }

    /**
     * Sets the fields sent; the custom attributes are merged (a null value or null attribute
     * value deletes one), or replaced when replace is set.
     */
    private void update(DeviceRecord record, JsonObject sent, boolean replace) {
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!field.getKey().equals("custom")) {
                record.fields.add(field.getKey(), field.getValue());
            }
        }
        JsonObject custom = replace || !record.fields.has("custom") ? new JsonObject() : record.fields.getAsJsonObject("custom");
        if (sent.has("custom")) {
            for (Map.Entry<String, JsonElement> attribute : sent.getAsJsonObject("custom").entrySet()) {
                JsonElement value = attribute.getValue();
                if (value.isJsonNull() || value.getAsJsonObject().get("value").isJsonNull()) {
                    custom.remove(attribute.getKey());
                } else {
                    custom.add(attribute.getKey(), value);
                }
            }
        }
        record.fields.add("custom", custom);
    }

    private void saveEvents(DeviceRecord record, JsonObject session) {
        for (JsonElement element : session.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            record.events.add(event);
            String code = event.get("code").getAsString();
            if (event.has("message_id") && code.compareTo("2000") >= 0 && code.compareTo("2002") <= 0) {
                record.impressions.computeIfAbsent(event.get("message_id").getAsString(), k -> new HashSet<>()).add(code);
            }
        }
        for (JsonElement event : session.getAsJsonArray("custom_events")) {
            record.customEvents.add(event.getAsJsonObject());
        }
    }

    /**
     * The first unread in-app message the device has not yet viewed in-app, or JSON null.
     */
    private JsonElement inAppMessage(DeviceRecord record) {
        for (JsonElement element : mMessages) {
            String id = id(element);
            JsonElement inApp = element.getAsJsonObject().get("in_app");
            if (inApp != null && inApp.getAsBoolean() && !record.read.contains(id) && !record.deleted.contains(id)
                    && !impressionsOf(record, id).contains(IN_APP_VIEW)) {
                return forDevice(record, element);
            }
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    private Set<String> impressionsOf(DeviceRecord record, String messageId) {
        Set<String> codes = record.impressions.get(messageId);
        return codes == null ? new HashSet<String>() : codes;
    }

    private JsonObject forDevice(DeviceRecord record, JsonElement message) {
        JsonObject copy = message.getAsJsonObject().deepCopy();
        copy.addProperty("is_read", record.read.contains(id(message)));
        return copy;
    }

    private JsonObject unreadCount(DeviceRecord record) {
        int unread = 0;
        for (JsonElement element : mMessages) {
            if (!record.read.contains(id(element)) && !record.deleted.contains(id(element))) {
                unread++;
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("unread_count", unread);
        return response;
    }

    private JsonObject deviceResponse(DeviceRecord record) {
        JsonObject response = new JsonObject();
        response.add("device", record.fields.deepCopy());
        return response;
    }

    private static String id(JsonElement element) {
        return element.getAsJsonObject().get("id").getAsString();
    }
}
