package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics: the served library needs a Firebase project (its key) that the
 * app is not given here. Keeps every event the app logs, with a copy of its parameters, so a run
 * can read them back. Nothing is sent.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    private final List<Map.Entry<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        return sInstance;
    }

    public synchronized void logEvent(@NonNull String name, @Nullable Bundle params) {
        mEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** The logged events in order, each as its name and parameters. */
    @NonNull
    public synchronized List<Map.Entry<String, Bundle>> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
