/*
 * Wraps each SDK API call as a Runnable whose work goes in safeRun, and run() turns HTTP, I/O and
 * JSON exceptions into onFailure callbacks on an optional ResponseHandler. Shared helpers find the
 * device record that most requests need: getDevice returns the cached Device, or creates one with
 * a GET-then-POST and then starts an asynchronous FCM token lookup. All network calls go through
 * one static ApiClient, which is built lazily from the app key unless setApiClient replaced it
 * first. Each instance also holds retry state, a growing jittered interval and a start time, which
 * nextBackOffMillis reads until two minutes pass and reset restores. Nested subclasses each handle
 * one endpoint: device attributes, user identity, messages, events, location, vars,
 * recommendations and links.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class to modularize API requests.
 */
abstract class RequestRunnable<T> implements Runnable {

    /**
     * JSON key that wraps the vars object in both SetVarsRunnable's request body and
     * GetVarsRunnable's response.
     */
    static final String VARS_KEY = "vars";
    /**
     * Shared by every instance and subclass; stays null until the first getApiClient call unless
     * setApiClient injected a client.
     */
    private static ApiClient apiClient;
    /**
     * Sentinel returned by nextBackOffMillis once RETRY_TIMEOUT has passed; callers compare
     * against it before scheduling a retry.
     */
    static final long STOP = -1;
    /**
     * Jitter spread as a fraction of the current interval: 0.5 lets a 500 ms interval yield any
     * delay from 250 to 750 ms.
     */
    private static final double RANDOMIZATION_FACTOR = .5;
    private static final double MULTIPLIER = 1.5;
    /**
     * Ceiling in milliseconds for currentIntervalMillis; incrementCurrentInterval clamps to it
     * rather than multiplying past it.
     */
    private static final int MAX_INTERVAL = 60000;
    private final static int RETRY_INTERVAL = 500;
    /**
     * Retry budget in milliseconds, measured from construction or the last reset(), after which
     * nextBackOffMillis returns STOP.
     */
    private final static int RETRY_TIMEOUT = 120000;
    /**
     * Reference point for getElapsedTimeMillis; uses nanoTime so changes to the wall clock do not
     * shorten or stretch the retry window.
     */
    private long startTimeNanos;

    /**
     * SharedPreferences key that stores the last notifications-enabled value sent to the server,
     * so CheckNotificationSettingsRunnable patches only on change.
     */
    protected static final String PREFS_KEY_NOTIFICATION_SETTINGS = "com.belmenia.sdk.PREFS_KEY_NOTIFICATION_SETTINGS";

    /**
     * Per-instance back-off state: starts at RETRY_INTERVAL, grows by MULTIPLIER on each
     * nextBackOffMillis call, and returns to 500 on reset().
     */
    private int currentIntervalMillis = RETRY_INTERVAL;
    protected ResponseHandler<T> responseHandler;

    /**
     * Subclasses do the request here and may throw; run() catches HttpResponseException,
     * IOException and JSONException and reports them, so safeRun only needs to report success or
     * failures it handles itself.
     */
    abstract void safeRun(@Nullable ResponseHandler<T> responseHandler) throws IOException, JSONException;

    /**
     * The handler may be null; every callback site null-checks it. The retry clock starts here, so
     * a runnable built long before it runs has less retry time left.
     */
    public RequestRunnable(@Nullable ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
        startTimeNanos = System.nanoTime();
    }

    /**
     * Replaces the ApiClient used by all requests.
     */
    protected static void setApiClient(final ApiClient client) {
        apiClient = client;
    }

