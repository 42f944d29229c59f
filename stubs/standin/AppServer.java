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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stands in for the app's two servers, which cannot be reached here: the account API
 * (https://api.example/api/v3: sessions, registrations, passwords, send_reset_email, user/reset,
 * searches) and the sync service (https://sync-service.example/api/v3: content downloads and the
 * user's states). Point the app at it with the system properties qualadex.api.url and
 * qualadex.sync.url, both set to {@link #url()}; it serves both under /api/v3.
 * <p>
 * It keeps the users it registers (password checked, a session token given at each sign-in and
 * asked for as "Authorization: Token token=..." by the user's endpoints) and the states each user
 * uploads (POST adds or replaces, PUT replaces, DELETE marks removed), and serves the content of
 * sample-content.json next to this file. Lists are answered a page at a time,
 * {"total_records": N, "records": [...]}, by limit and offset, and with last_updated_at (seconds)
 * only what changed since then (removed records included, marked deleted).
 */
public class AppServer {
    private static final String DATA_FILE = "stubs/standin/sample-content.json";
    private static final String PREFIX = "/api/v3/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 6;

    /**
     * Fields that tell one uploaded state from another of the same kind; a later upload of the same
     * state replaces it. Kinds not listed are told apart by all their fields.
     */
    private static final Map<String, String[]> IDENTITY = new HashMap<>();

    static {
        IDENTITY.put("purchase_receipts", new String[]{"platform_receipt"});
        IDENTITY.put("bookmarks", new String[]{"bookmarkable_id", "bookmarkable_type", "context_id", "context_type"});
        IDENTITY.put("highlights", new String[]{"highlightable_id", "highlightable_type", "mobile_created_at"});
        IDENTITY.put("notes", new String[]{"noteable_id", "noteable_type", "created_at"});
        IDENTITY.put("category_states", new String[]{"category_id", "mobile_created_at"});
        IDENTITY.put("flashcard_states", new String[]{"flashcard_id", "category_id", "mobile_created_at"});
        IDENTITY.put("topic_states", new String[]{"topic_id", "status", "mobile_created_at"});
        IDENTITY.put("user_states", new String[]{"mobile_created_at"});
        IDENTITY.put("asset_association_states", new String[]{"asset_association_id", "timestamp"});
    }

    /**
     * The body key of each kind of state the app uploads.
     */
    private static final Map<String, String> BODY_KEY = new HashMap<>();

    static {
        BODY_KEY.put("purchase_receipts", "purchase_receipts");
        BODY_KEY.put("flashcard_states", "flashcard_states");
        BODY_KEY.put("category_states", "category_states");
        BODY_KEY.put("user_states", "user_states");
        BODY_KEY.put("topic_states", "topic_states");
        BODY_KEY.put("asset_association_states", "asset_association_states");
        BODY_KEY.put("bookmarks", "bookmark");
        BODY_KEY.put("highlights", "highlight");
        BODY_KEY.put("notes", "note");
        BODY_KEY.put("user_quizzes", "user_quiz");
        BODY_KEY.put("user_certifications", "user_certification");
    }

    // Nulls are written as given (e.g. the search's "suggest": null, which the app reads).
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final JsonObject mContent;
    private final Map<String, UserRecord> mUsers = new LinkedHashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private final Map<String, String> mSentResetTokens = new HashMap<>();
    private final HttpServer mServer;
    private int mNextUserId = 1;
    private int mNextId = 1000;
    private int mFailures;

    /**
     * What the server keeps of one user.
     */
    private static final class UserRecord {
        JsonObject fields;
        String password;
        final List<String> tokens = new ArrayList<>();
        String resetPasswordToken;
        final Map<String, Map<String, JsonObject>> states = new LinkedHashMap<>();
        JsonObject profile = new JsonObject();
        JsonObject data = new JsonObject();

        int id() {
            return fields.get("id").getAsInt();
        }
    }

    /**
     * An answer: its status and JSON body.
     */
    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Reads the sample content and the sample users from sample-content.json (the path is taken
     * from the project folder, the working folder of the tests and of the start command).
     */
    public AppServer() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        mContent = data.getAsJsonObject("content");
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject sample = user.getAsJsonObject();
            UserRecord record = register(sample.get("first_name").getAsString(), sample.get("email").getAsString(), sample.get("password").getAsString());
            // The sample's other fields of the user, and the states the user starts with.
            for (Map.Entry<String, JsonElement> field : sample.entrySet()) {
                if (!"password".equals(field.getKey()) && !"states".equals(field.getKey())) {
                    record.fields.add(field.getKey(), field.getValue());
                }
            }
            if (sample.has("states")) {
                for (Map.Entry<String, JsonElement> kind : sample.getAsJsonObject("states").entrySet()) {
                    for (JsonElement element : kind.getValue().getAsJsonArray()) {
                        hold(record, kind.getKey(), element.getAsJsonObject().deepCopy());
                    }
                }
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /**
     * Holds a state of the kind for the user from the start, as the user's own.
     */
    private static void hold(UserRecord user, String kind, JsonObject state) {
        state.addProperty("user_id", user.id());
        state.addProperty("deleted", false);
        state.addProperty("updated_at", now());
        user.states.computeIfAbsent(kind, key -> new LinkedHashMap<>()).put(identity(kind, state), state);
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
     * The base URL that takes the place of both of the app's hosts, e.g. "http://127.0.0.1:40123".
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Makes the next count requests fail with status 500 and a body that is not JSON, as a server
     * in trouble does.
     */
    public synchronized void failNext(int count) {
        mFailures = count;
    }

    /**
     * The requests served so far, each as "METHOD /path?query".
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /**
     * The states of a kind (e.g. "bookmarks") that the user uploaded, removed ones marked deleted.
     */
    public synchronized JsonArray states(String email, String kind) {
        JsonArray states = new JsonArray();
        UserRecord user = mUsers.get(email.toLowerCase(Locale.US));
        if (user != null && user.states.containsKey(kind)) {
            for (JsonObject state : user.states.get(kind).values()) {
                states.add(state.deepCopy());
            }
        }
        return states;
    }

    /**
     * The reset password token of the last reset email sent to the address, or null.
     */
    public synchronized String sentResetToken(String email) {
        return mSentResetTokens.get(email.toLowerCase(Locale.US));
    }

    /**
     * Changes a field of a content record, as an editor would; the record counts as changed now.
     */
    public synchronized void updateContent(String path, int id, String field, String value) {
        for (JsonElement record : mContent.getAsJsonArray(path)) {
            if (record.getAsJsonObject().get("id").getAsInt() == id) {
                record.getAsJsonObject().addProperty(field, value);
                record.getAsJsonObject().addProperty("updated_at", now());
            }
        }
    }

    /**
     * Adds a content record (a JSON object with its "id"), as an editor would; it counts as changed
     * now.
     */
    public synchronized void addContent(String path, String json) {
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        record.addProperty("updated_at", now());
        mContent.getAsJsonArray(path).add(record);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            mRequests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            if (mFailures > 0) {
                mFailures--;
                byte[] page = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(500, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
                return;
            }
            try {
                answer = path.startsWith(PREFIX) ? answer(exchange.getRequestMethod(), path.substring(PREFIX.length()), parameters(query),
                        body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body), token(exchange)) : null;
            } catch (RuntimeException e) {
                answer = new Answer(400, errors("Bad request: " + e.getMessage()));
            }
            if (answer == null) {
                answer = new Answer(404, errors("Not found"));
            }
        }
        byte[] bytes = mGson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", date.format(new Date()));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Token token=")) {
            return header.substring("Token token=".length()).replace("\"", "");
        }
        return null;
    }

    private static JsonObject errors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body;
    }

    private UserRecord userOfToken(String token) {
        if (token != null) {
            for (UserRecord user : mUsers.values()) {
                if (user.tokens.contains(token)) {
                    return user;
                }
            }
        }
        return null;
    }

    private Answer answer(String method, String path, Map<String, String> parameters, JsonElement body, String token) {
        UserRecord user = userOfToken(token);
        switch (method + " " + path) {
            case "POST sessions":
                return signIn(body.getAsJsonObject());
            case "POST registrations":
                return registration(body.getAsJsonObject().getAsJsonObject("user"));
            case "POST send_reset_email":
                return sendResetEmail(body.getAsJsonObject().getAsJsonObject("user"));
            case "PUT passwords":
                return updatePassword(body.getAsJsonObject().getAsJsonObject("user"));
            default:
                break;
        }
        if (mContent.has(path.split("/")[0])) {
            return "GET".equals(method) ? content(path, parameters) : null;
        }
        if (!BODY_KEY.containsKey(path.split("/")[0]) && !path.matches("passwords|user|user/reset|user_profile|user_stats|user_data|searches")) {
            return null;
        }
        if (user == null) {
            return new Answer(401, errors("You need to sign in or sign up before continuing."));
        }
        switch (method + " " + path) {
            case "POST passwords": {
                user.resetPasswordToken = UUID.randomUUID().toString();
                JsonObject answer = new JsonObject();
                answer.addProperty("reset_password_token", user.resetPasswordToken);
                return new Answer(200, answer);
            }
            case "POST user/reset":
                user.states.clear();
                user.fields.addProperty("last_reset_at", now());
                return new Answer(200, withToken(user, token));
            case "GET user":
                return new Answer(200, page(List.of(withToken(user, token)), parameters));
            case "PUT user":
                for (String field : new String[]{"first_name", "classification", "estimated_test_date", "expected_graduation_date"}) {
                    JsonElement value = body.getAsJsonObject().getAsJsonObject("user").get(field);
                    if (value != null) {
                        user.fields.add(field, value);
                    }
                }
                user.fields.addProperty("updated_at", now());
                return new Answer(200, withToken(user, token));
            case "GET user_profile": {
                JsonObject profile = new JsonObject();
                profile.add("user_profile", user.profile);
                return new Answer(200, page(List.of(profile), parameters));
            }
            case "PUT user_profile":
                user.profile = body.getAsJsonObject().getAsJsonObject("user_profile");
                return new Answer(200, new JsonObject());
            case "GET user_stats":
                return new Answer(200, page(List.of(stats(user)), parameters));
            case "POST user_data":
                user.data = body.getAsJsonObject().getAsJsonObject("data");
                return new Answer(200, new JsonObject());
            case "GET searches":
                return new Answer(200, search(parameters.getOrDefault("q", "")));
            default:
                return states(user, method, path, parameters, body);
        }
    }

    private JsonObject newUserFields(String firstName, String email) {
        JsonObject fields = new JsonObject();
        fields.addProperty("id", mNextUserId++);
        fields.addProperty("email", email);
        fields.addProperty("first_name", firstName);
        fields.addProperty("previewer", false);
        fields.addProperty("last_reset_at", 0);
        fields.addProperty("last_forced_mobile_data_reset_at", 0);
        fields.addProperty("longest_streak", 0);
        fields.addProperty("estimated_test_date", 0);
        fields.addProperty("expected_graduation_date", 0);
        fields.addProperty("updated_at", now());
        return fields;
    }

    private UserRecord register(String firstName, String email, String password) {
        UserRecord user = new UserRecord();
        user.fields = newUserFields(firstName, email);
        user.password = password;
        mUsers.put(email.toLowerCase(Locale.US), user);
        return user;
    }

    /**
     * The user's JSON with the session token of the request.
     */
    private static JsonObject withToken(UserRecord user, String token) {
        JsonObject answer = user.fields.deepCopy();
        answer.addProperty("authentication_token", token);
        return answer;
    }

    /**
     * The user's JSON with a new session token.
     */
    private JsonObject session(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.tokens.add(token);
        JsonObject answer = user.fields.deepCopy();
        answer.addProperty("authentication_token", token);
        return answer;
    }

    private Answer signIn(JsonObject body) {
        if (isGiven(body, "access_token") || isGiven(body, "otp")) {
            // No Facebook or admin login token is known here.
            return new Answer(401, errors("Invalid login token."));
        }
        JsonObject credentials = body.getAsJsonObject("user");
        String email = string(credentials, "email").trim().toLowerCase(Locale.US);
        UserRecord user = mUsers.get(email);
        if (user == null) {
            return new Answer(422, errors("No account exists for " + email + "."));
        }
        if (!user.password.equals(string(credentials, "password"))) {
            return new Answer(401, errors("Invalid email or password."));
        }
        return new Answer(200, session(user));
    }

    private Answer registration(JsonObject form) {
        String email = string(form, "email").trim();
        String password = string(form, "password");
        List<String> problems = new ArrayList<>();
        if (!EMAIL.matcher(email).matches()) {
            problems.add("Email is invalid");
        } else if (mUsers.containsKey(email.toLowerCase(Locale.US))) {
            problems.add("Email has already been taken");
        }
        if (password.length() < MIN_PASSWORD) {
            problems.add("Password is too short (minimum is " + MIN_PASSWORD + " characters)");
        }
        if (!password.equals(string(form, "password_confirmation"))) {
            problems.add("Password confirmation doesn't match Password");
        }
        if (!problems.isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.add("errors", mGson.toJsonTree(problems));
            return new Answer(422, answer);
        }
        UserRecord user = register(string(form, "first_name"), email, password);
        // A new user holds a receipt of each free purchase order, as the sample user does.
        for (JsonElement element : mContent.getAsJsonArray("purchase_orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.has("free") && order.get("free").getAsBoolean()) {
                JsonObject receipt = new JsonObject();
                receipt.add("purchase_order_id", order.get("id"));
                receipt.addProperty("starts_at", now() * 1000);
                receipt.addProperty("expires_at", 0);
                receipt.addProperty("trial_mode", false);
                receipt.addProperty("purchased_at", now() * 1000);
                receipt.addProperty("platform_receipt", "free-" + order.get("id") + "-" + user.id());
                receipt.addProperty("platform", "android");
                receipt.addProperty("payment_method", "free");
                hold(user, "purchase_receipts", receipt);
            }
        }
        return new Answer(201, session(user));
    }

    private Answer sendResetEmail(JsonObject form) {
        String email = string(form, "email").trim().toLowerCase(Locale.US);
        UserRecord user = mUsers.get(email);
        if (user == null) {
            return new Answer(404, errors("Email not found"));
        }
        user.resetPasswordToken = UUID.randomUUID().toString();
        mSentResetTokens.put(email, user.resetPasswordToken);
        return new Answer(200, new JsonObject());
    }

    private Answer updatePassword(JsonObject form) {
        String resetToken = string(form, "reset_password_token");
        UserRecord user = null;
        for (UserRecord candidate : mUsers.values()) {
            if (resetToken.equals(candidate.resetPasswordToken)) {
                user = candidate;
            }
        }
        if (user == null) {
            return new Answer(422, errors("Reset password token is invalid"));
        }
        String password = string(form, "password");
        if (password.length() < MIN_PASSWORD) {
            return new Answer(422, errors("Password is too short (minimum is " + MIN_PASSWORD + " characters)"));
        }
        if (!password.equals(string(form, "password_confirmation"))) {
            return new Answer(422, errors("Password confirmation doesn't match Password"));
        }
        user.password = password;
        user.resetPasswordToken = null;
        // A new password ends the sessions of the old one.
        user.tokens.clear();
        JsonObject answer = new JsonObject();
        answer.addProperty("authentication_token", session(user).get("authentication_token").getAsString());
        return new Answer(200, answer);
    }

    private static boolean isGiven(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && !object.get(field).getAsString().isEmpty();
    }

    private static String string(JsonObject object, String field) {
        return object != null && isGiven(object, field) ? object.get(field).getAsString() : "";
    }

    /**
     * A page of a content list (or the one record of path/id), of what changed since
     * last_updated_at when it is given.
     */
    private Answer content(String path, Map<String, String> parameters) {
        String[] parts = path.split("/");
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement record : mContent.getAsJsonArray(parts[0])) {
            if (parts.length == 1 || record.getAsJsonObject().get("id").getAsString().equals(parts[1])) {
                records.add(record.getAsJsonObject());
            }
        }
        if (parts.length > 1 && records.isEmpty()) {
            return null;
        }
        return new Answer(200, page(changedSince(records, parameters), parameters));
    }

    private static List<JsonObject> changedSince(List<JsonObject> records, Map<String, String> parameters) {
        if (!parameters.containsKey("last_updated_at")) {
            return records;
        }
        long since = Long.parseLong(parameters.get("last_updated_at"));
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject record : records) {
            if (record.has("updated_at") && record.get("updated_at").getAsLong() >= since) {
                changed.add(record);
            }
        }
        return changed;
    }

    private static JsonObject page(List<JsonObject> records, Map<String, String> parameters) {
        int offset = Integer.parseInt(parameters.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(parameters.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        JsonArray page = new JsonArray();
        for (int i = offset; i < records.size() && i - offset < limit; i++) {
            page.add(records.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_records", records.size());
        answer.add("records", page);
        return answer;
    }

    /**
     * The user's states: GET reads a kind (what changed since last_updated_at), POST adds or
     * replaces the states in the body, DELETE marks the state in the body (or user_quizzes/id)
     * removed.
     */
    private Answer states(UserRecord user, String method, String path, Map<String, String> parameters, JsonElement body) {
        String[] parts = path.split("/");
        String kind = parts[0];
        if (!BODY_KEY.containsKey(kind)) {
            return null;
        }
        Map<String, JsonObject> states = user.states.computeIfAbsent(kind, key -> new LinkedHashMap<>());
        switch (method) {
            case "GET":
                // The quizzes are always sent whole: the app keeps only those the server lists.
                return new Answer(200, page("user_quizzes".equals(kind) ? new ArrayList<>(states.values()) : changedSince(new ArrayList<>(states.values()), parameters), parameters));
            case "POST": {
                List<JsonObject> saved = new ArrayList<>();
                JsonElement sent = body.getAsJsonObject().get(BODY_KEY.get(kind));
                for (JsonElement element : sent.isJsonArray() ? sent.getAsJsonArray() : List.of(sent)) {
                    JsonObject state = element.getAsJsonObject().deepCopy();
                    if ("user_quizzes".equals(kind)) {
                        // A new quiz gets its id and a category of its own to be answered in.
                        if (!state.has("id") || state.get("id").getAsInt() == 0) {
                            int id = mNextId++;
                            state.addProperty("id", id);
                            state.addProperty("category_id", 100000 + id);
                        }
                    }
                    state.addProperty("deleted", false);
                    state.addProperty("updated_at", now());
                    states.put(identity(kind, state), state);
                    saved.add(state);
                }
                if ("flashcard_states".equals(kind) || "category_states".equals(kind)) {
                    // The server counts the longest runs of correct answers: the user's, and each
                    // category's.
                    user.fields.addProperty("longest_streak", longestStreak(user, null));
                    for (JsonObject category : user.states.getOrDefault("category_states", new HashMap<>()).values()) {
                        category.addProperty("longest_streak", longestStreak(user, category.get("category_id")));
                    }
                }
                return new Answer(200, page(saved, new HashMap<>()));
            }
            case "DELETE": {
                JsonObject removed;
                if (parts.length > 1) {
                    // A deleted quiz is gone from the user's list.
                    if (states.remove(parts[1]) == null) {
                        return new Answer(404, errors("Not found"));
                    }
                    return new Answer(200, new JsonObject());
                } else {
                    JsonObject sent = body.getAsJsonObject().getAsJsonObject(BODY_KEY.get(kind));
                    removed = states.computeIfAbsent(identity(kind, sent), key -> sent.deepCopy());
                }
                removed.addProperty("deleted", true);
                removed.addProperty("updated_at", now());
                return new Answer(200, new JsonObject());
            }
            default:
                return null;
        }
    }

    private static String identity(String kind, JsonObject state) {
        if ("user_quizzes".equals(kind)) {
            return state.get("id").getAsString();
        }
        String[] fields = IDENTITY.get(kind);
        if (fields == null) {
            JsonObject copy = state.deepCopy();
            copy.remove("deleted");
            copy.remove("updated_at");
            return copy.toString();
        }
        StringBuilder identity = new StringBuilder();
        for (String field : fields) {
            identity.append(state.get(field)).append('|');
        }
        return identity.toString();
    }

    /**
     * The longest run of correct answers among the user's flashcard states (of the category, when
     * one is given), in the order they were answered.
     */
    private static int longestStreak(UserRecord user, JsonElement categoryId) {
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject state : user.states.getOrDefault("flashcard_states", new HashMap<>()).values()) {
            if (!state.get("deleted").getAsBoolean() && (categoryId == null || categoryId.equals(state.get("category_id")))) {
                answers.add(state);
            }
        }
        answers.sort(Comparator.comparingLong(state -> state.get("mobile_created_at").getAsLong()));
        int run = 0;
        int longest = 0;
        for (JsonObject state : answers) {
            run = state.has("correct") && !state.get("correct").isJsonNull() && state.get("correct").getAsBoolean() ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return longest;
    }

    /**
     * The user's answers per day, counted from the flashcard states uploaded.
     */
    private static JsonObject stats(UserRecord user) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (JsonObject state : user.states.getOrDefault("flashcard_states", new HashMap<>()).values()) {
            if (state.has("mobile_created_at")) {
                counts.merge(day.format(new Date(state.get("mobile_created_at").getAsLong())), 1, Integer::sum);
            }
        }
        JsonArray states = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject state = new JsonObject();
            state.addProperty("date", count.getKey());
            state.addProperty("count", count.getValue());
            states.add(state);
        }
        JsonObject stats = new JsonObject();
        stats.add("questions_answered_count_states", states);
        return stats;
    }

    /**
     * Finds the query (ignoring case) in the names and texts of the categories, topics and
     * monographs, and answers them ranked: a match in a name before a match in a text.
     */
    private JsonObject search(String query) {
        String needle = query.trim().toLowerCase(Locale.US);
        String[][] searched = {{"category", "categories", "name", null}, {"topic", "topics", "title", "content"}, {"monograph", "monographs", "generic_name", "trade_names"}};
        JsonArray names = new JsonArray();
        JsonArray texts = new JsonArray();
        for (String[] kind : searched) {
            for (JsonElement element : mContent.getAsJsonArray(kind[1])) {
                JsonObject record = element.getAsJsonObject();
                JsonObject result = new JsonObject();
                result.addProperty("type", kind[0]);
                result.add("id", record.get("id"));
                if (!needle.isEmpty() && string(record, kind[2]).toLowerCase(Locale.US).contains(needle)) {
                    names.add(result);
                } else if (!needle.isEmpty() && kind[3] != null && string(record, kind[3]).toLowerCase(Locale.US).contains(needle)) {
                    texts.add(result);
                }
            }
        }
        names.addAll(texts);
        JsonObject answer = new JsonObject();
        answer.add("suggest", JsonNull.INSTANCE);
        answer.add("results", names);
        return answer;
    }
}
