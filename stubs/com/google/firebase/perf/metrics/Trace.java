package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Performance trace (no registry serves the SDK here): its name, the
 * metrics the app counts in it and when it started and stopped
 * ({@link SystemClock#elapsedRealtime()}).
 */
public final class Trace {
    private final String mName;
    private final Map<String, Long> mMetrics = new HashMap<>();
    private final long mStartTime = SystemClock.elapsedRealtime();
    private long mStopTime;

    /** Made started by {@code FirebasePerformance.startTrace}. */
    public Trace(@NonNull String name) {
        mName = name;
    }

    /** Adds the value to the metric, which starts at 0. */
    public synchronized void incrementMetric(@NonNull String metricName, long incrementBy) {
        // Counts even after stop, where Firebase drops increments to a stopped trace.
        Long value = mMetrics.get(metricName);
        mMetrics.put(metricName, (value == null ? 0 : value) + incrementBy);
    }

    public synchronized void stop() {
        // A second stop moves the stop time, where Firebase ignores stopping a trace that has
        // already stopped.
        mStopTime = SystemClock.elapsedRealtime();
    }

    @NonNull
    public String getName() {
        return mName;
    }
}