    /**
     * Lazily builds the default client with the app key from Carnival; a client set through
     * setApiClient beforehand is used instead and never overwritten here.
     */
    private static ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClientImpl(Carnival.getInstance().getAppKey());
        }
        return apiClient;
    }

    /**
     * Sends the given JSON with a PUT to the device path, merges the server's reply into the
     * Device with fillDevice, and returns the instance cache() gives back, so callers should use
     * the returned Device rather than the one passed in.
     */
    Device putDevice(Device deviceObject, JSONObject json) throws IOException {
        ApiClient apiClient = getApiClient();

        JSONObject responseJson = apiClient.put(deviceObject.putPath(), json);
        deviceObject = DeviceJSONBuilder.fillDevice(deviceObject, responseJson);

        return deviceObject.cache();
    }

    /**
     * Convenience form that sends every device field built by DeviceJSONBuilder.addAll() instead
     * of a chosen subset.
     */
    Device patchDevice(Device device) throws IOException, JSONException {
        return patchDevice(device, new DeviceJSONBuilder(device).addAll().toJson());
    }

    /**
     * Same flow as putDevice but with PATCH on the same putPath, so only the fields in json are
     * sent; the subclasses build json with a single add* call to change one property.
     */
    Device patchDevice(Device deviceObject, JSONObject json) throws IOException {
        ApiClient apiClient = getApiClient();

        JSONObject responseJson = apiClient.patch(deviceObject.putPath(), json);
        deviceObject = DeviceJSONBuilder.fillDevice(deviceObject, responseJson);

        return deviceObject.cache();
    }

    /**
     * Registers a device with POST to postPath using the full field set, then fills and caches it
     * from the reply; used when no device id exists yet or the server does not know the stored id.
     */
    Device postDevice(@NonNull Device deviceObject) throws IOException, JSONException {
        ApiClient apiClient = getApiClient();

        JSONObject json = new DeviceJSONBuilder(deviceObject).addAll().toJson();

        JSONObject responseJson = apiClient.post(deviceObject.postPath(), json);
        deviceObject = DeviceJSONBuilder.fillDevice(deviceObject, responseJson);

        return deviceObject.cache();
    }

    /**
     * Looks up the device by id with GET; a 404 means the server has no such record, so it falls
     * through to postDevice, while any other HTTP status is rethrown to the caller.
     */
    @VisibleForTesting
    Device findOrCreateDevice(@NonNull Device deviceObject) throws IOException, JSONException {
        ApiClient apiClient = getApiClient();
        Device foundDevice;

        try {
            JSONObject responseJson = apiClient.get(deviceObject.getPath());
            foundDevice = DeviceJSONBuilder.fillDevice(deviceObject, responseJson);
            foundDevice = foundDevice.cache();

        } catch (HttpResponseException e) {
            // Only 404 turns into creation; e.g. a 500 or 401 propagates so run() reports that
            // status instead of silently creating a duplicate device.
            if (e.getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                throw e;
            }

            foundDevice = postDevice(deviceObject);
        }

        return foundDevice;
    }

    /**
     * Starts from a fresh Device, takes the instance cache() returns, and picks GET-or-POST when
     * that instance has an id or a plain POST when it has none; the token lookup then runs in the
     * background without delaying the return.
     */
    Device createDevice() throws IOException, JSONException {
        Device deviceObject;
        deviceObject = new Device();
        deviceObject = deviceObject.cache();

        if (deviceObject.hasDeviceId()) {
            deviceObject = findOrCreateDevice(deviceObject);
        } else {
            deviceObject = postDevice(deviceObject);
        }

        // Runs after the device exists so the token comparison in the callback sees the
        // server-filled device token.
        retrieveFirebaseToken(deviceObject);
        return deviceObject;
    }

    /**
     * Queues a RetrieveFirebaseTokenRunnable on Carnival's executor and installs a handler on it;
     * the handler, not this method, decides whether to push a new token or retry.
     */
    void retrieveFirebaseToken(@NonNull final Device deviceObject) {

        final RetrieveFirebaseTokenRunnable fcmToken = new RetrieveFirebaseTokenRunnable();
        fcmToken.setResponseHandler(new ResponseHandler<InstanceIdResult>() {
            @Override
            public void onSuccess(int statusCode, InstanceIdResult responseBody) {
                // Only a non-empty token that differs from the device's stored one is pushed, so
                // repeated lookups with an unchanged token cause no further work.
                String token = "";
                if (responseBody != null) {
                    token = responseBody.getToken();

                    if (!TextUtils.isEmpty(token) && !token.equals(deviceObject.getToken())) {
                        Carnival.setDeviceToken(token);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                // nextBackOffMillis here belongs to the enclosing RequestRunnable that called
                // retrieveFirebaseToken, so the retry delay and the two-minute limit use that
                // request's state and start time. The same fcmToken, with this handler, is
                // rescheduled each time until STOP.
                long backOffMillis = nextBackOffMillis();
                if (backOffMillis != STOP) {
                    Carnival.getInstance().getExecutorQueue().schedule(fcmToken, backOffMillis, TimeUnit.MILLISECONDS);
                }
            }
        });
        // submit returns at once; the result arrives later through the handler above on whatever
        // thread completes the Firebase task.
        Carnival.getInstance().getExecutorQueue().submit(fcmToken);
    }

    /**
     * A cached device short-circuits any network call; only when the cache is empty does this go
     * through createDevice, with its GET/POST and background token lookup.
     */
    Device getDevice() throws IOException, JSONException {
        if (Device.fromCache() != null) {
            return Device.fromCache();
        } else {
            return createDevice();
        }
    }

    protected void followSailthruLink(String url) throws IOException {
        getApiClient().followSailthruLink(url);
    }

    /**
     * Entry point for executors: runs safeRun with the current handler. HttpResponseException is
     * caught first so its real status code reaches onFailure; other I/O and JSON errors report
     * status 0. Without a handler the exception is dropped.
     */
    public void run() {
        try {
            safeRun(responseHandler);
        } catch (HttpResponseException httpResponseException) {
            if (responseHandler != null) {
                Error error = new Error(httpResponseException);
                responseHandler.onFailure(httpResponseException.getStatusCode(), error);
            }
        } catch (IOException ioException) {
            if (responseHandler != null) {
                Error error = new Error(ioException);
                responseHandler.onFailure(0, error);
            }
        } catch (JSONException jsonException) {
            if (responseHandler != null) {
                Error error = new Error(jsonException);
                responseHandler.onFailure(0, error);
            }
        }
    }

    public void setResponseHandler(ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    ResponseHandler<T> getResponseHandler() {
        return responseHandler;
    }

    /**
     * Converts the nanoTime difference to milliseconds by dividing by one million, e.g.
     * 2,500,000,000 ns elapsed gives 2500 ms.
     */
    private long getElapsedTimeMillis() {
        return (System.nanoTime() - startTimeNanos) / (1000 * 1000);
    }

    /**
     * Callback pair used by every request; statusCode is the HTTP status on success, and on
     * failure either the HTTP status, 0 for transport or parse errors, or a value a subclass
     * chooses.
     */
    protected interface ResponseHandler<T> {
        void onSuccess(int statusCode, T responseBody);

        void onFailure(int statusCode, Error error);
    }

    /**
     * Returns a jittered delay around the current interval and then grows the interval. From a
     * fresh instance the centres run 500, 750, 1125, 1687, 2530 and so on up to 60000 ms, each
     * answered with a value within half of it either way.
     */
    public long nextBackOffMillis() {
        // Stop retrying once the timeout has elapsed
        if (getElapsedTimeMillis() > RETRY_TIMEOUT) {
            return STOP;
        }

        // Math.random() supplies the uniform value in [0, 1) that getRandomValueFromInterval
        // spreads across the window.
        int randomValue = getRandomValueFromInterval(
                RANDOMIZATION_FACTOR,
                Math.random(),
                currentIntervalMillis
        );

        // Increment for the next try
        incrementCurrentInterval();

        return randomValue;
    }

    /**
     * Maps random in [0, 1) linearly onto [interval - delta, interval + delta]. For factor 0.5 and
     * interval 500: delta 250, min 250, max 750, result 250 + random * 501, cast down, so 250 to
     * 750 inclusive.
     */
    static int getRandomValueFromInterval(double randomizationFactor,
                                                 double random, int currentIntervalMillis) {

        // The +1 in the span below lets the cast reach maxInterval itself; with random 0.999 and
        // interval 500, 250 + 500.499 truncates to 750.
        double delta = randomizationFactor * currentIntervalMillis;
        double minInterval = currentIntervalMillis - delta;
        double maxInterval = currentIntervalMillis + delta;

        // Delta is actually a percentage of the currentInterval
        return (int) (minInterval + (random * (maxInterval - minInterval + 1)));
    }

    /**
     * The threshold is 60000 / 1.5 = 40000. Growth goes 28815 -> 43222 (the compound assignment
     * truncates 43222.5), and since 43222 >= 40000 the next call sets exactly 60000, where it then
     * stays.
     */
    private void incrementCurrentInterval() {
        // If the current interval can not be multiplied by MULTIPLIER without exceeding
        // MAX_INTERVAL, set the current interval to MAX_INTERVAL
        if (currentIntervalMillis >= MAX_INTERVAL / MULTIPLIER) {
            currentIntervalMillis = MAX_INTERVAL;
        } else currentIntervalMillis *= MULTIPLIER;
    }

    /**
     * Restores both the interval and the start time, giving a reused runnable a fresh two-minute
     * retry window starting again at 500 ms.
     */
    public final void reset() {
        currentIntervalMillis = RETRY_INTERVAL;
        startTimeNanos = System.nanoTime();
    }

    /**
     * Reports a purchase against the device: loads or creates the device, PATCHes the purchase
     * JSON to its purchase path, and reports 200 with no body since the response is not read.
     */
    static class PurchaseRunnable extends RequestRunnable<Void> {
        protected Purchase purchase;

        public PurchaseRunnable(@NonNull Purchase purchase,
                                @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.purchase = purchase;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            JSONObject eventJson = purchase.toJSON();
            getApiClient().patch(device.purchasePath(), eventJson);

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    // FCM

    static class RetrieveFirebaseTokenRunnable extends RequestRunnable<InstanceIdResult> {

        /**
         * Built without a handler; retrieveFirebaseToken installs one with setResponseHandler
         * before submitting it.
         */
        public RetrieveFirebaseTokenRunnable() {
            super(null);
        }

        @Override
        void safeRun(@Nullable final RequestRunnable.ResponseHandler<InstanceIdResult> responseHandler) throws IOException {

            // safeRun only registers a listener and returns, so run() sees no exception here;
            // success or failure is reported later from the task callback.
            FirebaseInstanceId res = FirebaseInstanceId.getInstance();
            res.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {

                    InstanceIdResult result = null;
                    // On success the InstanceIdResult is passed through with status 200; the
                    // caller reads the token from it.
                    if (task.isSuccessful()) {
                        result = task.getResult();
                        if (responseHandler != null) {
                            responseHandler.onSuccess(HttpURLConnection.HTTP_OK, result);
                        }
                    } else {
                        // Failure is logged and reported with status 0 and the task's exception,
                        // which lets the handler in retrieveFirebaseToken schedule a retry.
                        Exception e = task.getException();
                        Carnival.getLogger().e("Carnival", "FCM Registration Error: " + e.getMessage() );

                        if (responseHandler != null) {
                            responseHandler.onFailure(0, new Error(e));
                        }
                    }
                }
            });
        }
    }

    /**
     * Syncs the device's notifications-enabled value with the server only when it differs from the
     * value last recorded in local preferences.
     */
    static class CheckNotificationSettingsRunnable extends RequestRunnable<Void> {
        private Context context;

        public CheckNotificationSettingsRunnable(@NonNull Context context,
                                                 @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.context = context;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            int notificationsEnabled = device.getNotificationsEnabled();

            // A private preferences file named "CorePushPrefs" holds the last value sent.
            SharedPreferences prefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
            // The default -1 means nothing has been recorded yet, so the first run always patches;
            // later runs patch only when the device value changes, e.g. stored 1 and current 0.
            if (prefs.getInt(PREFS_KEY_NOTIFICATION_SETTINGS, -1) != notificationsEnabled) {
                patchDevice(device, new DeviceJSONBuilder(device)
                        .addNotificationsEnabled()
                        .toJson());

                // Written only after patchDevice returns; if the PATCH throws, the old value stays
                // so the next check tries again. commit() writes synchronously on this background
                // thread.
                prefs.edit().putInt(PREFS_KEY_NOTIFICATION_SETTINGS, notificationsEnabled).commit();
            }

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Asks the server to wipe chosen device data, chosen with a bit mask, and returns the device
     * as refilled from the reply.
     */
    static class ClearDeviceRunnable extends RequestRunnable<Device> {
        /**
         * Bit 1 clears custom attributes, bit 2 the message stream, bit 4 events; e.g. 5 sends
         * ["custom", "events"] and 7 sends all three.
         */
        int clearValues;
        public static final String JSON_KEY_ATTRIBUTES = "custom";
        public static final String JSON_KEY_MESSAGE_STREAM = "message_stream";
        public static final String JSON_KEY_EVENTS = "events";
        public static final String JSON_KEY_CLEAR = "clear";

        public ClearDeviceRunnable(int clearValues,
                                   @Nullable ResponseHandler<Device> responseHandler) {
            super(responseHandler);

            this.clearValues = clearValues;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            JSONObject payloadJson = new JSONObject();
            JSONArray clearJsonArray = new JSONArray();

            try {
                payloadJson.put(JSON_KEY_CLEAR, clearJsonArray);

                // Each bit is tested on its own, so any combination is allowed; a mask of 0 posts
                // an empty "clear" array.
                if ((clearValues & 1) == 1) {
                    clearJsonArray.put(JSON_KEY_ATTRIBUTES);
                }

                // Clearing the message stream also clears the local message cache, whichever way
                // the request later ends.
                if ((clearValues & 2) == 2) {
                    clearJsonArray.put(JSON_KEY_MESSAGE_STREAM);

                    // There's an expectation that when messages are deleted from the device that
                    // they are also deleted on the client. Because message refreshes use a diff-based
                    // update method, we need to clear out the cache too so that the device and the
                    // cache are in sync.
                    Carnival.getInstance().clearMessageCache();
                }

                if ((clearValues & 4) == 4) {
                    clearJsonArray.put(JSON_KEY_EVENTS);
                }
            } catch (JSONException e) {
                // A JSON error while building the list is only logged; the request still goes out
                // with whatever entries were added before it.
                Carnival.getLogger().w("Carnival", "Failed to clear device: " + e.getLocalizedMessage());
            }

            Device deviceObject;
            Device deviceObjectAfterClear;

            // payloadJson contains the json payload to send to the server
            deviceObject = getDevice();
            ApiClient client = getApiClient();

            // POSTs {"clear": [...]} to the device's clear path; the server reply is merged into
            // the device and the cached copy is what the handler receives.
            JSONObject responseJson = client.post(deviceObject.postDeviceClearPath(), payloadJson);
            deviceObjectAfterClear = DeviceJSONBuilder.fillDevice(deviceObject, responseJson);

            deviceObjectAfterClear = deviceObjectAfterClear.cache();

            if (responseHandler != null) {

                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, deviceObjectAfterClear);
            }
        }
    }

    /**
     * Flips the device's geo-IP tracking flag and PATCHes only that field; note the inversion,
     * enabled=true stores disabled=false.
     */
    static class PutGeoIpEnabledRunnable extends RequestRunnable<Void> {
        protected boolean geoIpEnabled;

        public PutGeoIpEnabledRunnable(boolean enabled,
                                       @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.geoIpEnabled = enabled;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            // The device stores the negated flag, so the value sent is the opposite of the
            // constructor argument.
            device.setDisabledGeoIpTracking(!geoIpEnabled);

            patchDevice(device, new DeviceJSONBuilder(device)
                    .addGeoIpTrackingDisabled()
                    .toJson());

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    // Updates the device
    static class UpdateDeviceRunnable extends RequestRunnable<Device> {

        /**
         * Forces a full re-registration and full-field PATCH instead of trusting the cache, and
         * reports the device the server sent back.
         */
        public UpdateDeviceRunnable(@Nullable ResponseHandler<Device> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            // createDevice is used, not getDevice, so even with a cached device this does a GET
            // (or POST) and starts a new token lookup.
            Device device = createDevice();

            // The PATCH sends every field via addAll(), pushing local values that the GET may not
            // have held.
            device = patchDevice(device);

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, device);
            }
        }
    }

    // Gets the device
    static class GetDeviceRunnable extends RequestRunnable<Device> {

        /**
         * Reports the cached device, or one created on first use, without any extra request when
         * the cache is filled.
         */
        public GetDeviceRunnable(@Nullable ResponseHandler<Device> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, device);
            }
        }
    }

    // Attributes

    static class RefreshFcmTokenRunnable extends RequestRunnable<Device> {
        /**
         * Token pushed to the server when it differs from the device's current one; an empty or
         * null value makes safeRun report a failure.
         */
        private String token = "";

        public RefreshFcmTokenRunnable(String token) {
            this(token, null);
        }

        public RefreshFcmTokenRunnable(String token, @Nullable ResponseHandler<Device> responseHandler) {
            super(responseHandler);

            this.token = token;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            // Get the current device
            Device device = getDevice();

            // The device is loaded before this check, so even an empty token can cause device
            // creation first.
            if (TextUtils.isEmpty(token)) {
                if (responseHandler != null) {
                    // Reported with status 200 and a message rather than an HTTP error, since no
                    // request was made for the token.
                    responseHandler.onFailure(HttpURLConnection.HTTP_OK, new Error("No FCM token received"));
                }
                return;
            }

            // Compare the device's token with what's sent to us
            if (!TextUtils.equals(device.getToken(), token)) {
                // Set the new token attribute
                device.setToken(token);

                // Patch the device
                device = patchDevice(device, new DeviceJSONBuilder(device)
                        .addToken()
                        .toJson());
            }

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, device);
            }
        }
    }

    /**
     * Deletes one custom attribute by setting it to a null-valued String attribute on the device
     * and PATCHing just that key.
     */
    static class RemoveAttributeRunnable extends RequestRunnable<Void> {
        private String key = "";

        public RemoveAttributeRunnable(String key,
                                       @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.key = key;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            // `null` attribute is a delete/null
            Device.GenericAttribute nullAttribute = new Device.GenericAttribute<String>(
                    null, String.class);

            // Set the new attribute
            device.setAttribute(key, nullAttribute);

            // Patch with the custom attribute
            patchDevice(device, new DeviceJSONBuilder(device)
                    .addAttribute(key)
                    .toJson());

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Sets one custom attribute locally and PATCHes only that key; the handler gets the device as
     * filled from the server reply.
     */
    static class PutAttributesOnDeviceRunnable extends RequestRunnable<Device> {
        private String key = "";
        private Device.Attribute attribute;

        PutAttributesOnDeviceRunnable(String key, Device.Attribute attribute,
                                      ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.key = key;
            this.attribute = attribute;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            // Any earlier value under the same key on this Device is replaced before the JSON is
            // built from it.
            device.setAttribute(key, attribute);

            // Patch with the custom attribute
            Device returnedDevice = patchDevice(device, new DeviceJSONBuilder(device)
                    .addAttribute(key)
                    .toJson());

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, returnedDevice);
            }
        }
    }

    /**
     * Applies a whole AttributeMap, with its merge rule choosing between merging into existing
     * attributes and replacing them.
     */
    static class PutAttributeMapOnDeviceRunnable extends RequestRunnable<Device> {
        private AttributeMap attributes;

        PutAttributeMapOnDeviceRunnable(AttributeMap attributes, ResponseHandler<Device> responseHandler) {
            super(responseHandler);
            this.attributes = attributes;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Device> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            Device returnedDevice;
            // Rule 1 adds these attributes to the device and sends them with PATCH; rule 2
            // replaces the attribute set and sends it with PUT. Both send every attribute via
            // addAllAttributes().
            switch (attributes.getMergeRules()) {
                case 1:
                    device.addAttributes(attributes);

                    returnedDevice = patchDevice(device, new DeviceJSONBuilder(device)
                            .addAllAttributes()
                            .toJson());
                    break;
                case 2:
                    device.setAttributes(this.attributes);

                    returnedDevice = putDevice(device, new DeviceJSONBuilder(device)
                            .addAllAttributes()
                            .toJson());
                    break;
                // Any other rule value sends nothing and reports the device as it was loaded.
                default:
                    returnedDevice = device;
            }

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, returnedDevice);
            }
        }
    }

    // Messages

    static class GetMessagesRunnable extends RequestRunnable<List<Message>> {
        /**
         * Fetches the device's message list, updates the shared unread count, and reports the
         * parsed Message objects in server order.
         */
        public GetMessagesRunnable(@Nullable ResponseHandler<List<Message>> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<List<Message>> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            ApiClient client = getApiClient();
            JSONObject responseJson = client.get(device.getMessagesPath());

            // optJSONArray and optInt return null and 0 for missing keys instead of throwing; with
            // no "unread_count" the stored count becomes 0.
            JSONArray jsonArray = responseJson.optJSONArray("messages");
            Message.setUnreadMessageCount(responseJson.optInt("unread_count"));

            List<Message> messageObjects = new ArrayList<>(jsonArray.length());

            // Each element is read with optJSONObject, so a non-object entry reaches the Message
            // constructor as null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageJSONObject = jsonArray.optJSONObject(i);
                Message messageObject = new Message(messageJSONObject);
                messageObjects.add(messageObject);
            }

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, messageObjects);
            }
        }
    }

    /**
     * Loads one message by id; a response without a "message" object is reported as a failure with
     * status 200, since the HTTP call itself succeeded.
     */
    static class GetMessageRunnable extends RequestRunnable<Message> {
        private String messageId = "";

        GetMessageRunnable(String messageId, ResponseHandler<Message> responseHandler) {
            super(responseHandler);

            this.messageId = messageId;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Message> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            ApiClient client = getApiClient();
            JSONObject responseJson = client.get(device.getMessagePath(messageId));

            try {
                // getJSONObject throws when the key is missing or not an object, which leads to
                // the catch below instead of to run().
                JSONObject messageJSONObject = responseJson.getJSONObject("message");
                Message messageObject = new Message(messageJSONObject);

                if (responseHandler != null) {
                    responseHandler.onSuccess(HttpURLConnection.HTTP_OK, messageObject);
                }
            } catch (JSONException e) {
                if (responseHandler != null) {
                    responseHandler.onFailure(HttpURLConnection.HTTP_OK, new Error(e));
                }
            }
        }
    }

    /**
     * Fetches the next in-app message, if any; a missing or JSON-null "message" is a normal empty
     * result, reported as success with a null body.
     */
    static class GetInAppMessageRunnable extends RequestRunnable<Message> {
        GetInAppMessageRunnable(ResponseHandler<Message> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Message> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            ApiClient client = getApiClient();
            JSONObject responseJson = client.get(device.getInAppMessagePath());

            try {
                // The unread count is updated only when the server includes it, so an absent field
                // leaves the previous count unchanged.
                if (responseJson.has("unread_count")) {
                    Message.setUnreadMessageCount(responseJson.getInt("unread_count"));
                }

                // isNull is true both when the key is missing and when it holds JSON null, so both
                // cases end up in the null-success branch.
                if (!responseJson.isNull("message")) {
                    JSONObject messageJSONObject = responseJson.getJSONObject("message");
                    Message messageObject = new Message(messageJSONObject);

                    if (responseHandler != null) {
                        responseHandler.onSuccess(HttpURLConnection.HTTP_OK, messageObject);
                    }
                } else {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
                    }
                }

            } catch (JSONException e) {
                if (responseHandler != null) {
                    responseHandler.onFailure(HttpURLConnection.HTTP_OK, new Error(e));
                }
            }
        }
    }

    /**
     * Resolves a push notification id to its message, caches it with Carnival, and records it in
     * the message field for the synchronous getMessage path.
     */
    static class GetMessageFromNotificationIdRunnable extends RequestRunnable<Message> {
        private Message message;
        private String notificationId;

        GetMessageFromNotificationIdRunnable(String notificationId,
                                             ResponseHandler<Message> responseHandler) {
            super(responseHandler);

            this.notificationId = notificationId;
        }

        /**
         * A 404 for the current device is handled by registering a brand-new device and asking
         * again with its path; any other error, or a failure on the retry, propagates.
         */
        private JSONObject getMessageByNotificationId(Device device, String notificationId)
                throws IOException, JSONException {
            try {
                return getApiClient().get(device.getNotificationMessagePath(notificationId));
            } catch (HttpResponseException e) {
                if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    Device newDevice = postDevice(new Device());

                    return getApiClient().get(newDevice.getNotificationMessagePath(notificationId));
                }

                throw e;
            }
        }

        /**
         * Runs the request on the calling thread and returns the parsed message; it returns null
         * when there was no "message" key or the request failed, and a message from an earlier run
         * if this one failed.
         */
        Message getMessage() {
            run();
            return message;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Message> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            JSONObject responseJson = getMessageByNotificationId(device, notificationId);

            try {
                if (responseJson.has("unread_count")) {
                    Message.setUnreadMessageCount(responseJson.getInt("unread_count"));
                }

                // has() is used here, unlike the in-app call, so a "message" key holding JSON null
                // goes to getJSONObject and is reported through the catch.
                if (responseJson.has("message")) {
                    JSONObject messageJSONObject = responseJson.getJSONObject("message");

                    message = new Message(messageJSONObject);
                    Carnival.getInstance().putCachedMessage(message);
                    // The message is always cached and stored in the field, but the handler gets
                    // null for type "push_message" and the Message itself for any other type.
                    if ("push_message".equals(message.getType())) {
                        if (responseHandler != null) {
                            responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
                        }
                    } else {
                        if (responseHandler != null) {
                            responseHandler.onSuccess(HttpURLConnection.HTTP_OK, message);
                        }
                    }

                } else {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
                    }
                }
            } catch (JSONException e) {
                if (responseHandler != null) {
                    responseHandler.onFailure(HttpURLConnection.HTTP_OK, new Error(e));
                }
            }
        }
    }

    /**
     * Marks one message read with no handler; its only visible effect besides the POST is updating
     * the unread count from the reply.
     */
    static class PostMessageMarkAsReadRunnable extends RequestRunnable<Void> {
        private String messageId;

        public PostMessageMarkAsReadRunnable(String messageId) {
            super(null);
            this.messageId = messageId;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            // The reply may be null, in which case the count is left alone; a reply without
            // "unread_count" is only logged.
            JSONObject responseJson = getApiClient().post(device.postMessageMarkAsReadPath(messageId));
            if (responseJson != null) {
                try {
                    Message.setUnreadMessageCount(responseJson.getInt("unread_count"));
                } catch (JSONException e) {
                    Carnival.getLogger().w("Carnival", "Unable to update unread Message count.");
                }
            }
        }
    }

    /**
     * Marks several messages read in one POST whose body is {"message_ids": [...]}, built from
     * each message's id in list order.
     */
    static class PostMessagesMarkAsReadRunnable extends RequestRunnable<Void> {
        private List<Message> messages;

        public PostMessagesMarkAsReadRunnable(List<Message> messages,
                                              @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.messages = messages;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            JSONObject postBody = new JSONObject();

            // The array is placed in postBody first and filled afterwards; this works because
            // org.json keeps the array reference, not a copy.
            try {
                JSONArray jsonMessageIds = new JSONArray();
                postBody.put("message_ids", jsonMessageIds);

                for (Message message : messages) {
                    jsonMessageIds.put(message.getMessageID());
                }
            } catch (JSONException e) {
            }

            Device device = getDevice();

            // Success is reported only when a reply body comes back, and before the unread count
            // is updated from it; a null reply means the handler is never called.
            JSONObject jsonResponse = getApiClient().post(device.postMessagesMarkAsReadPath(), postBody);
            if (jsonResponse != null) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
                }

                try {
                    Message.setUnreadMessageCount(jsonResponse.getInt("unread_count"));
                } catch (JSONException e) {
                    Carnival.getLogger().w("Carnival", "Unable to update unread Message count.");
                }
            }
        }
    }

    /**
     * Deletes one message on the server by issuing DELETE on its message path; the local message
     * cache is not touched here.
     */
    static class DeleteMessageRunnable extends RequestRunnable<Void> {
        private String messageId;

        public DeleteMessageRunnable(String messageId, @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.messageId = messageId;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            // Any HTTP or I/O failure is thrown to run(), so success is reported only after the
            // delete returns.
            getApiClient().delete(device.getMessagePath(messageId));

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Fetches the unread count, stores it through Message.setUnreadMessageCount and reports it; a
     * reply without the field is reported as a 400 failure.
     */
    static class GetMessageUnreadCountRunnable extends RequestRunnable<Integer> {
        public GetMessageUnreadCountRunnable(@Nullable ResponseHandler<Integer> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Integer> responseHandler) throws IOException, JSONException {
            Device device = getDevice();

            JSONObject getJsonResponse = getApiClient().get(device.getMessageUnreadCountPath());
            if (getJsonResponse != null) {
                try {
                    // getInt throws if "unread_count" is missing or not numeric, which is why the
                    // failure branch exists.
                    int unreadCount = getJsonResponse.getInt("unread_count");

                    Message.setUnreadMessageCount(unreadCount);

                    if (responseHandler != null) {
                        responseHandler.onSuccess(HttpURLConnection.HTTP_OK, unreadCount);
                    }
                } catch (JSONException e) {
                    Carnival.getLogger().w("Carnival", "Unable to retrieve unread Message count.");

                    if (responseHandler != null) {
                        // A null reply skips both branches, so the handler gets no callback at all
                        // in that case.
                        responseHandler.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, new Error(e));
                    }
                }
            }
        }
    }

    // Events / Session

    static class PostEventsRunnable extends RequestRunnable<Void> {
        /**
         * Uploads the locally stored session and custom events in one POST, putting them back into
         * the store if anything fails.
         */
        private final static String JSON_SESSION = "session";
        private final static String JSON_EVENTS = "events";
        private final static String JSON_CUSTOM_EVENTS = "custom_events";
        private final static String TAG = PostEventsRunnable.class.getSimpleName();
        private EventStore storageManager;

        public PostEventsRunnable(EventStore storageManager) {
            super(null);
            this.storageManager = storageManager;
        }

        /**
         * Builds {"session": {"events": [...session events], "custom_events": [...custom
         * events]}}; events of any other type are left out, and an empty list gives two empty
         * arrays.
         */
        public JSONObject getEventJson(List<Event> events) {
            JSONObject eventJSON = new JSONObject();
            JSONObject sessionJSON = new JSONObject();
            JSONArray sessionsJson = new JSONArray();
            JSONArray eventsJson = new JSONArray();

            try {
                for (Event event : events) {
                    if (event.getType() == EventType.TYPE_SESSION) {
                        sessionsJson.put(event.toJson());
                    } else if (event.getType() == EventType.TYPE_CUSTOM) {
                        eventsJson.put(event.toJson());
                    }
                }

                // sessionJSON is attached before being filled; org.json stores the reference, so
                // the later puts still appear in eventJSON.
                eventJSON.put(JSON_SESSION, sessionJSON);
                sessionJSON.put(JSON_EVENTS, sessionsJson);
                sessionJSON.put(JSON_CUSTOM_EVENTS, eventsJson);

            } catch (JSONException e) {

            }
            return eventJSON;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            // clearEvents hands over the stored events and empties the store first, so events
            // recorded during the upload are not lost or sent twice.
            List<Event> events = this.storageManager.clearEvents();

            try {
                // Build some JSON
                JSONObject eventJson = getEventJson(events);

                Device device = getDevice();
                getApiClient().post(device.postSessionPath(), eventJson);

            } catch (Exception e) {
                // re-save the events
                this.storageManager.saveEvents(events);
                // The events are saved back first, then the same exception is rethrown so run()
                // still reports it; only IOException, JSONException or unchecked exceptions can
                // reach here.
                throw e;
            }
        }
    }

    /**
     * Posts caller-supplied tracking parameters as-is to the device's track path and reports 200
     * on completion.
     */
    static class PostTrackRunnable extends RequestRunnable<Void> {
        private JSONObject params;

        PostTrackRunnable(JSONObject params, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            this.params = params;
        }

        @VisibleForTesting
        JSONObject getParams() {
            return params;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            ApiClient client = getApiClient();

            client.post(device.getTrackPath(), params);

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Reports a location fix, adding a city and country from the platform Geocoder when one is
     * available, without a handler.
     */
    static class PostLocationRunnable extends RequestRunnable<Void> {
        private Location location;

        public PostLocationRunnable(Location location) {
            super(null);
            this.location = location;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            JSONObject postBody = new JSONObject();
            JSONObject locationData = new JSONObject();

            List<Address> addresses = new ArrayList<>();

            try {
                Geocoder coder = null;

                // Geocoding is skipped when no Geocoder backend exists or the application context
                // is null; a geocoder IOException is ignored and the coordinates are sent alone.
                if (Geocoder.isPresent() && Carnival.getInstance().getApplicationContext() != null) {
                     coder = new Geocoder(Carnival.getInstance().getApplicationContext());
                     addresses = coder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                }
            } catch (IOException e) { }

            try {
                // Body shape: {"location": {"latitude": "...", "longitude": "...", "city"?,
                // "country"?}}, with coordinates sent as strings from Double.toString.
                postBody.putOpt("location", locationData);
                locationData.put("latitude", Double.toString(location.getLatitude()));
                locationData.put("longitude", Double.toString(location.getLongitude()));

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String city = address.getLocality();
                    // When locality is empty the sub-admin area stands in as the city; putOpt
                    // leaves out keys whose value is null.
                    locationData.putOpt("city", TextUtils.isEmpty(city) ? address.getSubAdminArea() : city);
                    locationData.putOpt("country", address.getCountryName());
                }

            } catch (JSONException e) { }

            // The device is loaded after the body is built, so geocoding time does not depend on
            // device setup.
            Device device = getDevice();
            ApiClient client = getApiClient();
            client.post(device.postLocationPath(), postBody);
        }
    }

    /**
     * Replaces the device's vars with a PATCH to the vars path whose body wraps the given object
     * under VARS_KEY.
     */
    static class SetVarsRunnable extends RequestRunnable<Void> {
        private JSONObject vars;

        public SetVarsRunnable(JSONObject vars, @Nullable ResponseHandler<Void> responseHandler) {
            super(responseHandler);

            this.vars = vars;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            String path = device.varsPath();
            // JSONObject.put returns the same object, so the body is built in one expression; a
            // null vars object gives a body without the key.
            JSONObject body = new JSONObject().put(VARS_KEY, this.vars);
            getApiClient().patch(path, body);
            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Reads the device's vars and reports the object stored under VARS_KEY.
     */
    static class GetVarsRunnable extends RequestRunnable<JSONObject> {
        public GetVarsRunnable(@Nullable ResponseHandler<JSONObject> responseHandler) {
            super(responseHandler);
        }

        @Override
        void safeRun(@Nullable ResponseHandler<JSONObject> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            JSONObject response = getApiClient().get(device.varsPath());
            // A reply without a "vars" object throws JSONException here, which run() reports with
            // status 0.
            JSONObject vars = response.getJSONObject(VARS_KEY);

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, vars);
            }
        }
    }

    /**
     * Fetches content recommendations for one section and reports them as ContentItems, keeping
     * the order the server returned.
     */
    static class GetRecommendationsRunnable extends RequestRunnable<ArrayList<ContentItem>> {
        private String JSON_KEY_RECOMMENDATIONS = "recommendations";
        private String sectionID;

        GetRecommendationsRunnable(String sectionID,
                                   ResponseHandler<ArrayList<ContentItem>> responseHandler) {
            super(responseHandler);
            this.sectionID = sectionID;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<ArrayList<ContentItem>> responseHandler)
                throws IOException, JSONException {
            Device device = getDevice();

            // HTTP and parse errors from this block are reported here with their own status (the
            // HTTP code, or 200 for bad JSON); errors from getDevice still go through run().
            try {
                JSONObject getJsonResponse = getApiClient().get(device.getRecommendationsPath(sectionID));
                ArrayList<ContentItem> contentItems = new ArrayList<>();
                JSONArray jsonArray = getJsonResponse.getJSONArray(JSON_KEY_RECOMMENDATIONS);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ContentItem contentItem = new ContentItem(jsonObject);
                    contentItems.add(contentItem);
                }

                if (responseHandler != null) {
                    responseHandler.onSuccess(HttpURLConnection.HTTP_OK, contentItems);
                }
            } catch (HttpResponseException e) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e.getStatusCode(), new Error(e));
                }
            } catch (JSONException e) {
                // Any missing "recommendations" array or non-object element fails the whole
                // result; no partial list is reported.
                if (responseHandler != null) {
                    responseHandler.onFailure(HttpURLConnection.HTTP_OK, new Error(e));
                }
            }
        }
    }

    // OTHER

    static class PutUserIdRunnable extends RequestRunnable<Void> {
        /**
         * User id stored on the device and sent alone via addUserId(); the value is passed through
         * unchanged, null included.
         */
        private String userId;

        PutUserIdRunnable(String userId, ResponseHandler<Void> responseHandler) {
            super(responseHandler);

            this.userId = userId;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            // Set on the Device first because DeviceJSONBuilder reads the value from the device,
            // not from this runnable.
            device.setUserId(this.userId);

            // Patch with the user id
            patchDevice(device, new DeviceJSONBuilder(device)
                    .addUserId()
                    .toJson());

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Same pattern as the user id request: set the email on the device, then PATCH only that
     * field.
     */
    static class PutUserEmailRunnable extends RequestRunnable<Void> {
        private String userEmail;

        PutUserEmailRunnable(String userEmail, ResponseHandler<Void> responseHandler) {
            super(responseHandler);

            this.userEmail = userEmail;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            Device device = getDevice();
            device.setUserEmail(this.userEmail);

            patchDevice(device, new DeviceJSONBuilder(device)
                    .addUserEmail()
                    .toJson());

            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Records the name and version of a wrapping framework on the device and PATCHes both fields
     * together, with no handler.
     */
    static class SetWrapperInfoRunnable extends RequestRunnable<Void> {

        private String wrapperName;
        private String wrapperVersion;

        public SetWrapperInfoRunnable(String wrapperName, String wrapperVersion) {
            super(null);

            this.wrapperName = wrapperName;
            this.wrapperVersion = wrapperVersion;
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException, JSONException {
            // Reads the cached device directly instead of calling getDevice, so no device creation
            // or network lookup happens here.
            Device device = Device.fromCache();

            device.setWrapperName(this.wrapperName);
            device.setWrapperVersion(this.wrapperVersion);

            this.patchDevice(device, new DeviceJSONBuilder(device)
                    .addWrapperName()
                    .addWrapperVersion()
                    .toJson());
        }
    }

    /**
     * Passes a link's full string form to the ApiClient's followSailthruLink and reports 200 once
     * that call returns.
     */
    static class FollowSailthruLinkRunnable extends RequestRunnable<Void> {

        String url;

        FollowSailthruLinkRunnable(Uri universalLink, ResponseHandler<Void> responseHandler) {
            super(responseHandler);
            // The Uri is turned into a string at construction, so later changes to the caller's
            // Uri are not seen.
            this.url = universalLink.toString();
        }

        @Override
        void safeRun(@Nullable ResponseHandler<Void> responseHandler) throws IOException {
            this.followSailthruLink(this.url);
            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null);
            }
        }
    }

    /**
     * Downloads a page's HTML through the shared client and reports it as a string; it needs no
     * device, so it can run before any device exists.
     */
    static class GetHtmlRunnable extends RequestRunnable<String> {
        private String url;

        public GetHtmlRunnable(String url, @Nullable ResponseHandler<String> responseHandler) {
            super(responseHandler);
            this.url = url;

        }

        @Override
        void safeRun(@Nullable ResponseHandler<String> responseHandler) throws IOException {
            ApiClient apiClient = getApiClient();
            // Any I/O or HTTP error propagates to run(), which reports it to the handler.
            String html = apiClient.getHTML(url);
            if (responseHandler != null) {
                responseHandler.onSuccess(HttpURLConnection.HTTP_OK, html);
            }
        }
    }
}
