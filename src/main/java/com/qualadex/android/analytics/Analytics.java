package com.qualadex.android.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics. Until the analytics services are set up here (Localytics and the others
 * that the analytics tasks feed), it keeps what the app reports: the events with their properties,
 * the user's identity properties, the time of the user's last progress reset and the requests to
 * update the trial status, so that a run can read them back.
 */
public class Analytics {

    private static Analytics sInstance;

    /**
     * An event the app tracked: the string resource of its name and its properties.
     */
    public static final class TrackedEvent {
        @StringRes
        public final int eventId;
        @NonNull
        public final Map<String, String> properties;

        TrackedEvent(int eventId, @NonNull Map<String, String> properties) {
            this.eventId = eventId;
            this.properties = properties;
        }
    }

    private final List<TrackedEvent> mEvents = new ArrayList<>();

    private final Map<String, String> mUserProperties = new HashMap<>();

    private long mLastResetAt;

    private int mTrialStatusUpdates;

    private boolean mLocalyticsInitialized;

    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Tracks an event by the string resource of its name.
     */
    public synchronized void trackEvent(@StringRes int eventId, @Nullable HashMap<String, String> properties) {
        mEvents.add(new TrackedEvent(eventId, properties == null ? new HashMap<>() : new HashMap<>(properties)));
    }

    /**
     * Adds properties to the user's identity (a later value of a property replaces the earlier).
     */
    public synchronized void identify(@NonNull HashMap<String, String> properties) {
        mUserProperties.putAll(properties);
    }

    /**
     * Notes that the user's progress was reset now.
     */
    public synchronized void updateLastResetAt() {
        mLastResetAt = System.currentTimeMillis();
    }

    /**
     * Asks for the user's trial status to be reported again (e.g. after a trial expired).
     */
    public synchronized void updateTrialStatus() {
        mTrialStatusUpdates++;
    }

    /**
     * @return whether Localytics has been set up, so that its values (e.g. the session count) can
     * be read.
     */
    public synchronized boolean isLocalyticsInitialized() {
        return mLocalyticsInitialized;
    }

    @NonNull
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(mEvents);
    }

    @NonNull
    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(mUserProperties);
    }

    /**
     * @return when the user's progress was last reset (milliseconds), 0 for not in this run.
     */
    public synchronized long getLastResetAt() {
        return mLastResetAt;
    }

    public synchronized int getTrialStatusUpdates() {
        return mTrialStatusUpdates;
    }

    /**
     * Tracks an event that has no properties.
     */
    public void trackEvent(@StringRes int eventId) {
        trackEvent(eventId, null);
    }
}
