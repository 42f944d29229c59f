package com.crashlytics.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves here: keeps the log lines, keys and
 * user email the app gives it in memory, so a run can read them back. Nothing is sent.
 */
public final class Crashlytics {
    private static final List<String> sLog = new ArrayList<>();
    private static final Map<String, Object> sKeys = new HashMap<>();
    private static String sUserEmail;

    private Crashlytics() {
    }

    public static synchronized void log(@Nullable String message) {
        sLog.add(message);
    }

    public static synchronized void setUserEmail(@Nullable String email) {
        sUserEmail = email;
    }

    public static synchronized void setBool(@NonNull String key, boolean value) {
        sKeys.put(key, value);
    }

    public static synchronized void setString(@NonNull String key, @Nullable String value) {
        sKeys.put(key, value);
    }

    /** The logged lines in order. */
    @NonNull
    public static synchronized List<String> getLog() {
        return new ArrayList<>(sLog);
    }

    @Nullable
    public static synchronized String getUserEmail() {
        return sUserEmail;
    }
}
