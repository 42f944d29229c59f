/*
 * Checks that the app's Analytics singleton, once initialized against a local DevicesServer,
 * passes each call on to Localytics, Crashlytics, Firebase Analytics, Apptimize and the messaging
 * SDK. setUp starts the server and points the SDK at its URL before initialize, so everything the
 * SDK sends during start lands there, and tearDown stops the server. Work on the Analytics
 * executor is awaited with drain. Uploads to the server are not covered by drain, so they are
 * polled through customEventNamed inside AppStart.await.
 */
package com.qualadex.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.belmenia.sdk.SdkTestAccess;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.localytics.android.Localytics;
import com.qualadex.android.AppStart;
import com.qualadex.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.DevicesServer;

/**
 * The analytics services started as the app starts them, against the messaging SDK's stand-in
 * server: events, purchases and the remote config values reach every service that is set up.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private DevicesServer mServer;
    private Application mContext;
    private Analytics mAnalytics;

    @Before
    public void setUp() throws Exception {
        mServer = new DevicesServer();
        mServer.start();
        // The SDK must be pointed at the server before initialize, or the uploads made during
        // start would go elsewhere.
        SdkTestAccess.pointAt(mServer.url());
        mContext = RuntimeEnvironment.getApplication();
        mAnalytics = Analytics.getInstance();
        mAnalytics.initialize(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void startSendsTheRemoteConfigAndTestValuesToTheProfiles() throws Exception {
        String churn = mContext.getString(R.string.remote_config_firebase_predictions_churn);
        // Remote config values are applied asynchronously during start, so the test waits until
        // the server has recorded the update event before it reads the profile.
        AppStart.await(() -> customEventNamed("Remote Config Updated") != null);
        // The stand-in's fetch brings no values, so each prediction reads as unset ("").
        assertEquals("", Localytics.getProfileAttributes().get(churn));
        // Localytics gets the event name with underscores in place of spaces, while the server
        // keeps the name with its spaces.
        assertTrue(Localytics.getTags().toString().contains("tagEvent[Remote_Config_Updated]"));
        JsonObject custom = mServer.device(SdkTestAccess.deviceId()).getAsJsonObject("custom");
        assertTrue(custom.has(churn));
    }

    @Test
    public void trackedEventReachesEveryService() throws Exception {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Query Text", "retirement");
        mAnalytics.trackEvent(R.string.event_opened_search, properties);
        drain();

        assertTrue(Localytics.getTags().toString().contains("tagEvent[Opened Search, {Query Text=retirement}]"));
        assertTrue(Crashlytics.getLog().contains("Opened Search"));
        // Firebase names have spaces swapped for underscores in both the event and its parameters:
        // "Opened Search" becomes "Opened_Search" and "Query Text" becomes "Query_Text".
        Bundle bundle = lastFirebaseEvent("Opened_Search");
        assertEquals("retirement", bundle.getString("Query_Text"));
        // The SDK's upload is not an executor task, so drain alone does not ensure the server has
        // the event.
        AppStart.await(() -> customEventNamed("Opened Search") != null);
        assertTrue(customEventNamed("Opened Search").has("source"));
    }

    @Test
    public void aPurchaseOfNoStoredOrderIsStillTracked() throws Exception {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_product_id), "unknown_product");
        properties.put(mContext.getString(R.string.property_currency), "USD");
        mAnalytics.trackPurchase(499, properties);
        drain();

        // With no stored order for "unknown_product", the tag's first two fields read "N/A" and
        // the third reads null, yet the amount of 499 still goes through.
        assertTrue(Localytics.getTags().toString().contains("tagPurchased[N/A, N/A, null, 499"));
        // Apptimize records the amount as a double, so 499 appears as 499.0.
        assertTrue(Apptimize.getTrackedEvents().toString().contains(mContext.getString(R.string.event_apptimize_purchased) + "=499.0"));
    }

    /**
     * Scans every logged event and keeps the last match, so a repeated event returns its newest
     * bundle; returns null when no event has that name.
     */
    private Bundle lastFirebaseEvent(String name) {
        Bundle found = null;
        for (Map.Entry<String, Bundle> event : FirebaseAnalytics.getInstance(mContext).getEvents()) {
            if (event.getKey().equals(name)) {
                found = event.getValue();
            }
        }
        return found;
    }

    private JsonObject customEventNamed(String name) {
        String deviceId = SdkTestAccess.deviceId();
        // Before the SDK has registered, there is no device id; returning null lets await keep
        // polling instead of failing.
        if (deviceId == null) {
            return null;
        }
        for (JsonObject event : mServer.customEvents(deviceId)) {
            if (event.get("name").getAsString().equals(name)) {
                return event;
            }
        }
        return null;
    }

    /** Waits until every analytics task made so far has run. */
    private void drain() throws Exception {
        // Future.get blocks until the no-op has run, and on an executor that runs tasks in order,
        // that happens only after every earlier task has finished.
        mAnalytics.getExecutor().submit(() -> { }).get();
    }
}
