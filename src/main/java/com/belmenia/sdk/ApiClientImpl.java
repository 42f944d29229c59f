/*
 * Sends the SDK's HTTP calls through one shared OkHttpClient. Every request except
 * followSailthruLink starts from getBuilder, which adds Basic auth derived from the API key, fixed
 * API and platform headers, the client clock, and the session hash when one exists. The JSON verbs
 * all funnel into performRequest. It resolves relative paths against the global base URL, throws
 * HttpResponseException for any status of 300 or above, and parses the body leniently. getHTML
 * instead returns raw text and updates the unread message count from a response header.
 */
package com.belmenia.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Date;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ApiClientImpl implements ApiClient {

    private final static String TAG = ApiClient.class.getSimpleName();
    private String apiKey;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Empty paths and paths starting with "http" pass through unchanged; for example "/messages"
     * becomes the base URL followed by "/messages".
     */
    private @Nullable String getAbsoluteUrl(String path) {
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : Global.getBaseURL() + path;
    }

    private String getClientTime() {
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf((new Date()).getTime());
    }

    // The API key holds the public key (first 12 characters) followed by the secret
    private String getCredentials() {
        String publicKey = "";
        String secretKey = "";
        // A non-empty key must have at least 12 characters, or substring throws. A missing key
        // yields empty user and password strings.
        if (!TextUtils.isEmpty(apiKey)) {
            publicKey = apiKey.substring(0, 12);
            secretKey = apiKey.substring(12);
        }

        return Credentials.basic(publicKey, secretKey);
    }

    @NonNull
    private JSONObject performRequest(String method, @Nullable String relUrl, JSONObject body) throws IOException {

        RequestBody requestBody = null;
        // A null body sends no request body at all, as DELETE and GET do.
        if (body != null) {
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        }

        Request request = getBuilder()
                .method(method, requestBody)
                .url(getAbsoluteUrl(relUrl))
                .build();

        // Executes synchronously, so callers must not run this on the main thread.
        Response response = client.newCall(request).execute();

        if (response.code() >= 300) { // not successful
            // Closed before throwing so the connection is released; the status code and message
            // stay readable afterwards.
            response.close();
            Carnival.getLogger().d("Carnival", "Request unsuccessful: " + response.code() + " " + response.message());
            throw new HttpResponseException(response.code(), "Request unsuccessful: " + response.code() + " " + response.message());
        }

        String jsonBodyText = response.body().string();
        JSONObject jsonBody;
        // A body that is empty or not a JSON object becomes an empty object, which keeps the
        // @NonNull contract for 2xx responses.
        try {
            jsonBody = new JSONObject(jsonBodyText);
        } catch (JSONException e) {
            jsonBody = new JSONObject();
        }
        return jsonBody;
    }

    public JSONObject delete(String path) throws IOException {
        return performRequest("DELETE", path, null);
    }

    @Override
    public void followSailthruLink(String url) throws IOException {
        // Built without getBuilder, so this request carries no auth or SDK headers.
        Request request = new Request.Builder().get().url(url).build();
        client.newCall(request).execute().close();
    }

    public JSONObject get(String path) throws IOException {
        return performRequest("GET", path, null);
    }

    public Request.Builder getBuilder() {
        SessionTracker sessionTracker = Carnival.getInstance().getSessionTracker();
        String sessionHash = null;
        if (sessionTracker != null) {
            sessionHash = sessionTracker.getSessionHash();
        }
        Request.Builder builder = new Request.Builder()
                .addHeader("Authorization", getCredentials())
                .addHeader("X-Carnival-Api", "7")
                .addHeader("X-Carnival-Platform", "Android")
                .addHeader("X-CLIENT-TIME", getClientTime());

        // The session header is added only when a tracker exists and its hash is non-empty.
        if (!TextUtils.isEmpty(sessionHash)) {
            builder.addHeader("X-CARNIVAL-SESSION-HASH", sessionHash);
        }

        return builder;
    }

    public String getHTML(String path) throws IOException {
        Request request = getBuilder()
                .method("GET", null)
                .addHeader("Accept", "text/html")
                .url(path)
                .build();

        // Has no status check, so an error page body is returned like any other.
        Response response = client.newCall(request).execute();

        String unreadCount = response.header("X-CARNIVAL-UNREAD-COUNT");
        if (!TextUtils.isEmpty(unreadCount)) {
            // The header must hold an integer string, or parseInt throws NumberFormatException.
            Message.setUnreadMessageCount(Integer.parseInt(unreadCount));
        }

        return response.body().string();
    }

    public JSONObject patch(String path, JSONObject body) throws IOException {
        return performRequest("PATCH", path, body);
    }

    public JSONObject post(String path, JSONObject body) throws IOException {
        return performRequest("POST", path, body);
    }

    public JSONObject put(String path, JSONObject body) throws IOException {
        return performRequest("PUT", path, body);
    }

    public JSONObject post(String path) throws IOException {
        // Sends the literal body "{}" rather than no body.
        return performRequest("POST", path, new JSONObject());
    }

    /**
     * Leaves apiKey null, so requests authenticate with empty credentials.
     */
    public ApiClientImpl() {
    }

    public ApiClientImpl(String apiKey) {
        this();
        this.apiKey = apiKey;
    }
}
