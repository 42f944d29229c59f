/*
 * Runs one HTTP request built by Builder. resolveUrl swaps the host for a configured base and
 * appends the last update time. send makes the call with HttpURLConnection and fills a Response.
 * run hands that Response to the post-execute task. execute does all of this on a shared pool
 * thread and then posts the outcome to the callback on the main thread, while
 * buildAndRunSynchronously skips both the pool and the main-thread step and returns the Response
 * to the caller.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.qualadex.android.Debug;
import com.qualadex.android.model.UserAsset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one JSON request to the app's servers (https://api.example for accounts and search,
 * https://sync-service.example for content and user states) with HttpURLConnection. A signed-in
 * user's session token goes in the header "Authorization: Token token=...", and a last update
 * time as the query parameter "last_updated_at", so the server sends only what changed since.
 * <p>
 * The system properties {@link #API_URL_PROPERTY} and {@link #SYNC_URL_PROPERTY} replace the two
 * hosts (e.g. with "http://127.0.0.1:40123"), so that tests and local runs talk to a stand-in
 * server.
 */
public class NetworkClient {

    /**
     * System property with the base URL that takes the place of https://api.example.
     */
    public static final String API_URL_PROPERTY = "qualadex.api.url";

    /**
     * System property with the base URL that takes the place of https://sync-service.example.
     */
    public static final String SYNC_URL_PROPERTY = "qualadex.sync.url";

    private static final String API_HOST = "https://api.example";

    private static final String SYNC_HOST = "https://sync-service.example";

    /**
     * Used for both the connect and the read timeout, so a stalled call can wait up to about 30
     * seconds in each phase before an IOException ends it.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Runs the requests of {@link Builder#buildAndExecute()}.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Told on the main thread how a request ended, after its post-execute task.
     */
    public interface Callback {
        void success(Response response);

        void failed(Response response);
    }

    /**
     * Runs on the request's thread before the callback; it may change the response (e.g. mark a
     * success as failed, or set the message to show).
     */
    public interface PostExecuteTask {
        void success(Response response);

        void failed(Response response);
    }

    /**
     * All fields are set once from the builder in the constructor, so builder setters called after
     * build do not reach a built client.
     */
    private final Method mMethod;
    private final String mUrl;
    private final String mRequestBody;
    private final UserAsset mUserAsset;
    private final long mLastUpdatedAt;
    private final PostExecuteTask mPostExecuteTask;
    private final Callback mCallback;

    private NetworkClient(Builder builder) {
        mMethod = builder.mMethod;
        mUrl = builder.mUrl;
        mRequestBody = builder.mRequestBody;
        mUserAsset = builder.mUserAsset;
        mLastUpdatedAt = builder.mLastUpdatedAt;
        mPostExecuteTask = builder.mPostExecuteTask;
        mCallback = builder.mCallback;
    }

