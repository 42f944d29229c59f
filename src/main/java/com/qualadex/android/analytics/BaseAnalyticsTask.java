/*
 * Serves as the base for analytics reports. A caller builds a task with a context and hands it
 * what to send through execute. The shared single-thread executor later calls run, which calls the
 * subclass's processTask and logs any runtime failure.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.util.HashMap;

/**
 * One report to the analytics services, run on the executor of {@link Analytics} so that the
 * caller's thread never waits for them. A task reads what it reports from {@link #mAnalyticsInfo}.
 */
abstract class BaseAnalyticsTask implements Runnable {

    /**
     * The services that are set up, and their executor.
     */
    protected static final Analytics sAnalytics = Analytics.getInstance();

    @NonNull
    protected final Context mContext;

    /**
     * What to report; null when the task reports nothing of the caller's.
     */
    @Nullable
    protected AnalyticsInfo mAnalyticsInfo;

    BaseAnalyticsTask(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Runs the task on the analytics executor with what it reports.
     */
    void execute(@Nullable AnalyticsInfo analyticsInfo) {
        // Stored before submitting; handing the task to the executor makes this write visible to
        // the worker thread.
        mAnalyticsInfo = analyticsInfo;
        sAnalytics.getExecutor().execute(this);
    }

    @Override
    public final void run() {
        try {
            // Only RuntimeException is caught; an Error still reaches the executor's thread.
            processTask();
        } catch (RuntimeException e) {
            // A failing service must not take the app down with it.
            Debug.e(e);
        }
    }

    protected abstract void processTask();

    /**
     * An event (or identity, or purchase) with its properties; a purchase also has its price.
     */
    static final class AnalyticsInfo {
        @Nullable
        final String event;
        @NonNull
        final HashMap<String, String> eventProperties;
        /**
         * 0 for anything that is not a purchase.
         */
        final long priceCents;

        AnalyticsInfo(@Nullable String event, @Nullable HashMap<String, String> eventProperties, long priceCents) {
            this.event = event;
            // Always a copy, with null turned into an empty map, so processTask can read it
            // without a null check and without seeing the caller's later changes.
            this.eventProperties = eventProperties == null ? new HashMap<>() : new HashMap<>(eventProperties);
            this.priceCents = priceCents;
        }
    }
}
