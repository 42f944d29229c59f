package com.google.firebase.perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Performance Monitoring, which no registry serves here: keeps every trace
 * the app starts (name, metrics, start and stop times). Nothing is sent.
 */
public final class FirebasePerformance {
    private static final List<Trace> sTraces = new ArrayList<>();

    private FirebasePerformance() {
    }

    /**
     * Creates a trace, starts it and keeps it.
     */
    @NonNull
    public static Trace startTrace(@NonNull String name) {
        Trace trace = new Trace(name);
        synchronized (sTraces) {
            sTraces.add(trace);
        }
        return trace;
    }
}