    /**
     * The URL to call: the stand-in's base URL in place of the code's host when its property is
     * set, and the last update time added as a query parameter.
     */
    @NonNull
    String resolveUrl() {
        // API_HOST is swapped first, then SYNC_HOST. Each swap matches only the exact host or the
        // host followed by "/": API_HOST + "/users" with the property set to a base B becomes B +
        // "/users", and a URL on any other host is left as is.
        String url = replaceHost(replaceHost(mUrl, API_HOST, System.getProperty(API_URL_PROPERTY)), SYNC_HOST, System.getProperty(SYNC_URL_PROPERTY));
        // Only positive times are sent; 0, the builder default, asks for everything.
        // appendQueryParameter encodes the value and joins it with "&" when the URL already has a
        // query.
        if (mLastUpdatedAt > 0) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("last_updated_at", String.valueOf(mLastUpdatedAt)).build().toString();
        }
        return url;
    }

    private static String replaceHost(String url, String host, @Nullable String replacement) {
        // An unset or empty property leaves the URL untouched. url must not be null, since
        // url.equals would throw.
        if (!TextUtils.isEmpty(replacement) && (url.equals(host) || url.startsWith(host + "/"))) {
            return replacement + url.substring(host.length());
        }
        return url;
    }

    /**
     * Sends the request and reads the answer; an I/O failure gives an unsuccessful response with
     * status 0 and the error as its message.
     */
    @WorkerThread
    @NonNull
    private Response send() {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            // Resolved inside the try, so a missing URL (NullPointerException) or a malformed one
            // (an IOException) ends as a failed Response instead of escaping.
            String url = resolveUrl();
            Debug.v("%s %s", mMethod, url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(mMethod.name());
            connection.setRequestProperty("Accept", "application/json");
            // The header is sent only when a token exists, so requests without a signed-in user go
            // out with no Authorization header.
            if (mUserAsset != null && !TextUtils.isEmpty(mUserAsset.getAuthenticationToken())) {
                connection.setRequestProperty("Authorization", "Token token=\"" + mUserAsset.getAuthenticationToken() + "\"");
            }
            if (mRequestBody != null) {
                // The length is counted in UTF-8 bytes, not characters, because fixed-length
                // streaming needs the exact byte count; "é" is one char but two bytes.
                byte[] body = mRequestBody.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(body);
                }
            }
            // getResponseCode performs the request if it has not run yet. A failure before this
            // point leaves status at 0.
            response.status = connection.getResponseCode();
            response.successful = response.status >= 200 && response.status < 300;
            response.message = connection.getResponseMessage();
            long date = connection.getDate();
            // Takes the Date header in milliseconds, or the device clock when getDate returns 0
            // because the header is missing, and divides it down to seconds; 12345 ms gives 12.
            response.time = (date > 0 ? date : System.currentTimeMillis()) / 1000;
            // Error statuses carry their body on the error stream. That stream may be null, which
            // leaves content as the empty string.
            InputStream stream = response.successful ? connection.getInputStream() : connection.getErrorStream();
            if (stream != null) {
                response.content = read(stream);
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so no failure of the call escapes to the
            // executor; status and time keep whatever was set before the failure.
            Debug.e(e);
            response.successful = false;
            response.message = e.getMessage();
        } finally {
            if (connection != null) {
                // The finally block releases the connection on every path, failures included.
                connection.disconnect();
            }
        }
        Debug.v("status: %d", response.status);
        return response;
    }

    private static String read(InputStream stream) throws IOException {
        // The stream is closed when done. Bytes are collected first and decoded as UTF-8 once, so
        // a multi-byte character split across two 8192-byte reads still decodes correctly.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Sends the request and runs the post-execute task on this thread.
     */
    @WorkerThread
    @NonNull
    private Response run() {
        Response response = send();
        // The branch follows the successful flag that send set. The callback later branches on
        // whatever value the task leaves.
        if (mPostExecuteTask != null) {
            if (response.successful) {
                mPostExecuteTask.success(response);
            } else {
                mPostExecuteTask.failed(response);
            }
        }
        return response;
    }

    /**
     * Runs the request on a background thread and tells the callback on the main thread.
     */
    private void execute() {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            Response response;
            try {
                // send catches its own failures, so an exception here comes from the post-execute
                // task. It becomes a failed Response with status 0 and empty content.
                response = run();
            } catch (RuntimeException e) {
                // A post-execute task that throws (e.g. on a body it cannot read) ends the
                // request as failed.
                Debug.e(e);
                response = new Response(e.getMessage());
            }
            final Response result = response;
            // With no callback the request still runs, and only its post-execute task sees the
            // result.
            if (mCallback != null) {
                handler.post(() -> {
                    if (result.successful) {
                        mCallback.success(result);
                    } else {
                        mCallback.failed(result);
                    }
                });
            }
        });
    }

    /**
     * Collects a request; GET unless another method is set.
     */
    public static class Builder {
        /**
         * Every other field starts as null or 0: no body, no token, no last update time, no task
         * and no callback.
         */
        private Method mMethod = Method.GET;
        private String mUrl;
        private String mRequestBody;
        private UserAsset mUserAsset;
        private long mLastUpdatedAt;
        private PostExecuteTask mPostExecuteTask;
        private Callback mCallback;

        public Builder(@NonNull Context context) {
        }

        public Builder setMethod(@NonNull Method method) {
            mMethod = method;
            return this;
        }

        /**
         * Must be set before building; without it resolveUrl throws, and the request ends as a
         * failed Response with status 0.
         */
        public Builder setUrl(@NonNull String url) {
            mUrl = url;
            return this;
        }

        /**
         * The JSON body to send.
         */
        public Builder setRequestBody(@Nullable String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        /**
         * The user whose session token authenticates the request (none when the user has no token).
         */
        public Builder setUserAsset(@Nullable UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

        /**
         * Asks only for what changed after this server time (seconds); 0 asks for everything.
         */
        public Builder setLastUpdatedAt(long lastUpdatedAt) {
            mLastUpdatedAt = lastUpdatedAt;
            return this;
        }

        public Builder setPostExecuteTask(@Nullable PostExecuteTask postExecuteTask) {
            mPostExecuteTask = postExecuteTask;
            return this;
        }

        public Builder setCallback(@Nullable Callback callback) {
            mCallback = callback;
            return this;
        }

        @NonNull
        private NetworkClient build() {
            return new NetworkClient(this);
        }

        /**
         * Sends the request on a background thread; the callback hears of it on the main thread.
         */
        public void buildAndExecute() {
            build().execute();
        }

        /**
         * Sends the request on this thread (not the main one) and returns the answer.
         */
        @WorkerThread
        @NonNull
        public Response buildAndRunSynchronously() {
            // Unlike buildAndExecute, an exception thrown by the post-execute task reaches the
            // caller here instead of becoming a failed Response.
            return build().run();
        }
    }
}
